/*
 * Settings row with an icon, a title, a content line and a switch, where the title and content
 * text follow the switch state. The on and off texts come from XML attributes at construction.
 * setState puts one pair of texts in place and sets the switch, and setOnCheckedChangeListener
 * passes user changes to the given listener. Until setState is called, the title and content show
 * whatever the layout holds.
 */
package cc.calmenix.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.StyleableIds;
import cc.calmenix.uikit.UiSwitch;

public class SettingView extends LinearLayout
{
    private Drawable icon;
    private CharSequence onTitle;
    private CharSequence onContent;
    private CharSequence offTitle;
    private CharSequence offContent;

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private UiSwitch switchView;

    public SettingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // Only indexes 0, 1, 3, 4 and 6 are read and 2 and 5 are skipped, so the order in
        // settingViewAttrs decides which attribute each index refers to.
        TypedArray a = this.context.obtainStyledAttributes(attrs, StyleableIds.settingViewAttrs, 0, 0);
        try
        {
            onTitle = a.getString(0);
            onContent = a.getString(1);
            offTitle = a.getString(3);
            offContent = a.getString(4);
            icon = a.getDrawable(6);
        }
        finally
        {
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.view_setting, this, true);

        iconView = (ImageView) findViewById(R.id.title_icon);
        // Set even when the attribute is absent; a null drawable clears the image.
        iconView.setImageDrawable(icon);

        titleView = (TextView) findViewById(R.id.setting_title);

        contentView = (TextView) findViewById(R.id.setting_content);

        switchView = (UiSwitch) findViewById(R.id.checkbox_button);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        switchView.setOnCheckedChangeListener(listener);
    }

    // 1 shows the "on" texts and checks the switch, anything else the "off" state
    public void setState(int state)
    {
        if (1 == state)
        {
            titleView.setText(onTitle);
            contentView.setText(onContent);
            switchView.setChecked(true);
        }
        else
        {
            titleView.setText(offTitle);
            contentView.setText(offContent);
            switchView.setChecked(false);
        }
    }
}
