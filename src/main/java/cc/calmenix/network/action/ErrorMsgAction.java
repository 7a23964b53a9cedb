/*
 * Turns a numeric error code into up to three reactions: rescheduling the connection monitor,
 * opening an error screen, and showing a long toast with the error text. The sender parses the
 * code from a string and sends it through the background service. The handler classifies the code
 * into flags and tests each flag on its own, so one code can trigger several reactions.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.network.accelerator.ConnectionMonitor;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.ui.ShowErrorActivity;
import cc.calmenix.util.DebugLog;

/**
 * used to show special error message
 */
public final class ErrorMsgAction extends BaseAction {

    public ErrorMsgAction() {
        actionName = "calmenix.intent.action.errorMsg";
    }

    public static void sendErrorMsg(Context context, String error) {
        ErrorMsgAction mode = new ErrorMsgAction();
        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        int errorCode;
        // A non-numeric string, or null, makes `parseInt` throw. The error is logged and no intent
        // is sent.
        try {
            errorCode = Integer.parseInt(error);
        } catch (NumberFormatException e) {
            new StringBuilder("#2096 send action:").append(mode.actionName).append(", error:").append(error);
            DebugLog.error();
            return;
        }
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        intent.putExtra("error", errorCode);
        context.startService(intent);
    }

    @Override
    public final int handle(Context context, Intent intent) {
        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        final int errorCode = intent.getIntExtra("error", 0);
        // 0 is the default for a missing extra, so it counts as no error and nothing happens.
        if (errorCode != 0) {
            int errorFlag = ErrorHelper.classifyError(errorCode);
            if (ErrorHelper.isPrimaryFlag(errorFlag)) {
                ConnectionMonitor.getInstance(context).scheduleMonitor(false);
            }
            if (ErrorHelper.isTertiaryFlag(errorFlag)) {
                ShowErrorActivity.showErrorMessage(context, errorCode);
            }
            if (ErrorHelper.isSecondaryFlag(errorFlag)) {
                final String errorMsg = ErrorHelper.getErrorText(context, errorCode);
                // Empty error text skips the toast, while the other flag checks still apply.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastHelper.makeToastWithText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
        return 2;
    }
}
