/*
 * A ScrollView that calls the registered RefreshListener's onRefresh after every scroll offset
 * change. No offsets are passed on, and nothing happens while no listener is set.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private RefreshListener splListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass runs first, so the scroll state is already updated when the listener fires.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (splListener != null) {
            splListener.onRefresh();
        }
    }

    public void setScrollViewListener(RefreshListener listener) {
        splListener = listener;
    }
}
