package standin;

import net.dorvodex.android.dorvodex.application.DorvodexApplication;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * The app's Application, pointed at the stand-ins before it starts: the shared stand-in API and
 * DNS servers run, and the preference user_set_dns names the stand-in DNS server (127.0.0.1), so
 * the start-up host refresh never asks the public DNS servers the code names. Tests that start the
 * whole app use {@code @Config(application = StandInApplication.class)}.
 */
public class StandInApplication extends DorvodexApplication {

    @Override
    public void onCreate() {
        try {
            StandIns.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        SharePreFile.putString(this, "user_set_dns", "127.0.0.1");
        super.onCreate();
    }
}
