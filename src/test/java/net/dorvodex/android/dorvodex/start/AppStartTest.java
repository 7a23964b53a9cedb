package net.dorvodex.android.dorvodex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (tools/start.sh): starts the app as its host does, from the manifest's
 * Application and launcher activity (or the activity named by -Dstart.activity), follows each
 * activity it starts until none is new, prints where it lands with the texts shown, and writes a
 * screenshot to target/screenshot.png. Run as a plain test it checks the first-run routing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static final String LAUNCHER = "net.dorvodex.android.dorvodex.splash.SplashActivity";

    /** Starts the activity and follows the activities it starts; returns the one it lands on. */
    static Activity startAndFollow(Intent first) {
        Intent intent = first;
        Activity current = null;
        List<String> seen = new ArrayList<>();
        while (intent != null && !seen.contains(intent.getComponent().getClassName())) {
            seen.add(intent.getComponent().getClassName());
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                ShadowLooper.idleMainLooper();
                Activity started = controller.get();
                intent = shadowOf(started).getNextStartedActivity();
                if (intent == null && current != null) {
                    intent = shadowOf(current).getNextStartedActivity();
                }
                if (!started.isFinishing() || current == null) {
                    current = started;
                }
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return current;
    }

    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    static void report(Activity activity, String screenshot) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Landed on: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(screenshot);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void startsFromTheLauncher() throws Exception {
        String name = System.getProperty("start.activity", LAUNCHER);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("cc.calmenix.android_firewall", name);
        Activity landed = startAndFollow(intent);
        report(landed, "target/screenshot.png");
        if (System.getProperty("start.activity") != null) {
            return;
        }
        // A first run lands on the guide; its start button leads Home, which sends a user who is
        // not logged in to the login screen.
        assertEquals("net.dorvodex.android.dorvodex.guide.GuideActivity", landed.getClass().getName());
        View start = landed.findViewById(R.id.bt_startEnter);
        assertFalse("the start button waits for the last page", start.isShown());
        ViewPager pages = (ViewPager) landed.findViewById(R.id.vp_show);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        assertTrue(start.isShown());
        start.performClick();
        Activity afterGuide = startAndFollow(shadowOf(landed).getNextStartedActivity());
        report(afterGuide, "target/screenshot-after-guide.png");
        assertEquals("net.dorvodex.android.dorvodex.login.LoginActivity", afterGuide.getClass().getName());
        assertFalse(SharePreFile.getBoolean(afterGuide, "is_first", true));
    }
}
