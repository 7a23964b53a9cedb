package cc.calmenix.network.common;

import android.content.Context;
import android.text.TextUtils;

import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The predecessor's HTTP client for its JSON API. A request carries a form body (given whole, or
 * built from parameters); it is sent as POST when it has a body or POST was asked for, else as
 * GET. execute() runs on the calling thread; afterwards the getters give the reply as a
 * JSONObject, or null when the request failed, the status was not 200 or the reply was not a JSON
 * object. The setters and getters with other names are the same operations under the callers'
 * names.
 */
public final class HttpRequest {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private String body;
    private final StringBuilder params = new StringBuilder();
    private boolean post;
    private boolean encrypted;
    private boolean parseJson = true;
    private int responseCode;
    private String responseText;
    private JSONObject json;

    /**
     * @param context unused; kept for the callers
     * @param async every caller passes false: execute() always runs on the calling thread
     */
    public HttpRequest(Context context, String url, String body, boolean async) {
        this.url = url;
        this.body = body;
    }

    /** Clears the result of an earlier execute(). */
    public void prepare() {
        responseCode = 0;
        responseText = null;
        json = null;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setUsePost(boolean post) {
        setPost(post);
    }

    /**
     * Marks the request as one the server expects protected. The scheme is not reproduced here;
     * the body is sent as it is, with the header X-Calmenix-Encrypted: 1.
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setParseJson(boolean parseJson) {
        this.parseJson = parseJson;
    }

    public void setExpectJson(boolean expectJson) {
        setParseJson(expectJson);
    }

    /** The whole form body, already encoded ("o=..."). */
    public void setPostData(String body) {
        this.body = body;
    }

    public void setBody(String body) {
        setPostData(body);
    }

    public void setContent(String body) {
        setPostData(body);
    }

    public void setParams(String body) {
        setPostData(body);
    }

    /** Adds a URL-encoded form parameter, after the body if one is set. */
    public void addParam(String name, String value) {
        try {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.exception();
        }
    }

    public void addParameter(String name, String value) {
        addParam(name, value);
    }

    private String formBody() {
        if (TextUtils.isEmpty(body)) {
            return params.toString();
        }
        if (params.length() == 0) {
            return body;
        }
        return body + "&" + params;
    }

    /** Sends the request and reads the reply; failures leave the getters null. */
    public void execute() {
        prepare();
        String form = formBody();
        boolean usePost = post || form.length() > 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "Calmenix/Android");
            if (encrypted) {
                connection.setRequestProperty("X-Calmenix-Encrypted", "1");
            }
            if (usePost) {
                byte[] data = form.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                DebugLog.warn();
                return;
            }
            InputStream in = connection.getInputStream();
            try {
                responseText = AppUtils.readStreamToString(in);
            } finally {
                in.close();
            }
            if (parseJson && responseText != null) {
                json = new JSONObject(responseText.trim());
            }
        } catch (IOException e) {
            DebugLog.logIoError();
        } catch (JSONException e) {
            DebugLog.exception();
        } catch (RuntimeException e) {
            DebugLog.exception();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getJsonResult() {
        return json;
    }

    public JSONObject getResponseJson() {
        return json;
    }

    public JSONObject getResponse() {
        return json;
    }

    public JSONObject getJsonResponse() {
        return json;
    }

    public JSONObject getResult() {
        return json;
    }
}
