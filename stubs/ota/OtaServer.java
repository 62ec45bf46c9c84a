// Stands in for the firmware (OTA) server that the gateway settings query: a loopback HTTP server.
// GET <base><name> answers {"productmodel":{version,url,description}} from the table filled by put();
// start() points the app's "ota.url" setting at it.
package ota;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OtaServer {
    public static final String PATH = "/ota/GET/i/OLP/Gateway/";
    private static final Map<String, String[]> table = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, ex -> {
            String[] fw = table.get(ex.getRequestURI().getPath().substring(PATH.length()));
            byte[] body = new byte[0];
            int code = 404;
            if (fw != null) {
                try {
                    body = new JSONObject().put("productmodel", new JSONObject().put("version", fw[0])
                            .put("url", fw[1]).put("description", fw[2])).toString().getBytes(StandardCharsets.UTF_8);
                    code = 200;
                } catch (Exception e) {
                    code = 500;
                }
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        });
        server.start();
        System.setProperty("ota.url", "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /** Publishes firmware {@code name} (deviceType + "_OTA" or "_GSM"). */
    public static void put(String name, String version, String url, String description) {
        table.put(name, new String[]{version, url, description});
    }
}
