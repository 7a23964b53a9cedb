package cc.calmenix.network.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

import java.util.ArrayList;

import cc.calmenix.ui.help.PackageFrontNotify;

/**
 * Host of the floating windows: adds them to and removes them from the window manager, one
 * instance per process.
 */
public final class FloatWindowManager {
	private static FloatWindowManager instance;

	private final WindowManager windowManager;
	private final LayoutInflater inflater;
	private final ArrayList<BaseWindow> windows = new ArrayList<BaseWindow>();

	private FloatWindowManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		inflater = LayoutInflater.from(context);
	}

	public static synchronized FloatWindowManager getInstance(Context context) {
		if (instance == null)
			instance = new FloatWindowManager(context.getApplicationContext());
		return instance;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void addView(BaseWindow window, WindowManager.LayoutParams params) {
		windowManager.addView(window, params);
		windows.add(window);
	}

	public void removeView(BaseWindow window) {
		if (windows.remove(window))
			windowManager.removeView(window);
	}

	/** Shows the prompt for a package that came to the front, replacing one already shown. */
	public static void showPackagePrompt(Context context, PackageFrontNotify.PackageNotifyContent content) {
		hidePackagePrompt(context);
		PackageFrontNotify notify = new PackageFrontNotify(context.getApplicationContext());
		notify.bindContent(content);
		notify.show(getInstance(context));
	}

	/** Hides the package prompt if one is shown. */
	public static void hidePackagePrompt(Context context) {
		FloatWindowManager manager = getInstance(context);
		for (BaseWindow window : new ArrayList<BaseWindow>(manager.windows)) {
			if (window instanceof PackageFrontNotify)
				window.hide(manager);
		}
	}
}
