/*
 * Downloads promotion images into the icon file store and tells a UI-side listener when one
 * arrives. download builds a request whose URL is the configured image base URL, URL-decoded, plus
 * the promotion's image name. It hands the request to a DownloadController and records the
 * promotion id in pendingIds, so a second call for the same id is skipped. The controller reports
 * back through onDownloadFinished, which clears the pending id and, on success, passes the id
 * string to the PromotionCodeListener. getFile returns the stored file for the same image name.
 */
package cc.calmenix.promotion;

import android.content.Context;
import android.util.SparseArray;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.download.DownloadController;
import cc.calmenix.network.download.DownloadCallback;
import cc.calmenix.network.download.DownloadRequest;
import cc.calmenix.network.download.FileDownloader;
import cc.calmenix.network.download.IconFileStore;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.io.File;
import java.net.URLDecoder;

public final class ImageDownloadManager implements DownloadCallback {
    /**
     * Member variables.
     */
    private static ImageDownloadManager instance = null;
    private Context                     context;
    /**
     * Keys are promotion ids with a download in flight; each value is the same id as a string.
     */
    private SparseArray<String>         pendingIds;
    private PromotionCodeListener       listener = null;

    /**
     * Constructor.
     * 
     * @param ctx
     */
    private ImageDownloadManager(Context ctx) {

        this.context = ctx.getApplicationContext();
        this.pendingIds = new SparseArray<String>();
    }

    /**
     * @param ctx
     * @return
     */
    public static ImageDownloadManager getInstance(Context ctx) {

        if (instance == null) {
            instance = new ImageDownloadManager(ctx);
        }

        return (instance);
    }

    /**
     * 
     * Get the file handle for the promotion image.
     * 
     * @param prom
     * @return
     */
    public final File getFile(Promotion prom) {

        return (IconFileStore.openIconFile(this.context, "promotion", prom.getImageName()));
    }

    /**
     * Must be called on the UI thread.
     * 
     * @param listener
     */
    public final void setListener(PromotionCodeListener listener) {
        // Throws when called off the main thread, so the listener can only be replaced from the UI
        // thread.
        if (!AppUtils.isMainThread())
            throw new RuntimeException("Listener could only set on UI thread");

        this.listener = listener;
    }

    /**
     * @see DownloadCallback#onDownloadFinished(Boolean, String)
     */
    @Override
    public final void onDownloadFinished(Boolean result, String id) {
        new StringBuilder("#2166 download finished for:").append(id);
        DebugLog.debug();

        try {
            // A non-numeric id throws here and is dropped silently, without notifying the
            // listener.
            int pid = Integer.parseInt(id);
            try {
                this.pendingIds.remove(pid);
            }
            catch (Exception e) {
                // Ignored.
            }

            if ((result.booleanValue()) && (this.listener != null))
                this.listener.onPromotionCode(id);
        }
        catch (Exception e) {
            // The given promotion id is not valid. Does not care about it.
        }
    }

    /**
     * Downloads the image of the promotion.
     * 
     * @param prom
     */
    public final void download(Promotion prom) {

        DownloadRequest req = new DownloadRequest();
        // Duplicate guard: returns at once while this promotion's id is still pending.
        if (this.pendingIds.indexOfKey(prom.getId()) >= 0)
            return; // Already scheduled...
        req.id = prom.getId() + "";
        try {
            // Download it.
            String hostPref = DaoManager.getInstance(this.context).getConfigDao().getImageBaseUrl();
            req.url = URLDecoder.decode(hostPref, "UTF-8") + "/"
                    + prom.getImageName();
            req.md5 = prom.getTitle();
            req.file = IconFileStore.getOrCreateIconFile(this.context,
                    "promotion", prom.getImageName());
            req.callback = this;
            DownloadController controller = new DownloadController(
                    this.context);
            // The id is marked pending only after start returns; if building or starting the
            // request throws, nothing is recorded and a later call can retry.
            controller.start(req, prom.getId(), new FileDownloader());

            // Mark it as pending.
            this.pendingIds.put(prom.getId(), prom.getId() + "");
        }
        catch (Exception e) {
            // Ignored.
        }
    }
}
