package cc.calmenix.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The predecessor's tasks send a form and read "s" from a JSON reply through HttpRequest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixHttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method and the decoded "o" parameter as JSON.
        server.createContext("/android/echo.htm", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String form = buf.toString(StandardCharsets.UTF_8);
            String o = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("o=")) {
                    o = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
            JSONObject reply = new JSONObject();
            try {
                reply.put("s", 0);
                reply.put("m", exchange.getRequestMethod());
                reply.put("o", o);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            send(exchange, 200, reply.toString());
        });
        server.createContext("/android/fail.htm", exchange -> send(exchange, 500, "{\"s\":0}"));
        server.createContext("/android/html.htm", exchange -> send(exchange, 200, "<html></html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/";
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String body)
            throws java.io.IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void paramsArePostedAndJsonIsRead() throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), base + "echo.htm", null, false);
        request.addParam("o", "{\"i\":\"a&b=c\"}");
        request.setEncrypted(true);
        request.execute();
        JSONObject reply = request.getResponseJson();
        assertEquals(0, reply.getInt("s"));
        assertEquals("POST", reply.getString("m"));
        assertEquals("{\"i\":\"a&b=c\"}", reply.getString("o"));
    }

    @Test
    public void requestWithoutBodyIsGet() throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), base + "echo.htm", null, false);
        request.setExpectJson(true);
        request.execute();
        assertEquals("GET", request.getJsonResult().getString("m"));
    }

    @Test
    public void errorStatusOrNonJsonReplyGivesNull() {
        HttpRequest failed = new HttpRequest(RuntimeEnvironment.getApplication(), base + "fail.htm", "o={}", false);
        failed.execute();
        assertNull(failed.getJsonResult());
        HttpRequest html = new HttpRequest(RuntimeEnvironment.getApplication(), base + "html.htm", null, false);
        html.execute();
        assertNull(html.getResponse());
        HttpRequest refused = new HttpRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/android/x.htm", null, false);
        refused.execute();
        assertNull(refused.getResult());
    }
}
