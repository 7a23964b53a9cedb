// Stand-in for the Sina Weibo Android SDK 4.x: a share of text and/or an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;

    /** Valid when it carries valid text or a valid image, and nothing invalid (an image without data counts as none). */
    public boolean checkArgs() {
        boolean hasText = textObject != null && textObject.text != null && textObject.text.length() > 0;
        boolean hasImage = imageObject != null && imageObject.hasData();
        if (!hasText && !hasImage) {
            return false;
        }
        if (hasText && !textObject.checkArgs()) {
            return false;
        }
        return !hasImage || imageObject.checkArgs();
    }
}
