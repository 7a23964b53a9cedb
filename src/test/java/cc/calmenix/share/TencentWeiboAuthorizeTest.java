package cc.calmenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.weibo.sdk.android.api.util.Util;

import cc.calmenix.ui.share.ShareListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-in page keeps the token from the redirect where the Tencent Weibo share reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TencentWeiboAuthorizeTest {
    private final StringBuilder calls = new StringBuilder();

    private final ShareListener listener = new ShareListener() {
        @Override public void onCancelled(int type) { calls.append("cancelled" + type + ";"); }
        @Override public void onFailed(int type) { calls.append("failed" + type + ";"); }
        @Override public void onLaunched(int type) { calls.append("launched" + type + ";"); }
        @Override public void onPrepared(int type) { calls.append("prepared" + type + ";"); }
        @Override public void onRetry(int type) { calls.append("retry" + type + ";"); }
        @Override public void onSucceeded(int type) { calls.append("succeeded" + type + ";"); }
    };

    @After
    public void tearDown() {
        ShareSessionManager.reset();
    }

    private Authorize redirect(String url) {
        ShareSessionManager.getInstance(listener);
        Authorize page = Robolectric.buildActivity(Authorize.class).setup().get();
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
        return page;
    }

    @Test
    public void tokenRedirectStoresTokenAndLaunchesShare() {
        Authorize page = redirect("https://open.t.qq.com/cgi-bin/oauth2/default.html"
                + "#access_token=tok123&expires_in=3600&openid=oid&openkey=okey&refresh_token=r&name=n&nick=k");

        assertEquals("tok123", Util.getSharePersistent(page, "ACCESS_TOKEN"));
        assertFalse(ShareSessionManager.isTokenExpired(page));
        assertEquals("launched2;", calls.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void redirectWithoutExpiryStoresNothingAndCancels() {
        Authorize page = redirect("https://open.t.qq.com/cgi-bin/oauth2/default.html#access_token=tok123");

        assertNull(Util.getSharePersistent(page, "ACCESS_TOKEN"));
        assertEquals("cancelled2;", calls.toString());
        assertTrue(page.isFinishing());
    }
}
