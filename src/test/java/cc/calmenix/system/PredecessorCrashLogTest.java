package cc.calmenix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cc.calmenix.network.core.BackgroundDaemon;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LegacyPages;
import standin.StandIns;

/** A crash is logged by CrashHandler and the log goes to the crash server when the daemon starts. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorCrashLogTest {

    private static File[] crashLogs(Application app) {
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        return logs == null ? new File[0] : logs;
    }

    @Test
    public void aCrashLogIsUploadedAndRemovedWhenTheDaemonStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LegacyPages server = StandIns.shared().legacy;
        int before = server.crashLogs().size();

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            CrashHandler.install(app);
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(1, crashLogs(app).length);

        Robolectric.buildService(BackgroundDaemon.class).create();
        for (int i = 0; i < 100 && crashLogs(app).length > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, crashLogs(app).length);
        assertEquals(before + 1, server.crashLogs().size());
        String upload = new String(server.crashLogs().get(before), StandardCharsets.UTF_8);
        assertTrue(upload.contains("Exception:test crash"));
    }
}
