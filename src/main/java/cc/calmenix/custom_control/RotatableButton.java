/*
 * A button made of a rotating background, an icon and a label. Its look is picked from XML
 * attributes: an appearance value and separate active and inactive drawables, texts and colors.
 * The appearance chooses a small or big layout, and for small ones clicks are routed to a overlay
 * view and the label. setState swaps in the active or inactive set. startRotation spins the
 * background around its vertical axis with an ObjectAnimator that is created once and reused.
 */
package cc.calmenix.custom_control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.StyleableIds;

public class RotatableButton extends LinearLayout {
    private ObjectAnimator animator;
    private Appearance appearance;

    private Drawable activeBackground;
    private Drawable activeImage;
    private CharSequence activeText;
    private int activeTextColor;
    private Drawable inactiveBackground;
    private Drawable inactiveImage;
    private CharSequence inactiveText;
    private int inactiveTextColor;

    private View backgroundImage;
    private TextView textView;
    private ImageView iconView;
    private View clickFixView;

    public RotatableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index from the styled set, and the TypedArray is recycled in
        // finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.attrsC, 0, 0);
        try {
            activeBackground    = a.getDrawable(1);
            activeImage         = a.getDrawable(2);
            activeText          = a.getString(3);
            // Text colors default to white when the attribute is missing.
            activeTextColor     = a.getColor(4, Color.WHITE);
            inactiveBackground  = a.getDrawable(5);
            inactiveImage       = a.getDrawable(6);
            inactiveText        = a.getString(7);
            inactiveTextColor   = a.getColor(8, Color.WHITE);
            appearance          = Appearance.
                    fromValue(a.getResourceId(0, 0));
        } finally {
            a.recycle();
        }

        // Any appearance other than these three throws, so the XML must give a valid one.
        if (this.appearance == Appearance.FIRST ||
                this.appearance == Appearance.SECOND) {
            LayoutInflater.from(context).
                    inflate(R.layout.view_rotatable_button_small, this, true);
            // clickFixView exists only for the small layouts. setOnClickListener relies on it for
            // every appearance except THIRD.
            clickFixView = findViewById(R.id.click_fix);
            clickFixView.setBackgroundColor(Color.TRANSPARENT);
        } else if (this.appearance == Appearance.THIRD) {
            LayoutInflater.from(context).
                    inflate(R.layout.view_rotatable_button_big, this, true);
        } else {
            throw new IllegalArgumentException("appearance value invalid");
        }

        this.backgroundImage = findViewById(R.id.button_bkground_img);
        this.iconView        = (ImageView) findViewById(R.id.rotate_btn_image);
        this.textView        = (TextView) findViewById(R.id.rotate_btn_text);

        // The label is hidden only when both texts are empty. setState still sets text on it
        // later.
        if (TextUtils.isEmpty(activeText) && TextUtils.isEmpty(inactiveText)) {
            textView.setVisibility(View.GONE);
        }
    }

    public final void stopRotation () {
        if (this.animator != null) {
            this.animator.end();
        }
    }

    /**
     * The animator is created on first use. Later calls end the running one before restarting,
     * which jumps it to its end value. Each turn takes 2000 ms, and repeat is passed to
     * setRepeatCount as is.
     */
    public final void startRotation(int styleAnim, int repeat) {
        if (this.animator == null) {
            this.animator = ObjectAnimator.ofFloat(this.backgroundImage,
                            "rotationY", new float[] {0.0F, 360.0F});
        } else {
            this.animator.end();
        }

        this.animator.setDuration(2000L);
        this.animator.setRepeatCount(repeat);
        this.animator.start();
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        // Overrides the platform setter without calling super. The drawable becomes the active
        // background that setState(1) applies, not this layout's own background.
        this.activeBackground = backgroundDrawable;
        invalidate();
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Replaces the active icon, which takes effect on the next setState(1).
     */
    public void setImageDrawable(Drawable imageDrawable) {
        this.activeImage = imageDrawable;
        invalidate();
        requestLayout();
    }

    /**
     * With the small layouts, the overlay and the label take the listener instead of this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (this.appearance != Appearance.THIRD) {
            clickFixView.setOnClickListener(listener);
            textView.setOnClickListener(listener);
        } else {
            super.setOnClickListener(listener);
        }
    }

    public void setState(int state) {
        backgroundImage.clearAnimation();
        // Only state 1 selects the active set. Every other value selects the inactive one.
        if (1 == state) {
            backgroundImage.setBackgroundDrawable(activeBackground);
            iconView.setImageDrawable(activeImage);
            textView.setText(activeText);
            textView.setTextColor(activeTextColor);
        } else {
            backgroundImage.setBackgroundDrawable(inactiveBackground);
            iconView.setImageDrawable(inactiveImage);
            textView.setText(inactiveText);
            textView.setTextColor(inactiveTextColor);
        }
    }

    public void setText(int strId) {
        textView.setText(strId);
    }
    public void setText(CharSequence sequence) {
        textView.setText(sequence);
    }
}
