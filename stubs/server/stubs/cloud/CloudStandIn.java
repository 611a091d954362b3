/*
 * Stand-in for the app's cloud REST service (test code, not shipped). A plain HTTP server on
 * 127.0.0.1 that answers the calls of core.cloud.resource.*Request and core.cloudrx.services
 * (sign-in and sign-up, profile, PIN, homes and their users, permissions, invitations, access
 * requests, notification clients and triggers, rooms, provider line-ups, log and picture uploads,
 * video clips and partner devices) from the in-memory data of CloudStore, for one run.
 *
 * Replies use the service's JSON form, {"payload": ..., "error": null}; a refused call answers
 * HTTP 200 with {"payload": null, "error": {"code", "name", "message"}}, and a call without a valid
 * session token answers HTTP 401. REST paths live under /edge (the app's REST_URL is
 * http://127.0.0.1:PORT/edge, set with -Dcloud.restUrl); uploads under /storage, the links of
 * the mail it would send under /mail and partners' sign-in pages under /oauth. The paths a home host serves itself (uei/providers,
 * providers, components, config, discovery, rooms) are answered too, for the first home.
 *
 * By hand: java -cp <test classpath> stubs.cloud.CloudStandIn [--port 8470]
 *   [--cell-url wss://127.0.0.1:5000/] [--host-uid UID] [--home-id ID] [--host-secret S]
 * starts it with one user and one home whose cellUrl points at the home-controller stand-in, and
 * prints its URL and the sign-in. Tests use start(port) / startForSetting() and stop().
 */
package stubs.cloud;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.cloud.CloudStore.AccessRequest;
import stubs.cloud.CloudStore.CatalogueProvider;
import stubs.cloud.CloudStore.Client;
import stubs.cloud.CloudStore.CloudException;
import stubs.cloud.CloudStore.Home;
import stubs.cloud.CloudStore.Invitation;
import stubs.cloud.CloudStore.LogUpload;
import stubs.cloud.CloudStore.Session;
import stubs.cloud.CloudStore.User;

import static stubs.cloud.CloudStore.BAD_CREDENTIALS;
import static stubs.cloud.CloudStore.EMAIL_IN_USE;
import static stubs.cloud.CloudStore.FORBIDDEN;
import static stubs.cloud.CloudStore.INVALID_EMAIL;
import static stubs.cloud.CloudStore.INVALID_PARAMETERS;
import static stubs.cloud.CloudStore.INVALID_PIN;
import static stubs.cloud.CloudStore.NOT_FOUND;
import static stubs.cloud.CloudStore.NOT_INSTALLER;

public class CloudStandIn {

    public static final String REST_URL_SETTING = "cloud.restUrl";
    public static final int DEFAULT_PORT = 8470;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final CloudStore store = new CloudStore();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> pictureOwners = new LinkedHashMap<>();
    /** Live-view sessions of Ring doorbells, open until stopped. */
    final java.util.Set<String> doorbellSessions = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Codes handed out by a partner's sign-in page: code -> {home id, partner}. */
    private final Map<String, String[]> oauthCodes = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public CloudStandIn() {
        defineRoutes();
    }

    public CloudStore store() {
        return store;
    }

    // ---- life cycle --------------------------------------------------------------------

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public synchronized CloudStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    /**
     * For tests: listens on the port of the cloud.restUrl setting when it names 127.0.0.1, else on
     * a free port, and then sets the setting to this server's REST URL.
     */
    public static CloudStandIn startForSetting() throws IOException {
        int port = 0;
        String setting = System.getProperty(REST_URL_SETTING);
        if (setting != null) {
            URI uri = URI.create(setting);
            if ("127.0.0.1".equals(uri.getHost()) && uri.getPort() > 0) {
                port = uri.getPort();
            }
        }
        CloudStandIn standIn = new CloudStandIn().start(port);
        System.setProperty(REST_URL_SETTING, standIn.restUrl());
        return standIn;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The app's REST base URL for this server, e.g. http://127.0.0.1:8470/edge. */
    public String restUrl() {
        return base + "/edge";
    }

    public String baseUrl() {
        return base;
    }

    // ---- seed --------------------------------------------------------------------------

    /**
     * The seed of a run by hand: one verified user, the admin of one onboarded home whose cellUrl
     * points at the home-controller stand-in, a small line-up catalogue and the room types.
     */
    public User seed(String email, String password, String homeId, String hostUid, String cellUrl, String hostSecret) {
        synchronized (store) {
            User user = store.addUser(email, password, "Home", "Owner", 0, true);
            Home home = store.addHome(homeId, "Stand-in Home", hostUid, cellUrl, CloudStore.secret(), hostSecret, user);
            home.postalCode = "02139";
            home.buildVersion = "10.1.0";
            home.cloudEnvironment = "production";
            seedCatalogue();
            return user;
        }
    }

    /** Room types and a small provider line-up catalogue, the reference data of the setup screens. */
    public void seedCatalogue() {
        synchronized (store) {
            if (!store.roomTypes.isEmpty()) {
                return;
            }
            String[] types = {"Living Room", "Kitchen", "Bedroom", "Bathroom", "Dining Room", "Office", "Garage", "Outdoor"};
            for (int i = 0; i < types.length; i++) {
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("id", "rt-" + (i + 1));
                type.put("name", types[i]);
                store.roomTypes.add(type);
            }
            CatalogueProvider cable = store.addCatalogueProvider("uei-100", "Metro Cable", "C");
            store.addLineup(cable, "lu-100", "Metro Cable Digital", "Metro area",
                    "2:MNEWS:Metro News", "4:MSPRT:Metro Sports", "7:KIDS:Kids Channel", "11:MOVIE:Movie House");
            store.addLineup(cable, "lu-101", "Metro Cable HD", "Metro area",
                    "502:MNEWSHD:Metro News HD", "504:MSPRTHD:Metro Sports HD");
            CatalogueProvider satellite = store.addCatalogueProvider("uei-200", "Orbit Satellite", "S");
            store.addLineup(satellite, "lu-200", "Orbit Satellite", "National",
                    "100:ORBNW:Orbit News", "206:ORBSP:Orbit Sports", "301:DOCS:Documentaries");
            CatalogueProvider local = store.addCatalogueProvider("uei-300", "Valley Cable", "C", "02139", "80134");
            store.addLineup(local, "lu-300", "Valley Cable Basic", "Valley",
                    "3:VNEWS:Valley News", "5:WEATH:Weather Now");
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        // Defaults: the home of the home-controller stand-in (stubs.controller) as it starts by hand.
        String cellUrl = "wss://127.0.0.1:5000/";
        String hostUid = "CTRL-STANDIN-0001";
        String homeId = "standin-home-1";
        String hostSecret = "standin-host-secret";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--cell-url": cellUrl = args[i + 1]; break;
                case "--host-uid": hostUid = args[i + 1]; break;
                case "--home-id": homeId = args[i + 1]; break;
                case "--host-secret": hostSecret = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CloudStandIn standIn = new CloudStandIn().start(port);
        String email = "owner@example.com";
        String password = "Standin123";
        standIn.seed(email, password, homeId, hostUid, cellUrl, hostSecret);
        System.out.println("Cloud stand-in listening on " + standIn.baseUrl());
        System.out.println("  app setting: -D" + REST_URL_SETTING + "=" + standIn.restUrl());
        System.out.println("  sign in as " + email + " / " + password + "; home " + homeId + " (host " + hostUid + ") at " + cellUrl);
    }

    // ---- HTTP plumbing -----------------------------------------------------------------

    private interface Handler {
        Object handle(Request request) throws CloudException;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A reply sent as it is, outside the JSON form. */
    private static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** A plain page that sends the browser on to url. */
        static Raw redirect(String url) {
            Raw raw = new Raw(302, "text/plain; charset=utf-8", ("Redirecting to " + url).getBytes(StandardCharsets.UTF_8));
            raw.location = url;
            return raw;
        }

        static Raw text(String text) {
            return new Raw(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final class Request {
        final Map<String, String> params;
        final Map<String, String> query;
        final byte[] body;
        final HttpExchange exchange;
        Session session;

        Request(HttpExchange exchange, Map<String, String> params, byte[] body) {
            this.exchange = exchange;
            this.params = params;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() throws CloudException {
            Object value = parsed();
            if (value == null) {
                return new LinkedHashMap<>();
            }
            if (!(value instanceof Map)) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidBody", "A JSON object was expected");
            }
            return (Map<String, Object>) value;
        }

        @SuppressWarnings("unchecked")
        List<Object> jsonList() throws CloudException {
            Object value = parsed();
            if (!(value instanceof List)) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidBody", "A JSON array was expected");
            }
            return (List<Object>) value;
        }

        private Object parsed() throws CloudException {
            if (body.length == 0) {
                return null;
            }
            try {
                return JSON.readValue(body, Object.class);
            } catch (IOException e) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidBody", "The body is not JSON");
            }
        }

        User user() throws CloudException {
            return store.user(session.userId);
        }

        /** The signed-in user, who must be the user named in the path. */
        User self(String paramName) throws CloudException {
            User user = user();
            if (!user.id.equals(param(paramName))) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Not your account");
            }
            return user;
        }

        Home member(String paramName) throws CloudException {
            Home home = store.home(param(paramName));
            if (!home.members.containsKey(session.userId)) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Not a user of this home");
            }
            return home;
        }

        Home admin(String paramName) throws CloudException {
            Home home = member(paramName);
            if (!home.isAdmin(session.userId)) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Only an admin may do this");
            }
            return home;
        }
    }

