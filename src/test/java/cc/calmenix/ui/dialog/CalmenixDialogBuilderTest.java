package cc.calmenix.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The dialogs report a click to whichever callback name the caller's listener overrides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixDialogBuilderTest {
    private final StringBuilder calls = new StringBuilder();

    private final DialogActionListener listener = new DialogActionListener() {
        @Override
        public void onConfirm(ConfirmDialog dialog) {
            calls.append("confirm;");
        }

        @Override
        public void onDialogClosed(ConfirmDialog dialog) {
            calls.append("closed;");
        }
    };

    private ConfirmDialog show(Activity activity) {
        return new AlertDialogBuilder(activity)
                .setTitle("t").setMessage("m")
                .setPositiveButton(android.R.string.ok)
                .setNegativeButton(android.R.string.cancel)
                .setActionListener(listener)
                .setOnDismissListener(d -> calls.append("dismissed;"))
                .show();
    }

    @Test
    public void positiveAndNegativeButtonsReachTheirRoles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ConfirmDialog dialog = show(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("confirm;dismissed;", calls.toString());

        calls.setLength(0);
        AlertDialog second = show(activity);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("closed;dismissed;", calls.toString());
    }
}
