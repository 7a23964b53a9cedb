/*
 * Compound button view with three display states from one inflated layout: default text alone,
 * progress text with a progress bar, and success text with an icon. The constructor reads the
 * three texts from styled attributes, inflates dgts__state_button into itself and starts in the
 * default state; setStatesText replaces the texts later. The request handlers call showProgress on
 * submit and showSuccess from their callbacks.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StateButton extends RelativeLayout
{

    private CharSequence defaultText;
    private CharSequence progressText;
    private ProgressBar progressBar;
    private CharSequence successText;
    private ImageView successIcon;
    private TextView textView;

    public StateButton(Context context)
    {
        this(context, null, cc.calmenix.android_firewall.R.attr.dgts__StateButtonStyle);
    }

    public StateButton(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, cc.calmenix.android_firewall.R.attr.dgts__StateButtonStyle);
    }

    public StateButton(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, cc.calmenix.android_firewall.R.attr.dgts__StateButtonStyle);
        // The indexes used below follow the order of StateButtonStyleable.attributes, so
        // reordering that array changes which text goes to which state.
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, StateButtonStyleable.attributes);
        defaultText = typedarray.getText(2);
        progressText = typedarray.getText(1);
        successText = typedarray.getText(0);
        // The child lookups below work only after inflate has attached the layout to this view.
        inflate(getContext(), cc.calmenix.android_firewall.R.layout.dgts__state_button, this);
        textView = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__state_button);
        progressBar = (ProgressBar)findViewById(cc.calmenix.android_firewall.R.id.dgts__state_progress);
        successIcon = (ImageView)findViewById(cc.calmenix.android_firewall.R.id.dgts__state_success);
        // showDefault uses textView and the other children, so it must follow the lookups.
        showDefault();
        // recycle comes last; the TypedArray must not be read after it.
        typedarray.recycle();
    }

    public final void showDefault()
    {
        textView.setText(defaultText);
        // 8 is View.GONE and 0 is View.VISIBLE, so each state shows at most one of the bar and the
        // icon.
        progressBar.setVisibility(8);
        successIcon.setVisibility(8);
    }

    public final void showProgress()
    {
        textView.setText(progressText);
        progressBar.setVisibility(0);
        successIcon.setVisibility(8);
    }

    public final void showSuccess()
    {
        textView.setText(successText);
        progressBar.setVisibility(8);
        successIcon.setVisibility(0);
    }

    /**
     * Only stores the texts; the label changes on the next show call, so LoginCodeActivity follows
     * this with showDefault.
     */
    public void setStatesText(int i, int j, int k)
    {
        Context context = getContext();
        defaultText = context.getString(i);
        progressText = context.getString(j);
        successText = context.getString(k);
    }
}
