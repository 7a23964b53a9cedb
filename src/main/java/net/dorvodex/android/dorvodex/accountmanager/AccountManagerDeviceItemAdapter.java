/*
 * Binds a list of user devices to rows that each carry a sliding delete button. At most one row's
 * menu is tracked as open: each holder registers the adapter as its row's slide listener,
 * onMenuIsOpen records the row, and a touch on another row or a tap on any row closes it. A delete
 * tap is passed to the registered OnItemClickListener with the row position, and the caller
 * removes the entry through moveItem.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.accountmanager.domain.model.UserDeviceItem;
import net.dorvodex.android.dorvodex.data.DeviceType;

/**
 * RecyclerView 适配器：管理设备管理Item
 */

public class AccountManagerDeviceItemAdapter extends
        RecyclerView.Adapter<AccountManagerDeviceItemAdapter.DeviceItemViewHolder>
        implements SlidingButtonView.IonSlidingButtonListener {
    //用户设备 item Model List
    private List<UserDeviceItem> deviceItemList;

    /**
     * The row whose menu is currently open; null means no menu is open.
     */
    private SlidingButtonView mSlidingView = null;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    //Constructor
    public AccountManagerDeviceItemAdapter(@NonNull Context context, List<UserDeviceItem> deviceItemList) {
        this.mContext = Preconditions.checkNotNull(context, "context is null");
        // The list is stored as given, with no copy, so moveItem's removals also change the
        // caller's list.
        this.deviceItemList = Preconditions.checkNotNull(deviceItemList, "List<UserDeviceItem> is null");
    }

    @Override
    public DeviceItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.account_manager_device_delete_item, parent, false);
        return new DeviceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceItemViewHolder holder, int position) {
        //字体输入
        final Typeface mFace =
                Typeface.createFromAsset(mContext.getAssets(), "Dorvodex-Android.ttf");

        // The content area is set to the full screen width on every bind, regardless of the
        // parent's width.
        holder.layout_content.getLayoutParams().width = getScreenWidth();
        holder.mIcon.setTypeface(mFace);
        // A null entry skips all binding, so a reused holder keeps the views from its previous
        // item.
        UserDeviceItem deviceItem = deviceItemList.get(position);

        //不为空的情况
        if (deviceItem != null) {
            DeviceType deviceType = deviceItem.getDeviceType();
            // Each comparison is made on the constant, so a null device type does not throw; any
            // type outside the five cases leaves icon null, and the icon text is empty.
            String icon = null;

            if (DeviceType.Android.equals(deviceType)) {
                icon = mContext.getString(R.string.androidttf);

            } else if (DeviceType.iOS.equals(deviceType)) {
                icon = mContext.getString(R.string.applettf);

            } else if (DeviceType.Mac.equals(deviceType)) {
                icon = mContext.getString(R.string.macttf);

            } else if (DeviceType.PC.equals(deviceType)) {
                icon = mContext.getString(R.string.pcttf);

            } else if (DeviceType.Other.equals(deviceType)) {
                icon = mContext.getString(R.string.otherttf);
            }

            //设置图标文字
            holder.mIcon.setText(icon);
            //设置图标颜色
            if (deviceItem.isManager()) {
                holder.mIcon.setTextColor(
                        ContextCompat.getColor(mContext, R.color.account_yellow_icon_color));
            } else {
                holder.mIcon.setTextColor(
                        ContextCompat.getColor(mContext, R.color.account_blue_icon_color));
            }

            //设置Device ID
            if (deviceItem.isLocal()) {
                holder.mID.setText(mContext.getString(R.string.AccountManager_text_current_device));
            } else {
                holder.mID.setText(
                        mContext.getString(R.string.AccountManager_text_device_id) + " "
                                + deviceItem.getDeviceID());
            }

            holder.mName.setText(deviceItem.getDeviceName());

            //holder 事件处理
            holder.mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for the row at adapter position 0 consumes its touches, so
                    // that row cannot be slid open or clicked; other rows return false and touch
                    // handling goes on.
                    return holder.getAdapterPosition() == 0;
                }
            });

            holder.mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects removals made since the
                    // bind. A listener must be set before any delete tap, because it is called
                    // without a null check.
                    mOnItemClickListener.onItemRemoveClick(v, holder.getLayoutPosition());
                }
            });

            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断菜单是否在打开状态
                    if (menuIsOpen()) {
                        closeMenu();
                    }

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return deviceItemList.size();
    }

    //关闭菜单
    public void closeMenu() {
        // Call only while a menu is open; the reference is cleared so menuIsOpen turns false.
        mSlidingView.closeMenu();
        mSlidingView = null;
    }

    //菜单处于打开状态
    public Boolean menuIsOpen() {
        return mSlidingView != null;
    }

    //移除删除item adapter position
    public void moveItem(int position) {
        // The position must be in range for the list, or List.remove throws
        // IndexOutOfBoundsException; the notify call then animates the row out.
        deviceItemList.remove(position);
        notifyItemRemoved(position);
    }

    //删除事件处理类
    public interface OnItemClickListener {
        /**
         * 删除处理事件
         *
         * @param view
         * @param position
         */
        void onItemRemoveClick(View view, int position);
    }

    /**
     * MenuIsOpen
     *
     * @param view SlidingButtonView
     */
    @Override
    public void onMenuIsOpen(View view) {
        // The view passed in must be a SlidingButtonView.
        mSlidingView = (SlidingButtonView) view;
    }

    /**
     * 当有菜单滑出或者移动的时候关闭之前滑出的菜单
     *
     * @param slidingButtonView SlidingButtonView菜单内容
     */
    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        //该条slide 菜单处于打开并当前被移动的Slide并不一致
        if (menuIsOpen() && mSlidingView != slidingButtonView) {
            // A touch on another row closes the open menu, while a touch on the open row itself
            // leaves it open.
            closeMenu();
        }
    }

    //设置删除事件处理类
    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //获取屏幕宽度
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, used to size each row's content area.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 用户设备管理 item holder
     */
    public class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        private SlidingButtonView mRootView;
        private TextView mIcon;
        private TextView mName;
        private TextView mID;
        private TextView mDelete;
        private ViewGroup layout_content;

        /**
         * @param itemView Card Layout
         */
        private DeviceItemViewHolder(View itemView) {
            super(itemView);
            mRootView = (SlidingButtonView) itemView.findViewById(R.id.device_item_root);
            mIcon = (TextView) itemView.findViewById(R.id.phone_icon);
            mName = (TextView) itemView.findViewById(R.id.device_name);
            mID = (TextView) itemView.findViewById(R.id.device_gid);
            mDelete = (TextView) itemView.findViewById(R.id.delete_device);
            layout_content = (ViewGroup) itemView.findViewById(R.id.device_info);
            ((SlidingButtonView) itemView).setSlidingButtonListener(
                    AccountManagerDeviceItemAdapter.this);
        }


    }
}
