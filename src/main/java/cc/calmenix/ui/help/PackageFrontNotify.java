package cc.calmenix.ui.help;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.calmenix.network.misc.BaseWindow;

/**
 * Floating prompt shown when a package comes to the front. It hides itself after a few seconds.
 */
public class PackageFrontNotify extends BaseWindow {
	private static final long SHOW_MILLIS = 5000L;

	private final NotifyHandler handler = new NotifyHandler(this);
	private TextView textView;

	public PackageFrontNotify(Context context) {
		super(context, "PackageFrontNotify");
	}

	public final void bindContent(PackageNotifyContent content) {
		this.data = content;
	}

	@Override
	protected WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP;
		return lp;
	}

	@Override
	protected void onInflateContent(LayoutInflater inflater, FrameLayout container) {
		textView = new TextView(getContext());
		container.addView(textView);
	}

	@Override
	protected void onContentReady(FrameLayout container) {
		if (data instanceof PackageNotifyContent) {
			textView.setText(((PackageNotifyContent) data).message);
		}
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, SHOW_MILLIS);
	}

	@Override
	protected void onBackgroundClick() {
		handler.sendEmptyMessage(1);
	}

	/** What the prompt shows: the package and the message about it. */
	public static class PackageNotifyContent implements Parcelable {
		public static final Parcelable.Creator CREATOR = new PackageNotifyContentCreator();

		public String packageName;
		public String message;

		public PackageNotifyContent(String packageName, String message) {
			this.packageName = packageName;
			this.message = message;
		}

		public PackageNotifyContent(Parcel in) {
			packageName = in.readString();
			message = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(packageName);
			dest.writeString(message);
		}
	}
}
