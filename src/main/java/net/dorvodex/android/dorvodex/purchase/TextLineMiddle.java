package net.dorvodex.android.dorvodex.purchase;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is always struck through by a line in the middle, used for the old price
 * or flow next to the current one.
 */
public class TextLineMiddle extends TextView {

    public TextLineMiddle(Context context) {
        super(context);
        init();
    }

    public TextLineMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextLineMiddle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getPaint().setFlags(getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
