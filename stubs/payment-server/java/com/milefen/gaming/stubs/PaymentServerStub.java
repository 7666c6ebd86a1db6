/*
 * Stand-in for the SDK's payment server (stubs/payment-server): a JDK HttpServer on this machine
 * with the order path that credits each purchase token once and the event path that records
 * payment events. Tests and the example start it in-process; main(port) runs it alone.
 */
package com.milefen.gaming.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentServerStub {

    private final HttpServer server;
    private final Set<String> creditedTokens = new HashSet<String>();
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    private PaymentServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/iap/google", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject data = data(exchange);
                String token = data != null && data.has("purchaseToken") ? data.get("purchaseToken").getAsString() : null;
                if (token == null) {
                    answer(exchange, 1, "missing purchase token");
                    return;
                }
                boolean credited;
                synchronized (creditedTokens) {
                    credited = creditedTokens.add(token);
                }
                if (credited) {
                    answer(exchange, 0, "credited " + data.get("item"));
                } else {
                    answer(exchange, 2, "purchase token already credited");
                }
            }
        });
        server.createContext("/event/pay", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject body = body(exchange);
                Map<String, Object> event = new LinkedHashMap<String, Object>();
                event.put("key", body.has("key") ? body.get("key").getAsString() : null);
                event.put("data", new Gson().fromJson(body.get("data"), Map.class));
                synchronized (events) {
                    events.add(event);
                }
                answer(exchange, 0, "recorded");
            }
        });
        server.start();
    }

    /**
     * Starts on the loopback address; port 0 takes a free port.
     */
    public static PaymentServerStub start(int port) throws IOException {
        return new PaymentServerStub(port);
    }

    /**
     * The base URL that the SDK's server setting (milefen.sdk.server) takes.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The events recorded so far, each with its key and data.
     */
    public List<Map<String, Object>> events() {
        synchronized (events) {
            return new ArrayList<Map<String, Object>>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject data(HttpExchange exchange) throws IOException {
        JsonObject body = body(exchange);
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
    }

    private static void answer(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PaymentServerStub stub = start(Integer.parseInt(args[0]));
        System.out.println("payment server stand-in at " + stub.baseUrl());
    }
}
