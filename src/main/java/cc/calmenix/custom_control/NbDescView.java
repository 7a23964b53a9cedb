/*
 * Builds a collapsible card from an inflated layout. The card has a title row with an icon and a
 * colored arrow area, two description texts with a spacer, and optional share and bounds buttons.
 * Setters return this so calls can be chained. Text setters always leave the descriptions hidden,
 * and setExpanded shows or hides them together with the arrow image. The share and bounds buttons
 * are toggled by setExpanded only after their click listeners have been set, which is what raises
 * the sharing and bounding flags.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

import java.io.File;

public class NbDescView extends LinearLayout {
    private int     position;
    private ImageView titleIcon, arrowIcon;
    private TextView  titleText, descriptionOne, descriptionTwo;
    private LinearLayout titleLayout, arrowLayout;
    private Button share, bounds;
    private View    blankView;

    /**
     * sharing and bounding become true only in the listener setters. Until then setExpanded leaves
     * those buttons as the layout defines them.
     */
    private boolean expanded = false, sharing = false, bounding = false;

    public NbDescView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        ((LayoutInflater)paramContext.getSystemService("layout_inflater"))
                .inflate(R.layout.view_nb_desc, this);
        titleIcon       = (ImageView) findViewById(R.id.title_icon);
        titleText       = (TextView)  findViewById(R.id.desc_nb_text);
        arrowIcon       = (ImageView) findViewById(R.id.desc_nb_arrow);
        descriptionOne  = (TextView)  findViewById(R.id.nb_desc_I);
        descriptionTwo  = (TextView)  findViewById(R.id.nb_desc_II);
        titleLayout     = (LinearLayout) findViewById(R.id.nb_desc_title);
        arrowLayout     = (LinearLayout) findViewById(R.id.nb_arrow);
        share           = (Button) findViewById(R.id.btn_share);
        bounds          = (Button) findViewById(R.id.btn_bounds);
        blankView       = findViewById(R.id.blank);

        // The title row background comes from a color resource, while the arrow area's color is
        // set separately through setArrowColor.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.nb_desc_left));
    }

    public final int getPosition() {
        return position;
    }

    public final NbDescView setPosition(int pos) {
        this.position = pos;
        return this;
    }

    /**
     * A non-positive id hides the icon instead of clearing it. A later setIconFile with a loadable
     * image makes it visible again.
     */
    public final NbDescView setIconResource(int resourceId) {
        if (resourceId > 0) {
            titleIcon.setImageResource(resourceId);
        } else {
            titleIcon.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * A non-positive id leaves the current title text unchanged.
     */
    public final NbDescView setTitleResource(int resourceId) {
        if (resourceId > 0) {
            titleText.setText(resourceId);
        }
        return this;
    }

    /**
     * Each text is replaced only for a positive id. All three parts are collapsed whatever the ids
     * are, so a previous expansion is visually undone without changing the expanded flag.
     */
    public final NbDescView setDescriptionResources(int firstId, int secondId) {
        if (firstId > 0) {
            descriptionOne.setText(firstId);
        }
        if (secondId > 0) {
            descriptionTwo.setText(secondId);
        }
        descriptionOne.setVisibility(View.GONE);
        descriptionTwo.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        return this;
    }

    public final NbDescView setTitleClickListener (OnClickListener listener) {
        titleLayout.setOnClickListener(listener);
        return this;
    }

    /**
     * When the helper returns no bitmap, the icon stays as it was. Any exception is logged and
     * swallowed, and the view is still returned for chaining.
     */
    public final NbDescView setIconFile(File icon) {
        try {
            Bitmap image = com.google.android.gms.internal.CalmenixHelper.loadBitmap(icon);
            if (image == null) {
                // Has no icon

            } else {
                titleIcon.setImageBitmap(image);
                titleIcon.setVisibility(View.VISIBLE);
                // The arrow area takes the image's average color, so it tracks the icon. If that
                // average is 0, setArrowColor falls back to the resource color.
                this.setArrowColor(com.google.android.gms.internal.CalmenixHelper.averageColor(image));
            }
        } catch (Exception e) {
            DebugLog.error();
        }
        return this;
    }

    public final NbDescView setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Null or empty strings keep the existing text. As with the resource variant, the descriptions
     * and spacer end up hidden.
     */
    public final NbDescView setDescriptions(String firstDesc, String secondDesc) {
        if (!TextUtils.isEmpty(firstDesc)) {
            descriptionOne.setText(firstDesc);
        }
        if (!TextUtils.isEmpty(secondDesc)) {
            descriptionTwo.setText(secondDesc);
        }
        descriptionOne.setVisibility(View.GONE);
        descriptionTwo.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        return this;
    }

    /**
     * The flag and the visible state are updated together. isExpanded therefore reflects the last
     * call here, not later calls to the description setters.
     */
    public final NbDescView setExpanded(boolean expanding) {
        this.expanded = expanding;
        if (expanding) {
            arrowIcon.setImageResource(R.drawable.nb_up_arrow);
            descriptionOne.setVisibility(View.VISIBLE);
            descriptionTwo.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            if (sharing) {
                share.setVisibility(View.VISIBLE);
            }
            if (bounding) {
                bounds.setVisibility(View.VISIBLE);
            }
        } else {
            arrowIcon.setImageResource(R.drawable.nb_down_arrow);
            descriptionOne.setVisibility(View.GONE);
            descriptionTwo.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
            if (sharing) {
                share.setVisibility(View.GONE);
            }
            if (bounding) {
                bounds.setVisibility(View.GONE);
            }
        }

        return this;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Resets the arrow image to the down arrow whatever the expanded flag holds. A color of 0
     * selects the fallback resource color.
     */
    public final NbDescView setArrowColor(int color) {
        arrowIcon.setImageResource(R.drawable.nb_down_arrow);

        if (color == 0) {
            arrowLayout.setBackgroundColor(getResources().getColor(R.color.btn_share));
        } else {
            arrowLayout.setBackgroundColor(color);
        }

        return this;
    }

    /**
     * Must be called before setExpanded for the share button to follow expansion.
     */
    public final NbDescView setShareClickListener(OnClickListener listener) {
        sharing = true;
        share.setOnClickListener(listener);
        return this;
    }

    public final NbDescView setBoundsClickListener(OnClickListener listener) {
        bounding = true;
        bounds.setOnClickListener(listener);

        return this;
    }

    /**
     * Both this and showGotBounds only change the button label and keep it clickable. Visibility
     * is left to setExpanded.
     */
    public final NbDescView showBounds() {
        bounds.setText(R.string.act_bounds_nb_btn);
        bounds.setClickable(true);
        return this;
    }

    public final NbDescView showGotBounds() {
        bounds.setText(R.string.act_bounds_got);
        bounds.setClickable(true);
        return this;
    }
}
