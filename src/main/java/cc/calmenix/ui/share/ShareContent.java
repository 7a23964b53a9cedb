/*
 * Mutable holder for what a share sends; fields start as null or 0, so each share component checks
 * the ones it needs.
 */
package cc.calmenix.ui.share;

import java.io.InputStream;

public final class ShareContent {
    public String key;
    public String text = null;
    public String title = null;
    public String url = null;
    public int imageResId = 0;
    public String summary = null;
    public InputStream imageStream = null;
}
