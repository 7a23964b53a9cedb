// Stand-in for the old WeChat SDK: a web page to share; field a is its url.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public static final int MAX_URL_LENGTH = 10240;

    public String a;

    public boolean checkArgs() {
        return a != null && a.length() > 0 && a.length() <= MAX_URL_LENGTH;
    }
}
