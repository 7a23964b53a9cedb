// Stand-in for the old WeChat SDK: the request to share a message to a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs()
                    && (scene == WXSceneSession || scene == WXSceneTimeline);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_title", message.b);
            bundle.putString("_wxobject_description", message.c);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            bundle.putString("_wxwebpageobject_webpageUrl", message.mediaObject.a);
        }
    }
}
