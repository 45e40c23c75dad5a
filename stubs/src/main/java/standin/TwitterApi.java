/*
 * Stand-in for Twitter's REST API on 127.0.0.1, its port the argument: only POST /1.1/statuses/update.json,
 * the call that twitter4j's Twitter.updateStatus makes. Each status joins the account's timeline, is printed,
 * and is answered as the JSON that twitter4j reads.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class TwitterApi {
    public static final List<String> timeline = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any method is answered and no OAuth signature is checked; Twitter rejects unsigned
        // requests.
        server.createContext("/1.1/statuses/update.json", exchange -> {
            String status = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                if (field.startsWith("status=")) {
                    status = URLDecoder.decode(field.substring(7), UTF_8);
                }
            }
            timeline.add(status);
            System.out.println("Tweet " + timeline.size() + ": " + status);
            byte[] json = ("{\"id\":" + timeline.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        server.start();
        return server;
    }
}
