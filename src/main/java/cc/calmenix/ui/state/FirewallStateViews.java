/*
 * Static helpers that turn the shared UiStateManager state into start error codes, toast messages
 * and the look of state labels and RotatableButtons. checkStartCondition and
 * checkFirewallCondition return a code, with 0 meaning go ahead, and showStartError maps that code
 * to a message. Both check methods first require the VPN dialogs app; without it they call
 * VpnDialogsNoneAction and return 10. The set methods redraw a TextView or button for a state
 * value. showStartError keeps the last message id and time in static fields so that a repeated
 * message is throttled.
 */
package cc.calmenix.ui.state;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.RotatableButton;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.action.VpnDialogsNoneAction;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.update.UpdateActivity;
import cc.calmenix.update.UpdateInfo;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.AppUtils;

public final class FirewallStateViews {
    /**
     * Last message id shown by showStartError and when it was shown; both are shared by every
     * caller in the process.
     */
    private static int lastErrorResId = 0;
    private static long lastErrorTime = 0;

    /**
     * Returns 0 when a start may go ahead, and otherwise an error code. Code 10 means no VPN
     * dialogs app. In state 0, the codes are 3 for no network, 8 for not registered, 2 for no flow
     * left and 7 for stored update info. States 2, 1, 3 and 4 map directly to 9, 1, 5 and 6. State
     * 6 returns 0 without any checks, and any other state checks only network (3) and registration
     * (8).
     */
    public static int checkStartCondition(Context context) {
        int errCode;
        if (!AppUtils.hasVpnDialogsApp(context)) {
            VpnDialogsNoneAction.sendVpnDialogsNone(context);
            errCode = 10;
        } else {
            final int flowState = UiStateManager.getState();
            UpdateInfo updateInfo = UpdateStore.loadUpdateInfo(context);
            switch (flowState) {
                case (0): {
                    errCode = 0;
                    // The checks run in order and the first failure wins; for example, offline and
                    // unregistered together give 3, not 8.
                    if (!NetworkStatus.isNetworkConnected(context)) {
                        errCode = 3;
                    } else if (!AccountGenerator.getInstance(context).isRegistered()) {
                        errCode = 8;
                    } else if (!AccountGenerator.getInstance(context).isRegistered() || DaoManager.getInstance(context).getUserDao().getRemainingFlow() <= 0) {
                        errCode = 2;
                    } else if (updateInfo != null) {
                        UpdateActivity.start(context, updateInfo.toJsonString());
                        errCode = 7;
                    }
                    break;
                }
                case (2): {
                    errCode = 9;
                    break;
                }
                case (1): {
                    errCode = 1;
                    break;
                }
                case (3): {
                    errCode = 5;
                    break;
                }
                case (4): {
                    errCode = 6;
                    break;
                }
                case (6): {
                    errCode = 0;
                    break;
                }
                default: {
                    if (!NetworkStatus.isNetworkConnected(context)) {
                        errCode = 3;
                    } else if (!AccountGenerator.getInstance(context).isRegistered()) {
                        errCode = 8;
                    } else
                        errCode = 0;
                    break;
                }
            } }
        return errCode;
    }

