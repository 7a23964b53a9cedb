/*
 * Builds two preconfigured dialogs and returns them without showing them, so the caller decides
 * when to call show() and dismiss(). showBottomDialog makes a full-width sheet pinned to the
 * bottom of the screen, whose four rows all report to one click listener; its resend row is greyed
 * and disabled when the remaining count is zero. showProgressDialog makes a title-less message box
 * on a transparent background that the user cannot cancel.
 */
package net.dorvodex.android.dorvodex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

/**
 * 类描述:对话框工具类
 */

public class DialogUtils {


    /**
     * 显示底部选择对话框
     *
     * @param itemOnClick item点击监听事件
     * @param count       重发次数
     * @param context     上下文
     * @return 底部对话框
     */
    public static Dialog showBottomDialog(@NonNull final View.OnClickListener itemOnClick, int count, @NonNull Context context) {
        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_show, null);
        bottomDialog.setContentView(contentView);
        // Inflated with no parent, the view gets layout params only once setContentView attaches
        // it, so this read must come after that call; setting the width to the display width makes
        // the sheet span the screen.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        if (bottomDialog.getWindow() != null) {
            bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        TextView tvResend = (TextView) contentView.findViewById(R.id.tv_resend);
        RelativeLayout rl_resend = (RelativeLayout) contentView.findViewById(R.id.rl_resend);
        // A count of 0 greys the resend label and disables its row, so clicks on it stop reaching
        // itemOnClick; any other value, negatives included, keeps the row enabled.
        if (count == 0) {
            tvResend.setTextColor(ContextCompat.getColor(context, R.color.bottom_dialog_line));
            rl_resend.setEnabled(false);
        } else {
            tvResend.setTextColor(ContextCompat.getColor(context, R.color.bottom_dialog_text));
            rl_resend.setEnabled(true);
        }
        tvResend.setText(String.format(context.getResources().getString(R.string.bottom_dialog_resend), count));
        // One listener serves all four rows, so it must tell them apart by view id.
        rl_resend.setOnClickListener(itemOnClick);
        contentView.findViewById(R.id.rl_client_help).setOnClickListener(itemOnClick);
        contentView.findViewById(R.id.rl_revise_phone).setOnClickListener(itemOnClick);
        contentView.findViewById(R.id.rl_wait_time).setOnClickListener(itemOnClick);

        return bottomDialog;
    }

    /**
     * 显示dialog
     *
     * @param context 上下文
     * @param msg     显示文案
     */
    public static Dialog showProgressDialog(@NonNull Context context, @NonNull String msg) {
        Dialog mDialog = new Dialog(context);
        // Window features must be requested before setContentView, which is why this call precedes
        // setting the layout.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.setContentView(R.layout.progress_dialog_go);
        TextView tv_show = (TextView) mDialog.findViewById(R.id.textView);
        tv_show.setText(msg);
        // Neither back nor an outside touch closes it; the caller must dismiss it.
        mDialog.setCancelable(false);

        return mDialog;
    }
}
