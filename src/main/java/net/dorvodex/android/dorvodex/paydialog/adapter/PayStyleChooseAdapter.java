/*
 * Binds a list of payment channels into the rows of a RecyclerView and reports taps on rows whose
 * channel can be used. For each row, onBindViewHolder first restores the text colors and
 * visibility captured when the holder was built. It then picks one of three layouts by channel id:
 * id 124 depends on whether the package com.tencent.mm is installed, id 0 shows a fixed icon and a
 * name built from string resources, and any other id shows the channel's own icon, name and color.
 * Binding writes an install flag back into the shared channel list, and the click listener reads
 * that flag to decide whether to call the registered listener.
 */
package net.dorvodex.android.dorvodex.paydialog.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class PayStyleChooseAdapter extends RecyclerView.Adapter<PayStyleChooseAdapter.ChooseViewHolder> {
    private List<DorvodexChannel> mChannelList;
    private Context mContext;
    private DorvodexServiceItem mDorvodexServiceItem;
    private Typeface mTypeface;
    private onItemClickListener mOnItemClickListener;

    public PayStyleChooseAdapter(@NonNull Context context, @NonNull List<DorvodexChannel> channelList, DorvodexServiceItem dorvodexServiceItem) {
        mContext = Preconditions.checkNotNull(context, "PayStyleChooseAdapter context is null");
        mChannelList = Preconditions.checkNotNull(channelList, "PayStyleChooseAdapter channelList is null");
        // The icon font is loaded from assets once per adapter and reused for every row's icon and
        // arrow text.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "Dorvodex-Android.ttf");
        mDorvodexServiceItem = dorvodexServiceItem;
    }

    class ChooseViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mRootView;
        private TextView mPayIcon;
        private TextView mPayTypeName;
        private TextView mGoNext;
        private TextView mNotInstallApp;
        /**
         * Default colors and visibility are read from the freshly inflated layout so that binding
         * can put them back on a recycled holder.
         */
        private ColorStateList mDefaultNameColor;
        private ColorStateList mDefaultGoNextColor;
        private int mDefaultNotInstallVisibility;

        ChooseViewHolder(View itemView) {
            super(itemView);
            mPayIcon = (TextView) itemView.findViewById(R.id.pay_icon);
            mPayTypeName = (TextView) itemView.findViewById(R.id.pay_type_name);
            mGoNext = (TextView) itemView.findViewById(R.id.go_next);
            mNotInstallApp = (TextView) itemView.findViewById(R.id.not_install_app);
            mRootView = (ConstraintLayout) itemView.findViewById(R.id.pay_style_item_root);
            mDefaultNameColor = mPayTypeName.getTextColors();
            mDefaultGoNextColor = mGoNext.getTextColors();
            mDefaultNotInstallVisibility = mNotInstallApp.getVisibility();
        }
    }

    @Override
    public PayStyleChooseAdapter.ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while still
        // using the parent's layout parameters.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pay_style_list_item, parent, false);
        return new ChooseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ChooseViewHolder holder, final int position) {
        int channelId = mChannelList.get(position).getChannelId();
        String icon = mChannelList.get(position).getIcon();
        String name = mChannelList.get(position).getName();
        int color =  mChannelList.get(position).getColor();
        // The mask drops the alpha byte and %06X pads the value to six hex digits, so the parsed
        // color is always opaque. For example, 0x80123456 becomes "#123456" and parses to
        // 0xFF123456; a negative int is handled the same way.
        String showColor = "#" + String.format("%06X", 0xFFFFFF & color);
        int icon_color = Color.parseColor(showColor);
        DorvodexUtil.setItemIconBackground(mContext, holder.mRootView);
        // These three resets undo the gray styling and the visible not-installed label that a
        // recycled holder may carry from a channel-124 row. mPayIcon needs no reset because every
        // branch sets its color.
        holder.mPayTypeName.setTextColor(holder.mDefaultNameColor);
        holder.mGoNext.setTextColor(holder.mDefaultGoNextColor);
        holder.mNotInstallApp.setVisibility(holder.mDefaultNotInstallVisibility);
        if (channelId == 124) {
            holder.mPayIcon.setText(icon);
            holder.mPayIcon.setTypeface(mTypeface);
            holder.mPayTypeName.setText(name);
            holder.mGoNext.setTypeface(mTypeface);
            // The package check runs on every bind of this row, so installing or removing the
            // package is picked up the next time the row is bound.
            if (scannerWeChat()) {
                holder.mPayIcon.setTextColor(icon_color);
                mChannelList.get(position).setInstall(true);
            } else {
                int NoInstallColor = mContext.getResources().getColor(R.color.gray_color);
                holder.mPayIcon.setTextColor(NoInstallColor);
                holder.mPayTypeName.setTextColor(NoInstallColor);
                holder.mNotInstallApp.setVisibility(View.VISIBLE);
                holder.mGoNext.setTextColor(NoInstallColor);
                mChannelList.get(position).setInstall(false);
            }
        } else if (channelId == 0) {
            // With a service item, the name comes from a format string filled with its value;
            // without one, two resource strings are joined.
            if (mDorvodexServiceItem != null) {
                holder.mPayTypeName.setText(String.format(mContext.getString(R.string.Payment_text_nb_pay), mDorvodexServiceItem.getValue()));
            } else {
                holder.mPayTypeName.setText(mContext.getString(R.string.Payment_channel_NB) + mContext.getString(R.string.common_text_exchange_nb));
            }
            holder.mPayIcon.setText(mContext.getResources().getString(R.string.freettf));
            holder.mPayIcon.setTextColor(mContext.getResources().getColor(R.color.blue_item_pressed));
            holder.mPayIcon.setTypeface(mTypeface);
            holder.mGoNext.setTypeface(mTypeface);
            mChannelList.get(position).setInstall(true);
        } else {
            holder.mPayIcon.setText(icon);

            holder.mPayIcon.setTextColor(icon_color);
            holder.mPayIcon.setTypeface(mTypeface);
            holder.mPayTypeName.setText(name);
            holder.mGoNext.setTypeface(mTypeface);
            mChannelList.get(position).setInstall(true);
        }

        // The position is read at click time with getAdapterPosition rather than taken from the
        // bound position, so a row that moved after binding still maps to its current list entry.
        // Rows whose install flag is false ignore taps.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                boolean install = mChannelList.get(adapterPosition).isInstall();
                if(install) {
                    mOnItemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, and this
     * method turns that into false. The lookup runs while holding the lock on the adapter class.
     */
    private boolean scannerWeChat() {
        PackageManager pM = mContext.getPackageManager();
        synchronized (PayStyleChooseAdapter.class) {
            try {
                pM.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Receives the clicked view and its adapter position; it is called only for channels whose
     * install flag is true at click time.
     */
    public interface onItemClickListener {
        void onItemClick(View v, int position);
    }
}
