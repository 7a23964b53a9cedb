// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): the callback of a
// download that passes each event to every listener f holds for the url at that moment.
package com.qiyukf.basesdk.b.a.a;

import java.util.ArrayList;
import java.util.List;

public class b implements a {
    private final String url;
    private final String path;

    public b(String url, String path) {
        this.url = url;
        this.path = path;
    }

    private List<d> listeners() {
        List<d> current = f.a().a(url);
        return current == null ? new ArrayList<d>() : new ArrayList<d>(current);
    }

    @Override
    public void a(long done, long total) {
        for (d listener : listeners()) {
            listener.a(done, total);
        }
    }

    @Override
    public void a(String file) {
        for (d listener : listeners()) {
            listener.a(file);
        }
    }

    @Override
    public void b(String error) {
        for (d listener : listeners()) {
            listener.b(error + " (" + path + ")");
        }
    }
}
