// Stand-in for the Fabric SDK (io.fabric.sdk.android), obfuscated name of its CommonUtils: keyboard and
// activity helpers the vendored Digits screens call.
package io.a.a.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class k {

    /** Hides the soft keyboard shown for the view. */
    public static void a(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the soft keyboard for the view. */
    public static void b(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /** Finishes the activity with the result code. */
    public static void a(Activity activity, int resultCode) {
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode);
        activity.finish();
    }
}
