// Stand-in for the old WeChat SDK: the message shared: b title, c description, thumbData a thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public static final int MAX_TITLE_LENGTH = 512;
    public static final int MAX_DESCRIPTION_LENGTH = 1024;
    public static final int MAX_THUMB_LENGTH = 32768;

    public final WXWebpageObject mediaObject;
    public String b;
    public String c;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public boolean checkArgs() {
        if (mediaObject == null || !mediaObject.checkArgs()) {
            return false;
        }
        if (b != null && b.length() > MAX_TITLE_LENGTH) {
            return false;
        }
        if (c != null && c.length() > MAX_DESCRIPTION_LENGTH) {
            return false;
        }
        return thumbData == null || thumbData.length <= MAX_THUMB_LENGTH;
    }
}
