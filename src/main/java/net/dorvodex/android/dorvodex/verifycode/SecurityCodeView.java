package net.dorvodex.android.dorvodex.verifycode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Entry for the SMS code: a row of digit boxes over a transparent EditText that takes the input.
 * Each typed digit shows in the next box. When all boxes are filled, inputComplete is called
 * once; deleting a digit calls deleteContent(true).
 */
public class SecurityCodeView extends RelativeLayout {

    /** Number of digits of an SMS code. */
    public static final int CODE_LENGTH = 4;

    private EditText mEditText;
    private TextView[] mBoxes = new TextView[CODE_LENGTH];
    private InputCompleteListener mInputCompleteListener;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        int size = (int) (48 * density);
        int margin = (int) (6 * density);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setStroke((int) Math.max(1, density), Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackgroundDrawable(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            row.addView(box, params);
            mBoxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The EditText lies over the boxes and takes the taps and the keyboard, but shows nothing.
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setLongClickable(false);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, size);
        addView(mEditText, editParams);

        mEditText.addTextChangedListener(new TextWatcher() {
            private int mBefore;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBefore = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDigits(s.toString());
                if (mInputCompleteListener == null) {
                    return;
                }
                if (s.length() < mBefore) {
                    mInputCompleteListener.deleteContent(true);
                } else if (s.length() == CODE_LENGTH && mBefore < CODE_LENGTH) {
                    mInputCompleteListener.inputComplete();
                }
            }
        });
        setLogin(false);
    }

    private void showDigits(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    /**
     * The login screen shows light digits on its dark page; the phone-change screen dark digits.
     */
    public void setLogin(boolean isLogin) {
        int color = isLogin ? Color.WHITE : Color.DKGRAY;
        for (TextView box : mBoxes) {
            box.setTextColor(color);
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        mInputCompleteListener = listener;
    }

    /**
     * The digits typed so far.
     */
    public String getEditContent() {
        return mEditText.getText().toString();
    }

    /**
     * Empties all boxes, e.g. after a wrong code, without reporting a deletion.
     */
    public void clearEditText() {
        InputCompleteListener listener = mInputCompleteListener;
        mInputCompleteListener = null;
        mEditText.setText("");
        mInputCompleteListener = listener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }
}
