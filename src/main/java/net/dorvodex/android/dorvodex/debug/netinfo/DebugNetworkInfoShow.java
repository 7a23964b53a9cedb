/*
 * Read-only debug screen that fills six text views with the connection state, network type, IP
 * address, gateway, DNS and MAC address, each taken from a DorvodexUtil helper. The values are
 * read once, when the view is created, and stay as a snapshot; nothing here refreshes them when
 * the network changes.
 */
package net.dorvodex.android.dorvodex.debug.netinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.util.DorvodexUtil;

/**
 * Description : 网络相关信息显示类
 * <p> </p>
 */
public class DebugNetworkInfoShow extends Fragment {

    private TextView mNetState;  // 网络是否可用
    private TextView mNetType;  // 网络类型
    private TextView mIpAddress;  // IP 地址
    private TextView mGrateWay;  // 网关地址
    private TextView mDns;
    private TextView mMacAddress;  // 用户的 MAC 地址


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.net_info_show, container, false);
        mNetState = (TextView) view.findViewById(R.id.is_able);
        mNetType = (TextView) view.findViewById(R.id.net_type);
        mIpAddress = (TextView) view.findViewById(R.id.ip_address);

        mGrateWay = (TextView) view.findViewById(R.id.grate_way);
        mDns = (TextView) view.findViewById(R.id.dns_address);
        mMacAddress = (TextView) view.findViewById(R.id.mac_address);

        // Runs after every view is looked up, so initData can write to all six fields;
        // onCreateView runs while attached, so getActivity() has an activity for the helpers.
        initData();
        return view;
    }

    private void initData() {
        // Shown as "可用" when connected, otherwise "不可用".
        boolean isConnected = DorvodexUtil.isNetworkConnected(getActivity());

        if (isConnected){
            mNetState.setText("可用");
        }else {
            mNetState.setText("不可用");
        }

        String netType = DorvodexUtil.getNetType(getActivity());
        mNetType.setText(netType);

        String ipAddress = DorvodexUtil.getIpAddressString();
        mIpAddress.setText(ipAddress);

        String grateWay = DorvodexUtil.getGrateWay(getActivity());
        mGrateWay.setText(grateWay);

        String dns = DorvodexUtil.getDns();
        mDns.setText(dns);

        String macAddress = DorvodexUtil.getMacAddress();
        mMacAddress.setText(macAddress);
    }
}
