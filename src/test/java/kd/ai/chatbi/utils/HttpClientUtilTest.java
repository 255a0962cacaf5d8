package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs against an echo server on 127.0.0.1: each reply is "method|query|X-Test header|body".
 * Paths under /fail answer 500, paths under /gzip answer gzip-encoded.
 */
class HttpClientUtilTest {
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpClientUtilTest::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static void echo(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = ex.getRequestBody();
        byte[] buf = new byte[1024];
        for (int n; (n = body.read(buf)) > 0; ) {
            in.write(buf, 0, n);
        }
        String reply = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                + ex.getRequestHeaders().getFirst("X-Test") + "|" + new String(in.toByteArray(), StandardCharsets.UTF_8);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> headers() {
        return Collections.singletonMap("X-Test", "h1");
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        return params;
    }

    @Test
    void getAppendsParamsToTheQuery() throws Exception {
        assertEquals("GET|x=1&a=1&b=x+y|h1|", HttpClientUtil.get(base + "/p?x=1", headers(), params()));
        assertEquals("GET|null|null|", HttpClientUtil.get(base + "/p"));
        HttpEntity entity = HttpClientUtil.getForInputStream(base + "/s", headers(), params());
        assertEquals("GET|a=1&b=x+y|h1|", EntityUtils.toString(entity));
        assertNull(HttpClientUtil.get(base + "/fail", null, null));
    }

    @Test
    void postSendsFormAndJsonBodies() throws Exception {
        assertEquals("POST|null|h1|a=1&b=x+y", HttpClientUtil.post(base + "/p", headers(), params()));
        assertEquals("POST|null|h1|{\"k\":\"值\"}", HttpClientUtil.postJson(base + "/p", headers(), "{\"k\":\"值\"}"));
        assertEquals("POST|null|null|a=1&b=x+y", HttpClientUtil.post(base + "/fail", null, params()));
        assertEquals("POST|null|null|{}", HttpClientUtil.postJson(base + "/fail", null, "{}"));
        assertEquals("POST|null|h1|a=1&b=x+y", HttpClientUtil.post(base + "/gzip", headers(), params()));
    }

    @Test
    void putSendsFormAndJsonBodies() {
        assertEquals("PUT|null|h1|a=1&b=x+y", HttpClientUtil.put(base + "/p", headers(), params(), "UTF-8"));
        assertEquals("PUT|null|h1|[1,2]", HttpClientUtil.putJson(base + "/p", headers(), "[1,2]"));
    }
}
