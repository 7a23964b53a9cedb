package b5tmp;

import static org.junit.Assert.*;

import android.content.Context;
import java.util.*;
import java.util.concurrent.*;
import net.dorvodex.android.dorvodex.data.*;
import net.dorvodex.android.dorvodex.data.source.*;
import net.dorvodex.android.dorvodex.data.source.local.*;
import net.dorvodex.android.dorvodex.data.source.remote.*;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.ApiServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class B5PagesTmpTest {
    static BlockingQueue<Object> q = new LinkedBlockingQueue<>();
    static Object take() throws Exception { Object o = q.poll(20, TimeUnit.SECONDS); assertNotNull("timeout", o); return o; }

    @Test
    public void pages() throws Exception {
        ApiServer api = StandIns.shared();
        Context ctx = RuntimeEnvironment.getApplication();
        net.dorvodex.android.dorvodex.constant.IpMap.put(net.dorvodex.android.dorvodex.constant.Constant.HOST_API, new ArrayList<>(Arrays.asList("127.0.0.1")));
        net.dorvodex.android.dorvodex.constant.IpMap.put(net.dorvodex.android.dorvodex.constant.Constant.HOST_PURCHASE, new ArrayList<>(Arrays.asList("127.0.0.1")));
        AccountRemoteDataSource acc = AccountRemoteDataSource.getInstance(ctx);
        AccountDataSource.SendMessageCallback smsCb = new AccountDataSource.SendMessageCallback() {
            public void onSendSucceed(MessageResult r, DialogInfo d) { q.add("sms ok remain=" + r.getRemain()); }
            public void onSendFailed(int s, String c, JSONObject i) { q.add("sms fail " + s + c); }
        };
        acc.sendMessage("86", "13900000000", smsCb);
        System.out.println(take());
        String code = api.lastSmsCode("86", "13900000000");
        AccountDataSource.LoginCallback lcb = new AccountDataSource.LoginCallback() {
            public void onSucceeded(Account a, String m, DialogInfo d) { q.add(a); }
            public void onFailed(int s, String c, JSONObject i) { q.add("login fail " + s + " " + c); }
        };
        acc.login("86", "13900000000", "000000".equals(code) ? "111111" : "000000", "aid", lcb);
        System.out.println(take());
        acc.login("86", "13900000000", code, "aid", lcb);
        Object o = take();
        System.out.println(o);
        Account a = (Account) o;
        a.setLocal(true);
        AccountLocalDataSource.getInstance(ctx).saveAccount(a);
        acc.loadAccount(new AccountDataSource.LoadAccountCallback() {
            public void onAccountLoaded(Account x, DialogInfo d) { q.add("info gid=" + x.getGearId() + " flow=" + x.getFlow() + " bind=" + x.isBind()); }
            public void onRidNotMatch() { q.add("ridnotmatch"); }
            public void onLoadFailed(int s, String c, JSONObject i) { q.add("info fail " + s + c); }
        });
        System.out.println(take());
        acc.loadDeviceList(new AccountDataSource.LoadDeviceListCallback() {
            public void onDeviceListLoaded(List<Account> l, DialogInfo d) { q.add("devices " + l.size() + " local=" + l.get(0).isLocal()); }
            public void onLoadFailed(int s, String c, JSONObject i) { q.add("group fail " + s + c); }
        });
        System.out.println(take());
        PaymentRemoteDataSource pay = PaymentRemoteDataSource.getInstance(ctx);
        PaymentDataSource.LoadPaymentInfoCallback pcb = new PaymentDataSource.LoadPaymentInfoCallback() {
            public void onPaymentInfoLoaded(String m, long flow, String ed, long df, int nb, long inc, String bill, String cb, DialogInfo d, String appid) { q.add("bill " + bill + " cb=" + cb); }
            public void onFailed(int s, String c, JSONObject i) { q.add("buy fail " + s + " " + c); }
        };
        pay.loadPaymentInfo(0, 1, pcb);
        System.out.println(take());
        pay.loadPaymentInfo(124, 1, pcb);
        String bill = take().toString();
        System.out.println(bill);
        String billid = bill.split(" ")[1];
        PaymentDataSource.LoadPayResultConfirmCallback ccb = new PaymentDataSource.LoadPayResultConfirmCallback() {
            public void onPayResultSuccess(DialogInfo d) { q.add("paid " + d.getTitle()); }
            public void onPayResultFailed(int s, String c, JSONObject i) { q.add("confirm fail " + s + " " + c); }
        };
        pay.LoadPayResultConfirmMsg(billid, ccb);
        System.out.println(take());
        api.payOrder(billid);
        pay.LoadPayResultConfirmMsg(billid, ccb);
        System.out.println(take());
        TaskRemoteDataSource task = TaskRemoteDataSource.getInstance(ctx);
        TaskDataSource.GetRewardCallback rcb = new TaskDataSource.GetRewardCallback() {
            public void onRewardSucceed(int t, long v, long f, int nb, String m, DialogInfo d) { q.add("reward " + t + " " + v + " flow=" + f); }
            public void onRewardFailed(int s, String m, JSONObject j) { q.add("reward fail " + s + " " + m); }
        };
        task.getReward(1, rcb);
        System.out.println(take());
        task.getReward(1, rcb);
        System.out.println(take());
        System.out.println(api.requestLog());
    }
}
