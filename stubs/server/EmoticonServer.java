// Stand-in for the emoticon server: an HttpServer on 127.0.0.1 that serves a data folder.
// POST /gimg/api/v1/albums answers with the folder's albums.json; POST /gimg/api/v1/emoticons-by-ids
// answers with the records of the folder's emoticons.json whose emoticon_id the body names; a GET
// of any other path sends that file of the folder. A missing file gives 404.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EmoticonServer {
    private final File dataDir;
    private final HttpServer server;

    public EmoticonServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts serving on a free loopback port and gives the server's base URL.
     */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.equals("/gimg/api/v1/albums")) {
            String albums = read("albums.json");
            send(exchange, albums == null ? null : ("{\"code\":0,\"message\":\"success\",\"data\":" + albums + "}")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (post && path.equals("/gimg/api/v1/emoticons-by-ids")) {
            String records = read("emoticons.json");
            if (records == null) {
                send(exchange, null);
                return;
            }
            JsonArray ids = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("emoticon_ids");
            JsonArray found = new JsonArray();
            for (JsonElement record : JsonParser.parseString(records).getAsJsonArray()) {
                if (ids != null && ids.contains(record.getAsJsonObject().get("emoticon_id"))) {
                    found.add(record);
                }
            }
            JsonObject data = new JsonObject();
            data.add("emoticon_list", found);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("message", "success");
            answer.add("data", data);
            send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(dataDir, path);
            boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
            send(exchange, inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        }
    }

    private String read(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
