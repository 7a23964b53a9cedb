package cc.calmenix.pay.alipay;

import android.text.TextUtils;

/**
 * The string the Alipay payment call returns, "resultStatus={..};memo={..};result={..}", split
 * into its parts by parse(). parsed stays false when there is no resultStatus part.
 */
final class AlipayResult {
    private String raw;
    boolean parsed = false;
    String resultStatus = "";
    String memo = "";
    String result = "";

    AlipayResult(String raw) {
        this.raw = raw;
    }

    final void parse() {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part, "resultStatus");
                parsed = true;
            } else if (part.startsWith("memo=")) {
                memo = valueOf(part, "memo");
            } else if (part.startsWith("result=")) {
                result = valueOf(part, "result");
            }
        }
    }

    /** The text between the braces of key={...}; "" without them. */
    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf('}');
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    /** Alipay's own message; the status code when it gave none. */
    final String getMessage() {
        return !TextUtils.isEmpty(memo) ? memo : resultStatus;
    }
}
