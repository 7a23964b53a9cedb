/*
 * Turns a list of InsItem objects into card rows. Each row shows a round image, a name, a colored
 * description label, a follower count, and a button that opens the item's URL in whatever app
 * handles it. The adapter keeps the caller's list reference, so a caller that changes that list
 * and then calls notifyDataSetChanged sees the new rows. getPositionForSection maps a character
 * code to the first row whose letters start with it.
 */
package net.dorvodex.android.dorvodex.instagram.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class InsRecyclerViewAdapter extends RecyclerView.Adapter<InsRecyclerViewAdapter.InsViewHolder> {
    private Context mContext;
    /**
     * This list is held by reference, never copied, so getItemCount and each bind read its current
     * contents.
     */
    private ArrayList<InsItem> mInsList;


    public InsRecyclerViewAdapter(@NonNull Context context, @NonNull ArrayList<InsItem> insList) {
        this.mContext = context;
        this.mInsList = insList;
    }

    @Override
    public InsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ins_mm_item, parent, false);
        return new InsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InsViewHolder holder, final int position) {
        final InsItem insItem = mInsList.get(position);
        // A letters value of "*" passes true as the last loadCirclePic argument; every other
        // value, including null, passes false.
        if ("*".equalsIgnoreCase(insItem.getLetters())) {
            DorvodexUtil.loadCirclePic(mContext, insItem.getImageUrl(), holder.mInsIv, true);
        } else {
            DorvodexUtil.loadCirclePic(mContext, insItem.getImageUrl(), holder.mInsIv, false);
        }
        final String desc = mContext.getResources().getString(R.string.ins_item_desc);
        String fans = mContext.getResources().getString(R.string.ins_item_fans);
        // Html.fromHtml colors only the label, and the item's description is appended as part of
        // the same markup, so any HTML tags in it are also interpreted.
        holder.mInsDesc.setText(Html.fromHtml("<font color='#5e77d3'>" + desc + "</font>" + insItem.getDesc()));
        long fansNum = insItem.getFans();
        String showFansNum;
        // This uses integer division. For example, 25,300 gives 2 followed by the
        // ins_item_fans_show suffix, while 9,999 gives 0, fails the test, and is printed as 9999;
        // negative counts are also printed unchanged.
        if ((fansNum / 10000) >= 1) {
            showFansNum = (fansNum / 10000) + mContext.getResources().getString(R.string.ins_item_fans_show);
        } else {
            showFansNum = "" + fansNum;
        }
        holder.mInsFans.setText(Html.fromHtml("<font color='#5e77d3'>" + fans + "</font>" + showFansNum));
        holder.mInsName.setText(insItem.getName());
        // A new listener is set on each bind, so a recycled holder opens the URL of the item now
        // at this position, not the one it showed before.
        holder.mInsStartCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(insItem.getUrl()));
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.mInsCard.setAlpha(0.92f);
    }

    /**
     * Returns the index of the first item whose upper-cased letters start with the character whose
     * code equals section; for example, section 66 matches the letters "bob". It returns -1 when
     * nothing matches, and also when an item checked before any match has null or empty letters,
     * because the thrown exception is caught.
     */
    public int getPositionForSection(int section) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                String sortStr = mInsList.get(i).getLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;

    }

    @Override
    public int getItemCount() {
        return mInsList.size();
    }


    class InsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ins_iv)
        ImageView mInsIv;
        @BindView(R.id.ins_name)
        TextView mInsName;
        @BindView(R.id.ins_desc)
        TextView mInsDesc;
        @BindView(R.id.ins_fans)
        TextView mInsFans;
        @BindView(R.id.ins_start_card)
        TextView mInsStartCard;
        @BindView(R.id.ins_card)
        CardView mInsCard;

        /**
         * Binding in the constructor sets every field before onBindViewHolder can use the holder.
         */
        InsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
