package net.dorvodex.android.dorvodex.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cc.calmenix.android_firewall.R;

/**
 * Layout that draws a filled circular arc across its bottom edge.
 */
public class ArcView extends LinearLayout {

    private int mColor;


    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
        try {
            // Index 0 is the first entry of R.styleable.ArcView. The colour is used whenever that
            // attribute is absent from the layout.
            mColor = ta.getColor(0, Color.parseColor("#EEEEEA"));
        } finally {
            ta.recycle();
        }
        // LinearLayout skips onDraw by default, so without this the arc would never be painted.
        setWillNotDraw(false);
    }

    /**
     * The new colour shows only on the next draw; nothing here invalidates the view.
     */
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() / 2;
        int h = getHeight();
        // radius of the circle passing through both top corners and the bottom centre
        float r = (float) w * w / h;
        r = (r + h) / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        // The disc touches the top centre and crosses the bottom edge at both corners. For
        // example, width 200 and height 50 give w=100 and r=(10000/50+50)/2=125, so the disc is
        // centred at (100,125). A height of 0 gives an infinite radius.
        canvas.drawCircle(w, r, r, paint);
    }
}
