package net.dorvodex.android.dorvodex.accountmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import cc.calmenix.android_firewall.R;

/**
 * Row of the device list that slides left to reveal its delete button (R.id.delete_device), which
 * sits right of the screen-wide content. Releasing past half of the button's width opens the menu
 * and reports it through onMenuIsOpen; otherwise the row slides back. Every press or move is
 * reported through onDownOrMove, so the list can close another open row.
 */
public class SlidingButtonView extends HorizontalScrollView {

    private View mDeleteView;
    private int mScrollWidth;
    private boolean mIsOpen = false;
    private boolean mOnce = false;
    private IonSlidingButtonListener mIonSlidingButtonListener;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mOnce) {
            mDeleteView = findViewById(R.id.delete_device);
            mOnce = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // A re-laid-out (e.g. recycled) row starts closed.
            scrollTo(0, 0);
            mIsOpen = false;
            mScrollWidth = mDeleteView != null ? mDeleteView.getWidth() : 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mIonSlidingButtonListener != null) {
                    mIonSlidingButtonListener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeScrollx();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Snaps open or closed, depending on how far the row was dragged.
     */
    private void changeScrollx() {
        if (mScrollWidth > 0 && getScrollX() >= mScrollWidth / 2) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    public void openMenu() {
        smoothScrollTo(mScrollWidth, 0);
        if (mIsOpen) {
            return;
        }
        mIsOpen = true;
        if (mIonSlidingButtonListener != null) {
            mIonSlidingButtonListener.onMenuIsOpen(this);
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        mIsOpen = false;
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mIonSlidingButtonListener = listener;
    }

    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }
}
