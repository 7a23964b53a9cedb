package net.dorvodex.android.dorvodex.tasks;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.tasks.domain.model.CallBack;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetail;

/**
 * Rows of the task list: icon glyph, title, subtitle, description and two buttons.
 * The left button performs the task; its action comes from the task's left url (see
 * {@link #actionForUrl}). The right button claims the reward (or performs the action of a right url
 * that names one); it is enabled once the task has been started, is not completed yet, and its
 * freeze time has passed. Taps are reported through CallBack.notify(task, position, type).
 */
public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailAdapter.TaskViewHolder> {

    public static final String TYPE_CLAIM_FOR_REWARD = "claimForReward";
    public static final String TYPE_WECHAT_SHARE = "wechatShare";
    public static final String TYPE_FACEBOOK_SHARE = "facebookShare";
    public static final String TYPE_TWITTER_SHARE = "twitterShare";
    public static final String TYPE_SINA_WEIBO = "sinaWeibo";
    public static final String TYPE_GOOGLE_PLUS = "googlePlus";
    public static final String TYPE_APP_GO_WECHAT = "appgoWeChat";
    public static final String TYPE_VUNGLE_AD_AWARD = "vungleAdAward";

    private Context mContext;
    private ArrayList<TaskDetail> mList;
    private TaskDetailContract.Presenter mPresenter;
    private CallBack mListener;
    private int mDisableColor = 0xFFBDBDBD;
    private int mEnableColor = 0xFF3399FF;
    private Typeface mTypeface;

    public TaskDetailAdapter(Context context, ArrayList<TaskDetail> list, TaskDetailContract.Presenter presenter) {
        mContext = context;
        mList = list;
        mPresenter = presenter;
        mTypeface = Typeface.createFromAsset(context.getAssets(), "Dorvodex-Android.ttf");
    }

    public void setListener(CallBack listener) {
        mListener = listener;
    }

    /**
     * Colours come from the server as RGB; they are drawn fully opaque.
     */
    public void setDisableColor(int color) {
        mDisableColor = 0xFF000000 | color;
    }

    public void setEnableColor(int color) {
        mEnableColor = 0xFF000000 | color;
    }

    /**
     * The action type for a task url, or null when the url names none.
     * calmenix://packageid/&lt;pkg&gt; opens an app; share urls name their network.
     */
    static String actionForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("calmenix://packageid/")) {
            return TYPE_APP_GO_WECHAT;
        }
        if (lower.contains("wechat")) {
            return TYPE_WECHAT_SHARE;
        }
        if (lower.contains("facebook")) {
            return TYPE_FACEBOOK_SHARE;
        }
        if (lower.contains("twitter")) {
            return TYPE_TWITTER_SHARE;
        }
        if (lower.contains("weibo") || lower.contains("sina")) {
            return TYPE_SINA_WEIBO;
        }
        if (lower.contains("gplus") || lower.contains("google")) {
            return TYPE_GOOGLE_PLUS;
        }
        if (lower.contains("vungle") || lower.contains("video") || lower.startsWith("calmenix://ad")) {
            return TYPE_VUNGLE_AD_AWARD;
        }
        return null;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_detail_item, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        final TaskDetail task = mList.get(position);

        holder.mIcon.setTypeface(mTypeface);
        holder.mIcon.setText(task.getIcon());
        holder.mIcon.setTextColor(0xFF000000 | task.getColor());
        holder.mTitle.setText(task.getTitle());
        holder.mSubTitle.setText(task.getSubTitle());
        holder.mSubTitle.setVisibility(TextUtils.isEmpty(task.getSubTitle()) ? View.GONE : View.VISIBLE);
        holder.mDescription.setText(task.getDescription());

        // Left button: does the task.
        final String leftType = actionForUrl(task.getLeftUrl());
        if (TextUtils.isEmpty(task.getLeftCaption()) || leftType == null) {
            holder.mLeftButton.setVisibility(View.GONE);
        } else {
            holder.mLeftButton.setVisibility(View.VISIBLE);
            holder.mLeftButton.setText(task.getLeftCaption());
            setButtonState(holder.mLeftButton, !task.isCompleted());
            holder.mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(task, holder.getAdapterPosition(), leftType);
                }
            });
        }

        // Right button: claims the reward, unless its url names another action.
        String rightAction = actionForUrl(task.getRightUrl());
        final String rightType = rightAction != null ? rightAction : TYPE_CLAIM_FOR_REWARD;
        if (TextUtils.isEmpty(task.getRightCaption())) {
            holder.mRightButton.setVisibility(View.GONE);
        } else {
            holder.mRightButton.setVisibility(View.VISIBLE);
            holder.mRightButton.setText(task.getRightCaption());
            long frozenFor = task.getStartTime() + task.getFreeze() * 1000L - System.currentTimeMillis();
            boolean claimable = rightAction != null
                    || (task.isConducted() && !task.isCompleted() && frozenFor <= 0);
            setButtonState(holder.mRightButton, claimable);
            holder.mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(task, holder.getAdapterPosition(), rightType);
                }
            });
            if (rightAction == null && task.isConducted() && !task.isCompleted() && frozenFor > 0) {
                // Re-bind the row once its freeze time is over, so the button turns on by itself.
                final int boundPosition = position;
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (boundPosition < getItemCount() && mList.get(boundPosition) == task) {
                            notifyItemChanged(boundPosition);
                        }
                    }
                }, frozenFor);
            }
        }
    }

    private void setButtonState(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * mContext.getResources().getDisplayMetrics().density);
        background.setColor(enabled ? mEnableColor : mDisableColor);
        button.setBackgroundDrawable(background);
    }

    private void report(TaskDetail task, int position, String type) {
        if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.notify(task, position, type);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView mIcon;
        TextView mTitle;
        TextView mSubTitle;
        TextView mDescription;
        TextView mLeftButton;
        TextView mRightButton;

        TaskViewHolder(View itemView) {
            super(itemView);
            mIcon = (TextView) itemView.findViewById(R.id.task_item_icon);
            mTitle = (TextView) itemView.findViewById(R.id.task_item_title);
            mSubTitle = (TextView) itemView.findViewById(R.id.task_item_sub_title);
            mDescription = (TextView) itemView.findViewById(R.id.task_item_description);
            mLeftButton = (TextView) itemView.findViewById(R.id.task_item_left_btn);
            mRightButton = (TextView) itemView.findViewById(R.id.task_item_right_btn);
        }
    }
}
