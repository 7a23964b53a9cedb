package hostshadows;

import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Robolectric's ParcelFileDescriptor shadow plus the host part of detachFd(), which Robolectric
 * can't run (FileDescriptor.getOwnerId$ is Android-only): hands the raw descriptor over, and this
 * object no longer owns or closes it. Needs --add-opens java.base/java.io=ALL-UNNAMED (pom
 * surefire argLine), as Robolectric's own getFd() does.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {

  @Implementation
  protected int detachFd() {
    try {
      FileDescriptor fdo = getFileDescriptor();
      Field field = FileDescriptor.class.getDeclaredField("fd");
      field.setAccessible(true);
      int fd = field.getInt(fdo);
      // the descriptor leaves this object: no cleanup may close it later
      Method unregister = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
      unregister.setAccessible(true);
      unregister.invoke(fdo);
      field.setInt(fdo, -1);
      close();
      return fd;
    } catch (ReflectiveOperationException | IOException e) {
      throw new IllegalStateException("descriptor not detached", e);
    }
  }
}
