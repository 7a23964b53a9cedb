package net.dorvodex.android.dorvodex.messagecenter;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dorvodex.android.dorvodex.constant.Constant;

/**
 * Test steps (not a test) shared by the message, splash and Instagram tests: the app's data-source
 * singletons and counters are dropped after each test, so the Application of the next test builds
 * them again on its own database (Robolectric closes the databases of the test before).
 */
public final class FreshAppState {

    private static final String[] SINGLETONS = {
            "IpListRepository", "SplashRepository", "AppRepository", "AccountRepository", "TaskRepository",
            "InsRepository", "SettingsRepository", "PaymentRepository", "NotifyCenterRepository",
            "remote.SettingsRemoteDataSource", "remote.SplashRemoteDataSource", "remote.TaskRemoteDataSource",
            "remote.PaymentRemoteDataSource", "remote.IpListRemoteDataSource", "remote.AppRemoteDataSource",
            "remote.AccountRemoteDataSource", "remote.NotifyCenterRemoteDataSource", "remote.InsRemoteDataSource",
            "local.PaymentLocalDataSource", "local.DbManager", "local.TaskLocalDataSource",
            "local.NotifyCenterLocalDataSource", "local.SettingsLocalDataSource", "local.SplashLocalDataSource",
            "local.AccountLocalDataSource", "local.AppLocalDataSource", "local.InsLocalDataSource",
            "local.IpListLocalDataSource"};

    private FreshAppState() {
    }

    /** A rule that forgets them before and after each test, as a new app process would have none. */
    public static TestRule eachTest() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                reset();
            }

            @Override
            protected void after() {
                try {
                    reset();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Forgets the singletons and the message counters. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName("net.dorvodex.android.dorvodex.data.source." + name).getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field connector = Class.forName("net.dorvodex.android.dorvodex.service.Connector").getDeclaredField("INSTANCE");
        connector.setAccessible(true);
        connector.set(null, null);
        Constant.SCENES_NOTIFY_NUM = 0;
        Constant.ACTIVITY_NOTIFY_NUM = 0;
        Constant.SYSTEM_NOTIFY_NUM = 0;
    }

    /** Runs the main looper (its clock 50 ms a step, so views lay out) until the condition holds (at most 20 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * The views of a list's items, one per adapter position, each bound into a holder of its own
     * (whether or not the list shows it now).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<View> items(RecyclerView list) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The texts of a list's items, one string per item. */
    public static List<String> itemTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View item : items(list)) {
            out.add(String.join("|", texts(item)));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
