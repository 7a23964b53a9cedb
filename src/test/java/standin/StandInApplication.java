package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.dorvodex.android.dorvodex.application.DorvodexApplication;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * The app's Application, pointed at the stand-ins before it starts: the shared stand-in API and
 * DNS servers run, and the preference user_set_dns names the stand-in DNS server (127.0.0.1), so
 * the start-up host refresh never asks the public DNS servers the code names. As an installed app,
 * the package carries a signing certificate (the stand-in's certificate from tools/standin-cert.sh).
 * Tests that start the whole app use {@code @Config(application = StandInApplication.class)}.
 */
public class StandInApplication extends DorvodexApplication {

    @Override
    public void onCreate() {
        try {
            StandIns.shared();
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{
                    new Signature(Files.readAllBytes(Paths.get(System.getProperty("standin.keystore")).resolveSibling("standin.crt")))};
        } catch (IOException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        SharePreFile.putString(this, "user_set_dns", "127.0.0.1");
        super.onCreate();
    }
}