    private void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.startsWith("edge/")) {
                path = path.substring("edge/".length());
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String[] segments = path.split("/");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = URLDecoder.decode(segments[i], "UTF-8");
            }
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();

            Object result;
            try {
                Route matched = null;
                Map<String, String> params = null;
                for (Route route : routes) {
                    params = route.match(method, segments);
                    if (params != null) {
                        matched = route;
                        break;
                    }
                }
                if (matched == null) {
                    throw new CloudException(404, NOT_FOUND, "NotFound", "No such resource: " + method + " /" + path);
                }
                Request request = new Request(exchange, params, body);
                synchronized (store) {
                    request.session = session(request, matched.auth);
                    result = matched.handler.handle(request);
                }
            } catch (CloudException e) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("code", e.code);
                error.put("name", e.name);
                error.put("message", e.getMessage());
                send(exchange, e.status, envelope(null, error));
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                if (raw.location != null) {
                    exchange.getResponseHeaders().set("Location", raw.location);
                }
                exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
                if (raw.body.length > 0) {
                    exchange.getResponseBody().write(raw.body);
                }
            } else {
                send(exchange, 200, envelope(result, null));
            }
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", 500);
            error.put("name", "InternalError");
            error.put("message", String.valueOf(e));
            send(exchange, 500, envelope(null, error));
        } finally {
            exchange.close();
        }
    }

    /**
     * The session named by the SCS-Token header. A signed request (SCS-Signature) must carry the
     * HMAC-SHA256 of "token:timestamp" under the session's secret. Required routes refuse a
     * missing or bad token with HTTP 401; other routes only note it.
     */
    private Session session(Request request, boolean required) throws CloudException {
        String token = request.header("SCS-Token");
        Session session = token != null ? store.sessions.get(token) : null;
        if (session != null && session.userId != null) {
            String signature = request.header("SCS-Signature");
            if (signature != null) {
                String expected = hmac(session.secret, token + ":" + request.header("SCS-Timestamp"));
                if (!signature.equalsIgnoreCase(expected)) {
                    session = null;
                }
            }
        } else {
            session = null;
        }
        if (session == null && required) {
            throw new CloudException(401, 401, "Unauthorized", "Sign in again");
        }
        return session;
    }

    private static Map<String, Object> envelope(Object payload, Map<String, Object> error) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("payload", withoutNulls(payload));
        envelope.put("error", error);
        return envelope;
    }

    /**
     * A copy without null map entries: the app's JSON reader turns a JSON null into the text
     * "null", so an absent key is what it reads as "no value".
     */
    private static Object withoutNulls(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    copy.put(entry.getKey(), withoutNulls(entry.getValue()));
                }
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(withoutNulls(item));
            }
            return copy;
        }
        return value;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                query.put(key, value);
            } catch (IOException ignored) {
            }
        }
        return query;
    }

    static String hmac(String key, String data) {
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

    // ---- JSON shapes the app reads -----------------------------------------------------

    private static Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("email", user.email);
        json.put("firstName", user.firstName);
        json.put("lastName", user.lastName);
        json.put("type", user.type);
        if (user.profilePicUrl != null) {
            json.put("profilePicUrl", user.profilePicUrl);
        }
        json.put("pinCodeIsNull", user.pinCode == null);
        json.put("emailVerified", user.verified);
        json.put("emailVerificationDate", user.emailVerificationDate);
        json.put("created", user.created);
        return json;
    }

    private static Map<String, Object> memberJson(User user, Home home) {
        Map<String, Object> json = userJson(user);
        json.put("permissions", home.members.get(user.id));
        return json;
    }

    /** A home as the given user sees it (viewer may be null: only the public part). */
    private Map<String, Object> homeJson(Home home, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", home.id);
        json.put("uid", home.uid);
        json.put("name", home.name);
        if (home.imageUrl != null) {
            json.put("imageUrl", home.imageUrl);
        }
        json.put("postalCode", home.postalCode);
        json.put("latitude", home.latitude);
        json.put("longitude", home.longitude);
        json.put("cellUrl", home.cellUrl);
        json.put("isCloud", true);
        json.put("online", home.online);
        json.put("version", home.version);
        json.put("channel", "2");
        json.put("buildVersion", home.buildVersion);
        json.put("cloudEnvironment", home.cloudEnvironment);

        Map<String, Object> permissions = viewer != null ? home.members.get(viewer.id) : null;
        boolean remote = permissions != null && Boolean.TRUE.equals(permissions.get("remote"));
        boolean notifications = permissions != null && Boolean.TRUE.equals(permissions.get("notifications"));
        json.put("remoteAccessEnabled", home.remoteAccessEnabled && remote);
        json.put("notificationsEnabled", home.notificationsEnabled && notifications);
        if (permissions != null && !remote) {
            json.put("remoteAccessDisabledReason", "PERMISSION_NOT_GRANTED");
        }
        if (permissions != null && !notifications) {
            json.put("notificationsDisabledReason", "PERMISSION_NOT_GRANTED");
        }
        if (permissions != null) {
            json.put("permissions", permissions);
        }

        List<Object> admins = new ArrayList<>();
        for (String memberId : home.members.keySet()) {
            User member = store.users.get(memberId);
            if (member != null && home.isAdmin(memberId)) {
                admins.add(userJson(member));
            }
        }
        json.put("admins", admins);

        if (viewer != null && permissions == null) {
            Invitation invitation = store.invitationFor(home, viewer);
            if (invitation != null) {
                json.put("invitation", invitationJson(invitation));
            }
        }
        if (viewer != null && home.isAdmin(viewer.id)) {
            List<Object> requests = new ArrayList<>();
            for (AccessRequest request : home.accessRequests) {
                requests.add(requestJson(request));
            }
            json.put("accessRequests", requests);
        }
        return json;
    }

    private Map<String, Object> invitationJson(Invitation invitation) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", invitation.id);
        if (invitation.message != null) {
            json.put("message", invitation.message);
        }
        User inviter = store.users.get(invitation.inviterId);
        if (inviter != null) {
            json.put("inviter", userJson(inviter));
        }
        return json;
    }

    private static Map<String, Object> inviteeJson(Invitation invitation) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", invitation.id);
        json.put("email", invitation.email);
        json.put("firstName", invitation.firstName);
        json.put("lastName", invitation.lastName);
        json.put("permissions", invitation.permissions);
        return json;
    }

    private Map<String, Object> requestJson(AccessRequest request) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", request.id);
        User requester = store.users.get(request.requesterId);
        if (requester != null) {
            Map<String, Object> user = userJson(requester);
            user.put("permissions", request.permissions); // what the requester joins with, unless the admin changes it
            json.put("requester", user);
        }
        return json;
    }

    private static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    private static String string(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static CloudException notFound(String what) {
        return CloudException.app(NOT_FOUND, "NotFound", "No such " + what);
    }

    private Home firstHome() throws CloudException {
        Iterator<Home> homes = store.homes.values().iterator();
        if (!homes.hasNext()) {
            throw notFound("home");
        }
        return homes.next();
    }

    // ---- routes ------------------------------------------------------------------------

    private void defineRoutes() {
        userRoutes();
        homeRoutes();
        homeUserRoutes();
        notificationRoutes();
        diagnosticsRoutes();
        videoAndPartnerRoutes();
        hostRoutes();
        fileAndMailRoutes();
    }

    private void userRoutes() {
        route("POST", "api/users/login", false, r -> {
            Map<String, Object> body = r.json();
            User user = store.userByEmail(string(body, "email"));
            if (user == null || !user.password.equals(string(body, "password"))) {
                throw CloudException.app(BAD_CREDENTIALS, "InvalidCredentials", "Incorrect email or password");
            }
            Object type = body.get("type");
            if (type instanceof Number && ((Number) type).intValue() == 1 && user.type != 1) {
                throw CloudException.app(NOT_INSTALLER, "NotAnInstaller", "This account is not an installer account");
            }
            Session session = store.newSession(user, string(body, "clientId"));
            Map<String, Object> json = userJson(user);
            json.put("cloudToken", session.token);
            json.put("secretKey", session.secret);
            return json;
        });
        route("POST", "api/users", false, r -> {
            Map<String, Object> body = r.json();
            String email = string(body, "email");
            String password = string(body, "password");
            if (!CloudStore.validEmail(email)) {
                throw CloudException.app(INVALID_EMAIL, "InvalidEmail", "The email address is not valid");
            }
            if (store.userByEmail(email) != null) {
                throw CloudException.app(EMAIL_IN_USE, "EmailInUse", "An account with this email already exists");
            }
            if (password == null || password.length() < 8) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidPassword", "The password needs at least 8 characters");
            }
            if (!Boolean.TRUE.equals(body.get("tsAndCsAccepted"))) {
                throw CloudException.app(INVALID_PARAMETERS, "TermsNotAccepted", "The terms must be accepted");
            }
            User user = store.addUser(email.trim(), password, string(body, "firstName"), string(body, "lastName"), 0, false);
            user.phone = string(body, "phone");
            sendVerification(user);
            return userJson(user);
        });
        route("GET", "api/users/checkemail", false, r -> {
            String email = r.query.get("email");
            if (!CloudStore.validEmail(email)) {
                throw CloudException.app(INVALID_EMAIL, "InvalidEmail", "The email address is not valid");
            }
            return store.userByEmail(email) == null;
        });
        route("POST", "api/users/password/reset", false, r -> {
            User user = store.userByEmail(string(r.json(), "email"));
            if (user == null) {
                throw CloudException.app(INVALID_EMAIL, "UnknownEmail", "No account uses this email");
            }
            String token = CloudStore.secret();
            store.resetTokens.put(token, user.id);
            store.mail(user.email, "Reset your password", base + "/mail/reset/" + token);
            return ok();
        });
        route("POST", "api/users/resendverificationemail", false, r -> {
            User user = store.userByEmail(r.query.get("email"));
            if (user == null) {
                throw CloudException.app(INVALID_EMAIL, "UnknownEmail", "No account uses this email");
            }
            if (!user.verified) {
                sendVerification(user);
            }
            return ok();
        });
        route("GET", "api/users/{userId}", true, r -> userJson(r.self("userId")));
        route("PUT", "api/users/{userId}", true, r -> {
            User user = r.self("userId");
            Map<String, Object> body = r.json();
            String email = string(body, "email");
            if (email != null && !email.equalsIgnoreCase(user.email)) {
                if (!CloudStore.validEmail(email)) {
                    throw CloudException.app(INVALID_EMAIL, "InvalidEmail", "The email address is not valid");
                }
                if (store.userByEmail(email) != null) {
                    throw CloudException.app(EMAIL_IN_USE, "EmailInUse", "An account with this email already exists");
                }
                user.email = email.trim();
                user.verified = false;
                user.emailVerificationDate = 0;
                sendVerification(user);
            }
            if (body.containsKey("firstName")) {
                user.firstName = string(body, "firstName");
            }
            if (body.containsKey("lastName")) {
                user.lastName = string(body, "lastName");
            }
            return userJson(user);
        });
        route("GET", "api/users/{userId}/isemailverified", true, r -> r.self("userId").verified);
        route("PUT", "api/users/{userId}/pincode", true, r -> {
            User user = r.self("userId");
            String pin = string(r.json(), "pinCode");
            if (pin != null && !pin.matches("\\d{4,8}")) {
                throw CloudException.app(INVALID_PIN, "InvalidPin", "A PIN has 4 to 8 digits");
            }
            user.pinCode = pin;
            return userJson(user);
        });
        route("POST", "api/users/{userId}/pincode/auth", true, r -> {
            User user = r.self("userId");
            String pin = string(r.json(), "pinCode");
            if (user.pinCode == null || !user.pinCode.equals(pin)) {
                throw CloudException.app(INVALID_PIN, "InvalidPin", "The PIN is not correct");
            }
            return ok();
        });
        route("PUT", "api/users/{userId}/signout", true, r -> {
            r.self("userId");
            store.sessions.remove(r.session.token);
            Client client = store.clients.get(string(r.json(), "clientId"));
            if (client != null) {
                client.userId = null;
            }
            return ok();
        });
        route("PUT", "api/users/{userId}/profilepic", true, r -> {
            User user = r.self("userId");
            String name = user.id + "-" + CloudStore.secret().substring(0, 12) + ".jpg";
            pictureOwners.put(name, user.id);
            return base + "/storage/profilepics/" + name;
        });
        route("GET", "api/users/{id}/homes", true, r -> {
            User user = r.self("id");
            List<Object> homes = new ArrayList<>();
            for (Home home : store.homes.values()) {
                if (home.members.containsKey(user.id) || store.invitationFor(home, user) != null) {
                    homes.add(homeJson(home, user));
                }
            }
            return homes;
        });
        route("GET", "api/users/{id}/homes/uber", true, r -> {
            User user = r.self("id");
            List<Object> homes = new ArrayList<>();
            List<Object> requests = new ArrayList<>();
            for (Home home : store.homes.values()) {
                if (home.members.containsKey(user.id) || store.invitationFor(home, user) != null) {
                    homes.add(homeJson(home, user));
                }
                for (AccessRequest request : home.accessRequests) {
                    if (request.requesterId.equals(user.id)) {
                        Map<String, Object> json = new LinkedHashMap<>();
                        json.put("id", request.id);
                        json.put("home", homeJson(home, null));
                        requests.add(json);
                    }
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("homes", homes);
            json.put("accessRequests", requests);
            return json;
        });
    }

    private void sendVerification(User user) {
        String token = CloudStore.secret();
        store.verifyTokens.put(token, user.id);
        store.mail(user.email, "Verify your email address", base + "/mail/verify/" + token);
    }

    private void homeRoutes() {
        route("GET", "api/homes/rooms/types", true, r -> store.roomTypes);
        route("PUT", "api/homes/accessrequest", true, r -> {
            Map<String, Object> body = r.json();
            Home home = store.home(string(body, "homeId"));
            if (!home.isAdmin(r.session.userId)) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Only an admin may do this");
            }
            return acceptDealer(home, string(body, "id"), null);
        });
        route("GET", "api/homes/{homeId}", true, r -> homeJson(r.member("homeId"), r.user()));
        route("GET", "api/homes/{homeId}/rooms", true, r -> r.member("homeId").rooms);
        route("GET", "api/homes/{homeId}/components", true, r -> r.member("homeId").components);
        route("PUT", "api/homes/{homeId}/onboard", true, r -> {
            Home home = store.home(r.param("homeId"));
            User user = r.user();
            Map<String, Object> body = r.json();
            if (home.onboardKey == null || !home.onboardKey.equals(string(body, "key"))) {
                throw CloudException.app(FORBIDDEN, "InvalidOnboardKey", "The onboard key does not match this home");
            }
            if (!home.members.isEmpty() && !home.isAdmin(user.id)) {
                throw CloudException.app(FORBIDDEN, "AlreadyOnboarded", "This home already has an admin");
            }
            home.members.put(user.id, CloudStore.permissions(true, true, true));
            if (body.get("latitude") instanceof Number) {
                home.latitude = ((Number) body.get("latitude")).doubleValue();
            }
            if (body.get("longitude") instanceof Number) {
                home.longitude = ((Number) body.get("longitude")).doubleValue();
            }
            return homeJson(home, user);
        });
        route("POST", "api/homes/{homeId}/invitations", true, r -> {
            Home home = r.admin("homeId");
            Map<String, Object> body = r.json();
            String email = string(body, "email");
            if (!CloudStore.validEmail(email)) {
                throw CloudException.app(INVALID_EMAIL, "InvalidEmail", "The email address is not valid");
            }
            User existing = store.userByEmail(email);
            if (existing != null && home.members.containsKey(existing.id)) {
                throw CloudException.app(EMAIL_IN_USE, "AlreadyMember", "This user already belongs to the home");
            }
            Invitation invitation = null;
            for (Invitation candidate : home.invitations) {
                if (candidate.email.equalsIgnoreCase(email)) {
                    invitation = candidate;
                }
            }
            if (invitation == null) {
                invitation = new Invitation();
                invitation.id = store.newId("invite");
                invitation.homeId = home.id;
                invitation.email = email.trim();
                home.invitations.add(invitation);
            }
            invitation.firstName = string(body, "firstName");
            invitation.lastName = string(body, "lastName");
            invitation.message = string(body, "message");
            invitation.permissions = CloudStore.permissionsFrom(body.get("permissions"));
            invitation.inviterId = r.session.userId;
            store.mail(invitation.email, "You are invited to " + home.name, null);
            return inviteeJson(invitation);
        });
        route("PUT", "api/homes/{homeId}/invitations/{invitationId}/accept", true, r -> {
            Home home = store.home(r.param("homeId"));
            User user = r.user();
            Invitation invitation = store.invitationFor(home, user);
            if (invitation == null || !invitation.id.equals(r.param("invitationId"))) {
                throw notFound("invitation");
            }
            home.invitations.remove(invitation);
            home.members.put(user.id, invitation.permissions);
            return homeJson(home, user);
        });
        route("POST", "api/homes/{homeId}/accessrequests", true, r -> {
            Home home = store.home(r.param("homeId"));
            User user = r.user();
            if (home.members.containsKey(user.id)) {
                throw CloudException.app(EMAIL_IN_USE, "AlreadyMember", "You already belong to this home");
            }
            AccessRequest request = null;
            for (AccessRequest candidate : home.accessRequests) {
                if (candidate.requesterId.equals(user.id)) {
                    request = candidate;
                }
            }
            if (request == null) {
                request = new AccessRequest();
                request.id = store.newId("request");
                request.homeId = home.id;
                request.requesterId = user.id;
                home.accessRequests.add(request);
                for (String memberId : home.members.keySet()) {
                    User admin = store.users.get(memberId);
                    if (admin != null && home.isAdmin(memberId)) {
                        store.mail(admin.email, user.email + " asks to join " + home.name, null);
                    }
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", request.id);
            json.put("home", homeJson(home, null));
            return json;
        });
        route("PUT", "api/homes/{homeId}/accessrequests/{requestId}", true, r -> {
            Home home = r.admin("homeId");
            AccessRequest request = null;
            for (AccessRequest candidate : home.accessRequests) {
                if (candidate.id.equals(r.param("requestId"))) {
                    request = candidate;
                }
            }
            if (request == null) {
                throw notFound("access request");
            }
            Map<String, Object> body = r.json();
            home.accessRequests.remove(request);
            if (Boolean.TRUE.equals(body.get("response"))) {
                home.members.put(request.requesterId, CloudStore.permissionsFrom(body.get("permissions")));
                return memberJson(store.user(request.requesterId), home);
            }
            return ok();
        });
        route("GET", "api/homes/{homeId}/access", true, r -> r.admin("homeId").access);
        route("PUT", "api/homes/{homeId}/access", true, r -> {
            Home home = r.admin("homeId");
            Map<String, Object> body = r.json();
            if (body.get("monitorAccess") instanceof Boolean) {
                home.access.put("monitorAccess", body.get("monitorAccess"));
            }
            if (body.get("configAccess") instanceof Number) {
                home.access.put("configAccess", ((Number) body.get("configAccess")).longValue());
            }
            return home.access;
        });
        route("PUT", "api/rms/domains/{domainId}/homes/{homeId}/requests/{requestId}", true,
                r -> acceptDealer(r.admin("homeId"), r.param("requestId"), r.param("domainId")));
        route("DELETE", "api/rms/domains/{domainId}/homes/{homeId}/requests/{requestId}", true, r -> {
            Home home = r.admin("homeId");
            home.dealerRequests.remove(dealerRequest(home, r.param("requestId"), r.param("domainId")));
            return ok();
        });
    }

    private Map<String, Object> dealerRequest(Home home, String requestId, String domainId) throws CloudException {
        for (Map<String, Object> request : home.dealerRequests) {
            if (String.valueOf(request.get("id")).equals(requestId)
                    && (domainId == null || domainId.equals(String.valueOf(request.get("requestedDomainId"))))) {
                return request;
            }
        }
        throw notFound("installer request");
    }

    private Object acceptDealer(Home home, String requestId, String domainId) throws CloudException {
        Map<String, Object> request = dealerRequest(home, requestId, domainId);
        home.dealerRequests.remove(request);
        home.dealer = request;
        return request;
    }

    private void homeUserRoutes() {
        route("GET", "api/homes/{homeId}/users/uber", true, r -> {
            Home home = r.member("homeId");
            Map<String, Object> json = new LinkedHashMap<>();
            List<Object> users = new ArrayList<>();
            for (String memberId : home.members.keySet()) {
                User member = store.users.get(memberId);
                if (member != null) {
                    users.add(memberJson(member, home));
                }
            }
            json.put("users", users);
            if (home.isAdmin(r.session.userId)) {
                List<Object> invitees = new ArrayList<>();
                for (Invitation invitation : home.invitations) {
                    invitees.add(inviteeJson(invitation));
                }
                List<Object> requests = new ArrayList<>();
                for (AccessRequest request : home.accessRequests) {
                    requests.add(requestJson(request));
                }
                json.put("invitees", invitees);
                json.put("accessRequests", requests);
                json.put("dealerRequests", home.dealerRequests);
                json.put("dealer", home.dealer);
            }
            return json;
        });
        route("GET", "api/homes/{homeId}/users/{userId}", true, r -> {
            Home home = r.member("homeId");
            User user = store.user(r.param("userId"));
            if (!home.members.containsKey(user.id)) {
                throw notFound("user of this home");
            }
            return memberJson(user, home);
        });
        route("GET", "api/homes/{homeId}/users/{userId}/permissions", true, r -> {
            Home home = r.member("homeId");
            if (!r.param("userId").equals(r.session.userId) && !home.isAdmin(r.session.userId)) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Only an admin may do this");
            }
            Map<String, Object> permissions = home.members.get(r.param("userId"));
            if (permissions == null) {
                throw notFound("user of this home");
            }
            return permissions;
        });
        route("PUT", "api/homes/{homeId}/users/{userId}/permissions", true, r -> {
            Home home = r.admin("homeId");
            User user = store.user(r.param("userId"));
            if (!home.members.containsKey(user.id)) {
                throw notFound("user of this home");
            }
            home.members.put(user.id, CloudStore.permissionsFrom(r.json()));
            return memberJson(user, home);
        });
        route("DELETE", "api/homes/{homeId}/users/{userId}", true, r -> {
            Home home = r.member("homeId");
            String userId = r.param("userId");
            if (!userId.equals(r.session.userId) && !home.isAdmin(r.session.userId)) {
                throw new CloudException(403, FORBIDDEN, "Forbidden", "Only an admin may do this");
            }
            for (Iterator<Invitation> it = home.invitations.iterator(); it.hasNext(); ) {
                if (it.next().id.equals(userId)) {
                    it.remove();
                    return ok();
                }
            }
            if (home.members.remove(userId) == null) {
                throw notFound("user of this home");
            }
            return ok();
        });
    }

    private void notificationRoutes() {
        // A device checks in before or after sign-in; the session, when there is one, owns it.
        route("POST", "api/clients", false, r -> {
            Client client = new Client();
            client.id = store.newId("client");
            client.info.putAll(r.json());
            client.pushNotificationIdentifier = string(client.info, "pushNotificationIdentifier");
            client.appVersion = string(client.info, "appVersion");
            client.userId = r.session != null ? r.session.userId : null;
            store.clients.put(client.id, client);
            return client.id;
        });
        route("PUT", "api/clients", false, r -> {
            Map<String, Object> body = r.json();
            Client client = store.clients.get(string(body, "clientId"));
            if (client == null) {
                throw notFound("client");
            }
            client.pushNotificationIdentifier = string(body, "pushNotificationIdentifier");
            client.appVersion = string(body, "appVersion");
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", client.id);
            json.put("pushNotificationIdentifier", client.pushNotificationIdentifier);
            json.put("appVersion", client.appVersion);
            return json;
        });
        // A registered client proves it sits with a home by the home host's secret.
        route("POST", "api/clients/{id}/login", false, r -> {
            Client client = store.clients.get(r.param("id"));
            if (client == null) {
                throw notFound("client");
            }
            String hostSecret = string(r.json(), "secretKey");
            for (Home home : store.homes.values()) {
                if (home.hostSecret != null && home.hostSecret.equals(hostSecret)) {
                    Session session = new Session();
                    session.token = CloudStore.secret();
                    session.secret = CloudStore.secret();
                    session.clientId = client.id;
                    store.sessions.put(session.token, session);
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("token", session.token);
                    json.put("secretKey", session.secret);
                    json.put("homeId", home.id);
                    return json;
                }
            }
            throw CloudException.app(BAD_CREDENTIALS, "InvalidCredentials", "Unknown host secret");
        });
        route("GET", "api/homes/{homeId}/triggers", true, r -> new ArrayList<>(r.member("homeId").triggers.values()));
        route("POST", "api/homes/{homeId}/triggers", true, r -> {
            Home home = notifying(r);
            Map<String, Object> trigger = new LinkedHashMap<>(r.json());
            if (!(trigger.get("rule") instanceof Map)) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidTrigger", "A trigger needs a rule");
            }
            trigger.put("id", store.newId("trigger"));
            trigger.putIfAbsent("enabled", true);
            home.triggers.put((String) trigger.get("id"), trigger);
            return trigger;
        });
        route("PUT", "api/homes/{homeId}/triggers/{triggerId}", true, r -> {
            Home home = notifying(r);
            trigger(home, r.param("triggerId"));
            Map<String, Object> trigger = new LinkedHashMap<>(r.json());
            if (!(trigger.get("rule") instanceof Map)) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidTrigger", "A trigger needs a rule");
            }
            trigger.put("id", r.param("triggerId"));
            home.triggers.put(r.param("triggerId"), trigger);
            return trigger;
        });
        route("PUT", "api/homes/{homeId}/triggers/{triggerId}/enable", true, r -> {
            Map<String, Object> trigger = trigger(notifying(r), r.param("triggerId"));
            trigger.put("enabled", true);
            return trigger;
        });
        route("PUT", "api/homes/{homeId}/triggers/{triggerId}/disable", true, r -> {
            Map<String, Object> trigger = trigger(notifying(r), r.param("triggerId"));
            trigger.put("enabled", false);
            return trigger;
        });
        route("DELETE", "api/homes/{homeId}/triggers/{triggerId}", true, r -> {
            Home home = notifying(r);
            trigger(home, r.param("triggerId"));
            home.triggers.remove(r.param("triggerId"));
            return ok();
        });
    }

    /** The home of a trigger change; the user needs the notifications permission. */
    private Home notifying(Request r) throws CloudException {
        Home home = r.member("homeId");
        if (!Boolean.TRUE.equals(home.members.get(r.session.userId).get("notifications"))) {
            throw new CloudException(403, FORBIDDEN, "Forbidden", "Notifications are not allowed for this user");
        }
        return home;
    }

    private static Map<String, Object> trigger(Home home, String triggerId) throws CloudException {
        Map<String, Object> trigger = home.triggers.get(triggerId);
        if (trigger == null) {
            throw notFound("trigger");
        }
        return trigger;
    }

    private void diagnosticsRoutes() {
        route("POST", "api/diagnostics/users/{userId}/logs", true, r -> {
            User user = r.self("userId");
            Map<String, Object> body = r.json();
            LogUpload upload = new LogUpload();
            upload.id = store.newId("log");
            upload.userId = user.id;
            upload.clientId = string(body, "clientId");
            upload.clientAuxData = string(body, "clientAuxData");
            upload.timestamp = body.get("timestamp") instanceof Number ? ((Number) body.get("timestamp")).longValue() : 0;
            store.logUploads.put(upload.id, upload);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", upload.id);
            json.put("url", base + "/storage/logs/" + upload.id);
            return json;
        });
        route("PUT", "api/diagnostics/users/{userId}/logs/{logId}", true, r -> {
            User user = r.self("userId");
            LogUpload upload = store.logUploads.get(r.param("logId"));
            if (upload == null || !upload.userId.equals(user.id)) {
                throw notFound("log");
            }
            byte[] data = store.blobs.get("logs/" + upload.id);
            if (data == null) {
                throw CloudException.app(NOT_FOUND, "NotUploaded", "The log file was not uploaded");
            }
            Object uploadTime = r.json().get("uploadTime");
            upload.uploadTime = uploadTime instanceof Number ? ((Number) uploadTime).longValue() : System.currentTimeMillis();
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", upload.id);
            json.put("size", data.length);
            json.put("uploadTime", upload.uploadTime);
            return json;
        });
    }

    private void videoAndPartnerRoutes() {
        route("GET", "api/video/clips/{homeId}", true, r -> clips(r.member("homeId"), null, r));
        route("GET", "api/video/clips/{homeId}/{cameraId}", true, r -> clips(r.member("homeId"), r.param("cameraId"), r));
        route("POST", "api/video/clips/{homeId}", true, r -> {
            Home home = r.member("homeId");
            List<Object> updated = new ArrayList<>();
            for (Object item : r.jsonList()) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<?, ?> change = (Map<?, ?>) item;
                Map<String, Object> clip = clip(home, String.valueOf(change.get("clipId")));
                // each entry names an operation on its clip: protect / unprotect set the flag the clip lists read, delete removes it
                switch (String.valueOf(change.get("operation"))) {
                    case "protect":
                        clip.put("protected", true);
                        break;
                    case "unprotect":
                        clip.put("protected", false);
                        break;
                    case "delete":
                        home.clips.remove(clip);
                        continue;
                    default:
                        throw CloudException.app(INVALID_PARAMETERS, "InvalidOperation", "No such clip operation: " + change.get("operation"));
                }
                updated.add(clip);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("clips", updated);
            return json;
        });
        route("DELETE", "api/video/clips/{homeId}/{cameraId}/{clipId}", true, r -> {
            Home home = r.member("homeId");
            home.clips.remove(clip(home, r.param("clipId")));
            return ok();
        });
        route("GET", "api/video/cameras/{homeId}/{cameraId}/liveViewUrl", true, r -> liveView(r));
        route("PUT", "api/video/cameras/{homeId}/{cameraId}/liveView/start", true, r -> doorbell(r) ? doorbellSession(r) : liveView(r));
        route("PUT", "api/video/cameras/{homeId}/{cameraId}/liveView/stop/{sessionId}", true, r -> {
            if (!doorbell(r)) {
                return liveView(r);
            }
            if (!doorbellSessions.remove(r.param("sessionId"))) {
                throw notFound("session");
            }
            return ok();
        });

        route("GET", "api/homes/{homeId}/partners", true, r -> r.member("homeId").partners);
        route("DELETE", "api/homes/{homeId}/partners/{partnerId}", true, r -> {
            Home home = r.admin("homeId");
            authorize(home, partner(home, r.param("partnerId")), false);
            return ok();
        });
        // A listed partner's sign-in page (its authUrl, "...?user=%s&home=%s"), as the app's web
        // view opens it: it hands out a code and sends the browser on to the callback.
        route("GET", "oauth/{partner}/authorize", false, r -> {
            Home home = store.home(r.query.get("home"));
            store.user(r.query.get("user"));
            partner(home, r.param("partner"));
            // A code is handed out at once, without the sign-in and consent a partner's real
            // authorisation page asks for; only the home, the user and the partner must exist.
            String code = CloudStore.secret();
            oauthCodes.put(code, new String[]{home.id, r.param("partner")});
            return Raw.redirect(base + "/oauth/" + r.param("partner") + "/callback?code=" + code);
        });
        // The code authorises the partner for the home, and the home's host is told.
        route("GET", "oauth/{partner}/callback", false, r -> {
            String[] grant = oauthCodes.remove(String.valueOf(r.query.get("code")));
            if (grant == null || !grant[1].equals(r.param("partner"))) {
                throw notFound("authorization code");
            }
            Home home = store.home(grant[0]);
            authorize(home, partner(home, grant[1]), true);
            return Raw.text(grant[1] + " is authorised for " + home.name + ".");
        });
        route("GET", "api/thirdparty/home/{homeId}/partner/{manufacturer}/device", true, r -> {
            Home home = r.member("homeId");
            String linked = r.query.get("linked");
            List<Object> devices = new ArrayList<>();
            for (Map<String, Object> device : home.vendorDevices) {
                if (r.param("manufacturer").equalsIgnoreCase(String.valueOf(device.get("manufacturer")))
                        && (linked == null || Boolean.valueOf(linked).equals(device.get("linked")))) {
                    devices.add(device);
                }
            }
            return devices;
        });
        route("PUT", "api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{componentId}/link", true, r -> {
            Home home = r.admin("homeId");
            String partnerId = string(r.json(), "partner_id");
            for (Map<String, Object> device : home.vendorDevices) {
                if (r.param("manufacturer").equalsIgnoreCase(String.valueOf(device.get("manufacturer")))
                        && String.valueOf(device.get("partner_id")).equals(partnerId)) {
                    device.put("component_id", r.param("componentId"));
                    device.put("linked", true);
                    return true;
                }
            }
            throw notFound("partner device");
        });
        route("PUT", "api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{componentId}/unlink", true, r -> {
            Home home = r.admin("homeId");
            for (Map<String, Object> device : home.vendorDevices) {
                if (r.param("manufacturer").equalsIgnoreCase(String.valueOf(device.get("manufacturer")))
                        && r.param("componentId").equals(device.get("component_id"))) {
                    device.put("component_id", "");
                    device.put("linked", false);
                    return true;
                }
            }
            throw notFound("partner device");
        });
        route("POST", "api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{deviceId}/control", true, r -> {
            r.member("homeId");
            throw CloudException.app(503, "PartnerUnavailable", "No partner service can be reached from the stand-in");
        });
    }

    private static Map<String, Object> partner(Home home, String name) throws CloudException {
        for (Map<String, Object> partner : home.partners) {
            if (name.equals(partner.get("id")) || name.equals(partner.get("name"))) {
                return partner;
            }
        }
        throw notFound("partner");
    }

    private static void authorize(Home home, Map<String, Object> partner, boolean active) {
        partner.put("active", active);
        if (home.host != null) {
            home.host.accept("global.oauth." + partner.get("name"), active);
        }
    }

    private Object clips(Home home, String cameraId, Request r) {
        String start = r.query.get("rangeStart");
        String end = r.query.get("rangeEnd");
        boolean onlyProtected = "true".equals(r.query.get("onlyProtected"));
        String eventIds = r.query.get("eventIds");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> clip : home.clips) {
            String startTime = String.valueOf(clip.get("startTime"));
            if ((cameraId == null || cameraId.equals(clip.get("cameraId")))
                    && (!onlyProtected || Boolean.TRUE.equals(clip.get("protected")))
                    && (eventIds == null || eventIds.isEmpty() || Arrays.asList(eventIds.split(",")).contains(String.valueOf(clip.get("localEventId"))))
                    && (start == null || start.isEmpty() || startTime.compareTo(start) >= 0)
                    && (end == null || end.isEmpty() || startTime.compareTo(end) <= 0)) {
                matching.add(clip);
            }
        }
        int from = 0;
        try {
            from = Integer.parseInt(r.query.getOrDefault("next", "0"));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(matching.size(), from + 20);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("clips", from < to ? new ArrayList<>(matching.subList(from, to)) : new ArrayList<>());
        json.put("next", to < matching.size() ? String.valueOf(to) : "");
        return json;
    }

    private static Map<String, Object> clip(Home home, String clipId) throws CloudException {
        for (Map<String, Object> clip : home.clips) {
            if (clipId.equals(String.valueOf(clip.get("clipId")))) {
                return clip;
            }
        }
        throw notFound("clip");
    }

    /** Whether the camera is a Ring doorbell linked to the home: the stand-in answers its live view itself. */
    private boolean doorbell(Request r) throws CloudException {
        for (Map<String, Object> device : r.member("homeId").vendorDevices) {
            if ((r.param("cameraId").equals(device.get("component_id")) || r.param("cameraId").equals(device.get("partner_id")))
                    && "ring".equalsIgnoreCase(String.valueOf(device.get("manufacturer"))) && Boolean.TRUE.equals(device.get("linked"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A doorbell's live-view session: its SDP answer takes each offered audio and video section, sending one
     * track of the stream "doorbell" in each (receiving too where the offer sends); no media flows.
     */
    private Object doorbellSession(Request r) throws CloudException {
        String offer = string(r.json(), "sdp");
        if (offer == null || !offer.startsWith("v=0")) {
            throw CloudException.app(INVALID_PARAMETERS, "InvalidSdp", "An SDP offer is needed");
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String section : offer.split("\r?\nm=")) {
            if (!section.startsWith("audio") && !section.startsWith("video")) {
                continue;
            }
            String[] lines = section.split("\r?\n");
            sdp.append("m=").append(lines[0]).append("\r\n");
            for (String line : lines) {
                if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) {
                    sdp.append(line).append("\r\n");
                }
            }
            sdp.append(section.contains("a=recvonly") ? "a=sendonly" : "a=sendrecv").append("\r\n")
                    .append("a=msid:doorbell ").append(section, 0, 5).append("\r\n");
        }
        String sessionId = "session-" + (doorbellSessions.size() + 1) + "-" + Long.toHexString(System.nanoTime());
        doorbellSessions.add(sessionId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sdp", sdp.toString());
        Map<String, Object> viewUrl = new LinkedHashMap<>();
        viewUrl.put("sessionId", sessionId);
        viewUrl.put("partnerResponse", answer);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("viewUrl", viewUrl);
        return json;
    }

    /** Live video comes from a partner's cloud, which the stand-in cannot reach (Ring doorbells aside, above). */
    private Object liveView(Request r) throws CloudException {
        Home home = r.member("homeId");
        for (Map<String, Object> device : home.vendorDevices) {
            if (r.param("cameraId").equals(device.get("component_id")) || r.param("cameraId").equals(device.get("partner_id"))) {
                throw CloudException.app(503, "PartnerUnavailable", "No partner service can be reached from the stand-in");
            }
        }
        throw notFound("camera");
    }

    /** Paths a home host serves itself; answered for the first home. */
    private void hostRoutes() {
        route("GET", "uei/providers/{postalCode}", false, r -> {
            List<Object> providers = new ArrayList<>();
            for (CatalogueProvider provider : store.catalogue) {
                if (store.serves(provider, r.param("postalCode"))) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", provider.ueiId);
                    json.put("provider", provider.provider);
                    json.put("providerDeviceType", provider.deviceType);
                    providers.add(json);
                }
            }
            return providers;
        });
        route("GET", "providers/search", false, r -> {
            String postalCode = r.query.get("postalCode");
            if (postalCode == null || postalCode.isEmpty()) {
                throw CloudException.app(INVALID_PARAMETERS, "MissingPostalCode", "A postal code is needed");
            }
            String type = CloudStore.lower(r.query.get("type"));
            String uei = CloudStore.lower(r.query.get("uei"));
            List<Object> lineups = new ArrayList<>();
            for (CatalogueProvider provider : store.catalogue) {
                if (!store.serves(provider, postalCode)
                        || (!uei.isEmpty() && !uei.equals(CloudStore.lower(provider.provider)) && !uei.equals(CloudStore.lower(provider.ueiId)))) {
                    continue;
                }
                for (Map<String, Object> lineup : provider.lineups) {
                    if (type.isEmpty() || type.equals(CloudStore.lower(String.valueOf(lineup.get("type"))))) {
                        lineups.add(lineup);
                    }
                }
            }
            return lineups;
        });
        route("GET", "providers", false, r -> firstHome().lineups);
        route("POST", "providers", false, r -> {
            Home home = firstHome();
            Map<String, Object> lineup = new LinkedHashMap<>(r.json());
            String lineupId = string(lineup, "lineupId");
            if (lineupId == null || !store.channels.containsKey(lineupId)) {
                throw notFound("line-up");
            }
            home.lineups.removeIf(existing -> lineupId.equals(existing.get("lineupId")));
            home.lineups.add(lineup);
            return lineup;
        });
        route("DELETE", "providers/{lineupId}", false, r -> {
            if (!firstHome().lineups.removeIf(existing -> r.param("lineupId").equals(existing.get("lineupId")))) {
                throw notFound("line-up of this home");
            }
            return ok();
        });
        route("GET", "providers/{providerId}/channels", false, r -> {
            List<Map<String, Object>> list = store.channels.get(r.param("providerId"));
            if (list == null) {
                throw notFound("line-up");
            }
            return list;
        });
        route("GET", "components", false, r -> firstHome().components);
        route("PUT", "components/{id}", false, r -> {
            Home home = firstHome();
            for (int i = 0; i < home.components.size(); i++) {
                if (r.param("id").equals(String.valueOf(home.components.get(i).get("id")))) {
                    Map<String, Object> component = new LinkedHashMap<>(r.json());
                    component.put("id", r.param("id"));
                    home.components.set(i, component);
                    return component;
                }
            }
            throw notFound("component");
        });
        route("POST", "config/apply", false, r -> {
            Home home = firstHome();
            home.configApplied++;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("configurationRevision", home.configApplied);
            return json;
        });
        // Nothing on this machine answers a device search, so none are found.
        route("GET", "discovery/components", false, r -> new ArrayList<>());
        route("PUT", "config/homeInfo", false, r -> {
            Home home = firstHome();
            Map<String, Object> body = r.json();
            if (string(body, "name") != null) {
                home.name = string(body, "name");
            }
            if (string(body, "postalCode") != null) {
                home.postalCode = string(body, "postalCode");
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("name", home.name);
            json.put("postalCode", home.postalCode);
            return json;
        });
        route("GET", "rooms/types", false, r -> store.roomTypes);
        route("GET", "rooms", false, r -> firstHome().rooms);
        route("POST", "rooms", false, r -> {
            Map<String, Object> room = new LinkedHashMap<>(r.json());
            if (string(room, "name") == null || !(room.get("type") instanceof Map)) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidRoom", "A room needs a name and a type");
            }
            room.put("id", store.newId("room"));
            firstHome().rooms.add(room);
            return room;
        });
    }

    private void fileAndMailRoutes() {
        route("PUT", "storage/logs/{id}", false, r -> {
            if (!store.logUploads.containsKey(r.param("id"))) {
                throw notFound("upload");
            }
            store.blobs.put("logs/" + r.param("id"), r.body);
            return new Raw(200, "text/plain", new byte[0]);
        });
        route("PUT", "storage/profilepics/{name}", false, r -> {
            String owner = pictureOwners.get(r.param("name"));
            if (owner == null) {
                throw notFound("upload");
            }
            store.blobs.put("profilepics/" + r.param("name"), r.body);
            store.user(owner).profilePicUrl = base + "/storage/profilepics/" + r.param("name");
            return new Raw(200, "text/plain", new byte[0]);
        });
        route("GET", "storage/profilepics/{name}", false, r -> {
            byte[] data = store.blobs.get("profilepics/" + r.param("name"));
            if (data == null) {
                throw new CloudException(404, NOT_FOUND, "NotFound", "No such picture");
            }
            return new Raw(200, "image/jpeg", data);
        });
        route("GET", "mail/verify/{token}", false, r -> {
            String userId = store.verifyTokens.remove(r.param("token"));
            if (userId == null) {
                throw notFound("verification link");
            }
            User user = store.user(userId);
            user.verified = true;
            user.emailVerificationDate = System.currentTimeMillis();
            return Raw.text("Email address " + user.email + " verified.");
        });
        route("PUT", "mail/reset/{token}", false, r -> {
            String password = string(r.json(), "password");
            if (password == null || password.length() < 8) {
                throw CloudException.app(INVALID_PARAMETERS, "InvalidPassword", "The password needs at least 8 characters");
            }
            String userId = store.resetTokens.remove(r.param("token"));
            if (userId == null) {
                throw notFound("reset link");
            }
            store.user(userId).password = password;
            return Raw.text("Password changed.");
        });
    }

    /** The stored bytes of an upload ("logs/ID" or "profilepics/NAME"), or null. */
    public byte[] upload(String path) {
        synchronized (store) {
            return store.blobs.get(path);
        }
    }
}