    /**
     * Returns the view's bounds in window coordinates, shifted up by the status bar height when
     * the platform dimen "status_bar_height" exists. For example, a 200x80 view at (40, 300) with
     * a 60 px status bar gives Rect(40, 240, 240, 320).
     */
    public static Rect getViewRectInWindow(View view)
    {
        int[] locations = new int[2];

        view.getLocationInWindow(locations);

        int y = locations[1];
        // If the resource lookup throws, the subtraction is skipped and the window y is used
        // unchanged.
        try {
            int statusBarHeight = 0;
            int resourceId = view.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = view.getContext().getResources().getDimensionPixelSize(resourceId);
            }

            y -= statusBarHeight;
        } catch (Exception e) {

        }
        Rect rect = new Rect( locations[0] , y ,
                locations[0]+view.getWidth(),y+view.getHeight() );
        return rect;
    }

    /**
     * Maps an error code to a toast anchored at anchorView and shifted by offsetY. Codes 1 and 9
     * keep error_starting_firewall, while 2, 3, 4 and 5 pick user_flow_o, vpn_error_tls_crypto,
     * error_mode_acc and error_starting_acc. Code 7, and every code without its own case (0, 6, 8,
     * 10 and any other), shows nothing.
     */
    public static void showStartError(Context context, int errCode, View anchorView, int offsetY) {
        int stringId = R.string.error_starting_firewall;
        switch (errCode) {
            case (1):
            case (9): {
                break;
            }
            case (2): {
                stringId = R.string.user_flow_o;
                break;
            }
            case (3): {
                stringId = R.string.vpn_error_tls_crypto;
                break;
            }
            case (4): {
                stringId = R.string.error_mode_acc;
                break;
            }
            case (5): {
                stringId = R.string.error_starting_acc;
                break;
            }
            case (7): {
                stringId = 0;
                break;
            }
            default: {
                stringId = 0;
                break;
            }
        }

        if (stringId != 0) {
            // The same message is shown at most once every two seconds
            if (stringId == lastErrorResId) {
                long current = System.currentTimeMillis();
                if (lastErrorTime == 0 || current - lastErrorTime >= 2000) {
                    lastErrorTime = current;
                    ToastHelper.makeAnchoredToast(context, stringId, Toast.LENGTH_LONG,anchorView,offsetY).show();
                }
            } else {
                lastErrorResId = stringId;
                lastErrorTime = System.currentTimeMillis();
                ToastHelper.makeAnchoredToast(context, stringId, Toast.LENGTH_LONG,anchorView,offsetY).show();
            }
        }
    }

    /**
     * Only states 3, 4 and 6 get their own label (state_acc_linking, state_acc_breaking,
     * state_acc). States 0, 1, 2, 5 and any unknown value show state_no_acc.
     */
    public static void setAccStateText(TextView textView, int state) {
        switch (state) {
            case (0): {
                textView.setText(R.string.state_no_acc);
                break;
            }
            case (1): {
                textView.setText(R.string.state_no_acc);
                break;
            }
            case (2): {
                textView.setText(R.string.state_no_acc);
                break;
            }
            case (3): {
                textView.setText(R.string.state_acc_linking);
                break;
            }
            case (4): {
                textView.setText(R.string.state_acc_breaking);
                break;
            }
            case (6): {
                textView.setText(R.string.state_acc);
                break;
            }
            case (5): {
                textView.setText(R.string.state_no_acc);
                break;
            }
            default: {
                textView.setText(R.string.state_no_acc);
                break;
            }
        }
    }

    /**
     * States 3 and 4 disable the button and start rotation with 2000 and 100, in button state 2
     * and 1 respectively. State 6 is enabled and still in state 1, and states 0, 1, 2 and 5 are
     * enabled and still in state 2. Other values leave the button unchanged.
     */
    public static void setAccButtonState(RotatableButton button, int state) {
        switch (state) {
            case (0): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                break;
            }
            case (1): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                break;
            }
            case (2): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                break;
            }
            case (3): {
                button.setEnabled(false);
                button.setState(2);
                button.startRotation(2000, 100);
                break;
            }
            case (4): {
                button.setEnabled(false);
                button.setState(1);
                button.startRotation(2000, 100);
                break;
            }
            case (6): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(1);
                break;
            }
            case (5): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                break;
            }
        }
    }

    /**
     * Returns 10 without the VPN dialogs app, 0 when the UI state is 0 or 5, and 4 for any other
     * state; showStartError turns 4 into error_mode_acc.
     */
    public static int checkFirewallCondition(Context context) {
        int errCode;
        if (!AppUtils.hasVpnDialogsApp(context)) {
            VpnDialogsNoneAction.sendVpnDialogsNone(context);
            errCode = 10;
        } else {
            switch (UiStateManager.getState()) {
                case (0): {
                    errCode = 0;
                    break;
                }
                case (5): {
                    errCode = 0;
                    break;
                }
                default: {
                    errCode = 4;
                    break;
                }
            } }
        return errCode;
    }

    /**
     * States 0 and 3 show state_no_fw, 1 shows state_fw_starting, 2 shows state_fw_stopping, and 4
     * to 6 show state_fw. Any other value leaves the text as it was.
     */
    public static void setFirewallStateText(TextView textView, int state) {
        switch (state) {
            case (0):
            case (3): {
                textView.setText(R.string.state_no_fw);
                break;
            }
            case (1): {
                textView.setText(R.string.state_fw_starting);
                break;
            }
            case (2): {
                textView.setText(R.string.state_fw_stopping);
                break;
            }
            case (4):
            case (5):
            case (6): {
                textView.setText(R.string.state_fw);
                break;
            }
        }
    }

    /**
     * Uses the same grouping as setFirewallStateText. States 0 and 3 are enabled and still in
     * button state 2; 1 and 2 are disabled and rotating in state 2 and 1; 4 to 6 are enabled and
     * still in state 1. Other values change nothing.
     */
    public static void setFirewallButtonState(RotatableButton button, int state) {
        switch (state) {
            case (0):
            case (3): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                break;
            }
            case (1): {
                button.setEnabled(false);
                button.setState(2);
                button.startRotation(2000, 100);
                break;
            }
            case (2): {
                button.setEnabled(false);
                button.setState(1);
                button.startRotation(2000, 100);
                break;
            }
            case (4):
            case (5):
            case (6): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(1);
                break;
            }
        }
    }

    /**
     * Same grouping and button states as setFirewallButtonState. It also sets the text to
     * fw_turn_on, fw_switch_opening, fw_switch_closing or fw_turn_off for each group.
     */
    public static void setFirewallSwitchButton(RotatableButton button, int state) {
        switch (state) {
            case (0):
            case (3): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(2);
                button.setText(R.string.fw_turn_on);
                break;
            }
            case (1): {
                button.setEnabled(false);
                button.setState(2);
                button.startRotation(2000, 100);
                button.setText(R.string.fw_switch_opening);
                break;
            }
            case (2): {
                button.setEnabled(false);
                button.setState(1);
                button.startRotation(2000, 100);
                button.setText(R.string.fw_switch_closing);
                break;
            }
            case (4):
            case (5):
            case (6): {
                button.setEnabled(true);
                button.stopRotation();
                button.setState(1);
                button.setText(R.string.fw_turn_off);
                break;
            }
        }
    }
}
