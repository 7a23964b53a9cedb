package net.dorvodex.android.dorvodex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiServer;
import standin.DnsServer;
import standin.StandIns;

/**
 * The app reaches its API through its own resolver and IpMap: the API host is resolved by the
 * native DnsResolver at the DNS server of the user_set_dns preference, and HttpClient posts to the
 * addresses IpMap holds, moving on to the next one when an address refuses. Runs against the
 * shared stand-in DNS (127.0.0.1:53) and API (127.0.0.1:443) servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientStandInTest {

    private ApiServer mApi;
    private DnsServer mDns;
    private Context mContext;

    @Before
    public void startStandIns() throws Exception {
        mApi = StandIns.shared();
        mDns = StandIns.sharedDns();
        mContext = RuntimeEnvironment.getApplication();
        SharePreFile.putString(mContext, "user_set_dns", "127.0.0.1");
    }

    @Test
    public void postJsonReachesTheApiAtTheAddressTheResolverFound() throws Exception {
        IpListRepository repository = IpListRepository.getInstance(
                IpListRemoteDataSource.getInstance(mContext), IpListLocalDataSource.getInstance(mContext));
        final List<String> resolved = new ArrayList<>();
        // whatever IpMap held first before (here an address nothing listens on) gives way
        IpMap.put(Constant.HOST_API, new ArrayList<>(Arrays.asList("127.0.0.2")));
        repository.forceRefresh();
        repository.loadHostIpList(SharePreFile.getString(mContext, "user_set_dns", null), Constant.HOST_API,
                new IpListDataSource.LoadHostIpListCallBack() {
                    @Override
                    public void onSuccessLoadIpList(String hostname, List<String> ipList) {
                        resolved.addAll(ipList);
                    }

                    @Override
                    public void onFailedLoadIpList(int errorCode, String msg, String hostname, List<String> ipList) {
                    }
                });
        assertEquals("127.0.0.1", resolved.get(0));
        assertTrue(mDns.getQueriedNames().contains(Constant.HOST_API));
        assertEquals("127.0.0.1", IpMap.get(Constant.HOST_API).get(0));

        JSONObject answer = PhoneLoginSteps.post(RuntimeEnvironment.getApplication(), "sendsms.htm", new JSONObject().put("country", "86").put("phone", "13800000001"));

        assertEquals(0, answer.getInt("status"));
        assertNotNull(mApi.lastSmsCode("86", "13800000001"));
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
