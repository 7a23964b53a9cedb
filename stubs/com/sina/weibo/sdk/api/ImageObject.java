// Stand-in for the Sina Weibo Android SDK 4.x: the image of a share, kept as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    /** Largest image the share accepts, in bytes. */
    public static final int MAX_SIZE = 2 * 1024 * 1024;

    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    public boolean hasData() {
        return imageData != null && imageData.length > 0;
    }

    public boolean checkArgs() {
        return hasData() && imageData.length <= MAX_SIZE;
    }
}
