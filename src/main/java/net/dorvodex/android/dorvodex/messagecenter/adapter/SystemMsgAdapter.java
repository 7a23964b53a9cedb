/*
 * Shows system notifications as text-only cards, with no image and no listener on the card itself.
 * onCreateViewHolder inflates notify_msg_layout, and the holder adds system_msg_center into the
 * msg_detail_show frame to get the description view. When a notification's link text appears
 * inside its description, getClickAbleSpan marks that text as underlined, colored and clickable. A
 * tap on the span calls the listener set through setSystemAdaptrItemClick. Otherwise the
 * description is set as plain text.
 */
package net.dorvodex.android.dorvodex.messagecenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

/**
 * 类描述：系统通知列表Adapter
 */
public class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgAdapter.SystemMsgViewHolder> {

    private Context mContext;
    private Typeface    mTypeFace;

    /**
     * Read only when a link span is tapped, so a listener set after binding still receives taps.
     */
    private SystemMsgAdapter.systemAdapterItemClick    mSystemAdapterItemClick;
    private List<NotifyObj>  mListSystemNotify;


    public SystemMsgAdapter(@NonNull Context mContext, List<NotifyObj> systemNotifyList) {
        this.mContext = Preconditions.checkNotNull(mContext,"SystemMsgAdapter context is null");
        // The font is loaded once per adapter for the header icon.
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(),"Dorvodex-Android.ttf");
        // The caller's list is stored as given, so getItemCount and binding follow its contents.
        this.mListSystemNotify = systemNotifyList;
    }

    @Override
    public SystemMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.notify_msg_layout,parent,false);
        return new SystemMsgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SystemMsgViewHolder holder, int position) {
        // A null or empty list binds nothing; getItemCount reports 0 for both.
        if(mListSystemNotify!=null&&mListSystemNotify.size()>=1) {
            final NotifyObj systemNotify = mListSystemNotify.get(position);
            if (systemNotify != null) {
                holder.mNotifyTime.setText(DorvodexUtil.TimeStamp2Date(systemNotify.getTimeStamp()));
                holder.mScenesIcon.setText(mContext.getResources().getString(R.string.scene_msg_icon));
                holder.mScenesIcon.setTypeface(mTypeFace);
                holder.mScenesType.setText(mContext.getResources().getString(R.string.system_notify));
                holder.mLinearLeftColor.setBackground(mContext.getResources().getDrawable(R.color.system_color));
                holder.mNotifyTypeBg.setBackground(mContext.getResources().getDrawable(R.drawable.systme_top_bg));
                // A span is built only when the link is neither null nor empty and occurs inside
                // the description text.
                if(!TextUtils.isEmpty(systemNotify.getLink())&&systemNotify.getDesc().contains(systemNotify.getLink())){
                    // The position is taken at bind time and kept in the span, so the callback
                    // gets the position as of this bind, not as of the tap.
                    holder.mNotifyDesc.setText(getClickAbleSpan(systemNotify, holder.getLayoutPosition()));
                    // LinkMovementMethod is what delivers touches to a ClickableSpan; without it
                    // the link text would not respond.
                    holder.mNotifyDesc.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    // Plain text replaces any spanned text left from an earlier bind of this
                    // holder.
                    holder.mNotifyDesc.setText(systemNotify.getDesc());
                }
            }
        }
    }

    /**
     * 返回一个可以设置点击事件的SpannableString
     */
    private SpannableString getClickAbleSpan(final NotifyObj systemNotify, final int position) {

        // The underline, click and color spans below all use indexOf, which finds only the first
        // occurrence of the link. For the description "Read help page now" and the link "help
        // page", the start is 5 and the end is 5+9=14, so characters 5 to 13 are marked.
        final String sourceStr = systemNotify.getDesc();
        String targetStr = systemNotify.getLink();

        // SPAN_EXCLUSIVE_EXCLUSIVE on each span means text inserted at either edge is not covered
        // by it.
        SpannableString spannableString = new SpannableString(sourceStr);

        //设置下划线文字
        spannableString.setSpan(new UnderlineSpan(), sourceStr.indexOf(targetStr), sourceStr.indexOf(targetStr) + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文字的单击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Without a listener, a tap on the link does nothing.
                if(mSystemAdapterItemClick != null){
                    mSystemAdapterItemClick.onSystemItemClick(systemNotify, position);
                }
            }
        }, sourceStr.indexOf(targetStr), sourceStr.indexOf(targetStr) + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文字的前景色
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.system_color)), sourceStr.indexOf(targetStr), sourceStr.indexOf(targetStr) + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The caller sets this as the description text and needs LinkMovementMethod for the click
        // span to work.
        return spannableString;
    }


    public void setSystemAdaptrItemClick(systemAdapterItemClick systemAdaptrItemClick){
        this.mSystemAdapterItemClick = systemAdaptrItemClick;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListSystemNotify ==null? 0:mListSystemNotify.size();
    }

    /**
     * Inner class, so it can reach the adapter's mContext when inflating the detail layout.
     */
    class SystemMsgViewHolder extends RecyclerView.ViewHolder {

        private TextView  mScenesType,mNotifyTime,mScenesIcon,mNotifyDesc;
        private CardView    mRootCard;
        private FrameLayout mView;
        private LinearLayout mNotifyTypeBg,mLinearLeftColor;

        private SystemMsgViewHolder(View itemView){
            super(itemView);
            mRootCard    =  itemView.findViewById(R.id.item_cardView);
            mNotifyTime  =   itemView.findViewById(R.id.notify_time);
            mScenesIcon  =   itemView.findViewById(R.id.icon_show);
            mScenesType  =   itemView.findViewById(R.id.notify_type);
            mLinearLeftColor =   itemView.findViewById(R.id.linear_color);
            mNotifyTypeBg    =   itemView.findViewById(R.id.notify_type_bg);
            mView            =   itemView.findViewById(R.id.msg_detail_show);
            // system_msg_center must be added first, because the system_notify description view is
            // found inside it.
            mView.addView(LayoutInflater.from(mContext).inflate(R.layout.system_msg_center,null));
            mNotifyDesc  =   itemView.findViewById(R.id.system_notify);
        }
    }

    /**
     * Link tap callback: the NotifyObj passed as Object, then the position taken when the item was
     * bound.
     */
    public interface systemAdapterItemClick{
        void onSystemItemClick(Object item, int position);
    }
}
