/*
 * Debug screen that lets the user set a flag IP, a DNS server, a host name, a port and a TCP/UDP
 * choice, then resolves the host through DnsResolver on a background thread and shows the returned
 * addresses with the elapsed time. The four text fields take effect only when the confirm button
 * runs getUserInputData, which checks each field on its own and redraws the summary text. The
 * radio group changes the protocol at once. All settings are fields of the fragment, so they
 * outlast a rebuilt view, and mIsClick keeps a second resolve from starting while one is running.
 */
package net.dorvodex.android.dorvodex.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.network.DnsResolver;

/**
 * debug界面(二) DNS域名解析测试
 */

public class DebugDnsResolveFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.et_set_ip)
    EditText mSetFlagIp;

    @BindView(R.id.et_host)
    EditText mSetHost;

    @BindView(R.id.et_port)
    EditText mSetPort;

    @BindView(R.id.rg_selected)
    RadioGroup mRadioGroup;

    @BindView(R.id.button2)
    Button mDnsResolveStart;

    @BindView(R.id.textView8)
    TextView mTvShowText;

    @BindView(R.id.tv_dns_resolve_result)
    TextView mDnsResolveResult;

    @BindView(R.id.bt_sure)
    Button mBtSure;

    @BindView(R.id.et_dns)
    EditText mSetDns;

    @BindView(R.id.rb_tcp)
    RadioButton mRbTcp;

    @BindView(R.id.rb_udp)
    RadioButton mRbUdp;

    @BindView(R.id.textView4)
    TextView mTvDesc;

    Unbinder unbinder;

    /**
     * Protocol labels used both on the radio buttons and in the summary text, chosen from
     * mCheckUdp.
     */
    private final String DEBUG_TCP = "TCP";
    private final String DEBUG_UDP = "UDP";
    private long startTime;
    /**
     * Flag IP as a number, the form passed to DnsResolver.resolve; mFlagIpAddress is the text
     * shown in the summary, and getUserInputData updates the two together.
     */
    private long mFlagIp = 3405803995L;
    private int mPort = 53;
    private String mDns = "8.8.8.8";
    /**
     * true means UDP and false means TCP; it is passed to DnsResolver.resolve and read by initUI
     * to check the matching radio button.
     */
    private boolean mCheckUdp = true;
    private String mFlagIpAddress = "203.0.113.219";
    private String mHost = Constant.HOST_API;
    private boolean mIsClick = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.debug_log_fragment, container, false);
        // Binding must come before initUI, which reads every bound view; the Unbinder is kept so
        // onDestroyView can clear the fields.
        unbinder = ButterKnife.bind(this, inflate);
        initUI();
        return inflate;
    }

    private void initUI() {
        mSetFlagIp.setHint("设置标识IP");
        mSetDns.setHint("设置DNS");
        mSetHost.setHint("设置域名");
        mSetPort.setHint("设置端口");
        mRbTcp.setText(DEBUG_TCP);
        mRbUdp.setText(DEBUG_UDP);
        mBtSure.setText("确认");
        mDnsResolveStart.setText("开始域名解析");
        mTvDesc.setText("如何使用：\n 1.标识IP、DNS设置，域名设置和端口设置输入之后按确认键生效，并在下方输入信息栏展示 \n 2.TCP和UDP选中之后即刻生效，可在输入信息栏展示效果 \n 3.点击开始解析域名显示结果\n 4.设置标识IP仅限输入IP地址和数字");
        mBtSure.setOnClickListener(this);
        mDnsResolveStart.setOnClickListener(this);
        // Restores the radio buttons from mCheckUdp, so a recreated view shows the protocol last
        // chosen rather than the layout default.
        if (mCheckUdp) {
            mRbUdp.setChecked(true);
            mRbTcp.setChecked(false);
        } else {
            mRbUdp.setChecked(false);
            mRbTcp.setChecked(true);
        }
        String Protocol = mCheckUdp ? DEBUG_UDP : DEBUG_TCP;
        mTvShowText.setText(String.format(Locale.CHINA, "输入信息: \n 标识ip: %s \n DNS: %s \n 域名: %s \n 端口: %d \n 协议: %s", mFlagIpAddress, mDns, mHost, mPort, Protocol));
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Starts as true, so any id other than the two buttons (for example -1 when the
                // group is cleared) falls back to UDP; rb_udp keeps true and rb_tcp sets false, so
                // after the switch it holds the value for mCheckUdp.
                boolean isChangeTcp = true;
                switch (checkedId) {
                    case R.id.rb_tcp:
                        mRbTcp.setChecked(true);
                        mRbUdp.setChecked(false);
                        isChangeTcp = false;
                        break;
                    case R.id.rb_udp:
                        mRbTcp.setChecked(false);
                        mRbUdp.setChecked(true);
                        isChangeTcp = true;
                        break;
                    default:
                        break;
                }
                // Only the protocol changes here; the other summary values are redrawn unchanged.
                mCheckUdp = isChangeTcp;
                String Protocol = mCheckUdp ? DEBUG_UDP : DEBUG_TCP;
                mTvShowText.setText(String.format(Locale.CHINA, "输入信息: \n 标识ip: %s \n DNS: %s \n 域名: %s \n 端口: %d \n 协议: %s", mFlagIpAddress, mDns, mHost, mPort, Protocol));
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; a resolve still running afterwards finds mDnsResolveStart
        // null and skips its UI update.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                getUserInputData();
                break;
            case R.id.button2:
                // Only one resolve runs at a time; mIsClick goes back to true on the UI thread
                // once the task finishes.
                if (!mIsClick) {
                    Toast.makeText(getContext(), "正在解析中...", Toast.LENGTH_SHORT).show();
                } else {
                    mIsClick = false;
                    // Timing starts on the click, so the reported time covers thread-pool
                    // queueing, the lookup and the wait until the UI runnable runs; for example,
                    // start 1000 and end 1350 gives 350 ms.
                    startTime = System.currentTimeMillis();
                    mDnsResolveResult.setText("域名解析中...");
                    // Runs on THREAD_POOL_EXECUTOR rather than the serial default, so it does not
                    // wait behind other AsyncTasks; the Context argument is passed but
                    // doInBackground does not read params.
                    new AsyncTask<Context, Void, Void>() {
                        StringBuilder sb = new StringBuilder();
                        @Override
                        protected Void doInBackground(Context... params) {

                            sb.setLength(0);
                            try {
                                // getByName on a literal address needs no lookup; mDns only ever
                                // holds text that DorvodexUtil.isIP accepted.
                                InetAddress dns = InetAddress.getByName(mDns);
                                List<Pair<InetAddress, Long>> result = DnsResolver.resolve(mHost, dns, mPort, mCheckUdp, mFlagIp);
                                // Only the address in each pair is shown, one per line, and the
                                // Long in the second slot is not printed; an empty result leaves
                                // sb empty, so no addresses appear.
                                for (Pair<InetAddress, Long> i : result) {
                                    sb.append("\n").append(i.first.getHostAddress());
                                }
                            } catch (UnknownHostException e) {
                                // A lookup failure is shown in place of the addresses, using the
                                // exception message.
                                sb.append("\n").append(e.getMessage());
                            }
                            // getActivity is null if the fragment was detached during the lookup;
                            // the result is then dropped, and only onPostExecute clears mIsClick.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long endTime = System.currentTimeMillis();
                                        long lastTime = endTime - startTime;
                                        // unbind nulls mDnsResolveStart, so this check serves as
                                        // the test that the view is still bound before
                                        // mDnsResolveResult is touched.
                                        if (mDnsResolveStart != null) {
                                            mDnsResolveResult.setText("域名解析的结果 : " + sb.toString() + "\n耗时: " + lastTime + "毫秒");
                                            mIsClick = true;
                                        }
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Runs on the UI thread after doInBackground returns, so the flag is
                            // cleared even when the runnable above skipped its update.
                            mIsClick = true;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.context);
                }
                break;

        }


    }

    /**
     * 确认用户输入的数据，正确做相应数据记录，错误Toast提示
     **/
    private void getUserInputData() {
        // Each field is handled on its own: an empty field, or one that fails its check (which
        // also shows a toast), keeps the current value, and the remaining fields are still
        // applied.
        String flagIp = mSetFlagIp.getText().toString();
        if (!TextUtils.isEmpty(flagIp)) {
            // A dotted address is stored as typed and converted with ip2long; otherwise a plain
            // number is taken as the numeric flag itself, so 12345 gives mFlagIp 12345 and the
            // summary text "12345".
            boolean isCheckIp = DorvodexUtil.isIP(flagIp);
            if (!isCheckIp) {
                final boolean flagIpNum = DorvodexUtil.isNumeric(flagIp);
                if (flagIpNum) {
                    try {
                        mFlagIp = Long.parseLong(flagIp);
                    } catch (Exception e) {
                        // If parseLong rejects the text, for example more digits than a long can
                        // hold, the flag becomes 0 and the summary shows "0".
                        mFlagIp = 0;
                    }
                    mFlagIpAddress = mFlagIp + "";
                } else {
                    Toast.makeText(getContext(), "输入的标识ip地址有误", Toast.LENGTH_SHORT).show();
                }
            } else {
                mFlagIpAddress = flagIp;
                mFlagIp = DorvodexUtil.ip2long(flagIp);
            }
        }
        String dns = mSetDns.getText().toString();
        if (!TextUtils.isEmpty(dns)) {
            boolean isCheckDns = DorvodexUtil.isIP(dns);
            if (!isCheckDns) {
                Toast.makeText(getContext(), "输入dns数据有误", Toast.LENGTH_SHORT).show();
            } else {
                mDns = dns;
            }
        }

        String userHostMsg = mSetHost.getText().toString();
        if (!TextUtils.isEmpty(userHostMsg)) {
            boolean isCheckHost = DorvodexUtil.isHostName(userHostMsg);
            if (!isCheckHost) {
                Toast.makeText(getContext(), "输入的域名有误", Toast.LENGTH_SHORT).show();
            } else {
                mHost = userHostMsg;
            }
        }

        String port = mSetPort.getText().toString();
        if (!TextUtils.isEmpty(port)) {
            int portNum;
            try {
                portNum = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                // not a number or too large: treated as an invalid port
                portNum = -1;
            }
            // Accepts 0 through 65535 inclusive; for example, "70000" and "abc" (parsed as -1)
            // both show the toast and keep the old port.
            boolean isCheckPort = portNum >= 0 && portNum <= 65535;
            if (!isCheckPort) {
                Toast.makeText(getContext(), "输入的端口号有误", Toast.LENGTH_SHORT).show();
            } else {
                mPort = portNum;
            }
        }

        // All four inputs are cleared whether or not they were accepted, so a rejected value must
        // be typed again; the summary then shows the values now in effect.
        mSetHost.setText("");
        mSetPort.setText("");
        mSetFlagIp.setText("");
        mSetDns.setText("");
        String currentProtocol = mCheckUdp ? DEBUG_UDP : DEBUG_TCP;
        mTvShowText.setText(String.format(Locale.CHINA, "输入信息: \n 标识ip: %s \n DNS: %s \n 域名: %s \n 端口: %d \n 协议: %s", mFlagIpAddress, mDns, mHost, mPort, currentProtocol));

    }
}
