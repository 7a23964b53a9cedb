/*
 * Keeps the share links for seven destinations in step with the server. executeUseCase runs at
 * most once a minute, gated by a static timestamp that all instances share, and sends one
 * loadSharedUrl request per destination with the same page path. Each success callback writes the
 * returned link into the matching static field of Constant, where later share actions read it.
 * Failures and empty answers leave the previous link in place.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.Map;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

/**
 * Description: 更新分享出去内容地址
 *

 *
 */
public class RefreshSharedUrl extends UseCase<RefreshSharedUrl.RequestValues, RefreshSharedUrl.ResponseValue> {

    /**
     * Minimum gap between runs in milliseconds: 1000 * 60, one minute.
     */
    private static final long sRefreshInterval = 1000 * 60;

    private static long sRefreshTimestamp = 0L;

    private AccountRepository mRepository;

    public RefreshSharedUrl(@NonNull AccountRepository repository) {
        this.mRepository = Preconditions.checkNotNull(repository);
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        //. 刷新时间频率
        if (sRefreshTimestamp + sRefreshInterval > System.currentTimeMillis()) {
            return;
        }
        // The timestamp is set before the requests go out, so if they fail the next attempt still
        // waits a full minute.
        sRefreshTimestamp = System.currentTimeMillis();
        // 刷新微信朋友圈的分享地址
        refreshSharedUrl("Moments", "/event/face2face.htm", null, false);
        // 刷新facebook的分享地址
        refreshSharedUrl("facebook", "/event/face2face.htm", null, false);
        // 刷新google plus的分享地址
        refreshSharedUrl("gplus", "/event/face2face.htm", null, false);
        // 刷新Twitter的分享地址
        refreshSharedUrl("twitter", "/event/face2face.htm", null, false);
        // 刷新weibo的分享地址
        refreshSharedUrl("weibo", "/event/face2face.htm", null, false);
        // 刷新微信的分享地址
        refreshSharedUrl("Wechat", "/event/face2face.htm", null, false);
        // 刷新本地的分享地址
        refreshSharedUrl("Local", "/event/face2face.htm", null, false);

    }
    //. 同步服务器保存内容的分享地址
    private void refreshSharedUrl(final String source, String url, Map<String, String> contentMap, boolean isExternalUrl) {

        // A null path falls back to "/"; the calls in this class always pass a non-null path.
        if (url == null) {
            url = "/";
        }
        mRepository.loadSharedUrl(source, url, contentMap,
                isExternalUrl, new AccountDataSource.LoadSharedUrlCallback() {
                    @Override
                    public void onSucceeded(String sharedUrl) {
                        // A null or empty link is dropped, so a stored link is never blanked.
                        if (sharedUrl == null || "".equals(sharedUrl)) {
                            return;
                        }
                        // Source names are matched case-sensitively and must equal the strings
                        // passed in executeUseCase; an unknown source changes nothing.
                        switch (source) {
                            case "Moments":
                                // The comparison ignores case, so a link that differs from the
                                // stored one only in letter case is not written.
                                if (!Constant.SHARE_URL_WECHAT_MOMENTS.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_WECHAT_MOMENTS = sharedUrl;
                                }
                                break;
                            case "facebook":
                                if (!Constant.SHARE_URL_FACEBOOK.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_FACEBOOK = sharedUrl;
                                }
                                break;
                            case "gplus":
                                if (!Constant.SHARE_URL_GOOGLE_PLUS.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_GOOGLE_PLUS = sharedUrl;
                                }
                                break;
                            case "twitter":
                                if (!Constant.SHARE_URL_TWITTER.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_TWITTER = sharedUrl;
                                }
                                break;
                            case "weibo":
                                if (!Constant.SHARE_URL_WEIBO.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_WEIBO = sharedUrl;
                                }
                                break;
                            case "Wechat":
                                if (!Constant.SHARE_URL_WECHAT.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_WECHAT = sharedUrl;
                                }
                                break;
                            case "Local":
                                if (!Constant.SHARE_URL_LOCAL.equalsIgnoreCase(sharedUrl)) {
                                    Constant.SHARE_URL_LOCAL = sharedUrl;
                                }
                                break;
                            default:
                        }

                    }

                    // Failures are ignored; the previous link stays, and a retry waits for the
                    // next run the one-minute gate allows.
                    @Override
                    public void onFailed(int failReason, String errMsg, JSONObject apiCode) {

                    }
                });
    }

    public final static class RequestValues implements UseCase.RequestValues {

    }

    public final static class ResponseValue implements UseCase.ResponseValue {

    }
}
