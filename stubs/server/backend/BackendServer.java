/*
 * Stand-in for the ride-hailing backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 serving the endpoints the app calls, with data from stubs/server/backend-data.json.
 * Tests and the start run it in-process; start() points the app's "api.host" setting at it.
 * Replies are JSON {"code":0|n,"message":"…","data":…}; pages hold 10 items, numbered from 0.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer {
    public static final int PAGE_SIZE = 10;

    /** fares by service type, account records by phone, notices newest first, orders in placing order */
    public final JsonObject fares;
    public final JsonObject accounts;
    public final JsonArray notices;
    public final JsonArray orders = new JsonArray();
    /** push client id by phone, from bindDevice */
    public final Map<String, String> devices = new HashMap<>();

    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/backend-data.json"), StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            fares = data.getAsJsonObject("fares");
            accounts = data.getAsJsonObject("accounts");
            notices = data.getAsJsonArray("notices");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/member/bindDevice", this::bindDevice);
        route("/api/member/login", p -> p.get("phone").isEmpty() ? reply(1, "手机号不能为空", null) : reply(0, "登录成功", null));
        route("/api/member/account", p -> page(accounts.has(p.get("phone")) ? accounts.getAsJsonArray(p.get("phone")) : new JsonArray(), p));
        route("/api/notice/page", p -> page(notices, p));
        route("/api/order/price", p -> fares.has(p.get("serviceType"))
                ? reply(0, "", fares.get(p.get("serviceType"))) : reply(1, "不支持的服务类型", null));
        route("/api/order/create", this::createOrder);
        route("/api/order/page", this::pageOrders);
        http.start();
    }

    /** Starts on a free port of 127.0.0.1 and points the app at it. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        System.setProperty("api.host", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private interface Endpoint {
        JsonObject answer(Map<String, String> params) throws Exception;
    }

    private void route(String path, Endpoint endpoint) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                    try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                        StringBuilder form = new StringBuilder();
                        char[] buffer = new char[1024];
                        for (int n; (n = reader.read(buffer)) > 0; ) {
                            form.append(buffer, 0, n);
                        }
                        params.putAll(parse(form.toString()));
                    }
                    body = endpoint.answer(params).toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    body = reply(1, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private static JsonObject page(JsonArray items, Map<String, String> params) {
        int from = Integer.parseInt(params.get("page")) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, items.size()); i++) {
            page.add(items.get(i));
        }
        return reply(0, "", page);
    }

    /** The token is the MD5 hex of every other parameter, sorted by name and joined as k=v&k=v. */
    private JsonObject bindDevice(Map<String, String> params) throws Exception {
        Map<String, String> signed = new TreeMap<>(params);
        String token = signed.remove("token");
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8))) {
            expected.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        if (!expected.toString().equals(token)) {
            return reply(1, "签名错误", null);
        }
        synchronized (devices) {
            devices.put(params.get("phone"), params.get("cid"));
        }
        return reply(0, "绑定成功", null);
    }

    private JsonObject createOrder(Map<String, String> params) {
        String serviceType = params.get("serviceType");
        if (!fares.has(serviceType)) {
            return reply(1, "不支持的服务类型", null);
        }
        JsonObject order = new JsonObject();
        synchronized (orders) {
            order.addProperty("id", orders.size() + 1);
            for (String key : new String[]{"phone", "contact", "serviceType", "time", "banci"}) {
                order.addProperty(key, params.get(key));
            }
            order.add("price", fares.get(serviceType));
            orders.add(order);
        }
        return reply(0, "下单成功", order);
    }

    /** That phone's orders of that service type, newest first. */
    private JsonObject pageOrders(Map<String, String> params) {
        JsonArray matching = new JsonArray();
        synchronized (orders) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (order.get("phone").getAsString().equals(params.get("phone"))
                        && order.get("serviceType").getAsString().equals(params.get("serviceType"))) {
                    matching.add(order);
                }
            }
        }
        return page(matching, params);
    }
}
