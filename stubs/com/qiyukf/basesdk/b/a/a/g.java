// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): one running
// download, as the vendored download manager f keeps it per url.
package com.qiyukf.basesdk.b.a.a;

public class g {
    /** The downloader doing the work. */
    public final c a;

    public g(c downloader) {
        this.a = downloader;
    }
}
