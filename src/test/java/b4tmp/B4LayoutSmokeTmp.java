package b4tmp;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class B4LayoutSmokeTmp {
    @Test
    public void inflateAll() throws Exception {
        android.content.Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), cc.calmenix.android_firewall.R.style.AppTheme);
        for (File f : new File("/work/main/src/main/res/layout").listFiles()) {
            String n = f.getName().replace(".xml", "");
            String text = new String(java.nio.file.Files.readAllBytes(f.toPath()));
            if (!text.contains("b4gen")) continue;
            int id = ctx.getResources().getIdentifier(n, "layout", ctx.getPackageName());
            try {
                LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), false);
            } catch (Throwable t) {
                StringBuilder sb = new StringBuilder();
                for (Throwable c = t; c != null; c = c.getCause()) { sb.append(c).append(" | "); if (c.getCause()==c) break; }
                System.err.println("FAIL " + n + ": " + sb);
            }
        }
        System.err.println("DONE");
    }
}
