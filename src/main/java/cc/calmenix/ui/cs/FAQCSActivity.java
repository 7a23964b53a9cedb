/*
 * Question screen with two modes. Mode 1 shows a FAQ list; mode 2 shows an online chat backed by
 * the QueryHistory loaded from the database. updateView sets the header and list adapter for the
 * current mode, and in mode 2 it starts a timer that runs every two minutes; leaving mode 2 or
 * pausing cancels that timer. A question entered through the edit dialog into queryInput is sent
 * by postQuery through a QuestionSubmitTask, whose callbacks add the message and switch to mode 2.
 * The chat adapter's load callbacks show the loading panel and then redraw, and isQuerying blocks
 * a second submit while one is running.
 */
package cc.calmenix.ui.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class FAQCSActivity extends Activity implements SubmitCallback, LoadCallback {
    /**
     * Largest number of characters the question edit dialog accepts.
     */
    static final Integer MAX_INPUT_LENGTH = 120;
    /**
     * Fade-out length of the empty-question hint, in milliseconds.
     */
    static final Integer FADE_DURATION_MS = 2000;
    /**
     * Shortest question text that postQuery will submit; anything shorter is dropped without
     * feedback.
     */
    static final Integer MIN_QUERY_LENGTH = 2;

    /**
     * Package-visible so that the click listeners in this package can set its back image.
     */
    CalmenixBanner banner;

    private ImageView logoView;
    private ImageView backButton;
    /**
     * Holds the question text. The cs_title string stands for "nothing entered", both here and in
     * showEditDialog.
     */
    TextView queryInput;
    private RelativeLayout switchContainer;
    private TextView switchLabel;
    Button postButton;

    private ListView listView;
    private FaqAdapter faqAdapter;
    ChatAdapter onlineAdapter;
    private RelativeLayout loadingContainer;
    private FrameLayout bannerContainer;
    TextView emptyHint;
    /**
     * Layout params, animation and listener for the hint that postQuery fades in over the post
     * button; HintAnimationListener hides the hint when the fade ends.
     */
    FrameLayout.LayoutParams hintLayoutParams;
    AlphaAnimation hintAnimation;
    Animation.AnimationListener hintAnimationListener;

    /**
     * Text color put back on queryInput after a successful post.
     */
    private int titleColor;
    int blackColor;

    /**
     * The running submit task, together with the flag that sends further taps to the "in progress"
     * toast until a callback clears it.
     */
    QuestionSubmitTask queryTask;
    Boolean isQuerying = false;
    /**
     * Question history loaded in onCreate; onResume reads its latest item to choose the starting
     * mode.
     */
    private QueryHistory accountManager;
    /**
     * Polling timer and task for mode 2. Both are null whenever no poll is scheduled, which is
     * what updateView checks before scheduling.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * Taken from the "auto" intent extra; makes the next onResume open mode 2 once and then clears
     * itself.
     */
    private boolean autoOpen = false;

    private AutoAccountTask paymentTask = null;

    /**
     * Created together with the activity, so it posts to the Looper of the thread that constructs
     * the activity.
     */
    Handler messageHandler = new ActivityMessageHandler(this);

    /**
     * Starts this screen with the "auto" extra so that it opens straight into mode 2.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity make the call.
     */
    public static void startAutoOpen(Context context) {
        Intent intent = new Intent(context, FAQCSActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("auto", true);
        context.startActivity(intent);
    }

    /**
     * 1 is the FAQ list and 2 is the online chat; any other value makes updateView do nothing.
     */
    int mode = 1;

    /**
     * Redraws the header color and label and attaches the adapter for the current mode. Mode 1
     * also stops polling; mode 2 hides the loading panel and makes sure polling is running.
     */
    final void updateView() {
        DebugLog.trace();

        switch (mode) {
            case 1: {
                switchLabel.setText(R.string.cs_faq_title);
                switchContainer.setBackgroundColor(getResources().getColor(R.color.purple));
                loadingContainer.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(faqAdapter);
                stopRefreshTimers();
                break;
            }
            case 2: {
                switchLabel.setText(R.string.cs_online_title);
                switchContainer.setBackgroundColor(getResources().getColor(R.color.blue));
                DebugLog.debug();

                if (mode == 2) {
                    final long currentTime = System.currentTimeMillis();
                    loadingContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    final ListAdapter adapter = listView.getAdapter();
                    // Swaps in the chat adapter only when no adapter or a different one is
                    // attached. Otherwise, notifyDataSetChanged redraws the chat adapter that is
                    // already attached.
                    if (adapter == null || !adapter.getClass().equals(ChatAdapter.class)) {
                        DebugLog.verbose();
                        listView.setAdapter(onlineAdapter);
                    } else {
                        DebugLog.verbose();
                        onlineAdapter.notifyDataSetChanged();
                    }
                }

                // Scheduled once per stay in mode 2: the first run comes after 120000 ms (two
                // minutes), then one every 120000 ms. stopRefreshTimers nulls these fields so that
                // a later call can schedule again.
                if (refreshTimer == null) {
                    refreshTimer = new Timer("FaqQuery-timer");
                    refreshTask = new PollTimerTask(this);
                    refreshTimer.scheduleAtFixedRate(refreshTask, 1000 * 120, 1000 * 120);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Opens a dialog that cannot be cancelled, for editing the question, with a limit of
     * MAX_INPUT_LENGTH characters. Confirm goes to EditTextDialogListener with the field, and
     * cancel only dismisses.
     */
    static void showEditDialog(FAQCSActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.edit_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.edit_dialog_text);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        String text = activity.queryInput.getText().toString();
        // The placeholder title is shown as a hint instead of being edited
        if (text.equals(activity.getString(R.string.cs_title))) {
            editText.setHint(R.string.cs_title);
        } else {
            editText.setText(text);
        }
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(R.string.confirm, new EditTextDialogListener(activity, editText));
        builder.setNegativeButton(R.string.cancel, new DismissClickListener(activity));
        AlertDialog dialog = builder.create();
        // When the field gains focus, the dialog's soft keyboard is forced visible.
        editText.setOnFocusChangeListener(new FocusShowKeyboardListener(activity, dialog));
        dialog.show();
    }

    /**
     * Replaces the list with the loading panel, but only in online mode; the FAQ list never shows
     * it.
     */
    final void showLoading() {
        if (mode == 2) {
            listView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels and nulls whichever of the task and timer exist. It does nothing once both are null,
     * so onPause and updateView can both call it.
     */
    private void stopRefreshTimers() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * There are three outcomes. Placeholder text fades in a hint, and a submit already running
     * shows an anchored "in progress" toast. Otherwise, text of at least MIN_QUERY_LENGTH
     * characters is submitted if the network is up, or a toast is shown if it is down.
     */
    static void postQuery(FAQCSActivity activity) {
        if (activity.queryInput.getText().toString().equals(activity.getString(R.string.cs_title))) {
            // Nothing entered yet: fade in a hint above the post button
            activity.emptyHint.measure(0, 0);
            // Puts the hint's right edge 2 px inside the button's right edge and its bottom 4 px
            // above the button's top. For example, button right 300, top 500 and a 100x40 hint
            // give margins left 198, top 456. measure(0, 0) yields the hint's unconstrained size.
            int left = activity.postButton.getRight() - activity.emptyHint.getMeasuredWidth() - 2;
            int top = activity.postButton.getTop() - activity.emptyHint.getMeasuredHeight() - 4;
            activity.hintLayoutParams.setMargins(left, top, 0, 0);
            activity.hintAnimation = new AlphaAnimation(1.0F, 0.0F);
            activity.hintAnimation.setDuration(FADE_DURATION_MS.intValue());
            activity.hintAnimation.setAnimationListener(activity.hintAnimationListener);
            activity.emptyHint.setLayoutParams(activity.hintLayoutParams);
            activity.emptyHint.setAnimation(activity.hintAnimation);
            activity.emptyHint.setVisibility(View.VISIBLE);
        } else if (!activity.isQuerying) {
            String text = activity.queryInput.getText().toString();
            if (!text.equals(activity.getString(R.string.cs_title)) && text.length() >= MIN_QUERY_LENGTH.intValue()) {
                if (!NetworkStatus.isNetworkConnected(activity)) {
                    ToastHelper.makeToast(activity, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
                } else if (!activity.isQuerying) {
                    // Set before the task starts, so a second tap lands in the "in progress"
                    // branch.
                    activity.isQuerying = Boolean.TRUE;
                    activity.showLoading();
                    activity.queryTask = new QuestionSubmitTask(activity);
                    activity.queryTask.setCallback(activity);
                    activity.queryTask.execute(new String[]{text});
                }
            }
        } else {
            ToastHelper.makeAnchoredToast(activity, R.string.cs_inprogress, Toast.LENGTH_LONG, activity.postButton, 6).show();
        }
    }

    /**
     * Reports the error and frees the submit slot, but only while the activity is not finishing.
     */
    @Override
    public final void onFailure() {
        if (!isFinishing()) {
            ToastHelper.makeToast(FAQCSActivity.this, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
            queryTask = null;
            isQuerying = false;
        }
    }

    /**
     * Shows the error toast and calls updateView, which in either mode hides the loading panel and
     * shows the list.
     */
    @Override
    public final void onError(int error) {
        DebugLog.trace();
        if (!isFinishing()) {
            ToastHelper.makeToast(FAQCSActivity.this, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
            updateView();
        }
    }

    /**
     * A positive numeric id means the question was accepted. It is added to the chat with status 0
     * (pending), the input goes back to the placeholder, and the screen switches to mode 2. An
     * empty or non-positive id such as "0" only shows the error toast, and a non-numeric id makes
     * Integer.valueOf throw NumberFormatException. The submit state is cleared even when the
     * activity is finishing.
     */
    @Override
    public final void onSuccess(String id, String body) {
        DebugLog.trace();
        if (!isFinishing()) {
            if (id.length() > 0 && Integer.valueOf(id) > 0) {
                QueryItem item = new QueryItem(Integer.valueOf(id), 0, body);
                if (onlineAdapter != null) {
                    onlineAdapter.addMessage(item);
                }
                queryInput.setText(R.string.cs_title);
                queryInput.setTextColor(titleColor);
                mode = 2;
                updateView();
            } else {
                ToastHelper.makeToast(FAQCSActivity.this, R.string.vpn_error_dir, Toast.LENGTH_LONG).show();
            }
        }
        queryTask = null;
        isQuerying = false;
    }

    /**
     * LoadCallback hook that shows the loading panel, which only happens in mode 2, unless the
     * activity is finishing.
     */
    @Override
    public final void onLoadStarted() {
        if (!isFinishing()) {
            showLoading();
        }
    }

    /**
     * LoadCallback completion that redraws the current mode; in mode 2 this also starts the poll
     * timer.
     */
    @Override
    public final void onSuccess() {
        DebugLog.trace();
        if (!isFinishing()) {
            updateView();
        }
    }

    /**
     * Reads the auto flag, binds views and click handlers, loads the question history into the
     * chat adapter and starts an AutoAccountTask. The mode is chosen later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            autoOpen = intent.getBooleanExtra("auto", false);
        }

        setContentView(R.layout.activity_faq_cs);
        hintLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintAnimationListener = new HintAnimationListener(this);
        banner = (CalmenixBanner) findViewById(R.id.banner_main);
        logoView = (ImageView) findViewById(R.id.calmenix_logo);
        backButton = (ImageView) findViewById(R.id.back_button);
        banner.setDelegation(this);
        banner.setBackEnabled(true);
        banner.showShareButton();
        banner.setTitle(R.string.contact_subtitle);
        banner.setSubTitle(R.string.app_sub_title_cs);

        bannerContainer = (FrameLayout) findViewById(R.id.banner_faq_cs);
        queryInput = (TextView) findViewById(R.id.cs_query_post);
        switchContainer = (RelativeLayout) findViewById(R.id.cs_switch_container);
        switchLabel = (TextView) findViewById(R.id.cs_switch);
        postButton = (Button) findViewById(R.id.cs_post);
        listView = (ListView) findViewById(R.id.cs_list);
        loadingContainer = (RelativeLayout) findViewById(R.id.cs_loading_container);
        emptyHint = (TextView) findViewById(R.id.post_empty_hint);

        faqAdapter = new FaqAdapter();
        // onResume calls isLatestAnswered on this history, so it has to be assigned here, before
        // the first resume.
        accountManager = DaoManager.getInstance(this).getQueryDao().loadHistory();
        onlineAdapter = new ChatAdapter(this, accountManager);
        // Sends the adapter's load callbacks to this activity's onLoadStarted and onSuccess().
        onlineAdapter.setListener(this);

        logoView.setOnClickListener(new BackClickListener(this));
        backButton.setOnClickListener(new CloseClickListener(this));
        switchContainer.setOnClickListener(new ModeSwitchClickListener(this));
        postButton.setOnClickListener(new SendClickListener(this));
        bannerContainer.setOnClickListener(new RefreshClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));

        this.titleColor = getResources().getColor(R.color.cs_title_color);
        this.blackColor = getResources().getColor(android.R.color.black);

        paymentTask = new AutoAccountTask(FAQCSActivity.this);
        paymentTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops polling while the screen is not in front; updateView schedules it again on the next
     * entry into mode 2.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopRefreshTimers();
    }

    /**
     * Chooses the mode on every resume. An auto-open goes to chat once, and an unanswered latest
     * question goes to chat through a server sync. Otherwise the FAQ list is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (this.autoOpen) {
            this.mode = 2;
            this.updateView();
            this.autoOpen = false;
        } else {
            if (!accountManager.isLatestAnswered()) {
                this.mode = 2;
                // The view is not redrawn directly here; mode 2 appears once updateView runs, for
                // example from the load callback onSuccess().
                onlineAdapter.syncFromServer();
            } else {
                this.mode = 1;
                this.updateView();
            }
        }
    }
}
