/*
 * Shows activity notifications as cards in a RecyclerView, one card per NotifyObj in the list
 * given to the constructor. onCreateViewHolder inflates the shared notify_msg_layout card, and the
 * holder adds the activity_msg_center detail layout into its msg_detail_show frame before it looks
 * up the title, description, image and button views. onBindViewHolder fills those views from the
 * item at the position and loads its image with Glide. It styles the header with activity
 * resources and with a typeface that the constructor loads once. A tap on the card reaches the
 * listener set through setActivityAdapterItemClick, if there is one.
 */
package net.dorvodex.android.dorvodex.messagecenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

/**
 * 类描述：通知消息列表Adapter
 */
public class ActivityMsgAdapter extends RecyclerView.Adapter<ActivityMsgAdapter.ActivityMsgViewHolder>{
    private Context     mContext;
    private Typeface    mTypeFace;
    private activityAdapterItemClick    mActivityAdapterItemClick;
    private List<NotifyObj>  mListActivityNotify;
    /**
     * Built once and reused for every image load: every variant is cached on disk and the image is
     * center-cropped to the ImageView.
     */
    private RequestOptions mRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();

    public ActivityMsgAdapter(@NonNull Context mContext, List<NotifyObj> listActivityNotifyList) {
        // A null context fails here at construction, not later at the first inflate or resource
        // lookup.
        this.mContext = Preconditions.checkNotNull(mContext,"ActivityMsgAdapter is null");
        // The font is read from assets once per adapter and shared by all holders, so binding
        // never reloads it.
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(),"Dorvodex-Android.ttf");
        // The caller's list is stored as given, so changes the caller makes to it show up in
        // getItemCount and in binding.
        this.mListActivityNotify = listActivityNotifyList;
    }

    @Override
    public ActivityMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.notify_msg_layout,parent,false);
        return new ActivityMsgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ActivityMsgViewHolder holder, int position) {
        // A null or empty list binds nothing; getItemCount reports 0 in both cases.
        if(mListActivityNotify!=null&&mListActivityNotify.size()>=1){
            final NotifyObj activityNotify = mListActivityNotify.get(position);
            // A null entry is skipped, and the holder's views keep what they held before.
            if(activityNotify!=null){
                holder.mNotifyTime.setText(DorvodexUtil.TimeStamp2Date(activityNotify.getTimeStamp()));
                holder.mNotifyTitle.setText(activityNotify.getTitle());
                holder.mNotifyDesc.setText(activityNotify.getDesc());
                // Glide ties the load to mContext and, when a holder is recycled, replaces any
                // earlier request for the same ImageView.
                Glide.with(mContext).load(activityNotify.getImgUrl())
                        .apply(mRequestOptions)
                        .into(holder.mNotifyImg);
                holder.mNotifyTypeBg.setBackground(mContext.getResources().getDrawable(R.drawable.activity_top_bg));
                holder.mLinearLeftColor.setBackground(mContext.getResources().getDrawable(R.color.msg_activity_bg));
                holder.mScenesIcon.setText(mContext.getResources().getString(R.string.activity_msg_icon));
                holder.mScenesIcon.setTypeface(mTypeFace);
                holder.mGo.setTypeface(mTypeFace);
                holder.mScenesType.setText(mContext.getResources().getString(R.string.activity_notify));
                // A new listener is set on each bind; it captures this bind's item and the final
                // holder.
                holder.mRootCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mActivityAdapterItemClick != null){
                            // The position is read when the card is tapped, so it reflects any
                            // moves since the bind rather than the bind-time position argument.
                            mActivityAdapterItemClick.onActivityAdapterItemClick(holder.getLayoutPosition(),activityNotify);
                        }
                    }
                });
            }
        }
    }

    public void setActivityAdapterItemClick(activityAdapterItemClick mActivityAdapterItemClick){
        this.mActivityAdapterItemClick = mActivityAdapterItemClick;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListActivityNotify==null? 0:mListActivityNotify.size();
    }

    /**
     * Non-static inner class, so the constructor can use the adapter's mContext to inflate the
     * detail layout.
     */
    class ActivityMsgViewHolder extends RecyclerView.ViewHolder {

        private TextView    mScenesType,mNotifyTime,mScenesIcon,mNotifyTitle,mNotifyDesc;
        private ImageView   mNotifyImg;
        private FrameLayout mView;
        private LinearLayout mNotifyTypeBg,mLinearLeftColor;
        private CardView    mRootCard;
        private TextView    mGo;
        ActivityMsgViewHolder(View itemView) {
            super(itemView);
            mRootCard    =  itemView.findViewById(R.id.item_cardView);
            mNotifyTime  =   itemView.findViewById(R.id.notify_time);
            mScenesIcon  =   itemView.findViewById(R.id.icon_show);
            mScenesType  =   itemView.findViewById(R.id.notify_type);
            mLinearLeftColor =   itemView.findViewById(R.id.linear_color);
            mNotifyTypeBg    =   itemView.findViewById(R.id.notify_type_bg);
            mView            =   itemView.findViewById(R.id.msg_detail_show);
            // The detail layout must be added before the lookups below, because activity_title,
            // activity_desc, activity_img and go_read are found in it. With a null root, its XML
            // layout params are dropped and the frame supplies its own defaults.
            mView.addView(LayoutInflater.from(mContext).inflate(R.layout.activity_msg_center,null));
            mNotifyTitle     =   itemView.findViewById(R.id.activity_title);
            mNotifyDesc      =   itemView.findViewById(R.id.activity_desc);
            mNotifyImg       =   itemView.findViewById(R.id.activity_img);
            mGo              =   itemView.findViewById(R.id.go_read);
        }

    }

    /**
     * Callback for card taps: position first, then the bound NotifyObj passed as Object.
     */
    public interface activityAdapterItemClick{
        void onActivityAdapterItemClick(int position,Object item);
    }
}
