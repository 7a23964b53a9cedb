/*
 * Settings row with an optional icon, a title, content text and a command button, all filled from
 * XML attributes when the view is inflated. A text attribute that is empty leaves the layout's own
 * text in place, and a missing icon hides the icon view. Click listeners set on this view go to
 * the command button instead of the row. getButton exposes that button so callers can enable it,
 * disable it or anchor a toast to it.
 */
package cc.calmenix.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.StyleableIds;

public class ClickSettingView extends LinearLayout
{
    private Drawable icon = null;
    private CharSequence title = null;
    private CharSequence content = null;
    private CharSequence commandText = null;

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private Button commandButton;

    public ClickSettingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // Indexes are read by position, so clickSettingViewAttrs must list the icon, title,
        // content and command text in that order.
        TypedArray a = this.context.obtainStyledAttributes(attrs, StyleableIds.clickSettingViewAttrs, 0, 0);
        try
        {
            icon = a.getDrawable(0);
            title = a.getString(1);
            content = a.getString(2);
            commandText = a.getString(3);
        }
        finally
        {
            // Recycled in finally, so the pooled array is returned even if one of the reads
            // throws.
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.view_click_setting, this, true);

        iconView = (ImageView) findViewById(R.id.setting_title_icon);
        if (icon != null)
        {
            iconView.setImageDrawable(icon);
        }
        else
        {
            // The icon view is removed instead of left blank, so it takes up no space in the row.
            iconView.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.setting_title);
        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }

        contentView = (TextView) findViewById(R.id.setting_content);
        if (!TextUtils.isEmpty(content))
        {
            contentView.setText(content);
        }

        commandButton = (Button) findViewById(R.id.setting_command);
        if (!TextUtils.isEmpty(commandText))
        {
            commandButton.setText(commandText);
        }
    }

    public final View getButton()
    {
        return commandButton;
    }

    public void setContent(int text)
    {
        contentView.setText(text);
    }

    public void setContent(CharSequence text)
    {
        contentView.setText(text);
    }

    /**
     * Replaces the row's own click handling: the listener is attached only to the command button,
     * so taps on the rest of the row are not passed to it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        commandButton.setOnClickListener(listener);
    }
}
