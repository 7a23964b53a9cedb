/*
 * Stand-in pages of the predecessor's own API (not part of the app): the plain-HTTP pages
 * http://<cc.calmenix.util.UrlConfig host>/android/<page> that cc.calmenix.network.common.HttpRequest
 * posts forms to (field "o" holds the JSON), and the crash-log upload /crash_log.htm
 * (cc.calmenix.network.misc.CrashLogUploader, multipart, answered with the text "Succeed").
 * Answers carry the result in "s" (0 = ok; the predecessor accepts 0..9, errors are 10 and up, a few
 * pages read 1 as "nothing new"). State is in memory, one account per session key ("i"); the offers
 * (channels, services, shares, promotions, update) come from the "legacy" part of catalogue.json.
 * No payment can be made: orders on other channels than NB (0) stay unpaid unless a test calls
 * payOrder; NB orders are paid from the account's NB at once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LegacyPages {

    // statuses of the stand-in ("s")
    public static final int OK = 0;
    public static final int NOTHING_NEW = 1;
    public static final int ERR_PARAMS = 10;
    public static final int ERR_UNKNOWN_SESSION = 101;
    public static final int ERR_WRONG_PASSWORD = 102;
    public static final int ERR_ALREADY_REWARDED = 103;
    public static final int ERR_NB_LOW = 103;   // the app shows "NB not enough" for 103 on buy.htm
    public static final int ERR_NAME_TAKEN = 106;
    public static final int ERR_NOT_PAID = 110;
    public static final int PROMOTION_CLOSED = 100; // the app shows "promotion closed" for 1 and 100

    private static final long MB = 1024L * 1024L;

    /** One predecessor device, known by its session key. */
    public static final class Account {
        public String session;
        public String name = "";
        public String password = "";
        public int nb;
        public long flow;
        public int type;
        public final Map<Integer, Long> rewards = new HashMap<>();
        public final List<JSONObject> messages = new ArrayList<>();
        /** Apps pushed with pushapp.htm: package -> index (the "uid" the app keeps for it). */
        public final Map<String, Integer> apps = new LinkedHashMap<>();
        /** Indexes appctl.htm reported as opened ("a") and as using the network ("n"). */
        public final Set<Integer> reportedOpened = new HashSet<>();
        public final Set<Integer> reportedNetwork = new HashSet<>();
    }

    public static final class Order {
        public String billid;
        public String session;
        public int channel;
        public long flow;
        public boolean paid;
    }

    private final JSONObject mCatalogue;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final List<String> mRequestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> mCrashLogs = Collections.synchronizedList(new ArrayList<byte[]>());
    private int mNextMessageId = 1;
    private int mNextOrder = 1;
    private int mNextAppIndex = 1;

    LegacyPages(JSONObject catalogue, Map<String, ApiServer.Page> pages) {
        JSONObject legacy = catalogue.optJSONObject("legacy");
        mCatalogue = legacy == null ? new JSONObject() : legacy;
        register(pages);
    }

    // ---------------------------------------------------------------- for tests

    /** Pages asked so far ("info.htm" ...), in order. */
    public List<String> requestLog() {
        synchronized (mRequestLog) {
            return new ArrayList<>(mRequestLog);
        }
    }

    /** Crash-log uploads received (whole multipart bodies). */
    public List<byte[]> crashLogs() {
        synchronized (mCrashLogs) {
            return new ArrayList<>(mCrashLogs);
        }
    }

    public synchronized Account account(String session) {
        return mAccounts.get(session);
    }

    /** The newest order of this session key, or null. */
    public synchronized Order lastOrder(String session) {
        Order last = null;
        for (Order o : mOrders.values()) {
            if (o.session.equals(session)) last = o;
        }
        return last;
    }

    /** Test-only: the payment of this order arrived (no real payment can). */
    public synchronized boolean payOrder(String billid) {
        Order o = mOrders.get(billid);
        if (o == null || o.paid) return false;
        o.paid = true;
        account(o.session).flow += o.flow;
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    /** The "o" field of a posted form as JSON (empty when absent). */
    static JSONObject readForm(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0 && "o".equals(URLDecoder.decode(field.substring(0, eq), "UTF-8"))) {
                return new JSONObject(URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return new JSONObject();
    }

    /** /crash_log.htm: keeps the upload, answers "Succeed". */
    void crashLog(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        mCrashLogs.add(body);
        mRequestLog.add("crash_log.htm");
        ApiServer.log("crash log received (" + body.length + " bytes)");
        byte[] answer = "Succeed".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static JSONObject status(int s) throws JSONException {
        return new JSONObject().put("s", s);
    }

    /** The account of this session key, made on first sight with the catalogue's starting quota. */
    private Account account(JSONObject req, String key) {
        String session = req.optString(key);
        if (session.isEmpty()) return null;
        Account a = mAccounts.get(session);
        if (a == null) {
            a = new Account();
            a.session = session;
            JSONObject start = mCatalogue.optJSONObject("new_account");
            a.nb = start == null ? 0 : start.optInt("nb");
            a.flow = start == null ? 0 : start.optLong("flow");
            mAccounts.put(session, a);
        }
        return a;
    }

    private Account byName(String name) {
        for (Account a : mAccounts.values()) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }

    private JSONObject accountAnswer(Account a) throws JSONException {
        return status(OK).put("n", a.name).put("i", a.session).put("f", a.flow).put("a", a.type);
    }

    private JSONArray list(String name) {
        JSONArray l = mCatalogue.optJSONArray(name);
        return l == null ? new JSONArray() : l;
    }

    private boolean listed(String name, String value) {
        JSONArray l = list(name);
        for (int i = 0; i < l.length(); i++) {
            if (value.equals(l.optString(i))) return true;
        }
        return false;
    }

    private abstract class Logged implements ApiServer.Page {
        private final String mName;

        Logged(String name) {
            mName = name;
        }

        @Override
        public JSONObject handle(JSONObject req, HttpExchange ex) throws JSONException {
            mRequestLog.add(mName);
            synchronized (LegacyPages.this) {
                return answer(req);
            }
        }

        abstract JSONObject answer(JSONObject req) throws JSONException;
    }

    private void put(Map<String, ApiServer.Page> pages, Logged page) {
        pages.put(page.mName, page);
    }

    private void register(Map<String, ApiServer.Page> pages) {
        // log in with a bound name: the session takes over that account's quota
        put(pages, new Logged("base.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                String name = req.optString("u");
                if (a == null || name.isEmpty()) return status(ERR_PARAMS);
                Account bound = byName(name);
                if (bound == null || !bound.password.equals(req.optString("p"))) return status(ERR_WRONG_PASSWORD);
                if (bound != a) {
                    a.name = bound.name;
                    a.password = bound.password;
                    a.flow = bound.flow;
                    a.nb = bound.nb;
                    a.type = bound.type;
                    bound.name = "";
                }
                return accountAnswer(a);
            }
        });
        // bind this session's account to a name and password
        put(pages, new Logged("bind.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "t");
                String name = req.optString("u");
                String password = req.optString("p");
                if (a == null || name.isEmpty() || password.isEmpty()) return status(ERR_PARAMS);
                Account other = byName(name);
                if (other != null && other != a) return status(ERR_NAME_TAKEN);
                a.name = name;
                a.password = password;
                a.type = 1;
                return accountAnswer(a).put("m", new JSONArray()).put("l", new JSONArray());
            }
        });
        put(pages, new Logged("info.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                return status(OK).put("a", a.nb).put("f", a.flow).put("i", a.session).put("r", 0)
                        .put("b", a.name.isEmpty() ? 0 : 1).put("n", a.name);
            }
        });
        put(pages, new Logged("channel.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                return status(OK).put("l", list("channels"));
            }
        });
        put(pages, new Logged("service.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                return status(OK).put("l", list("services"));
            }
        });
        // an order for the service of flow "w" on channel "c"; NB (0) is paid from the NB at once
        put(pages, new Logged("buy.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                JSONObject service = null;
                JSONArray services = list("services");
                for (int i = 0; i < services.length(); i++) {
                    if (services.getJSONObject(i).optLong("w") == req.optLong("w")) service = services.getJSONObject(i);
                }
                if (service == null) return status(ERR_PARAMS);
                int channel = req.optInt("c");
                Order o = new Order();
                o.billid = "L" + (mNextOrder++);
                o.session = a.session;
                o.channel = channel;
                o.flow = service.optLong("w") * MB; // "w" is the plan's MB, the account's flow is in bytes
                if (channel == 0) {
                    if (a.nb < service.optInt("v")) return status(ERR_NB_LOW);
                    a.nb -= service.optInt("v");
                    o.paid = true;
                    a.flow += o.flow;
                }
                mOrders.put(o.billid, o);
                return status(OK).put("f", a.flow).put("a", a.nb).put("c", channel).put("v", service.optString("v"))
                        .put("d", service.optInt("i")).put("b", o.flow)
                        .put("o", payload(channel, o, service).toString());
            }
        });
        // a bonus of kind "w", once a day; "f" is the seconds until the next one
        put(pages, new Logged("reward.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                int kind = req.optInt("w");
                long now = System.currentTimeMillis() / 1000L;
                Long last = a.rewards.get(kind);
                if (last != null && now - last < 86400) {
                    return status(ERR_ALREADY_REWARDED).put("f", 86400 - (now - last));
                }
                a.rewards.put(kind, now);
                int quota = mCatalogue.optInt("bonus_nb", 1);
                a.nb += quota;
                return status(OK).put("v", 1).put("n", quota).put("f", 86400);
            }
        });
        // the app's confirmation of a PayPal payment ("r" the payment with the order as its item's
        // sku, "p" the proof): a paid order is confirmed with the account's flow ("f")
        put(pages, new Logged("notify.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                JSONObject payment = new JSONObject(req.optString("r", "{}"));
                JSONObject proof = new JSONObject(req.optString("p", "{}"));
                JSONObject itemList = payment.optJSONObject("item_list");
                JSONArray items = itemList == null ? null : itemList.optJSONArray("items");
                Order o = items == null || items.length() == 0 ? null : mOrders.get(items.getJSONObject(0).optString("sku"));
                if (o == null || !"approved".equals(proof.optString("state"))) return status(ERR_PARAMS);
                if (!o.paid) return status(ERR_NOT_PAID);
                return status(OK).put("f", mAccounts.get(o.session).flow);
            }
        });
        put(pages, new Logged("update.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                JSONObject update = mCatalogue.optJSONObject("update");
                if (update == null || compareVersions(update.optString("v"), req.optString("v")) <= 0) {
                    return status(NOTHING_NEW);
                }
                return new JSONObject(update.toString()).put("s", OK);
            }
        });
        // promotions newer than the client's stamp "u"
        put(pages, new Logged("promotion.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                JSONObject promotions = mCatalogue.optJSONObject("promotions");
                String stamp = promotions == null ? "0" : promotions.optString("u", "0");
                JSONObject answer = status(OK).put("u", stamp).put("d", "D-" + req.optString("e"));
                long client = 0;
                try {
                    client = Long.parseLong(req.optString("u", "0"));
                } catch (NumberFormatException ignored) {
                }
                if (client >= Long.parseLong(stamp)) return answer.put("s", NOTHING_NEW);
                return answer.put("l", promotions == null ? new JSONArray() : promotions.optJSONArray("l"));
            }
        });
        // promotion "p" is still offered (0) or closed (100)
        put(pages, new Logged("promotion_check.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                if (req.optString("e").isEmpty()) return status(ERR_PARAMS);
                JSONObject promotions = mCatalogue.optJSONObject("promotions");
                JSONArray l = promotions == null ? null : promotions.optJSONArray("l");
                for (int i = 0; l != null && i < l.length(); i++) {
                    if (l.getJSONObject(i).optInt("i") == req.optInt("p", -1)) return status(OK);
                }
                return status(PROMOTION_CLOSED);
            }
        });
        // the share offers of language "l"
        put(pages, new Logged("share.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                JSONObject shares = mCatalogue.optJSONObject("shares");
                JSONArray l = shares == null ? null : shares.optJSONArray(String.valueOf(req.optInt("l")));
                return status(OK).put("l", l == null ? new JSONArray() : l);
            }
        });
        // messages of this account after id "m"; 1 when there are none
        put(pages, new Logged("feedlist.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                JSONArray l = newer(a, req.optInt("m"));
                return l.length() == 0 ? status(NOTHING_NEW) : status(OK).put("l", l);
            }
        });
        // a question "c": kept under a new id ("m"); the stand-in's service desk answers at once
        put(pages, new Logged("feedback.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                String question = req.optString("c");
                if (a == null || question.isEmpty()) return status(ERR_PARAMS);
                int since = req.optInt("m");
                int id = mNextMessageId++;
                a.messages.add(new JSONObject().put("i", id).put("d", 0).put("c", question));
                a.messages.add(new JSONObject().put("i", mNextMessageId++).put("d", 1)
                        .put("c", mCatalogue.optString("feedback_answer", "Thanks, we got your question.")));
                JSONArray l = new JSONArray();
                JSONArray all = newer(a, since);
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("i") != id) l.put(all.get(i));
                }
                return status(OK).put("m", String.valueOf(id)).put("l", l);
            }
        });
        // the policy of this account's apps: each index ("l", flags "p" = 0); "u" the indexes whose
        // network use was reported (their addresses need not be sent); "b"/"w" the indexes of the
        // catalogue's restricted/limited packages
        put(pages, new Logged("gearapp.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                JSONArray l = new JSONArray(), p = new JSONArray(), u = new JSONArray(), b = new JSONArray(), w = new JSONArray();
                for (Map.Entry<String, Integer> app : a.apps.entrySet()) {
                    int index = app.getValue();
                    l.put(index);
                    p.put(0);
                    if (a.reportedNetwork.contains(index)) u.put(index);
                    if (listed("restricted", app.getKey())) b.put(index);
                    if (listed("limited", app.getKey())) w.put(index);
                }
                return status(OK).put("l", l).put("p", p).put("u", u).put("b", b).put("w", w);
            }
        });
        // the report of app indexes opened ("a") and using the network ("n")
        put(pages, new Logged("appctl.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                JSONArray opened = req.optJSONArray("a"), network = req.optJSONArray("n");
                if (opened == null || network == null) return status(ERR_PARAMS);
                for (int i = 0; i < opened.length(); i++) a.reportedOpened.add(opened.getInt(i));
                for (int i = 0; i < network.length(); i++) a.reportedNetwork.add(network.getInt(i));
                return status(OK);
            }
        });
        // installed apps "a" get an index each, kept per package ("l", "p" = 0: not public); removals "d" are dropped
        put(pages, new Logged("pushapp.htm") {
            @Override
            JSONObject answer(JSONObject req) throws JSONException {
                Account a = account(req, "i");
                if (a == null) return status(ERR_UNKNOWN_SESSION);
                JSONArray apps = req.optJSONArray("a");
                JSONArray l = new JSONArray();
                JSONArray p = new JSONArray();
                for (int i = 0; apps != null && i < apps.length(); i++) {
                    String pkg = apps.getJSONObject(i).optString("p");
                    if (!a.apps.containsKey(pkg)) a.apps.put(pkg, mNextAppIndex++);
                    l.put(a.apps.get(pkg));
                    p.put(0);
                }
                JSONArray removed = req.optJSONArray("d");
                for (int i = 0; removed != null && i < removed.length(); i++) {
                    a.apps.remove(removed.optString(i));
                }
                return status(OK).put("l", l).put("p", p).put("u", new JSONArray());
            }
        });
    }

    /** The order's payload: the billing channel's fields from the catalogue, filled in for this order. */
    private JSONObject payload(int channel, Order o, JSONObject service) throws JSONException {
        JSONObject payloads = mCatalogue.optJSONObject("payloads");
        JSONObject template = payloads == null ? null : payloads.optJSONObject(String.valueOf(channel));
        int price = 0;
        JSONArray prices = service.optJSONArray("c");
        for (int i = 0; prices != null && i < prices.length(); i++) {
            if (prices.getJSONObject(i).optInt("i") == channel) price = prices.getJSONObject(i).optInt("v");
        }
        JSONObject p = new JSONObject().put("billid", o.billid).put("channel", channel).put("paid", o.paid);
        if (template == null) return p.put("price", service.optInt("v"));
        for (java.util.Iterator<String> keys = template.keys(); keys.hasNext(); ) {
            String key = keys.next();
            p.put(key, template.getString(key).replace("${billid}", o.billid).replace("${price}", String.valueOf(price))
                    .replace("${name}", service.optString("n"))
                    .replace("${time}", String.valueOf(System.currentTimeMillis() / 1000L)));
        }
        return p;
    }

    private static JSONArray newer(Account a, int since) throws JSONException {
        JSONArray l = new JSONArray();
        for (JSONObject m : a.messages) {
            if (m.getInt("i") > since) l.put(m);
        }
        return l;
    }

    /** Compares dotted version names number by number. */
    static int compareVersions(String x, String y) {
        String[] a = x.split("\\.");
        String[] b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? parse(a[i]) : 0;
            int q = i < b.length ? parse(b[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
