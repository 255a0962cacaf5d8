/*
 * Starts a JDK HttpServer on a free loopback port before all tests and routes every path to echo.
 * Each HttpClientUtil verb is then checked against the reply that echo builds from the request it
 * received. The checks cover query building, form encoding, JSON bodies, gzip decoding, 204
 * replies and status 500. A second, raw-socket server confirms that every call closes its
 * connection, even though the reply offers keep-alive.
 */
package kd.ai.chatbi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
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
 * Paths under /fail answer 500, paths under /gzip answer gzip-encoded, /empty answers 204 with no
 * body.
 */
class HttpClientUtilTest {
    /**
     * The server is shared by start and stop, and base is the URL prefix every test builds its
     * requests on.
     */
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
        // The loop drains the whole request body before replying. It ends when read returns -1 at
        // the end of the stream.
        for (int n; (n = body.read(buf)) > 0; ) {
            in.write(buf, 0, n);
        }
        // getRawQuery is null when there is no query and getFirst is null when the header is
        // absent. Both are written as the text "null", which is why expected replies contain
        // "null".
        String reply = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                + ex.getRequestHeaders().getFirst("X-Test") + "|" + new String(in.toByteArray(), StandardCharsets.UTF_8);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        // A 204 reply is sent with length -1, meaning no body, and the exchange is closed without
        // writing anything. The client should see an empty string.
        if (path.startsWith("/empty")) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        if (path.startsWith("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        // Headers are sent with the exact byte count, so the reply has a fixed length. Only /fail
        // paths get status 500.
        ex.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> headers() {
        return Collections.singletonMap("X-Test", "h1");
    }

    private static Map<String, Object> params() {
        // A LinkedHashMap keeps insertion order, so the encoded form is always "a=1&b=x+y", with
        // the space in "x y" encoded as "+".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        return params;
    }

    @Test
    void getAppendsParamsToTheQuery() throws Exception {
        // The params are appended after the query already in the URL with "&", giving
        // "x=1&a=1&b=x+y".
        assertEquals("GET|x=1&a=1&b=x+y|h1|", HttpClientUtil.get(base + "/p?x=1", headers(), params()));
        assertEquals("GET|null|null|", HttpClientUtil.get(base + "/p"));
        HttpEntity entity = HttpClientUtil.getForInputStream(base + "/s", headers(), params());
        assertEquals("GET|a=1&b=x+y|h1|", EntityUtils.toString(entity));
        // For GET, a 500 status yields null.
        assertNull(HttpClientUtil.get(base + "/fail", null, null));
    }

    @Test
    void postSendsFormAndJsonBodies() throws Exception {
        assertEquals("POST|null|h1|a=1&b=x+y", HttpClientUtil.post(base + "/p", headers(), params()));
        assertEquals("POST|null|h1|{\"k\":\"值\"}", HttpClientUtil.postJson(base + "/p", headers(), "{\"k\":\"值\"}"));
        // POST and postJson still return the body on a 500 status, unlike GET.
        assertEquals("POST|null|null|a=1&b=x+y", HttpClientUtil.post(base + "/fail", null, params()));
        assertEquals("POST|null|null|{}", HttpClientUtil.postJson(base + "/fail", null, "{}"));
        assertEquals("POST|null|h1|a=1&b=x+y", HttpClientUtil.post(base + "/gzip", headers(), params()));
        // A 204 reply with no body comes back as an empty string, not null.
        assertEquals("", HttpClientUtil.postJson(base + "/empty", null, "{}"));
    }

    @Test
    void putSendsFormAndJsonBodies() {
        // put takes an explicit charset for encoding the form.
        assertEquals("PUT|null|h1|a=1&b=x+y", HttpClientUtil.put(base + "/p", headers(), params(), "UTF-8"));
        assertEquals("PUT|null|h1|[1,2]", HttpClientUtil.putJson(base + "/p", headers(), "[1,2]"));
        assertEquals("", HttpClientUtil.put(base + "/empty", headers(), params(), "UTF-8"));
    }

    /**
     * This interface lets the lambdas below call methods that throw checked exceptions.
     */
    private interface Call {
        void to(String url) throws Exception;
    }

    /**
     * Answers one request with a keep-alive reply, then tells whether the client closed the
     * connection afterwards (within two seconds).
     */
    private static boolean closesConnection(Call call) throws Exception {
        // The listener uses port 0, a backlog of 1, and the loopback address, so only the single
        // call under test connects to it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Boolean> closed = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // The request head is read one byte at a time until the blank line that ends
                    // the headers.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        head.append((char) in.read());
                    }
                    // The Content-Length header is matched without regard to case, and the count
                    // is 0 when it is absent, as for a GET. The body is drained so that the
                    // request is fully consumed before the reply goes out.
                    java.util.regex.Matcher length = java.util.regex.Pattern
                            .compile("(?i)content-length: *(\\d+)").matcher(head);
                    for (int n = length.find() ? Integer.parseInt(length.group(1)) : 0; n > 0; n--) {
                        in.read();
                    }
                    // The reply has a fixed length and offers keep-alive. A client that kept its
                    // connection open would leave this socket idle, so only an explicit close
                    // produces end of stream.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n"
                            + "Connection: keep-alive\r\n\r\nok").getBytes(StandardCharsets.US_ASCII));
                    // Within two seconds, -1 means the client closed the connection. A timeout
                    // yields false, and so does any byte received.
                    s.setSoTimeout(2000);
                    return in.read() == -1;
                } catch (SocketTimeoutException e) {
                    return false;
                } catch (java.io.IOException e) {
                    // Any other I/O error is wrapped, so it comes out of closed.get() as a failure
                    // instead of a plain false.
                    throw new java.io.UncheckedIOException(e);
                }
            });
            call.to("http://127.0.0.1:" + server.getLocalPort() + "/k");
            return closed.get();
        }
    }

    @Test
    void eachCallClosesItsClient() throws Exception {
        assertTrue(closesConnection(url -> HttpClientUtil.get(url)));
        // The returned entity is read to the end with toString before the close is checked.
        assertTrue(closesConnection(url -> EntityUtils.toString(HttpClientUtil.getForInputStream(url, null, null))));
        assertTrue(closesConnection(url -> HttpClientUtil.put(url, headers(), params(), "UTF-8")));
        assertTrue(closesConnection(url -> HttpClientUtil.putJson(url, null, "[1]")));
        assertTrue(closesConnection(url -> HttpClientUtil.post(url, null, params())));
        assertTrue(closesConnection(url -> HttpClientUtil.postJson(url, null, "{}")));
    }
}
