/*
 * Shows a list of profiles as cards in a RecyclerView, each with a picture, a description, a
 * prefixed name and a category label taken from the type code. Tapping a card opens the profile
 * URL in any app that handles ACTION_VIEW. The adapter keeps the list it was given rather than a
 * copy, so the fragment changes that list and then calls notifyDataSetChanged.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.calmenix.android_firewall.R;

import java.util.List;

import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class InsUpdateAdapter extends RecyclerView.Adapter<InsUpdateAdapter.InsViewHolder>{

    private Context mContext;
    /**
     * Same list object the caller passes in; getItemCount reads its current size, so it must not
     * be null.
     */
    private List<InsItem> mInsList;

    InsUpdateAdapter(Context context, final List<InsItem> insList){
        mContext = context;
        mInsList = insList;
    }

    @Override
    public InsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; parent is still
        // passed so that the layout params resolve against it.
        View inflate = LayoutInflater.from(mContext)
                .inflate(R.layout.ins_update_item, parent, false);
        return new InsViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final InsViewHolder holder, final int position) {

        final InsItem insItem = mInsList.get(position);

        holder.mInsDesc.setText(insItem.getDesc());
        // Shown as the int_update_user string followed by the name, so a null name appears as the
        // text "null".
        holder.mInsName.setText(
                mContext.getResources().getString(R.string.int_update_user) + insItem.getName());

        DorvodexUtil.loadCirclePic(mContext, insItem.getImageUrl(), holder.mInsIv, false);

        // A fresh listener is set on each bind because holders are recycled; it captures this
        // position's item and replaces the one set for the previous item.
        holder.mInsUpdateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(insItem.getUrl()));
                // resolveActivity returns null when no installed app can open the URI; the toast
                // then stands in for startActivity, which would otherwise throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Type 0, 1 and 2 get the mm, wh and xq label and background. Any other value clears the
        // label's text and background.
        int type = insItem.getType();
        // Every branch sets both text and background because a recycled holder still shows the
        // previous item's label.
        switch (type){
            case 0:
                holder.mTextType
                        .setText(mContext.getResources().getString(R.string.ins_tab_mm));
                holder.mTextType.setBackgroundResource(R.drawable.ins_update_show_mm);
                break;
            case 1:
                holder.mTextType
                        .setText(mContext.getResources().getString(R.string.ins_tab_wh));
                holder.mTextType.setBackgroundResource(R.drawable.ins_update_show_wh);
                break;
            case 2:
                holder.mTextType
                        .setText(mContext.getResources().getString(R.string.ins_tab_xq));
                holder.mTextType.setBackgroundResource(R.drawable.ins_update_show_xq);
                break;
            default:
                holder.mTextType.setText("");
                holder.mTextType.setBackgroundResource(0);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mInsList.size();
    }

    class InsViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.ins_update_card)
        CardView mInsUpdateCard;

        @BindView(R.id.ins_update_iv)
        ImageView mInsIv;

        @BindView(R.id.ins_update_desc)
        TextView mInsDesc;

        @BindView(R.id.ins_update_name)
        TextView mInsName;

        @BindView(R.id.ins_update_type)
        TextView mTextType;

        InsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
