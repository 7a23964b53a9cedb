/*
 * Shows a login form without a web view: the user enters a username and password, and on submit
 * the dialog fills a LoginParameter, shows a progress dialog and starts an asynchronous login
 * through AsyncKaixin. PopUpDialog$1 receives the result, dismisses the progress dialog and
 * reports success or failure to the KaixinAuthListener given to the constructor, while closing
 * this dialog reports onDialogDismissed. The form is built in onCreate, so it exists only once the
 * dialog is shown.
 */
package com.lanterel.connect.loginwithoutwebview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.calmenix.android_firewall.R;

import com.lanterel.connect.AsyncKaixin;
import com.lanterel.connect.Kaixin;
import com.lanterel.connect.listener.KaixinAuthListener;

/**
 * 登陆浮动层类
 *
 */
public class PopUpDialog extends Dialog {

    // context and listener come from the constructor; the progress dialog is made on submit
    Context context;
    /**
     * Package-private so the PopUpDialog$1 callback can read the listener and progress dialog
     * directly.
     */
    KaixinAuthListener listener;
    LoginParameter loginParameter = new LoginParameter();
    ProgressDialog progressDialog;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is added, so this call
        // comes before addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.kaixinloginwithoutwebview, null);
        contentView.setOnClickListener(null);
        contentView.setOnTouchListener(null);
        contentView.setOnLongClickListener(null);
        contentView.setOnKeyListener(null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText usernameBox = (EditText) contentView.findViewById(R.id.kaixin_sdk_login_entry_username);
        final EditText passwordBox = (EditText) contentView.findViewById(R.id.kaixin_sdk_login_entry_password);
        Button submitButton = (Button) contentView.findViewById(R.id.kaixin_sdk_login_confirm_button);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String username = usernameBox.getText().toString();
                String password = passwordBox.getText().toString();
                // Empty fields end the click silently, with no progress dialog, no login and no
                // listener call.
                if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    return;
                }
                loginParameter.setUsername(username);
                loginParameter.setPassword(password);
                String loadingMessageAuth = null;
                loadingMessageAuth = getContext().getResources().getString(R.string.login);
                // Each submit replaces this field, and the login callback dismisses whichever
                // dialog it holds when the result arrives.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(loadingMessageAuth);
                progressDialog.show();
                Kaixin kaixin = Kaixin.getInstance();
                // Passes the constructor's context rather than getContext(), and leaves the last
                // argument null.
                new AsyncKaixin(kaixin).login(context, loginParameter.toBundle(), new PopUpDialog$1(PopUpDialog.this), null);

            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener may be null here, unlike in the login callback, which calls it
                // without a check.
                if (listener != null) {
                    listener.onDialogDismissed();
                }
            }

        });
        this.addContentView(contentView, params);

    }

    protected PopUpDialog(Context context, KaixinAuthListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }
}
