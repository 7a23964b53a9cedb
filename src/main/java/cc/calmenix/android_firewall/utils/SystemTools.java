package cc.calmenix.android_firewall.utils;

import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SystemTools {
  /**
   * Returns the $PATH from environment as a list
   *
   * @return Environment::$PATH
   */
  public static List<String> getPath() {
    // Splits $PATH on ':'; empty segments stay in the list.
    return Arrays.asList(System.getenv("PATH").split(":"));
  }

  /**
   * @param binaryName: The name of the binary that you need to find in the filesystem
   * @param searchPaths: if set, you can specify the PATHs that we should look for the binary
   * @return truth if binary was found in the filesystem
   */
  public static boolean findBinary(String binaryName, List<String> searchPaths) {
    boolean found = false;
    // A null searchPaths means the process $PATH. Each directory is probed for an existing file;
    // whether it is executable is not checked.
    List<String> search = searchPaths == null ? getPath() : searchPaths;
    String prefix = "";
    for (String path : search) {
      if (!path.endsWith("/"))
        prefix = "/";
      if (new File(path + prefix + binaryName).exists()) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * @param binaryName: The name of the binary that you need to find in the filesystem
   * @return truth if binary was found in the filesystem
   */
  public static boolean findBinary(String binaryName) {
    return findBinary(binaryName, null);
  }

  /**
  * @return truth if root is available on the OS
  * */
  public static boolean isRootAvailable() {
    // Root is assumed whenever a file named su exists in a $PATH directory.
    return findBinary("su");
  }

  /**
   * True on API 21 and every later level, not only 5.0.
   */
  public static boolean isOS5_0() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
}
