/*
 * Shows a DorvodexService's packages in a RecyclerView by interleaving its flow list and limit
 * list. Even positions read from the flow list and odd positions from the limit list, through two
 * counters that advance on each bind. Each row shows an icon glyph in an asset font, the name,
 * description, price and an optional savings line. Taps are passed with the holder's layout
 * position to the listener given to setOnItemClick. The item count is the two list sizes added
 * together.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexService;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;

public class BuyAdapter extends RecyclerView.Adapter<BuyAdapter.BuyViewHolder> {

    private Context mContext;
    /**
     * Next index to read from the flow list, and below it the next index for the limit list; both
     * only grow on each matching bind and are not reset in this class.
     */
    private int flow = 0;
    private int limit = 0;
    private DorvodexService mServiceList;
    private setOnItemClickListener mSetOnItemClickListener;

    public BuyAdapter(@NonNull Context context, DorvodexService buyServiceItemList) {
        mContext = Preconditions.checkNotNull(context, "BuyAdapter context is null");
        mServiceList = Preconditions.checkNotNull(buyServiceItemList, "BuyAdapter buyServiceItemList is null");
    }

    public interface setOnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public BuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflate = LayoutInflater.from(mContext).inflate(R.layout.buy_fragment_item_choose, parent, false);
        return new BuyViewHolder(inflate);
    }

    public void setOnItemClick(setOnItemClickListener setOnItemClickListener) {
        mSetOnItemClickListener = setOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(final BuyViewHolder holder, final int position) {

        String mSave = mServiceList.getSave();

        // If either list is empty, binding stops here and the holder keeps whatever it showed
        // before; with flow size 3 and limit size 0 the count is 3 but no row is filled.
        if (mServiceList.getFlowList().size() < 1 || mServiceList.getLimitList().size() < 1) {
            return;
        }

        Typeface fromAsset = Typeface.createFromAsset(mContext.getAssets(),
                "Dorvodex-Android.ttf");

        // 偶数位取流量套餐，奇数位取限时套餐
        DorvodexServiceItem dorvodexServiceItem = null;
        // With flow list [A,B] and limit list [X,Y], binds for positions 0 to 3 give A, X, B, Y.
        // Once a counter has reached its list size, later binds on that parity get no item and the
        // row is hidden.
        if (position % 2 == 0) {
            if (flow < mServiceList.getFlowList().size()) {
                dorvodexServiceItem = mServiceList.getFlowList().get(flow);
                flow++;
            }
        } else {
            if (limit < mServiceList.getLimitList().size()) {
                dorvodexServiceItem = mServiceList.getLimitList().get(limit);
                limit++;
            }
        }

        if (dorvodexServiceItem == null) {
            holder.itemView.setVisibility(View.GONE);
        } else {

            //处理hot_icon
            holder.mHotIcon.setText(dorvodexServiceItem.getSpIcon());

            // -0x1000000 is the int 0xFF000000, which adds a fully opaque alpha to an RGB value;
            // an spColor of 0xFF0000 gives 0xFFFF0000, opaque red.
            holder.mHotIcon.setTextColor(-0x1000000 + dorvodexServiceItem.getSpColor());

            //ttf字体设置
            holder.mHotIcon.setTypeface(fromAsset);
            // The first two positions hide the savings line and later ones show it, though the
            // savings check further down can still hide it.
            if (position >= 2) {
                holder.mSavePrice.setVisibility(View.VISIBLE);
            } else {
                holder.mSavePrice.setVisibility(View.GONE);
            }

            //spName不为null 则设置text
            if (dorvodexServiceItem.getSpName() != null) {
                holder.mOriginalFlow.setVisibility(View.VISIBLE);
                holder.mOriginalFlow.setText(dorvodexServiceItem.getSpName());
            } else {
                holder.mOriginalFlow.setVisibility(View.GONE);
            }

            holder.mUseTime.setText(dorvodexServiceItem.getDesc());

            holder.mNowFlow.setText(dorvodexServiceItem.getName());

            double save_price = dorvodexServiceItem.getProvince();

            // The server text is used as a format pattern with the savings rounded to a long, so
            // 12.6 becomes 13. If formatting throws, for example on a pattern expecting a
            // floating-point value, the Payment_text_save resource is used instead. A missing or
            // empty pattern, or negative savings, hides the line.
            if (mSave != null && !"".equalsIgnoreCase(mSave) && !(save_price < 0)) {
                try {
                    holder.mSavePrice.setText(String.format(mSave, Math.round(save_price)));
                } catch (Exception e) {
                    holder.mSavePrice.setText(String.format(mContext.getString(R.string.Payment_text_save), Math.round(save_price)));
                }
            } else {
                holder.mSavePrice.setVisibility(View.GONE);
            }

            // The value is treated as tenths of a unit, so 125 becomes 12.5 before it is formatted
            // with Payment_text_nb_price.
            double price = dorvodexServiceItem.getValue() / 10.0;

            String format_price = String.format(mContext.getString(R.string.Payment_text_nb_price), price);
            holder.mServicePrice.setText(format_price);

            //设置LayoutPosition()为标记
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so it reflects where the holder
                    // sits now rather than the position it was bound at. A listener must be set
                    // before any row is tapped.
                    mSetOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null lists give a count of 0, so onBindViewHolder, which calls size() without a null
        // check, is never reached for them.
        return (mServiceList.getFlowList() != null && mServiceList.getLimitList() != null)
                ? (mServiceList.getFlowList().size() + mServiceList.getLimitList().size())
                : 0;
    }

    public class BuyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mRoot_linear;
        private TextView mHotIcon;
        private TextLineMiddle mOriginalFlow;
        private TextView mNowFlow;
        private TextView mServicePrice;
        private TextView mUseTime;
        private TextView mSavePrice;

        public BuyViewHolder(View itemView) {
            super(itemView);
            mHotIcon = (TextView) itemView.findViewById(R.id.hot_icon);
            mOriginalFlow = (TextLineMiddle) itemView.findViewById(R.id.original_flow);
            mNowFlow = (TextView) itemView.findViewById(R.id.now_flow);
            mUseTime = (TextView) itemView.findViewById(R.id.time_use);
            mServicePrice = (TextView) itemView.findViewById(R.id.service_price);
            mSavePrice = (TextView) itemView.findViewById(R.id.save_price);
            mRoot_linear = (LinearLayout) itemView.findViewById(R.id.root_linear_layout);
        }
    }
}
