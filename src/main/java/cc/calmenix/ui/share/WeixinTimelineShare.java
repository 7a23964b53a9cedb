/*
 * Posts a web-page link with a title to the WeChat timeline through the WeChat SDK. share() does
 * nothing unless the listener reference still yields a listener. It then validates the content,
 * creates the API object lazily, stops with a toast when wxApi.a() is false, registers the app id,
 * builds the message with an optional 96x96 thumbnail on Wi-Fi, and sends it. Its failure hook
 * shows a toast when offline and otherwise reports onLaunched; its success hook reports onPrepared
 * and then runs the failure hook.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinTimelineShare extends BaseShareComponent {

    private static final String WX_FIREWALL_APPID = "YOUR_WEIXIN_APP_ID";

    private IWXAPI wxApi;
    private LinearLayout descriptionView;

    public WeixinTimelineShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.share_weixin_timeline, this);
        descriptionView = (LinearLayout) findViewById(R.id.description);
        descriptionView.setOnClickListener(this);
        setShareType(3);
    }

    @Override
    public final void share(ShareContent content) {
        // If the reference yields null, share() returns before any validation or sending.
        ShareListener listener = this.listener.get();
        if (listener != null) {
            // Only title and url are required, and text, summary and imageStream are never read; a
            // missing one throws instead of reporting onFailed.
            if (content.title == null || content.url == null) {
                throw new IllegalArgumentException("Lost element for Weixin Timeline");
            }

            // Built on the first share and reused for every later one.
            if (wxApi == null)
                wxApi = WXAPIFactory.createWXAPI(getContext(), WX_FIREWALL_APPID);

            // When this is false the user sees an anchored toast and the listener gets no
            // callback.
            if (!wxApi.a()) {
                ToastHelper.makeAnchoredToast(getContext(),
                        R.string.wx_timeline_share_not_install, Toast.LENGTH_LONG, this,
                        5).show();
                return;
            }

            // A failed registration only logs a warning; the listener hears nothing.
            if (!wxApi.registerApp(WX_FIREWALL_APPID)) {
                DebugLog.warn();
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.a = content.url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.b = content.title;
            // Field c gets the same string as b, the title.
            msg.c = msg.b;

            Context context = getContext();
            // The thumbnail is only added on Wi-Fi, so on other connections the message goes
            // without thumbData.
            if (NetworkStatus.isWifiConnected(context)) {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), content.imageResId);
                // decodeResource gives null when the resource can't be decoded, and then no
                // thumbnail is added.
                if (thumb != null) {
                // The scaled 96x96 copy is what gets encoded into thumbData; the full-size decode
                // is recycled at once.
                Bitmap resize = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                thumb.recycle();

                msg.thumbData = AppUtils.bitmapToPng(resize, true);
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // Field a gets the current time in milliseconds as a string, so sends made in the same
            // millisecond share a value.
            req.a = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // Only a false return is reported; an accepted request produces no callback here.
            boolean result = wxApi.sendReq(req);
            if (!result)
                listener.onFailed(shareType);
        }
    }

    @Override
    public final void onShareFailed() {
        // When there is no network the user gets an anchored toast; when connected the listener
        // gets onLaunched. Nothing happens if the listener is gone.
        ShareListener listener = this.listener.get();
        if (listener != null) {
            if (!NetworkStatus.isNetworkConnected(getContext())) {
                ToastHelper.makeAnchoredToast(getContext(),
                        R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this,
                        5).show();
            } else {
                listener.onLaunched(shareType);
            }
        }
    }

    @Override
    protected final void onShareSucceeded() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
            // onPrepared comes first, then onShareFailed, so a connected device also reports
            // onLaunched and an offline one shows the toast.
            listener.onPrepared(shareType);
            onShareFailed();
        }
    }

}
