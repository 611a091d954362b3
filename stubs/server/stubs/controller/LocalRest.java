/*
 * Part of the home-controller stand-in (see HomeController): the controller's local HTTPS REST
 * port (the app calls https://<host>:9001/...). It answers what the app asks of a controller on
 * the home network: the components list and edits (components, components/{id},
 * discovery/components), applying the configuration (config/apply), the home's name and postal
 * code (config/homeInfo), rooms and room types (rooms, rooms/types) and the TV provider lineups
 * (providers, providers/search, providers/{id}/channels, uei/providers/{postalCode}). Answers are
 * JSON objects, {"payload": ...} (the app's ResourceRequest reads only an object), errors
 * {"error": {"code", "message"}}. Every request must carry the host token this controller issued
 * at sign-in (SCS-Token) and, as the app signs it, SCS-Timestamp and SCS-Signature (lowercase hex
 * HMAC-SHA256 of "token:timestamp" keyed with the secret key of the sign-in); else 401.
 */
package stubs.controller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

final class LocalRest {

    private final HttpsServer server;
    private final HomeController controller;
    private final Home home;
    private final List<Object> components;
    private final List<Object> discovered;
    private final List<Object> roomTypes;
    private final List<Object> providers;
    private final List<Object> addedRooms = new ArrayList<>();

    LocalRest(SSLContext tls, InetAddress bindAddress, int port, HomeController controller, Home home, List<Object> components, Map<String, Object> data) throws IOException {
        this.controller = controller;
        this.home = home;
        this.components = components;
        Map<String, Object> rest = DisApps.map(data.get("rest"));
        this.discovered = DisApps.list(rest.get("discoveredComponents"));
        this.roomTypes = DisApps.list(rest.get("roomTypes"));
        this.providers = DisApps.list(rest.get("providers"));
        server = HttpsServer.create(new InetSocketAddress(bindAddress, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] parts = path.split("/");
        String token = exchange.getRequestHeaders().getFirst("SCS-Token");
        String signature = exchange.getRequestHeaders().getFirst("SCS-Signature");
        if (token == null || controller.userOfToken(token) == null || signature == null
                || !signature.equals(sign(controller.secretKey(), token + ":" + exchange.getRequestHeaders().getFirst("SCS-Timestamp")))) {
            reply(exchange, 401, error(401, "Unknown host token or bad signature"));
            return;
        }
        Object body;
        try {
            String text = read(exchange.getRequestBody());
            body = text.trim().isEmpty() ? null : Json.parse(text);
        } catch (Exception e) {
            reply(exchange, 400, error(400, "Malformed JSON"));
            return;
        }
        Object answer;
        synchronized (this) {
            answer = route(method, parts, body);
        }
        if (answer == null) {
            reply(exchange, 404, error(404, "Not found: " + method + " /" + path));
        } else {
            Map<String, Object> wrapped = new LinkedHashMap<>();
            wrapped.put("payload", answer);
            reply(exchange, 200, wrapped);
        }
    }

    private Object route(String method, String[] parts, Object body) {
        String first = parts[0];
        switch (first) {
            case "components":
                if (parts.length == 1 && method.equals("GET")) {
                    return components;
                }
                if (parts.length == 2 && method.equals("PUT")) {
                    for (Object item : components) {
                        Map<String, Object> component = DisApps.map(item);
                        if (parts[1].equals(String.valueOf(component.get("id")))) {
                            component.putAll(DisApps.map(body));
                            component.put("id", parts[1]);
                            return component;
                        }
                    }
                }
                return null;
            case "discovery":
                return parts.length == 2 && parts[1].equals("components") && method.equals("GET") ? discovered : null;
            case "config":
                if (parts.length == 2 && parts[1].equals("apply") && method.equals("POST")) {
                    HomeController.log("Configuration applied");
                    return new LinkedHashMap<>();
                }
                if (parts.length == 2 && parts[1].equals("homeInfo") && method.equals("PUT")) {
                    Map<String, Object> info = DisApps.map(body);
                    if (info.get("name") != null) {
                        home.info.put("name", info.get("name"));
                    }
                    if (info.get("postalCode") != null) {
                        home.info.put("postalCode", info.get("postalCode"));
                    }
                    return new LinkedHashMap<>();
                }
                return null;
            case "rooms":
                if (parts.length == 2 && parts[1].equals("types") && method.equals("GET")) {
                    return roomTypes;
                }
                if (parts.length == 1 && method.equals("GET")) {
                    List<Object> rooms = new ArrayList<>();
                    for (String name : home.rooms()) {
                        Map<String, Object> room = new LinkedHashMap<>();
                        room.put("id", name);
                        room.put("name", name);
                        rooms.add(room);
                    }
                    rooms.addAll(addedRooms);
                    return rooms;
                }
                if (parts.length == 1 && method.equals("POST")) {
                    Map<String, Object> room = new LinkedHashMap<>(DisApps.map(body));
                    room.put("id", UUID.randomUUID().toString());
                    addedRooms.add(room);
                    return room;
                }
                return null;
            case "providers":
                if (method.equals("GET")) {
                    if (parts.length == 1 || parts[1].equals("search")) {
                        return providers;
                    }
                    if (parts.length == 3 && parts[2].equals("channels")) {
                        for (Object provider : providers) {
                            if (parts[1].equals(String.valueOf(DisApps.map(provider).get("id")))) {
                                return DisApps.list(DisApps.map(provider).get("channels"));
                            }
                        }
                        return new ArrayList<>();
                    }
                }
                if (method.equals("POST") && parts.length == 1) {
                    Map<String, Object> provider = new LinkedHashMap<>(DisApps.map(body));
                    provider.putIfAbsent("id", UUID.randomUUID().toString());
                    providers.add(provider);
                    return provider;
                }
                if (method.equals("DELETE") && parts.length == 2) {
                    providers.removeIf(provider -> parts[1].equals(String.valueOf(DisApps.map(provider).get("id"))));
                    return new LinkedHashMap<>();
                }
                return null;
            case "uei":
                return parts.length == 3 && parts[1].equals("providers") && method.equals("GET") ? providers : null;
            default:
                return null;
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> wrapped = new LinkedHashMap<>();
        wrapped.put("error", error);
        return wrapped;
    }

    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
