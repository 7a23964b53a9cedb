/*
 * Debug screen that reads slash-separated IP addresses and ports, a gid and a simulated network
 * type from a form, then calls IPInfo.getIpInfo on a background thread and shows the result's text
 * on the UI thread. getIp and getPort parse the fields and return null on an empty or rejected
 * entry, which stops the query and shows a toast. getPort also rebuilds mPortMap, so it must run
 * before the worker thread reads that field. The clear button stays unclickable until a result has
 * been shown.
 */
package net.dorvodex.android.dorvodex.debug.netinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import java.util.Arrays;

import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.network.IPInfo;
import net.dorvodex.android.network.IpDirectResultInfo;

/**
 * Description : 调试用的 IP 直连信息查询
 * <p> </p>
 */
public class DebugIpDirectInfo extends Fragment implements View.OnClickListener {

    private EditText mInputIp;
    private EditText mInputPort;
    private EditText mInputGid;
    private TextView mResultInfo;
    private Button mOkButton;
    private Button mClearInfo;

    private RadioButton mWifiBotton;  // wifi 模式
    private RadioButton mCellerBotton;  // 移动网络
    private RadioButton mOtherButton;  // 其他网络模式

    /**
     * Rebuilt by getPort with one low bit per port entry, e.g. 3 ports give 0b111 = 7; from 32
     * ports on it stays -1, since every further shift-and-add keeps all 32 bits set.
     */
    private int mPortMap = 0;  // 每个输入端口对应一个置位的比特

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ip_info, container, false);
        mInputIp = (EditText) view.findViewById(R.id.input_ip);
        mInputPort = (EditText) view.findViewById(R.id.input_port);
        mInputGid = (EditText) view.findViewById(R.id.input_gid);
        mResultInfo = (TextView) view.findViewById(R.id.result_info);
        mOkButton = (Button) view.findViewById(R.id.input_ok);

        mWifiBotton = (RadioButton) view.findViewById(R.id.wifi_net);
        mCellerBotton = (RadioButton) view.findViewById(R.id.mobile_net);
        mOtherButton = (RadioButton) view.findViewById(R.id.ether_net);

        mClearInfo = (Button) view.findViewById(R.id.result_clear);
        mClearInfo.setOnClickListener(this);
        // Enabled again in onClick once a query result is shown, and disabled again by clearing.
        mClearInfo.setClickable(false);  // 设置按钮不可点击
        mOkButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        if (v == mOkButton) {
            // Both lists are parsed on the UI thread before any thread starts; if either is null
            // the generic toast below is shown, possibly after a more specific one from getIp or
            // getPort.
            final long[] ipList = getIp();
            final long[] portList = getPort();

            if (ipList != null && portList != null) {
                // Network type and gid are read here as finals so the worker thread uses values
                // taken at click time and never touches the views.
                final int netType = getNetType();
                final String gid = mInputGid.getText().toString().trim();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final IpDirectResultInfo v = new IpDirectResultInfo();
                        // mPortMap is read from the field on the worker thread, after getPort set
                        // it a moment earlier for this click.
                        final IpDirectResultInfo ipInfo = IPInfo.getIpInfo(gid, netType, mPortMap,
                                ipList, portList, v);

                        // A null result leaves the screen unchanged and the clear button disabled.
                        if (ipInfo != null) {
                            // isAdded is checked before getActivity() because a detached fragment
                            // has no activity, and again inside the posted runnable because the
                            // fragment can be detached before it runs.
                            if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        mResultInfo.setText(ipInfo.toString());
                                        mClearInfo.setClickable(true);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getActivity(), "相关参数未填写，请填写", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mClearInfo) {
            // Clearing resets the text fields only; the radio choice and mPortMap keep their
            // values.
            mResultInfo.setText("");
            mInputPort.setText("");
            mInputIp.setText("");
            mInputGid.setText("");
            mClearInfo.setClickable(false);
        }
    }

    /**
     * 获取输入端口号信息
     */
    private long[] getPort() {

        // Spaces are dropped before splitting, so "80 / 443" gives ["80","443"] and mPortMap 3;
        // "80/" gives just ["80"] because split drops trailing empty strings.
        String port = mInputPort.getText().toString().replace(" ", "");
        long[] listPort = null;
        if (!TextUtils.isEmpty(port)) {
            String[] strPort = port.split("/");
            if (strPort.length != 0) {
                listPort = new long[strPort.length];

                // mPortMap is updated before the entries are validated, so a rejected input still
                // changes it.
                mPortMap = 0;
                for (String s : strPort) {
                    mPortMap = mPortMap << 1;  // 移位
                    mPortMap = mPortMap + 1;
                }

                System.out.print("\n>>>>>>>>>>?" + Arrays.toString(strPort));

                for (int i = 0; i < strPort.length; i++) {
                    // An entry longer than 10 characters or not parsable as a long, such as the
                    // empty middle part of "80//443", rejects the whole list.
                    if (strPort[i].length() < 0 || strPort[i].length() > 10) {
                        Toast.makeText(getActivity(), "输入的端口有误，请核对", Toast.LENGTH_SHORT).show();
                        return null;
                    }

                    try {
                        listPort[i] = Long.parseLong(strPort[i]);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "输入的端口有误，请核对", Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
            }
        }

        return listPort;
    }

    /**
     * 获取输入 IP 地址信息
     */
    private long[] getIp() {
        // Same splitting as getPort; entries over 16 characters are rejected, and the rest go to
        // DorvodexUtil.ip2long with no other check here.
        String ip = mInputIp.getText().toString().replace(" ", "");
        long[] listIp = null;

        if (!TextUtils.isEmpty(ip)) {
            String[] strIp = ip.split("/");
            if (strIp.length != 0) {
                listIp = new long[strIp.length];

                for (int i = 0; i < strIp.length; i++) {
                    if (strIp[i].length() < 0 || strIp[i].length() > 16) {
                        Toast.makeText(getActivity(), "输入的IP地址有误，请核对", Toast.LENGTH_SHORT).show();
                        return null;
                    }

                    listIp[i] = DorvodexUtil.ip2long(strIp[i]);
                }
            }
        }

        return listIp;
    }

    /**
     * 获取模拟的网络模式
     */
    private int getNetType() {

        // Falls back to 1 (wifi) when no radio button is checked.
        int imitationNetType = 1;  //  1:wifi,  2: 移动网络,  3:其他网络

        if (mWifiBotton.isChecked()) {
            imitationNetType = 1;
        } else if (mCellerBotton.isChecked()) {
            imitationNetType = 2;
        } else if (mOtherButton.isChecked()) {
            imitationNetType = 3;
        }
        return imitationNetType;
    }
}
