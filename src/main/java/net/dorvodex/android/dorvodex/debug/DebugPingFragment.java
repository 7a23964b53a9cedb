/*
 * Runs the system ping command with a user-chosen count, timeout, packet size and interval, and
 * streams its output into a scrolling text view. StartPing checks and parses the input fields,
 * builds the command line and runs it in an AsyncTask on the thread-pool executor. The background
 * step reads the process output line by line and publishes each line; onProgressUpdate appends it
 * on the main thread. The task also reads the ping process id by reflection into mPid, which
 * EndPing uses to send it signal 2 through kill. mIsPing and mPid are set while a run is active
 * and reset in onPostExecute, so at most one ping runs at a time.
 */
package net.dorvodex.android.dorvodex.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class DebugPingFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.sv_result)
    NestedScrollView mNsvResult;
    @BindView(R.id.et_host)
    EditText          mEtHost;
    @BindView(R.id.et_count)
    EditText          mEtCount;
    @BindView(R.id.et_package_sz)
    EditText          mEtSize;
    @BindView(R.id.et_time)
    EditText          mEtTime;
    @BindView(R.id.et_interval)
    EditText          mEtInterval;
    @BindView(R.id.tv_ping_result)
    TextView          mTvPingResult;
    @BindView(R.id.bt_ping_start)
    Button            mBtPingStart;
    @BindView(R.id.bt_ping_end)
    Button            mBtPingEnd;
    @BindView(R.id.tv_ping_input)
    TextView          mTvPingInput;
    @BindView(R.id.tv_ping_desc)
    TextView          mTvPingDesc;
    @BindView(R.id.nsv_scroll)
    NestedScrollView mNsvScroll;
    /**
     * Defaults for the ping options. StartPing overwrites a field only when its box is non-empty,
     * so a value typed once stays in use for later runs even though the box is cleared. With the
     * defaults a run sends 3 packets of 84 bytes, 1 s apart, with a 4 s timeout.
     */
    private long mCount = 3;
    private float mInterval = 1f;
    private long mTime = 4;
    private long mSize = 84;
    private Handler mHandler = new Handler();
    Unbinder unbinder;
    /**
     * True only until the first progress update, which scrolls the outer view to the bottom once.
     * Nothing sets it back, so later runs skip that outer scroll.
     */
    private boolean mIsFirst = true;
    /**
     * -1 means no known ping process. The background task sets it after reflection succeeds, and
     * onPostExecute sets it back to -1; EndPing refuses to act while it is -1.
     */
    private long mPid = -1;
    private Process mKillProcess;
    private Process mPingProcess;
    /**
     * Guards against a second concurrent run. It is set in onPreExecute and cleared in
     * onPostExecute, both on the main thread, so the click handler sees a consistent value.
     */
    private boolean mIsPing   =false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_ping_fragment, container, false);
        // Binding has to come before initUI, because initUI dereferences the bound views.
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    private void initUI() {
        mBtPingStart.setOnClickListener(this);
        mBtPingEnd.setOnClickListener(this);
        mEtHost.setHint("地址");
        mEtCount.setHint("次数");
        mEtSize.setHint("包大小");
        mEtTime.setHint("超时时间");
        mEtInterval.setHint("包间隔时间");
        mBtPingStart.setText("开始ping");
        mBtPingEnd.setText("结束ping");
        mTvPingDesc.setText("如何使用: \n 1.输入PING地址可以为IP地址，也可以是域名 \n 2.每次开始PING的时候输入的数据除了PING地址不会被清空，其他的都会被清空 \n 3.PING包大小最大是65507, 否则PING会失败 \n 4.PING超时时间和包间隔时间单位：秒");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Drops scroll runnables still queued on the handler, since they would touch views that
        // unbind has just set to null.
        mHandler.removeCallbacksAndMessages(null);
        // Destroying the processes here stops a running ping or kill once the screen's view goes
        // away.
        if (mPingProcess != null) {
            mPingProcess.destroy();
        }
        if (mKillProcess != null) {
            mKillProcess.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ping_end:
                EndPing();
                break;
            case R.id.bt_ping_start:
                StartPing();
                break;

            default:
                break;
        }
    }

    /**
     * Sends SIGINT to the stored ping pid from a background thread. Once the ping process exits,
     * the ping task's read loop reaches end of stream and finishes through its normal path, which
     * resets mPid.
     */
    private void EndPing() {
        if (mPid == -1) {
            Toast.makeText(getContext(), "当前没有可以结束的进程", Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<Context, Void, Void>() {
                @Override
                protected Void doInBackground(Context... params) {
                    BufferedReader reader = null;
                    String command = "kill -2 " + mPid;
                    DorvodexLogger.debugNoSave( "kill 命令: 开始");
                    try {
                        mKillProcess = Runtime.getRuntime().exec(command);
                        reader = new BufferedReader(new InputStreamReader(mKillProcess.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            DorvodexLogger.debugNoSave("kill 命令: " + line);
                        }
                        String result;
                        // The kill command's exit status decides the logged result: 0 is success,
                        // anything else is failure.
                        int i = mKillProcess.waitFor();
                        if (i == 0) {
                            result = "success";
                        } else {
                            result = "failed";
                        }
                        DorvodexLogger.debugNoSave("kill 命令结果: " + result);
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                        DorvodexLogger.debugNoSave("kill 命令结果: " + e.getMessage());
                    }finally {
                        DorvodexLogger.debugNoSave("kill 命令: 结束");
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {

                            }
                        }
                        // The kill process is destroyed after every attempt, including one that
                        // failed with an exception.
                        if (mKillProcess != null) {
                            mKillProcess.destroy();
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
        }
    }

    private void StartPing() {
        // A second start is rejected while a run is active, because both runs would share mPid,
        // mPingProcess and the option fields.
        if (mIsPing) {
            Toast.makeText(getContext(), "当前正在ping,请结束后开启ping", Toast.LENGTH_SHORT).show();
            return;
        }
        String host = mEtHost.getText().toString();
        String count = mEtCount.getText().toString();
        String interval = mEtInterval.getText().toString();
        String size = mEtSize.getText().toString();
        String time = mEtTime.getText().toString();
        if (TextUtils.isEmpty(host)) {
            Toast.makeText(getContext(), "ping地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The host must pass either the IP check or the host-name check before any option is
        // parsed.
        if (!DorvodexUtil.isIP(host) && !DorvodexUtil.isHostName(host)) {
            Toast.makeText(getContext(), "输入的ping地址不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // A parse failure aborts the start, but fields parsed earlier in this block keep their new
        // values. For example, count "5" with interval "x" sets mCount to 5, then shows the error
        // toast.
        try {
            if (!TextUtils.isEmpty(count)) {
                mCount = Long.parseLong(count);
            }

            if (!TextUtils.isEmpty(interval)) {
                mInterval = Float.parseFloat(interval);
            }

            if (!TextUtils.isEmpty(time)) {
                mTime = Long.parseLong(time);
            }

            if (!TextUtils.isEmpty(size)) {
                mSize = Long.parseLong(size);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "输入的ping参数有误", Toast.LENGTH_SHORT).show();
            return;
        }

        // mInterval + "" turns the float into text for %s, so the default appears as 1.0.
        mTvPingInput.setText(String.format(Locale.CHINA, "开始ping... \n ping地址: %s \n ping次数: %s次 \n ping每次发包间隔: %s秒 \n ping请求的超时时间: %s秒 \n ping发送数据包大小: %s字节", host, mCount, mInterval + "", mTime, mSize));

        // Collects all output of this run; each update replaces the view's whole text with the
        // accumulated string.
        final StringBuilder sb = new StringBuilder();
        new AsyncTask<Context, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mIsPing = true;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // Updates that arrive after the view is destroyed are dropped, because the bound
                // views are then null.
                if (!isAdded() || getView() == null) {
                    return;
                }
                sb.append(values[0]);
                mTvPingResult.setText(sb.toString());
                if (mIsFirst) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNsvScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    });
                    mIsFirst = false;
                }
                // Posted with a 50 ms delay so that the scroll runs after the new text has been
                // laid out.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNsvResult.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                }, 50);
            }

            @Override
            protected Void doInBackground(Context... params) {
                BufferedReader reader = null;
                try {
                    // With the defaults this builds "ping -c 3 -W 4 -s 84 -i 1.0" followed by the
                    // host. Because the fields are read on the worker thread, they hold the values
                    // parsed in StartPing.
                    String command = "ping -c " + mCount + " -W " + mTime + " -s " + mSize + " -i " + mInterval + " " + host;
                    DorvodexLogger.debugNoSave( command);
                    mPingProcess = Runtime.getRuntime().exec(command);
                    try {
                        //反射获取
                        Field f = mPingProcess.getClass().getDeclaredField("pid");
                        f.setAccessible(true);
                        mPid = (int) f.get(mPingProcess);
                    } catch (Exception e2) {

                        publishProgress( "获取pid失败: " + e2.getMessage() + "\n");
                    }

                    reader = new BufferedReader(new InputStreamReader(mPingProcess.getInputStream()));

                    // Publishes a status line first, then reuses the variable for each output
                    // line.
                    String line1 = "正在ping... \n";
                    publishProgress(line1);
                    while ((line1 = reader.readLine()) != null) {
                        publishProgress(line1 + "\n");
                    }

                    String result;
                    // The exit status of ping decides the reported result: 0 is success, any other
                    // value is failure.
                    if (mPingProcess.waitFor() == 0) {
                        result = "ping结果 : success";
                    } else {
                        result = "ping结果 : failed";
                    }
                    publishProgress(result + "\n");
                } catch (IOException | InterruptedException ex) {
                    publishProgress( "ping结果: fail, reason : " + ex.getMessage() + "\n");
                } finally {
                    // Runs on every path. It shows mPid while it is still set, because
                    // onPostExecute clears it only later, on the main thread.
                    publishProgress("ping结束: 当前进程的 pid = " + mPid);
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                    if (mPingProcess != null) {
                        mPingProcess.destroy();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after doInBackground returns, which allows a new start
                // and disables EndPing.
                mIsPing = false;
                mPid = -1;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
        // Clears the option boxes right after launch while the host stays. The parsed values
        // remain in the fields as defaults for the next run.
        mEtSize.setText("");
        mEtTime.setText("");
        mEtInterval.setText("");
        mEtCount.setText("");
    }
}
