package cc.calmenix.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.account.BindTask;
import cc.calmenix.account.LoginListener;
import cc.calmenix.account.LoginTask;
import cc.calmenix.account.ResultListener;
import cc.calmenix.executor.TaskManager;

/**
 * Account (group) management: signs in to an account with LoginTask or binds this device to one
 * with BindTask, and shows the outcome.
 */
public class GroupManagerActivity extends Activity implements ResultListener, LoginListener {
	private EditText userEdit;
	private EditText passwordEdit;
	private TextView statusText;

	public static void start(Context context) {
		Intent intent = new Intent(context, GroupManagerActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		userEdit = new EditText(this);
		passwordEdit = new EditText(this);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(this);
		login.setText("Sign in");
		Button bind = new Button(this);
		bind.setText("Bind");
		statusText = new TextView(this);
		root.addView(userEdit);
		root.addView(passwordEdit);
		root.addView(login);
		root.addView(bind);
		root.addView(statusText);
		setContentView(root);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginTask task = new LoginTask(GroupManagerActivity.this);
				task.setCredentials(userEdit.getText().toString(), passwordEdit.getText().toString());
				task.setListener((LoginListener) GroupManagerActivity.this);
				TaskManager.getInstance().executeTask(task);
			}
		});
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindTask task = new BindTask(GroupManagerActivity.this);
				task.setCredentials(userEdit.getText().toString(), passwordEdit.getText().toString());
				task.setListener((ResultListener) GroupManagerActivity.this);
				TaskManager.getInstance().executeTask(task);
			}
		});
	}

	/** The tasks report from their worker thread: the text is set on the UI thread. */
	private void show(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusText.setText(text);
			}
		});
	}

	@Override
	public void onBound() {
		show("Working...");
	}

	@Override
	public void onDone() {
		show("Done");
	}

	@Override
	public void onError(int error) {
		show("Failed: " + error);
	}
}
