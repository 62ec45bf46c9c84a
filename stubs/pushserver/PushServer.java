/* Stand-in for the push (TPNS) server that ThreadTPNS calls, which can't be had: an HTTP server on
 * loopback that keeps the phones registered with cmd=client and the device UIDs mapped to each
 * (mapsync, mapping, rm_mapping). ThreadTPNS finds it through the system property "tpns.url". */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only records registrations and mappings in memory and never delivers a notification to any
 * phone, unlike the push server it replaces.
 */
public class PushServer {
    /** udid → the parameters of its cmd=client request. */
    public final Map<String, Map<String, String>> clients = new ConcurrentHashMap<>();
    /** udid → (device uid → interval in seconds). */
    public final Map<String, Map<String, String>> mappings = new ConcurrentHashMap<>();
    /** udid → the message template of its last cmd=mapping. */
    public final Map<String, String> formats = new ConcurrentHashMap<>();
    private final HttpServer http;

    public PushServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/tpns", ex -> {
            byte[] b = handle(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/tpns?"; }

    public void stop() { http.stop(0); }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String decode(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    private String handle(Map<String, String> q) {
        String udid = q.get("udid"), cmd = q.getOrDefault("cmd", "");
        if (udid == null || udid.isEmpty() || udid.equals("null")) return "400 Missing udid";
        try {
            switch (cmd) {
                case "client":
                    clients.put(udid, q);
                    return "200 Success";
                case "mapsync": {
                    Map<String, String> m = new ConcurrentHashMap<>();
                    JSONArray a = new JSONArray(decode(q.get("map")));
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        m.put(o.getString("uid"), o.getString("interval"));
                    }
                    mappings.put(udid, m);
                    return "200 Success";
                }
                case "mapping":
                    mappings.computeIfAbsent(udid, k -> new ConcurrentHashMap<>()).put(q.get("uid"), q.get("interval"));
                    formats.put(udid, decode(q.get("format")));
                    return "200 Success";
                case "rm_mapping": {
                    Map<String, String> m = mappings.get(udid);
                    return m != null && m.remove(q.get("uid")) != null ? "200 Success" : "404 Not mapped";
                }
                default:
                    return "400 Unknown cmd";
            }
        } catch (Exception e) {
            return "400 " + e.getMessage();
        }
    }
}
