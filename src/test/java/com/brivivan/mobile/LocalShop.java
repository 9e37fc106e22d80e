package com.brivivan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The shop's hosts on this machine: src/test/hosts points m.shop.example and stuff.shop.example at
 * 127.0.0.1, where this serves http on 80 and https on 443 with the key in src/test/shop.p12.
 * Every request is recorded as a map (method, url, cookie, contentType, body as byte[]) and
 * answered with the body given to the last start(), or with status 500 for null. The servers and the record live in the JVM's
 * system properties, since each Robolectric sandbox loads this class anew.
 */
public class LocalShop {

    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> start(String replyBody) throws Exception {
        Object[] state = (Object[]) System.getProperties().get("LocalShop");
        if (state == null) {
            List<Map<String, Object>> requests = new CopyOnWriteArrayList<>();
            AtomicReference<String> reply = new AtomicReference<>("");
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("src/test/shop.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                String scheme = server == http ? "http" : "https";
                server.createContext("/", exchange -> {
                    Map<String, Object> request = new HashMap<>();
                    request.put("method", exchange.getRequestMethod());
                    request.put("url", scheme + "://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
                    request.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
                    request.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                    request.put("body", exchange.getRequestBody().readAllBytes());
                    requests.add(request);
                    String text = reply.get();
                    byte[] body = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(text == null ? 500 : 200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                server.start();
            }
            state = new Object[]{requests, reply};
            System.getProperties().put("LocalShop", state);
        }
        ((AtomicReference<String>) state[1]).set(replyBody);
        List<Map<String, Object>> requests = (List<Map<String, Object>>) state[0];
        requests.clear();
        return requests;
    }

    /** Runs the main looper until the condition holds, as Volley delivers its replies there. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
