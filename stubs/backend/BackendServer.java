/*
 * Stand-in for the app's backend, which can't be had here: a small HTTPS server on 127.0.0.1:443 that answers
 * the app's fixed addresses (https://vpn-api.example/api.php and the fallback file address) once the JVM
 * settings jdk.net.hosts.file (stubs/hosts) and javax.net.ssl.trustStore (the key made at build time) point
 * them at this machine. Its content (info, amb, optional namainfo, servers with plain passwords, optional
 * "maintenance": true to refuse every request) comes from a JSON data file, by default stubs/backend/data.json.
 * Replies are {"Response":{"status":N,"data":"<encoded>"}}: status 1 ok, 800 token unknown, 0 refused.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.syrinor.vpndoor.utils.ENSH;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final String DEFAULT_DATA = "stubs/backend/data.json";
    public static final String API_URL = "https://vpn-api.example/api.php";
    private static final String FALLBACK_PATH = "/s/example/vpndoor.json";
    /** The app's native library's own key, under which it reads server passwords (ENpass). */
    private static final String LIBRARY_KEY = "v9#Door-Lib-Key";

    /** What StatusUser and ReportProblem recorded, one line each. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> deviceOfToken = new ConcurrentHashMap<>();
    private static volatile JSONObject data;
    private static HttpsServer server;

    /** Starts the server once, and (re)reads its content from the data file. */
    public static synchronized void start(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("backend.storepass", "vpndoor").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject reply;
            if (path.equals(FALLBACK_PATH)) {
                reply = new JSONObject().put("URL", API_URL);
            } else if (path.equals("/api.php")) {
                reply = answer(readForm(exchange.getRequestBody()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JSONObject answer(Map<String, String> form) throws JSONException {
        if (data.optBoolean("maintenance")) {
            return response(0, "");
        }
        String method = form.getOrDefault("method", "");
        if (method.equals("apivpn/andApiAppSafeNew")) {
            return verify(sender(form.get("app_id")));
        }
        String device = sender(form.get("app_token"));
        if (device == null || device.startsWith("TK$$")) {
            return response(0, "");
        }
        switch (method) {
            case "apivpn/ListIP":
                return response(1, encode(serverList().toString(), device));
            case "apivpn/StatusUser":
            case "apivpn/ReportProblem":
                String record = method.substring("apivpn/".length()) + " device=" + device + " ip_sever=" + form.get("ip_sever")
                        + (form.containsKey("status") ? " status=" + form.get("status") : "");
                records.add(record);
                System.out.println("backend: " + record);
                return response(1, "");
            default:
                return response(0, "");
        }
    }

    /** A first request (ANDROID_ID) gets a new token; a known token gets the settings and servers. */
    private static JSONObject verify(String sender) throws JSONException {
        if (sender == null) {
            return response(0, "");
        }
        if (!sender.startsWith("TK$$")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            deviceOfToken.put(token, sender);
            return response(1, encode(new JSONObject().put("tkstring", token).toString(), sender));
        }
        String device = deviceOfToken.get(sender.substring("TK$$".length()));
        if (device == null) {
            return response(800, "");
        }
        JSONObject reply = new JSONObject().put("info", data.getJSONObject("info")).put("amb", data.getJSONObject("amb"))
                .put("iplist", serverList());
        if (data.has("namainfo")) {
            reply.put("namainfo", data.getJSONArray("namainfo"));
        }
        return response(1, encode(reply.toString(), device));
    }

    /** "<seconds>&&<sender>" decoded from the app's app_id or app_token, or null when it isn't that. */
    private static String sender(String encoded) {
        try {
            String[] parts = decode(encoded, ENSH.Maxwellstring()).split("&&", 2);
            return parts.length == 2 && parts[0].matches("\\d+") ? parts[1] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONArray serverList() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray servers = data.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            list.put(new JSONObject().put("country", server.getString("country")).put("server_name", server.getString("server_name"))
                    .put("username", server.getString("username")).put("ip", server.getString("ip"))
                    .put("ENpass", encode(server.getString("password"), LIBRARY_KEY)).put("pem", server.getString("pem"))
                    .put("protocol", server.getString("protocol")));
        }
        return list;
    }

    private static JSONObject response(int status, String encodedData) throws JSONException {
        return new JSONObject().put("Response", new JSONObject().put("status", status).put("data", encodedData));
    }

    /** The API payload encoding: UTF-8 bytes XOR the key's bytes (cycled), then Base64. */
    private static String encode(String text, String key) {
        return Base64.getEncoder().encodeToString(mask(text.getBytes(StandardCharsets.UTF_8), key));
    }

    private static String decode(String encoded, String key) {
        return new String(mask(Base64.getDecoder().decode(encoded), key), StandardCharsets.UTF_8);
    }

    private static byte[] mask(byte[] bytes, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length && keyBytes.length > 0; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return bytes;
    }
}
