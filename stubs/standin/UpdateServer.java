// Stand-in for the app's update server, which can't be had here. GET
// /home/mkslaserappdownloadinfo?appName=... answers the newest version it was started with and
// the path of its download, which it serves as well.
// Run by itself: java -cp target/classes standin.UpdateServer <port> <version>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves two HTTP paths on the loopback address only. The info path, when its query contains
 * appName=, returns JSON whose rows field is itself an escaped JSON string holding the configured
 * version and DOWNLOAD_PATH. DOWNLOAD_PATH returns a short text body sent with the package content
 * type.
 */
public class UpdateServer {

    public static final String DOWNLOAD_PATH = "/download/MKSLaser.apk";

    private final HttpServer server;
    private final String version;

    public UpdateServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/home/mkslaserappdownloadinfo", this::info);
        server.createContext(DOWNLOAD_PATH, exchange -> reply(exchange, "application/vnd.android.package-archive",
                ("stand-in package " + version).getBytes(StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("update server stand-in: http://127.0.0.1:" + server.getPort() + " version " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void info(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String json;
        if (query == null || !query.contains("appName=")) {
            json = "{\"success\":false}";
        } else {
            String rows = "{\"versionCode\":\"" + version + "\",\"appName\":\"MKSLaser\",\"path\":\"" + DOWNLOAD_PATH + "\"}";
            json = "{\"success\":true,\"rows\":\"" + rows.replace("\"", "\\\"") + "\"}";
        }
        reply(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
