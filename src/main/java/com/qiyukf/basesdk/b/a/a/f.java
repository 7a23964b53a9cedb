/*
 * Coordinates HTTP downloads so each URL has at most one registered downloader shared by all of
 * its listeners. A singleton keeps a map of URLs to listeners and a map of URLs to active
 * downloaders, both guarded by one lock. Registering a listener queues a task on the executor when
 * no downloader is active. The task starts only if listeners remain and none is active, then
 * clears both entries and wakes threads waiting on the downloader. Removing a URL's last listener,
 * or cancelling all, tears its download down the same way.
 */
package com.qiyukf.basesdk.b.a.a;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class f {

    private static f e_3;

    /**
     * Guards both maps; each access to them in this class holds it.
     */
    private final Object a_3 = new Object();

    // url ==> listeners
    private Map<String, List<d>> b = new HashMap<>();

    // url ==> active download
    private Map<String, g> c_3 = new HashMap<>();

    private com.qiyukf.basesdk.c.e d = new com.qiyukf.basesdk.c.e("HttpDownloadManager", com.qiyukf.basesdk.c.e.b_3, true);

    private f() {
    }

    public static f a() {
        if (e_3 == null) {
            synchronized (f.class) {
                if (e_3 == null) {
                    e_3 = new f();
                }
            }
        }
        return e_3;
    }

    /**
     * 开始下载文件
     */
    static void access$2300(f manager, String url, String filePath, long size, com.qiyukf.basesdk.b.a.a.a callback) {
        g downloader;
        synchronized (manager.a_3) {
            // Stops if every listener left before the task ran, or if another task already owns
            // the URL. Because a(d) checks for a downloader outside the lock, two tasks can be
            // queued for one URL, and this check lets only one of them start.
            if (!manager.b.containsKey(url) || manager.c_3.containsKey(url)) {
                return;
            }
            downloader = new g(c.a());
            // Registered before the lock is released, so later a(d) calls see it and queue
            // nothing.
            manager.c_3.put(url, downloader);
        }

        c.a request = new c.a.a_2(url, filePath).a(callback).a(size).a();

        // Issued outside the lock, so listener registration and removal are not held up meanwhile.
        downloader.a.a(request);

        synchronized (manager.a_3) {
            // Removes the entries only if they still belong to this downloader; after a cancel and
            // a new registration, the newer download is left alone.
            if (manager.c_3.get(url) == downloader) {
                manager.c_3.remove(url);
                manager.b.remove(url);
            }
        }
        a(downloader);
    }

    private static void a(g downloader) {
        // notifyAll needs the downloader's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (downloader) {
            downloader.notifyAll();
        }
    }

    /**
     * Callers hold the lock. It drops the URL's listeners and, if a download is active, calls b()
     * on its a, unregisters it and wakes its waiters.
     */
    private void c(String url) {
        b.remove(url);
        g downloader = c_3.get(url);
        if (downloader != null) {
            downloader.a.b();
            c_3.remove(url);
            a(downloader);
        }
    }

    final List<d> a(String url) {
        synchronized (this.a_3) {
            return this.b.get(url);
        }
    }

    public final void a(d listener) {
        String url = listener.a();
        g downloader;
        synchronized (a_3) {
            List<d> requests = b.get(url);
            if (requests == null) {
                requests = new LinkedList<>();
                b.put(url, requests);
            }
            // A listener already present by equals is not added again.
            if (!requests.contains(listener)) {
                requests.add(listener);
            }
            downloader = c_3.get(url);
        }
        if (downloader == null) {
            final String filePath = listener.c();
            final long size = listener.d();
            final com.qiyukf.basesdk.b.a.a.a callback = new b(url, filePath);

            d.execute(new a(url, filePath, size, callback));
        }
    }

    final g b(String url) {
        synchronized (this.a_3) {
            return this.c_3.get(url);
        }
    }

    /**
     * 取消当前所有任务.
     */
    public final void b() {
        synchronized (a_3) {
            // The keys are copied first because c() removes keys from the map during this loop,
            // which would break iteration over the live key set.
            final Object[] keys = b.keySet().toArray();
            for (Object key : keys) {
                List<d> requests = b.get(key);
                if (requests != null) {
                    for (d request : requests) {
                        request.e();
                    }
                }
                c((String) key);
            }
        }
    }

    public final void b(d listener) {
        synchronized (a_3) {
            String url = listener.a();
            List<d> requests = b.get(url);
            if (requests != null) {
                // When the URL has a list, e() is called on the listener even if it is not in that
                // list; a list left empty cancels the download.
                listener.e();
                requests.remove(listener);
                if (requests.size() == 0) {
                    c(url);
                }
            }
        }
    }

    private final class a implements Runnable {
        private String b;
        private String c;
        private long d;
        private com.qiyukf.basesdk.b.a.a.a e;

        public a(String url, String path, long size, com.qiyukf.basesdk.b.a.a.a listener) {
            this.b = url;
            this.c = path;
            this.d = size;
            this.e = listener;
        }

        @Override
        public final void run() {
            try {
                f.access$2300(f.this, this.b, this.c, this.d, this.e);
            } catch (Throwable throwable) {
                // Any Throwable from the download is logged under RES and not rethrown to the
                // executor.
                com.qiyukf.basesdk.a.a.a("RES", "Download exception: " + throwable);
            }

        }
    }
}
