/*
 * Stand-in API server (not part of the app). It stands in for the app's own service: the HTTPS
 * pages https://<Constant.HOST_API>/android26/<page> (buy.htm on HOST_PURCHASE) that
 * net.dorvodex.android.dorvodex.network.HttpClient posts JSON to, plus the plain "IPINFO" query
 * of the native IPInfo (network-lib) on its own TCP port. Everything is kept in memory: devices
 * (gid/rid), phone accounts, SMS codes, orders, reports. The catalogue (plans, channels, tasks,
 * messages, Ins accounts, splash, update, redirect IPs) is read from stubs/standin/catalogue.json.
 * No SMS can be sent: codes are written to the log and kept for tests (lastSmsCode). No payment
 * can be made: orders stay unpaid unless a test calls payOrder. Every app page answers HTTP 200
 * with the result in "status" (0 = ok), as the app's remote data sources read it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** Path prefix of the current app's pages. */
    public static final String PREFIX = "/android26/";
    /**
     * Path prefix of the predecessor's pages (cc.calmenix.util.UrlConfig, http, result in "s").
     * Their handlers go into {@link #legacyPages}, written by {@link LegacyPages}; they are served
     * on the plain-HTTP port too ({@link #startPlainHttp}).
     */
    public static final String LEGACY_PREFIX = "/android/";

    // status codes of the stand-in (0 = ok)
    public static final int ERR_PARAMS = 1;
    public static final int ERR_CODE_WRONG = 102;
    public static final int ERR_CODE_MISSING = 103;
    /** The app reads 101 on a device's own pages as "this device is no longer registered": back to login. */
    public static final int ERR_DEVICE_UNKNOWN = 101;
    public static final int ERR_NB_LOW = 105;
    public static final int ERR_NO_SUCH_ITEM = 106;
    public static final int ERR_ORDER_UNKNOWN = 108;
    public static final int ERR_ALREADY_REWARDED = 109;
    /** The app shows its ad-reward failure (receiveAdRewardFail) for -20 and -21. */
    public static final int ERR_AD_REWARD = -20;
    public static final int ERR_NOT_PAID = 110;
    public static final int ERR_DECLINED = 111;
    public static final int ERR_PHONE_IN_USE = 112;
    public static final int ERR_SMS_LIMIT = 113;
    public static final int ERR_NOT_MANAGER = 114;
    public static final int ERR_MIGRATE_LOGIN = 101;

    /** One page of the API: gets the posted JSON, returns the answer. */
    public interface Page {
        JSONObject handle(JSONObject request, HttpExchange exchange) throws JSONException;
    }

    /** Phone account; devices bound to it share its quota. */
    public static final class Account {
        public String country = "";
        public String phone = "";
        public long flow;
        public long dateflow;
        public long edate;   // seconds
        public int nb;
        public final Set<Integer> rewardedTasks = new HashSet<>();

        public boolean hasPhone() {
            return phone.length() > 0;
        }
    }

    public static final class Device {
        public long gid;
        public long rid;
        public String alias = "";
        public int type;     // DeviceType ordinal, 0 = Android
        public String androidId = "";
        public String mac = "";
        public String imei = "";
        public boolean manager = true;
        public Account account;
        public final List<String> logs = new ArrayList<>();
        public final List<JSONObject> connectionReports = new ArrayList<>();
        public final Map<String, String> installedApps = new LinkedHashMap<>();
        public final Map<String, String> appControl = new LinkedHashMap<>();
        /** date -> package -> {cell, wifi} */
        public final Map<String, Map<String, long[]>> flowReports = new LinkedHashMap<>();
    }

    public static final class Order {
        public String billid;
        public long gid;
        public int cid;
        public int sid;
        public boolean paid;
        public boolean settled;
    }

    private final JSONObject mCatalogue;
    /** Start of this server in seconds; the messages' times are given relative to it. */
    private final long mMessagesEpoch = System.currentTimeMillis() / 1000;
    private final int mRequestedPort;
    private final int mRequestedInfoPort;
    private final InetAddress mBindAddress;
    private HttpsServer mServer;
    private ServerSocket mInfoSocket;
    private volatile boolean mRunning;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, Page> mPages = new HashMap<>();
    /** Predecessor pages (path after LEGACY_PREFIX, e.g. "info.htm"); added by a later issue. */
    public final Map<String, Page> legacyPages = new HashMap<>();
    /** State of the predecessor's pages (accounts, orders, crash logs), for tests. */
    public final LegacyPages legacy;
    private com.sun.net.httpserver.HttpServer mPlainServer;

    private final Map<Long, Device> mDevices = new LinkedHashMap<>();
    private final Map<String, Account> mAccountsByPhone = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<String, Integer> mSmsCount = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, String> mShortLinks = new HashMap<>();
    private final List<String> mRequestLog = Collections.synchronizedList(new ArrayList<String>());
    private long mNextGid = 10001;

    /**
     * @param bindAddress listening address, e.g. "127.0.0.1"
     * @param port        HTTPS port (443 for the app, which names no port); 0 picks a free one
     * @param infoPort    port of the IPINFO query; 0 picks a free one, -1 none
     */
    public ApiServer(String bindAddress, int port, int infoPort) throws IOException {
        mBindAddress = InetAddress.getByName(bindAddress);
        mRequestedPort = port;
        mRequestedInfoPort = infoPort;
        try {
            mCatalogue = new JSONObject(readFile(catalogueFile()));
        } catch (JSONException e) {
            throw new IOException("bad catalogue: " + e.getMessage());
        }
        registerPages();
        legacy = new LegacyPages(mCatalogue, legacyPages);
    }

    /** The catalogue file: system property standin.catalogue, else stubs/standin/catalogue.json. */
    public static File catalogueFile() {
        return new File(System.getProperty("standin.catalogue", "stubs/standin/catalogue.json"));
    }

    /** Host names of the catalogue, for the stand-in DNS server. */
    public List<String> hostNames() {
        List<String> names = new ArrayList<>();
        JSONArray hosts = mCatalogue.optJSONArray("hosts");
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            names.add(hosts.optString(i));
        }
        return names;
    }

    public synchronized ApiServer start() throws IOException {
        SSLContext ssl = serverSslContext();
        mServer = HttpsServer.create(new InetSocketAddress(mBindAddress, mRequestedPort), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mRunning = true;
        if (mRequestedInfoPort >= 0) {
            mInfoSocket = new ServerSocket();
            mInfoSocket.setReuseAddress(true);
            mInfoSocket.bind(new InetSocketAddress(mBindAddress, mRequestedInfoPort));
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveInfo();
                }
            }, "standin-ipinfo");
            t.setDaemon(true);
            t.start();
        }
        log("API stand-in on https://" + mBindAddress.getHostAddress() + ":" + getPort()
                + (mInfoSocket != null ? ", IPINFO on port " + getInfoPort() : ""));
        return this;
    }

    /**
     * Also serves the same pages on plain HTTP (the predecessor's http:// pages; port 80 for the
     * app, which names no port; 0 picks a free one).
     */
    public synchronized ApiServer startPlainHttp(int port) throws IOException {
        mPlainServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(mBindAddress, port), 50);
        mPlainServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        mPlainServer.setExecutor(Executors.newCachedThreadPool());
        mPlainServer.start();
        log("API stand-in on http://" + mBindAddress.getHostAddress() + ":" + getPlainPort());
        return this;
    }

    public int getPlainPort() {
        return mPlainServer == null ? -1 : mPlainServer.getAddress().getPort();
    }

    public synchronized void stop() {
        mRunning = false;
        if (mPlainServer != null) {
            mPlainServer.stop(0);
            ((java.util.concurrent.ExecutorService) mPlainServer.getExecutor()).shutdownNow();
        }
        if (mServer != null) {
            mServer.stop(0);
            ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
        }
        try {
            if (mInfoSocket != null) mInfoSocket.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public int getInfoPort() {
        return mInfoSocket == null ? -1 : mInfoSocket.getLocalPort();
    }

    // ---------------------------------------------------------------- for tests

    /** Last code "sent" to the phone, or null. */
    public synchronized String lastSmsCode(String country, String phone) {
        return mSmsCodes.get(country + "-" + phone);
    }

    /** Pages asked so far ("login.htm" ...), in order. */
    public List<String> requestLog() {
        synchronized (mRequestLog) {
            return new ArrayList<>(mRequestLog);
        }
    }

    public synchronized Device device(long gid) {
        return mDevices.get(gid);
    }

    public synchronized Order order(String billid) {
        return mOrders.get(billid);
    }

    /** The newest order of this device, or null (for tests, to play the payment network). */
    public synchronized Order lastOrder(long gid) {
        Order last = null;
        for (Order o : mOrders.values()) {
            if (o.gid == gid) last = o;
        }
        return last;
    }

    /** Test-only: the payment of this order arrived (no real payment can). Adds its quota once. */
    public synchronized boolean payOrder(String billid) {
        Order o = mOrders.get(billid);
        if (o == null) return false;
        o.paid = true;
        settle(o);
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(PREFIX)) {
                String name = path.substring(PREFIX.length());
                Page page = mPages.get(name);
                JSONObject answer;
                if (page == null) {
                    answer = error(ERR_PARAMS, "unknown page " + name);
                } else {
                    JSONObject request = readJson(exchange);
                    mRequestLog.add(name);
                    synchronized (this) {
                        answer = page.handle(request, exchange);
                    }
                }
                send(exchange, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(LEGACY_PREFIX)) {
                Page page = legacyPages.get(path.substring(LEGACY_PREFIX.length()));
                JSONObject answer = page == null ? new JSONObject().put("s", -1)
                        : page.handle(LegacyPages.readForm(exchange), exchange);
                send(exchange, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/crash_log.htm")) {
                legacy.crashLog(exchange);
            } else if (path.startsWith("/s/")) {
                String target;
                synchronized (this) {
                    target = mShortLinks.get(path.substring(3));
                }
                if (target == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().set("Location", target);
                    send(exchange, 302, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/static/")) {
                File f = new File(catalogueFile().getParentFile(), "static/" + new File(path).getName());
                if (f.isFile()) {
                    send(exchange, 200, f.getName().endsWith(".html") ? "text/html; charset=utf-8"
                            : "application/octet-stream", readBytes(f));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 200, "application/json; charset=utf-8",
                    ("{\"status\":" + ERR_PARAMS + ",\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // still HTTP 200: the app's interceptor would try its next (fixed) address on any other code
            log("page " + path + " failed: " + e);
            send(exchange, 200, "application/json; charset=utf-8",
                    ("{\"status\":" + ERR_PARAMS + ",\"error\":\"stand-in error\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- pages

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0).put("error", "");
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device the request names by gid and rid, or null when they don't match one. */
    private Device caller(JSONObject req) {
        Device d = mDevices.get(req.optLong("gid"));
        if (d == null || d.rid != req.optLong("rid")) return null;
        return d;
    }

    private void registerPages() {
        mPages.put("sendsms.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                String country = req.optString("country");
                String phone = req.optString("phone");
                if (phone.isEmpty()) return error(ERR_PARAMS, "phone number missing");
                JSONObject sms = mCatalogue.optJSONObject("sms");
                String key = country + "-" + phone;
                int sent = mSmsCount.containsKey(key) ? mSmsCount.get(key) : 0;
                int limit = sms.optInt("per_phone", 5);
                if (sent >= limit) return error(ERR_SMS_LIMIT, "too many codes for this number");
                // as many digits as the app's code boxes (SecurityCodeView.CODE_LENGTH)
                String code = String.format(java.util.Locale.ROOT, "%04d", mRandom.nextInt(10000));
                mSmsCodes.put(key, code);
                mSmsCount.put(key, sent + 1);
                log("SMS code for +" + country + " " + phone + ": " + code);
                return ok().put("freeze", sms.optInt("freeze")).put("delay", 0)
                        .put("interval", sms.optDouble("interval")).put("remain", limit - sent - 1);
            }
        });
        mPages.put("login.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                JSONObject bad = checkCode(req);
                if (bad != null) return bad;
                Account account = phoneAccount(req.optString("country"), req.optString("phone"), true);
                Device d = caller(req);
                if (d == null) {
                    d = newDevice();
                }
                d.alias = req.optString("alias", d.alias);
                d.androidId = req.optString("android_id", d.androidId);
                bind(d, account);
                return accountAnswer(d);
            }
        });
        mPages.put("move.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_MIGRATE_LOGIN, "device unknown, please log in");
                JSONObject bad = checkCode(req);
                if (bad != null) return bad;
                bind(d, phoneAccount(req.optString("country"), req.optString("phone"), true));
                return accountAnswer(d);
            }
        });
        mPages.put("info.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = mDevices.get(req.optLong("gid"));
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                // a rid that no longer matches is answered with the current one: the app notices
                Account a = d.account;
                JSONObject answer = accountAnswer(d)
                        .put("bind", a.hasPhone() ? 1 : 0)
                        .put("manager", d.manager ? 1 : 0)
                        .put("force", 0)
                        .put("less", a.flow + (a.edate > now() ? a.dateflow : 0)
                                < mCatalogue.optLong("less_threshold") ? 1 : 0)
                        .put("need_alert", 0)
                        .put("block_dns", mCatalogue.optInt("block_dns", 1));
                return answer;
            }
        });
        mPages.put("group.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                if (req.has("alias")) d.alias = req.optString("alias");
                JSONArray list = new JSONArray();
                int friends = 0;
                for (Device other : mDevices.values()) {
                    if (other.account == d.account) {
                        list.put(new JSONObject().put("alias", other.alias).put("gid", String.valueOf(other.gid))
                                .put("type", other.type).put("manager", other.manager ? 1 : 0));
                        friends++;
                    }
                }
                return ok().put("name", d.account.phone).put("gid", String.valueOf(d.gid))
                        .put("rid", String.valueOf(d.rid)).put("friend", friends - 1).put("list", list);
            }
        });
        mPages.put("unbind.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                Device target = mDevices.get(req.optLong("target"));
                if (target == null || target.account != d.account) return error(ERR_NO_SUCH_ITEM, "no such device");
                if (target != d && !d.manager) return error(ERR_NOT_MANAGER, "only the manager can remove devices");
                bind(target, newAccount());
                // the removed device's registration ends: its next call no longer matches
                target.rid = 1 + mRandom.nextInt(Integer.MAX_VALUE - 1);
                return ok();
            }
        });
        mPages.put("chgname.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                JSONObject bad = checkCode(req);
                if (bad != null) return bad;
                String country = req.optString("country");
                String phone = req.optString("phone");
                if (mAccountsByPhone.containsKey(country + "-" + phone)) {
                    return error(ERR_PHONE_IN_USE, "this number already has an account");
                }
                Account a = d.account;
                mAccountsByPhone.remove(a.country + "-" + a.phone);
                a.country = country;
                a.phone = phone;
                mAccountsByPhone.put(country + "-" + phone, a);
                return ok().put("gid", String.valueOf(d.gid)).put("rid", String.valueOf(d.rid));
            }
        });
        mPages.put("pushlog.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                d.logs.add(req.optString("log"));
                return ok();
            }
        });
        mPages.put("hardware.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                String mac = req.optString("mac");
                String imei = req.optString("imei");
                Device old = null;
                for (Device other : mDevices.values()) {
                    if (other != d && other.account.hasPhone()
                            && ((!mac.isEmpty() && mac.equals(other.mac)) || (!imei.isEmpty() && imei.equals(other.imei)))) {
                        old = other;
                    }
                }
                d.mac = mac;
                d.imei = imei;
                if (old == null) {
                    return ok().put("status", 1).put("msg", "No earlier account was found for this device");
                }
                bind(d, old.account);
                return ok().put("msg", "The account of +" + old.account.country + " " + old.account.phone + " is back");
            }
        });
        mPages.put("back_info.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                d.connectionReports.add(req);
                return ok();
            }
        });
        mPages.put("tinyurl.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                JSONObject uri = req.optJSONObject("uri");
                if (uri == null) return error(ERR_PARAMS, "uri missing");
                StringBuilder target = new StringBuilder("https://").append(hostOf(ex)).append(uri.optString("path", "/"));
                JSONObject query = uri.optJSONObject("query");
                if (query != null) {
                    char sep = '?';
                    for (Iterator<String> it = query.keys(); it.hasNext(); ) {
                        String k = it.next();
                        target.append(sep).append(urlEncode(k)).append('=').append(urlEncode(query.optString(k)));
                        sep = '&';
                    }
                }
                String code;
                do {
                    code = Long.toString(mRandom.nextInt(Integer.MAX_VALUE), 36);
                } while (mShortLinks.containsKey(code));
                mShortLinks.put(code, target.toString());
                return ok().put("tinyurl", "https://" + hostOf(ex) + "/s/" + code);
            }
        });
        mPages.put("applist.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                JSONObject apps = mCatalogue.optJSONObject("apps");
                JSONArray pkgs = req.optJSONArray("pkgs");
                JSONArray out = new JSONArray();
                for (int i = 0; pkgs != null && i < pkgs.length(); i++) {
                    JSONObject p = pkgs.optJSONObject(i);
                    if (p == null) continue;
                    String pkg = p.optString("package");
                    d.installedApps.put(pkg, p.optString("name"));
                    int status = contains(apps.optJSONArray("recommend"), pkg) ? 1
                            : contains(apps.optJSONArray("blacklist"), pkg) ? 2 : 0;
                    out.put(new JSONObject().put("package", pkg).put("status", status));
                }
                return ok().put("pkgs", out);
            }
        });
        mPages.put("appctl.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                String[] keys = {"boost", "normal", "install", "remove"};
                for (String k : keys) {
                    if (req.has(k)) {
                        String pkg = req.optString(k);
                        d.appControl.put(pkg, k);
                        if ("remove".equals(k)) d.installedApps.remove(pkg);
                        if ("install".equals(k) && !d.installedApps.containsKey(pkg)) d.installedApps.put(pkg, "");
                        return ok();
                    }
                }
                return error(ERR_PARAMS, "no action");
            }
        });
        mPages.put("pushflow.htm", new Page() {
            @Override
            public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
                Device d = caller(req);
                if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
                String date = req.optString("date");
                JSONArray list = req.optJSONArray("list");
                if (date.isEmpty() || list == null) return error(ERR_PARAMS, "date or list missing");
                Map<String, long[]> day = d.flowReports.get(date);
                if (day == null) {
                    day = new LinkedHashMap<>();
                    d.flowReports.put(date, day);
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) continue;
                    long[] v = day.get(item.optString("package"));
                    if (v == null) {
                        v = new long[2];
                        day.put(item.optString("package"), v);
                    }
                    v[0] += item.optLong("cell");
                    v[1] += item.optLong("wifi");
                }
                return ok();
            }
        });
        mPages.put("update.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                return merge(ok(), mCatalogue.optJSONObject("update"));
            }
        });
        mPages.put("redirect-ip.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                return ok().put("direct_ip", new JSONArray(mCatalogue.optJSONArray("redirect_ip").toString()));
            }
        });
        mPages.put("notify_back.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                JSONObject dialog = mCatalogue.optJSONObject("notify_back").optJSONObject(req.optString("from"));
                JSONObject answer = ok();
                if (dialog != null) answer.put("dialog", new JSONObject(dialog.toString()));
                return answer;
            }
        });
        mPages.put("push.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                long version = req.optLong("version");
                JSONArray all = mCatalogue.optJSONArray("messages");
                // the catalogue's times are moved so that its newest message is an hour older than
                // this server's start: the messages stay within the app's 30 days
                long newest = 0;
                for (int i = 0; i < all.length(); i++) newest = Math.max(newest, all.optJSONObject(i).optLong("ctime"));
                long shift = mMessagesEpoch - 3600 - newest;
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = new JSONObject(all.optJSONObject(i).toString());
                    m.put("ctime", m.optLong("ctime") + shift);
                    if (m.optLong("ctime") > version) out.put(m);
                }
                return ok().put("project", out);
            }
        });
        mPages.put("splash_window.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                return merge(ok(), mCatalogue.optJSONObject("splash"));
            }
        });
        mPages.put("task.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                JSONObject tasks = merge(ok(), mCatalogue.optJSONObject("tasks"));
                JSONArray list = tasks.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    list.optJSONObject(i).remove("reward");
                }
                return tasks;
            }
        });
        mPages.put("reward.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                int tid = req.optInt("tid");
                JSONArray list = mCatalogue.optJSONObject("tasks").optJSONArray("list");
                JSONObject task = null;
                for (int i = 0; i < list.length(); i++) {
                    if (list.optJSONObject(i).optInt("tid") == tid) task = list.optJSONObject(i);
                }
                if (task == null) return error(ERR_NO_SUCH_ITEM, "no such task");
                Account a = d.account;
                if (!a.rewardedTasks.add(tid)) {
                    // an ad task answers the app's ad-reward failure code (-20): no new view to reward
                    return task.optBoolean("ad") ? error(ERR_AD_REWARD, "no new ad view to reward")
                            : error(ERR_ALREADY_REWARDED, "reward already taken");
                }
                JSONObject reward = task.optJSONObject("reward");
                int type = reward.optInt("type");
                long value = reward.optLong("value");
                if (type == 1) a.flow += value;
                else if (type == 0) a.nb += (int) value;   // the app reads 1 as flow, 0 as coins
                return ok().put("type", type).put("value", value).put("flow", a.flow).put("nb", a.nb);
            }
        });
        mPages.put("ins.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                boolean updatesOnly = req.optInt("from") == 2;
                long since = req.optLong("ctime");
                JSONArray all = mCatalogue.optJSONArray("ins");
                JSONArray out = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!updatesOnly || all.optJSONObject(i).optLong("ctime") > since) out.put(all.optJSONObject(i));
                }
                return ok().put("list", out);
            }
        });
        mPages.put("channel.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                JSONArray out = new JSONArray();
                JSONArray all = mCatalogue.optJSONArray("channels");
                for (int i = 0; i < all.length(); i++) {
                    // NB (cid 0) is not listed: the app adds it itself when the balance covers the plan
                    if (all.optJSONObject(i).optInt("cid") == 0) continue;
                    JSONObject c = new JSONObject(all.optJSONObject(i).toString());
                    c.remove("callback");
                    c.remove("appid");
                    out.put(c);
                }
                return ok().put("list", out);
            }
        });
        mPages.put("service.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                return merge(ok(), mCatalogue.optJSONObject("services"));
            }
        });
        mPages.put("buy.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                JSONObject channel = find(mCatalogue.optJSONArray("channels"), "cid", req.optInt("cid", -1));
                JSONObject service = service(req.optInt("sid", -1));
                if (channel == null || service == null) return error(ERR_NO_SUCH_ITEM, "no such channel or plan");
                Order o = new Order();
                o.billid = "SI" + System.currentTimeMillis() + mRandom.nextInt(1000);
                o.gid = d.gid;
                o.cid = channel.optInt("cid");
                o.sid = service.optInt("sid");
                long increased = 0;
                if (o.cid == 0) {
                    // NB: paid from the account's NB balance right away
                    int cost = service.optInt("value");
                    if (d.account.nb < cost) return error(ERR_NB_LOW, "not enough NB");
                    d.account.nb -= cost;
                    o.paid = true;
                    mOrders.put(o.billid, o);
                    settle(o);
                    increased = service.optLong("flow");
                } else {
                    mOrders.put(o.billid, o);
                }
                double price = service.optInt("value") / (double) Math.max(1, channel.optInt("rate", 1));
                String callback = channel.optString("callback")
                        .replace("${billid}", o.billid)
                        .replace("${price}", String.format(java.util.Locale.ROOT, "%.2f", price))
                        .replace("${time}", String.valueOf(now()));
                Account a = d.account;
                return ok().put("billid", o.billid).put("callback", callback).put("appid", channel.optString("appid"))
                        .put("flow", a.flow).put("dateflow", a.dateflow).put("edate", endDay(a.edate))
                        .put("nb", a.nb).put("increased", increased);
            }
        });
        mPages.put("confirm_pay.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                Order o = mOrders.get(req.optString("billid"));
                if (o == null || o.gid != d.gid) return error(ERR_ORDER_UNKNOWN, "no such order");
                if (!o.paid) return error(ERR_NOT_PAID, "the payment has not arrived");
                return ok().put("dialog", new JSONObject().put("title", "Payment received")
                        .put("desc", "Your plan is active.")
                        .put("buttons", new JSONArray().put(new JSONObject().put("text", "OK").put("url", ""))));
            }
        });
        mPages.put("stripe-buy.htm", new CataloguePage() {
            @Override
            JSONObject answer(Device d, JSONObject req) throws JSONException {
                Order o = mOrders.get(req.optString("billid"));
                if (o == null || o.gid != d.gid) return error(ERR_ORDER_UNKNOWN, "no such order");
                if (req.optString("source").isEmpty()) return error(ERR_PARAMS, "card token missing");
                // no card can be charged here: only an order a test marked paid succeeds
                if (!o.paid) return error(ERR_DECLINED, "the card was declined");
                return ok();
            }
        });
    }

    /** A page for a known device; others get ERR_DEVICE_UNKNOWN. */
    private abstract class CataloguePage implements Page {
        @Override
        public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
            Device d = caller(req);
            if (d == null) return error(ERR_DEVICE_UNKNOWN, "device unknown");
            return answer(d, req);
        }

        abstract JSONObject answer(Device d, JSONObject req) throws JSONException;
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject checkCode(JSONObject req) {
        String key = req.optString("country") + "-" + req.optString("phone");
        String code = mSmsCodes.get(key);
        if (code == null) return error(ERR_CODE_MISSING, "ask for a code first");
        if (!code.equals(req.optString("code"))) return error(ERR_CODE_WRONG, "wrong code");
        mSmsCodes.remove(key);
        return null;
    }

    private Account newAccount() {
        JSONObject n = mCatalogue.optJSONObject("new_account");
        Account a = new Account();
        a.flow = n.optLong("flow");
        a.nb = n.optInt("nb");
        return a;
    }

    private Account phoneAccount(String country, String phone, boolean create) {
        Account a = mAccountsByPhone.get(country + "-" + phone);
        if (a == null && create) {
            a = newAccount();
            a.country = country;
            a.phone = phone;
            mAccountsByPhone.put(country + "-" + phone, a);
        }
        return a;
    }

    private Device newDevice() {
        Device d = new Device();
        d.gid = mNextGid++;
        d.rid = 1 + mRandom.nextInt(Integer.MAX_VALUE - 1);
        d.account = newAccount();
        mDevices.put(d.gid, d);
        return d;
    }

    /** Moves the device to the account; the first device of an account manages it. */
    private void bind(Device d, Account account) {
        if (d.account == account) return;
        d.account = account;
        boolean others = false;
        for (Device other : mDevices.values()) {
            if (other != d && other.account == account) others = true;
        }
        d.manager = !others;
    }

    private JSONObject accountAnswer(Device d) throws JSONException {
        Account a = d.account;
        return ok().put("gid", String.valueOf(d.gid)).put("rid", String.valueOf(d.rid)).put("name", a.phone)
                .put("flow", a.flow).put("edate", a.edate).put("dateflow", a.dateflow).put("nb", a.nb);
    }

    /** buy.htm's end date: the day as Home shows it (yyyy-MM-dd, this machine's time zone). */
    private static String endDay(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date(seconds * 1000L));
    }

    /** Adds the order's plan to the account once. */
    private void settle(Order o) {
        if (o.settled || !o.paid) return;
        Device d = mDevices.get(o.gid);
        JSONObject service = service(o.sid);
        if (d == null || service == null) return;
        Account a = d.account;
        int days = service.optInt("days");
        if (days > 0) {
            a.edate = Math.max(a.edate, now()) + days * 86400L;
            a.dateflow = service.optLong("flow");
        } else {
            a.flow += service.optLong("flow");
        }
        o.settled = true;
    }

    private JSONObject service(int sid) {
        JSONObject s = mCatalogue.optJSONObject("services");
        JSONObject found = find(s.optJSONObject("flow").optJSONArray("list"), "sid", sid);
        return found != null ? found : find(s.optJSONObject("monthly").optJSONArray("list"), "sid", sid);
    }

    // ---------------------------------------------------------------- IPINFO

    private void serveInfo() {
        while (mRunning) {
            Socket s;
            try {
                s = mInfoSocket.accept();
            } catch (IOException e) {
                if (!mRunning) return;
                continue;
            }
            try {
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                String line = in.readLine();
                String reply;
                if (line == null || !line.startsWith("IPINFO ")) {
                    reply = "status=1\n\n";
                } else {
                    JSONObject info = mCatalogue.optJSONObject("ipinfo");
                    reply = "status=0\n"
                            + "vpn_ip=" + info.optString("vpn_ip") + "\n"
                            + "vpn_port=" + info.optInt("vpn_port") + "\n"
                            + "version=" + info.optString("version") + "\n"
                            + "dll_version=" + info.optString("dll_version") + "\n"
                            + "ui_version=" + info.optString("ui_version") + "\n"
                            + "source_ip=" + s.getInetAddress().getHostAddress() + "\n"
                            + "city=" + info.optString("city") + "\n"
                            + "carrier=" + info.optString("carrier") + "\n\n";
                    mRequestLog.add("IPINFO");
                }
                OutputStream out = s.getOutputStream();
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
                // client went away
            } finally {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Server key: PKCS12 file from system property standin.keystore (made by tools/standin-cert.sh). */
    private static SSLContext serverSslContext() throws IOException {
        String path = System.getProperty("standin.keystore", "target/standin/server.p12");
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(path);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("stand-in key store " + path + ": " + e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "localhost" : host;
    }

    private static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) return true;
        }
        return false;
    }

    private static JSONObject find(JSONArray array, String key, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optInt(key, Integer.MIN_VALUE) == value) return o;
        }
        return null;
    }

    /** Copies all keys of from (deeply) into to. */
    private static JSONObject merge(JSONObject to, JSONObject from) throws JSONException {
        if (from == null) return to;
        JSONObject copy = new JSONObject(from.toString());
        for (Iterator<String> it = copy.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) to.put(k, copy.get(k));
        }
        return to;
    }

    private static byte[] readBytes(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String readFile(File f) throws IOException {
        return new String(readBytes(f), StandardCharsets.UTF_8);
    }

    static void log(String message) {
        System.out.println("[stand-in] " + message);
    }
}
