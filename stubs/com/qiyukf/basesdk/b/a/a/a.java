// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): the callback of one
// download (progress, finished file, failure), used by the vendored download manager f.
package com.qiyukf.basesdk.b.a.a;

public interface a {
    /** Bytes written so far of the total (total is 0 when unknown). */
    void a(long done, long total);

    /** The file is complete at path. */
    void a(String path);

    /** The download failed. */
    void b(String error);
}
