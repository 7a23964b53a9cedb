/*
 * Feeds the app list RecyclerView: each row shows an app's name, icon, traffic amount, a star for
 * recommended apps and a switch for its boost state. Turning the switch updates the AppList item,
 * rebinds the row and reports the change through the presenter. System apps, including every
 * package in Constant.GOOGLE_FRAME_WORK_APPS, get a dimmed switch that is locked and explained by
 * a dialog. Tapping the icon or traffic areas opens the app, or shows an error dialog when it
 * cannot be launched.
 */
package net.dorvodex.android.dorvodex.applist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.Utils;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.applist.domain.model.AppList;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> {

    private Typeface mTypeface;
    private Context mContext;
    /**
     * Held by reference, not copied: checkNotNull returns the list passed in, so getItemCount and
     * onBindViewHolder read the caller's list.
     */
    private ArrayList<AppList> mAppList;
    private AppListContract.Presenter mPresenter;
    /**
     * True when the locked-switch dialog may be shown. It is cleared when the dialog opens and set
     * again by its OK button or on cancel, so a burst of touch events on a system app's switch
     * opens one dialog.
     */
    private boolean isDialog = true;

    AppListAdapter(Context context, ArrayList<AppList> appLists, AppListContract.Presenter presenter) {
        mAppList = Preconditions.checkNotNull(appLists, "appLists is null");
        mContext = Preconditions.checkNotNull(context, "context is null");
        mPresenter = Preconditions.checkNotNull(presenter, "presenter is null");
        // The font is loaded once per adapter and applied to the star TextView in every bound row.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "Dorvodex-Android.ttf");
    }

    @Override
    public AppListAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.app_list_item, parent, false);
        return new AppListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AppListViewHolder holder, final int position) {
        final AppList item = mAppList.get(position);
        holder.mStarIcon.setTypeface(mTypeface);
        holder.mAppTitleName.setText(item.getAppName());
        // If reading the icon throws ClassCastException, the launcher icon is shown instead so the
        // row still binds.
        try {
            holder.mAppIcon.setImageDrawable(item.getIcon());
        } catch (ClassCastException e) {
            Drawable myIcon = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);
            holder.mAppIcon.setImageDrawable(myIcon);
        }
        String flow = Utils.getConversionWithUnitName(item.getFlow());
        holder.mFlowTextView.setText(flow);
        if (item.isRecommend()) {
            holder.mStarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mStarIcon.setVisibility(View.INVISIBLE);
        }

        // Listed packages are matched case-insensitively and forced to be boosted system apps;
        // this changes the AppList item itself, so the flags stay set in mAppList after the row is
        // bound.
        for (int i = 0; i < Constant.GOOGLE_FRAME_WORK_APPS.length; i ++) {
            if (item.getPackageName().equalsIgnoreCase(Constant.GOOGLE_FRAME_WORK_APPS[i])) {
                item.setBoost(true);
                item.setSysApp(true);
            }
        }

        if (item.isSysApp()) {
            // Alpha 0.4 marks a switch the user cannot change; 1 restores full opacity for a
            // recycled row that previously showed a system app.
            holder.mSwitch.setAlpha((float) 0.4);
        } else {
            holder.mSwitch.setAlpha((float) 1);
        }

        // setChecked runs while the listener from a previous bind may still be attached, which is
        // why onCheckedChanged below acts only when the switch is pressed.
        holder.mSwitch.setChecked(item.isBoost());

        holder.mSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (item.isSysApp()) {
                    if (isDialog) {
                        isDialog = false;
                        appShowDialog(
                                mContext.getString(R.string.BoostedApps_dialog_title),
                                mContext.getString(R.string.BoostedApps_dialog_cant_turn_off)
                        );
                    }
                    // Returning true consumes the touch, so a system app's switch never toggles;
                    // every event of the gesture reaches here, and isDialog limits them to one
                    // dialog.
                    flag = true;
                }
                return flag;
            }
        });

        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed tells a user toggle apart from setChecked during binding, so rebinding
                // a row never reports a change. notifyItemChanged then rebinds this row with the
                // new boost state.
                if(holder.mSwitch.isPressed()) {
                    item.setBoost(isChecked);
                    notifyItemChanged(position);
                    mPresenter.reportAppSwitch(item.getPackageName(), item.getAppUid(), isChecked);
                }
            }
        });

        // The traffic area, the icon area and the icon itself all open the same package.
        holder.mFlowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedApp(item.getPackageName());
            }
        });

        holder.mIconItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedApp(item.getPackageName());
            }
        });

        holder.mAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedApp(item.getPackageName());
            }
        });
    }

    /**
     * getPackageInfo checks that the package is installed. "calmenix.android.system" is launched
     * even when not found. Other missing packages get the uninstalled dialog, and any other
     * exception is only logged.
     */
    private void openSelectedApp(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            launchApp(packageName);
        } catch (PackageManager.NameNotFoundException notFound) {
            if (packageName.equalsIgnoreCase("calmenix.android.system")) {
                launchApp(packageName);
            } else {
                appShowDialog(mContext.getString(R.string.common_text_ERROR),
                        mContext.getString(R.string.BoostedApps_dialog_app_uninstalled_ready));
            }
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launch activity; a
     * NullPointerException raised while starting it is turned into the cannot-open dialog.
     */
    private void launchApp(String packageName) {
        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            mContext.startActivity(intent);
        } catch (NullPointerException ne) {
            appShowDialog(mContext.getString(R.string.common_text_ERROR),
                    mContext.getString(R.string.BoostedApps_dialog_cant_open_app));
        }
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * Fields are package-private so the binding class can assign them; ButterKnife.bind fills them
     * in the constructor.
     */
    class AppListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_titleName)
        TextView mAppTitleName;

        @BindView(R.id.flow_textView)
        TextView mFlowTextView;

        @BindView(R.id.star_icon)
        TextView mStarIcon;

        @BindView(R.id.app_icon)
        ImageView mAppIcon;

        @BindView(R.id.ll_flow)
        LinearLayout mFlowItem;

        @BindView(R.id.ll_icon)
        LinearLayout mIconItem;

        @BindView(R.id.app_list_switch)
        SwitchCompat mSwitch;

        public AppListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Shows a message dialog with only an OK button; the transparent window background leaves only
     * the custom layout visible.
     */
    private void appShowDialog(String titleMsg, String message) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setContentView(R.layout.custom_message_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView contentMessage = (TextView) dialog.findViewById(R.id.content);
        TextView leftButton = (TextView) dialog.findViewById(R.id.left_btn);
        TextView rightButton = (TextView) dialog.findViewById(R.id.right_btn);

        title.setText(titleMsg);
        contentMessage.setText(message);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(mContext.getString(R.string.common_text_OK));

        // Both the OK button and cancel set isDialog back to true, so however the dialog closes,
        // the next touch on a locked switch can show it again.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialog = true;
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isDialog = true;
            }
        });

        dialog.show();
    }
}
