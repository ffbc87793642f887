package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the plugin update server of the SDK's maker, which can't be had. It holds plugin
 * versions in a folder, as <folder>/<package>/<versionCode>.plugin.
 *
 * POST / with the check request that PluginUpdater.requestUpdateList sends answers
 * {"status":0,"components":[{"name":..,"version":..,"url":..}]} for each component it holds a
 * newer version of; GET /full/<package>.plugin serves that package's newest file.
 *
 * Run: java -cp target/test-classes stubs.UpdateServer <port> <folder>
 */
public class UpdateServer {

    /** A component of the request: an object with no object inside. */
    private static final Pattern COMPONENT = Pattern.compile("\\{[^{}]*\\}");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update server on port " + args[0] + ", plugins in " + args[1]);
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        return serve(port, exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                check(exchange, folder);
            } else {
                download(exchange, folder);
            }
        });
    }

    /** Serves every request on loopback with the handler, closing each exchange after it. */
    public static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void check(HttpExchange exchange, File folder) throws IOException {
        String request = read(exchange.getRequestBody());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        StringBuilder components = new StringBuilder();
        Matcher matcher = COMPONENT.matcher(request);
        while (matcher.find()) {
            String name = field(matcher.group(), "PackageName");
            if (name == null) {
                continue; // the request's rules
            }
            int newest = newestVersion(new File(folder, name));
            if (newest > Integer.parseInt(field(matcher.group(), "PackageVersionCode"))) {
                components.append(components.length() == 0 ? "" : ",")
                        .append("{\"name\":\"").append(name).append("\",\"version\":").append(newest)
                        .append(",\"url\":\"").append(base).append("\"}");
            }
        }
        send(exchange, 200, ("{\"status\":0,\"components\":[" + components + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/full/") && path.endsWith(".plugin")
                ? path.substring("/full/".length(), path.length() - ".plugin".length()) : "";
        int newest = name.contains("/") || name.contains("..") ? -1 : newestVersion(new File(folder, name));
        if (newest < 0) {
            send(exchange, 404, "no such plugin".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(new File(new File(folder, name), newest + ".plugin").toPath()));
        }
    }

    /** The string value of the key in a flat json object, null when absent. */
    private static String field(String object, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The highest <versionCode>.plugin in the package's folder, -1 when none. */
    private static int newestVersion(File packageFolder) {
        int newest = -1;
        String[] names = packageFolder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.plugin")) {
                newest = Math.max(newest, Integer.parseInt(name.substring(0, name.indexOf('.'))));
            }
        }
        return newest;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends the body with its Content-Length. */
    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
