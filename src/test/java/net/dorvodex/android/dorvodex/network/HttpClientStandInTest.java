package net.dorvodex.android.dorvodex.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

/**
 * HttpClient posts to the addresses IpMap holds for the API host, moving on to the next one when an
 * address refuses (the resolver that fills IpMap runs in every job's setup, PhoneLoginSteps.freshInstall).
 * Runs against the shared stand-in DNS (127.0.0.1:53) and API (127.0.0.1:443) servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientStandInTest {

    private Context mContext;

    @Before
    public void startStandIns() throws Exception {
        StandIns.shared();
        StandIns.sharedDns();
        mContext = RuntimeEnvironment.getApplication();
        SharePreFile.putString(mContext, "user_set_dns", "127.0.0.1");
    }

    @Test
    public void aRefusingAddressIsSkippedAndTheAnsweringOneMovesToTheFront() throws Exception {
        // 127.0.0.2 is loopback too, but nothing listens there: the connection is refused
        IpMap.put(Constant.HOST_API, new ArrayList<>(Arrays.asList("127.0.0.2", "127.0.0.1")));

        JSONObject answer = PhoneLoginSteps.post(RuntimeEnvironment.getApplication(), "sendsms.htm", new JSONObject().put("country", "86").put("phone", "13800000002"));

        assertEquals(0, answer.getInt("status"));
        long deadline = System.currentTimeMillis() + 5000;
        while (!"127.0.0.1".equals(IpMap.get(Constant.HOST_API).get(0)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<String> order = IpMap.get(Constant.HOST_API);
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), order.subList(0, 2));
    }
}
