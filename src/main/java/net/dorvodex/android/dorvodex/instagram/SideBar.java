package net.dorvodex.android.dorvodex.instagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z index bar beside the Ins list. "*" (featured) comes first and "#" last, as the list
 * is sorted. Touching or dragging over a letter reports it once per change and shows it in the
 * overlay TextView; lifting the finger hides the overlay.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private int mChoose = -1;
    private Paint mPaint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The overlay that shows the letter under the finger.
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int singleHeight = height / LETTERS.length;
        float textSize = Math.min(singleHeight * 0.8f, width * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setAntiAlias(true);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setTextSize(textSize > 0 ? textSize : 12);
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.GRAY);
            float xPos = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, mPaint);
            mPaint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChoose;
        final int height = getHeight();
        final int c = height > 0 ? (int) (y / height * LETTERS.length) : -1;

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (oldChoose != c && c >= 0 && c < LETTERS.length) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = c;
            invalidate();
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
