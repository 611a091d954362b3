/*
 * Part of the home-controller stand-in (see HomeController): the controller's local HTTPS REST
 * port (the app calls https://<host>:9001/...). It answers what the app asks of a controller on
 * the home network: the components list and edits (components, components/{id},
 * discovery/components), applying the configuration (config/apply), the home's name and postal
 * code (config/homeInfo), rooms and room types (rooms, rooms/types) and the TV providers: the
 * catalogue of the providers serving a postal code (uei/providers/{postalCode}), their line-ups
 * (providers/search?postalCode=&type=&uei=) and channels (providers/{lineupId}/channels), and the
 * home's own line-ups (providers: list, add one from the catalogue, delete). Answers are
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
    private final List<Object> catalogue;
    private final List<Object> addedRooms = new ArrayList<>();

    LocalRest(SSLContext tls, InetAddress bindAddress, int port, HomeController controller, Home home, List<Object> components, Map<String, Object> data) throws IOException {
        this.controller = controller;
        this.home = home;
        this.components = components;
        Map<String, Object> rest = DisApps.map(data.get("rest"));
        this.discovered = DisApps.list(rest.get("discoveredComponents"));
        this.roomTypes = DisApps.list(rest.get("roomTypes"));
        this.providers = DisApps.list(rest.get("providers"));
        this.catalogue = DisApps.list(rest.get("catalogue"));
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
            answer = route(method, parts, body, query(exchange.getRequestURI().getRawQuery()));
        }
        if (answer == null) {
            reply(exchange, 404, error(404, "Not found: " + method + " /" + path));
        } else {
            Map<String, Object> wrapped = new LinkedHashMap<>();
            wrapped.put("payload", answer);
            reply(exchange, 200, wrapped);
        }
    }

    private Object route(String method, String[] parts, Object body, Map<String, String> query) {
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
                    if (parts.length == 1) {
                        return providers;
                    }
                    if (parts[1].equals("search")) {
                        String postalCode = query.get("postalCode");
                        return postalCode == null || postalCode.isEmpty() ? null : lineups(postalCode, query.get("type"), query.get("uei"));
                    }
                    if (parts.length == 3 && parts[2].equals("channels")) {
                        Map<String, Object> lineup = catalogueLineup(parts[1]);
                        return lineup == null ? null : DisApps.list(lineup.get("channels"));
                    }
                }
                if (method.equals("POST") && parts.length == 1) {
                    Map<String, Object> provider = new LinkedHashMap<>(DisApps.map(body));
                    String lineupId = Home.string(provider.get("lineupId"));
                    if (catalogueLineup(lineupId) == null) {
                        return null;
                    }
                    providers.removeIf(existing -> lineupId.equals(DisApps.map(existing).get("lineupId")));
                    providers.add(provider);
                    return provider;
                }
                if (method.equals("DELETE") && parts.length == 2) {
                    return providers.removeIf(provider -> parts[1].equals(String.valueOf(DisApps.map(provider).get("lineupId"))))
                            ? new LinkedHashMap<>() : null;
                }
                return null;
            case "uei":
                if (parts.length == 3 && parts[1].equals("providers") && method.equals("GET")) {
                    List<Object> brands = new ArrayList<>();
                    for (Object item : catalogue) {
                        Map<String, Object> entry = DisApps.map(item);
                        if (serves(entry, parts[2])) {
                            Map<String, Object> brand = new LinkedHashMap<>();
                            brand.put("id", entry.get("ueiId"));
                            brand.put("provider", entry.get("provider"));
                            brand.put("providerDeviceType", entry.get("deviceType"));
                            brands.add(brand);
                        }
                    }
                    return brands;
                }
                return null;
            default:
                return null;
        }
    }

    /** The catalogue's line-ups in [postalCode], of the given type and UEI provider (name or id) when given. */
    private List<Object> lineups(String postalCode, String type, String uei) {
        List<Object> found = new ArrayList<>();
        for (Object item : catalogue) {
            Map<String, Object> entry = DisApps.map(item);
            if (!serves(entry, postalCode) || uei != null && !uei.isEmpty()
                    && !uei.equalsIgnoreCase(Home.string(entry.get("provider"))) && !uei.equalsIgnoreCase(Home.string(entry.get("ueiId")))) {
                continue;
            }
            for (Object lineup : DisApps.list(entry.get("lineups"))) {
                if (type == null || type.isEmpty() || type.equalsIgnoreCase(Home.string(DisApps.map(lineup).get("type")))) {
                    Map<String, Object> shown = new LinkedHashMap<>(DisApps.map(lineup));
                    shown.remove("channels");
                    found.add(shown);
                }
            }
        }
        return found;
    }

    private Map<String, Object> catalogueLineup(String lineupId) {
        for (Object item : catalogue) {
            for (Object lineup : DisApps.list(DisApps.map(item).get("lineups"))) {
                if (DisApps.map(lineup).get("lineupId").equals(lineupId)) {
                    return DisApps.map(lineup);
                }
            }
        }
        return null;
    }

    /** A provider without postal codes serves everywhere. */
    private static boolean serves(Map<String, Object> entry, String postalCode) {
        List<Object> postalCodes = DisApps.list(entry.get("postalCodes"));
        return postalCodes.isEmpty() || postalCodes.contains(postalCode);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(java.net.URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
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
