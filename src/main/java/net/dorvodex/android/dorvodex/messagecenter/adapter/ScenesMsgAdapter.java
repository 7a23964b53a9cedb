/*
 * Shows scene notifications as cards, following the same create, bind and click path as the
 * activity list but with the scenes_msg_center detail layout and scene resources. Its Glide
 * options add a logo that is shown while an image loads and when the load fails. The title is
 * forced to one line that ends in an ellipsis. Card taps reach the listener set through
 * setScenesAdapterItemClick, with the item first and the position second.
 */
package net.dorvodex.android.dorvodex.messagecenter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * 类描述：场景通知列表Adapter
 */
public class ScenesMsgAdapter extends RecyclerView.Adapter<ScenesMsgAdapter.ScenesMsgViewHolder>{
    /**
     * Set in the constructor rather than at declaration, because the placeholder and error
     * drawables need the Context's resources.
     */
    private RequestOptions mRequestOptions;

    public ScenesMsgAdapter(@NonNull Context mContext, List<NotifyObj> listScenesNotify) {
        // A null context fails here at construction, before any view is inflated.
        this.mContext = Preconditions.checkNotNull(mContext,"ScenesMsgAdapter context is null");
        // The font is loaded once and shared by every bind.
        mTypeFace =Typeface.createFromAsset(mContext.getAssets(),"Dorvodex-Android.ttf");
        // The caller's list is stored as given, so later changes to it reach getItemCount and
        // binding.
        this.mListScenesNotify = listScenesNotify;
        // Center-crop transform, with the logo drawable as both the loading placeholder and the
        // failure image, and every variant cached on disk.
        mRequestOptions = RequestOptions.centerCropTransform()
                .placeholder(mContext.getResources().getDrawable(R.drawable.logo))
                .error(mContext.getResources().getDrawable(R.drawable.logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }


    private Context mContext;
    private Typeface    mTypeFace;
    private scenesAdapterItemClick  mScenesAdapterItem;
    private List<NotifyObj> mListScenesNotify;
    @Override
    public ScenesMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent gives the layout params, and attachToRoot is false because RecyclerView attaches
        // the view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.notify_msg_layout,parent,false);
        return new ScenesMsgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ScenesMsgViewHolder holder, int position) {
        // A null or empty list binds nothing, which matches getItemCount returning 0.
        if(mListScenesNotify!=null&&mListScenesNotify.size()>=1){
            final NotifyObj  scenesNotify = mListScenesNotify.get(position);
            // A null entry is skipped, and the recycled holder keeps its earlier contents.
            if(scenesNotify!=null){
                holder.mNotifyTime.setText(DorvodexUtil.TimeStamp2Date(scenesNotify.getTimeStamp()));
                holder.mNotifyTitle.setText(scenesNotify.getTitle());
                // Set on every bind, so a long scene title stays on one line.
                holder.mNotifyTitle.setSingleLine();
                // valueOf("END") resolves to TextUtils.TruncateAt.END, so the text is cut at its
                // end with an ellipsis.
                holder.mNotifyTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                holder.mNotifyDesc.setText(scenesNotify.getDesc());
                Glide.with(mContext).load(scenesNotify.getImgUrl()).apply(mRequestOptions)
                        .into(holder.mNotifyImg);
                holder.mScenesIcon.setText(mContext.getResources().getString(R.string.system_msg_icon));
                holder.mScenesIcon.setTypeface(mTypeFace);
                holder.mScenesType.setText(mContext.getResources().getString(R.string.scenes_send));
                holder.mGo.setTypeface(mTypeFace);
                // The color resource is resolved to an int and applied as a color, not as a
                // drawable.
                holder.mLinearLeftColor.setBackgroundColor(mContext.getResources().getColor(R.color.msg_system_bg_color));
                holder.mNotifyTypeBg.setBackground(mContext.getResources().getDrawable(R.drawable.scenes_top_bg));
                // A fresh listener on every bind captures this bind's item and the holder.
                holder.mRootCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mScenesAdapterItem !=null ){
                            // The argument order is item then position, the reverse of the
                            // activity callback. The position is read at tap time.
                            mScenesAdapterItem.onScenesAdapterItem(scenesNotify,holder.getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    public void setScenesAdapterItemClick(scenesAdapterItemClick itemClick){
        this.mScenesAdapterItem = itemClick;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListScenesNotify == null? 0:mListScenesNotify.size();
    }

    /**
     * Public, but still an inner class, because its constructor needs the adapter's mContext.
     */
    public class ScenesMsgViewHolder extends RecyclerView.ViewHolder {

        private TextView  mScenesType,mNotifyTime,mScenesIcon,mNotifyTitle,mNotifyDesc;
        private CardView mRootCard;
        private ImageView   mNotifyImg;
        private FrameLayout mView;
        private LinearLayout mNotifyTypeBg,mLinearLeftColor;
        private TextView  mGo;

        ScenesMsgViewHolder(View itemView) {
            super(itemView);
            mRootCard    =  itemView.findViewById(R.id.item_cardView);
            mNotifyTime  =   itemView.findViewById(R.id.notify_time);
            mScenesIcon  =   itemView.findViewById(R.id.icon_show);
            mScenesType  =   itemView.findViewById(R.id.notify_type);
            mLinearLeftColor =   itemView.findViewById(R.id.linear_color);
            mNotifyTypeBg    =   itemView.findViewById(R.id.notify_type_bg);
            mView            =   itemView.findViewById(R.id.msg_detail_show);
            // scenes_msg_center must be added first, because scenes_notify_title, scenes_desc,
            // scenes_img and go_read are looked up in it. A null root drops that layout's XML
            // params.
            mView.addView(LayoutInflater.from(mContext).inflate(R.layout.scenes_msg_center,null));
            mNotifyTitle     =   itemView.findViewById(R.id.scenes_notify_title);
            mNotifyDesc      =   itemView.findViewById(R.id.scenes_desc);
            mNotifyImg       =   itemView.findViewById(R.id.scenes_img);
            mGo              =   itemView.findViewById(R.id.go_read);
        }

    }

    /**
     * Card tap callback: the NotifyObj passed as Object, then its layout position at the moment of
     * the tap.
     */
    public interface scenesAdapterItemClick{
        void onScenesAdapterItem(Object item,int position);
    }
}
