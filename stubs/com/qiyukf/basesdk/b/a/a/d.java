// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): one party waiting
// for a download: what to fetch, where to, and the download's callbacks. Handed to f.a(d).
package com.qiyukf.basesdk.b.a.a;

public interface d extends a {
    /** The url to download. */
    String a();

    /** The file to write. */
    String c();

    /** The expected size in bytes, 0 when unknown. */
    long d();

    /** The download was cancelled for this listener. */
    void e();
}
