/*
 * Stand-in for the game's server (not rebuilt here): it takes the Google Play plug-in's purchase
 * notices on 127.0.0.1 and checks only their form, not the store's signature. A POST on either
 * notify path whose JSON body has the purchase data and a signature gets 200 {"code":0,...};
 * anything else gets 400. Start it with the port of the settings' serverHost (README).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GameServer implements HttpHandler {
    public static final String PAY_NOTIFY = "/v1/notify/googleplayPayNotify";
    public static final String QUERY_ORDER = PAY_NOTIFY + "/queryOrder";

    private final HttpServer server;
    /** Each accepted notice: its path, a space, its body. */
    public final List<String> accepted = new CopyOnWriteArrayList<String>();

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PAY_NOTIFY, this);
        server.createContext(QUERY_ORDER, this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        String answer = "{\"code\":1,\"msg\":\"bad notice\"}";
        try {
            JSONObject notice = new JSONObject(body);
            if ("POST".equals(exchange.getRequestMethod()) && path.equals(exchange.getHttpContext().getPath())
                    && notice.getJSONObject("purchase_data").length() > 0 && !notice.getString("signature").isEmpty()) {
                accepted.add(path + " " + body);
                status = 200;
                answer = "{\"code\":0,\"msg\":\"ok\"}";
            }
        } catch (Exception e) {
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new GameServer(port);
        System.out.println("game server stand-in on http://127.0.0.1:" + port + PAY_NOTIFY);
    }
}
