// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): the HTTP
// downloader the vendored download manager f runs: fetches a url into a file and reports to the request's callback.
package com.qiyukf.basesdk.b.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class c {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** A new downloader. */
    public static c a() {
        return new c();
    }

    /** Downloads the request on the calling thread; a cancelled download reports nothing more. */
    public void a(c.a request) {
        File file = new File(request.path);
        File part = new File(request.path + ".part");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can't create " + dir);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            connection = conn;
            if (cancelled) {
                return;
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : request.size;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long done = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    request.callback.a(done, total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                part.delete();
                return;
            }
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("Can't write " + file);
            }
            request.callback.a(file.getPath());
        } catch (IOException e) {
            part.delete();
            if (!cancelled) {
                request.callback.b(e.toString());
            }
        } finally {
            connection = null;
        }
    }

    /** Cancels the running download. */
    public void b() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /** One download: url, target file, expected size and callback. */
    public static class a {
        final String url;
        final String path;
        final com.qiyukf.basesdk.b.a.a.a callback;
        final long size;

        a(a_2 builder) {
            this.url = builder.url;
            this.path = builder.path;
            this.callback = builder.callback;
            this.size = builder.size;
        }

        /** Builds a download request. */
        public static class a_2 {
            private final String url;
            private final String path;
            private com.qiyukf.basesdk.b.a.a.a callback;
            private long size;

            public a_2(String url, String path) {
                this.url = url;
                this.path = path;
            }

            public a_2 a(com.qiyukf.basesdk.b.a.a.a callback) {
                this.callback = callback;
                return this;
            }

            public a_2 a(long size) {
                this.size = size;
                return this;
            }

            public c.a a() {
                if (callback == null) {
                    throw new IllegalStateException("A download needs a callback");
                }
                return new c.a(this);
            }
        }
    }
}
