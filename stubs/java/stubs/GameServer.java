package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the game's server, which can't be had. From a folder:
 * - a POST with the form body uid=N (ProtocolPush) answers {"retMap":{"list":[{"pcontent":..}]}}
 *   with the messages it keeps for that uid, one a line in <folder>/push/<uid>.txt;
 * - a GET serves <folder>/<path>, such as the notice page notice.html.
 *
 * Run: java -cp target/test-classes stubs.GameServer <port> <folder>
 */
public class GameServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Game server on port " + args[0] + ", files in " + args[1]);
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        return UpdateServer.serve(port, exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String uid = URLDecoder.decode(UpdateServer.read(exchange.getRequestBody()), "UTF-8").replaceAll("^uid=", "").trim();
                File messages = new File(new File(folder, "push"), uid.replaceAll("\\D", "") + ".txt");
                StringBuilder list = new StringBuilder();
                for (String line : messages.isFile() ? Files.readAllLines(messages.toPath(), StandardCharsets.UTF_8) : List.<String>of()) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"pcontent\":\"")
                            .append(line.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                }
                UpdateServer.send(exchange, 200, ("{\"retMap\":{\"list\":[" + list + "]}}").getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, exchange.getRequestURI().getPath());
                boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    UpdateServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    UpdateServer.send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }
}
