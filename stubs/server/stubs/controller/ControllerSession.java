/*
 * Part of the home-controller stand-in (see HomeController): one app connected over the
 * WebSocket. Every frame is a MessagePack map {"URI": "<type>/<sub>[/...]", "messages": [...]}
 * (gzip-compressed frames are inflated first), read and written the way the app's
 * SavantMessages.MessageWrapper does. The session runs the handshake
 *   session/devicePresent -> session/deviceRecognized (DeviceResponse, with the local users)
 *   session/authenticationRequest -> session/authenticationResponse (AuthResponse)
 * refuses a wrong password, PIN or host token, and only then serves the rest: the configuration
 * archive (session/fileDownload, sent as SavantBinaryTransfer file packets), state and DIS
 * register/unregister/set with "…/update" pushes, DIS requests ("dis/<app>/request" results),
 * service requests (applied to the state table, answered on "service/request"), Sonos regrouping
 * ("command/sonos/setGroups", applied to global.SonosGroups), surround sound setup ("mci/wisa/..."), the user list
 * ("users") and the daylight curve ("dcm"). Files the app sends in file packets (its log bundle, images)
 * are put together and kept by the controller (HomeController.getUpload).
 */
package stubs.controller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

final class ControllerSession implements WebSocketServer.Listener, Home.Listener {

    /** Error codes of a refused authentication: wrong user or credentials, unknown host token. */
    static final int AUTH_INVALID_CREDENTIALS = 1;
    static final int AUTH_INVALID_TOKEN = 2;

    /** File packet layout of the app's SavantBinaryTransfer: type 1 = file, flag 0x80 = last packet, version 1. */
    private static final int FILE_PACKET = 1;
    private static final int PACKET_VERSION = 1;
    private static final int CHUNK_SIZE = 32 * 1024;

    private final HomeController controller;
    private final Home home;
    private final DisApps dis;
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> lastSent = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    private volatile WebSocketServer.Connection connection;
    private volatile boolean authenticated;
    private volatile String user;

    ControllerSession(HomeController controller) {
        this.controller = controller;
        this.home = controller.home;
        this.dis = controller.dis;
    }

    // ---------------------------------------------------------------- transport

    @Override
    public void onOpen(WebSocketServer.Connection connection) {
        this.connection = connection;
        HomeController.log("App connected from " + connection.remoteAddress());
    }

    @Override
    public void onClose(WebSocketServer.Connection connection) {
        home.removeListener(this);
        HomeController.log("App disconnected");
    }

    @Override
    public void onText(WebSocketServer.Connection connection, String text) {
        HomeController.log("Ignoring a text frame: " + text);
    }

    @Override
    public void onBinary(WebSocketServer.Connection connection, byte[] data) {
        try {
            byte[] frame = data;
            if (frame.length > 1 && frame[0] == (byte) 0x1f && (frame[1] & 0xff) == 0x8b) {
                frame = inflate(frame);
            }
            if (frame.length >= 14 && frame[0] == FILE_PACKET) {
                receiveFilePart(frame);
                return;
            }
            if (frame.length == 0 || (frame[0] & 0xf0) != 0x80 && (frame[0] & 0xf0) != 0x90) {
                return;
            }
            Object decoded = Msgpack.decode(frame);
            if (decoded instanceof List) {
                for (Object wrapper : (List<?>) decoded) {
                    handle(wrapper);
                }
            } else {
                handle(decoded);
            }
        } catch (Exception e) {
            HomeController.log("Could not handle a frame: " + e);
        }
    }

    /**
     * One packet of a file the app sends: type, flags (0x80 on the last, empty packet), the file size (8 bytes),
     * the length of the identifier (4 bytes), the identifier (the file name, or packed options with its "key"),
     * then the payload. The file is kept once its last packet came.
     */
    private void receiveFilePart(byte[] frame) throws IOException {
        int identLength = (frame[10] & 0xff) << 24 | (frame[11] & 0xff) << 16 | (frame[12] & 0xff) << 8 | frame[13] & 0xff;
        byte[] identBytes = Arrays.copyOfRange(frame, 14, 14 + identLength);
        String ident = identLength > 0 && (identBytes[0] & 0xf0) == 0x80
                ? Home.string(options(Msgpack.decode(identBytes)).get("key")) : new String(identBytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream file = uploads.computeIfAbsent(ident, key -> new ByteArrayOutputStream());
        file.write(frame, 14 + identLength, frame.length - 14 - identLength);
        if ((frame[1] & 0x80) != 0) {
            uploads.remove(ident);
            controller.keepUpload(ident, file.toByteArray());
            HomeController.log("Received " + ident + " (" + file.size() + " bytes)");
        }
    }

    /** A file's packed options: its key, at the top or in the DIS request it comes with (an image: "payload"). */
    private static Map<String, Object> options(Object packed) {
        Map<String, Object> options = DisApps.map(packed);
        return options.containsKey("payload") ? DisApps.map(options.get("payload")) : options;
    }

    private static byte[] inflate(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private void send(String uri, List<?> messages) {
        WebSocketServer.Connection current = connection;
        if (current == null || messages.isEmpty()) {
            return;
        }
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("URI", uri);
        wrapper.put("messages", messages);
        current.sendBinary(Msgpack.encode(wrapper));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(Object decoded) {
        if (!(decoded instanceof Map)) {
            return;
        }
        Map<?, ?> wrapper = (Map<?, ?>) decoded;
        String uri = Home.string(wrapper.get("URI"));
        List<Object> messages = DisApps.list(wrapper.get("messages"));
        if (uri == null) {
            return;
        }
        String[] parts = uri.split("/");
        String type = parts[0];
        String last = parts[parts.length - 1];

        if (type.equals("session")) {
            handleSession(last, messages);
            return;
        }
        if (!authenticated) {
            HomeController.log("Ignoring " + uri + " before authentication");
            return;
        }
        switch (type) {
            case "state":
                handleStates(null, last, messages);
                break;
            case "dis":
                if (parts.length > 2) {
                    if (last.equals("request")) {
                        handleDisRequests(parts[1], messages);
                    } else {
                        handleStates(parts[1], last, messages);
                    }
                }
                break;
            case "service":
                handleServiceRequests(messages);
                break;
            case "users":
                sendUsers();
                break;
            case "dcm":
                for (Object message : messages) {
                    Map<?, ?> request = DisApps.map(message);
                    send("dcm", listOf(dis.dynamicColor(Home.string(request.get("request")), DisApps.map(request.get("requestArgs")))));
                }
                break;
            case "mci":
                for (Object message : messages) {
                    Map<String, Object> request = DisApps.map(message);
                    Map<String, Object> reply = dis.wisa(Home.string(request.get("request")), DisApps.map(request.get("requestArgs")));
                    if (reply != null) {
                        send("mci", listOf(reply));
                    }
                }
                break;
            case "cameras":
                controller.cameras.fetch(connection, parts[1], last.equals("fetch"), messages);
                break;
            case "command":
                if (uri.equals("command/sonos/setGroups")) {
                    for (Object message : messages) {
                        home.setSonosGroup(DisApps.map(message));
                    }
                }
                break;
            default:
                // Status reports, logs, analytics and the like need no answer.
                break;
        }
    }

    private void handleSession(String kind, List<Object> messages) {
        switch (kind) {
            case "devicePresent":
                for (Object message : messages) {
                    send("session/deviceRecognized", listOf(deviceResponse(DisApps.map(message))));
                }
                break;
            case "authenticationRequest":
                for (Object message : messages) {
                    send("session/authenticationResponse", listOf(authenticate(DisApps.map(message))));
                }
                break;
            case "fileDownload":
                if (!authenticated) {
                    HomeController.log("Refusing a download before authentication");
                    return;
                }
                for (Object message : messages) {
                    // the configuration request names its file; other downloads (images) name none
                    Object path = DisApps.map(message).get("filePath");
                    if (path != null) {
                        sendFile(String.valueOf(path));
                    } else {
                        HomeController.log("No file to send for " + message);
                    }
                }
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- handshake

    private Map<String, Object> deviceResponse(Map<String, Object> present) {
        Map<String, Object> device = DisApps.map(present.get("device"));
        HomeController.log("Device present: " + device.get("name") + " (" + device.get("model") + ")");
        Configuration configuration = home.configuration;

        Map<String, Object> response = new LinkedHashMap<>();
        // Every client signs in with a user, a PIN or a host token; the configuration UID comes
        // with the authentication response.
        response.put("authorized", false);
        response.put("authentication", true);
        response.put("update", !configuration.uid.equals(present.get("configurationID")));
        response.put("protocolVersion", home.number("protocolVersion", 3));
        response.put("buildNumber", home.number("buildNumber", 1));
        response.put("buildVersion", home.text("buildVersion"));
        response.put("configurationStatus", 0);
        response.put("cloudEnvironment", home.text("cloudEnvironment"));
        response.put("featureLevel", home.number("featureLevel", 10));
        response.put("hostUID", home.text("uid"));
        response.put("homeId", home.text("homeId"));
        response.put("hostName", home.text("name"));
        response.put("hostTime", String.valueOf(System.currentTimeMillis()));
        response.put("hostTimeZone", home.text("timeZone") != null ? home.text("timeZone") : TimeZone.getDefault().getID());
        response.put("users", home.publicUsers());
        Map<String, Object> homeInfo = new LinkedHashMap<>();
        homeInfo.put("postalCode", home.text("postalCode"));
        response.put("homeInfo", homeInfo);
        return response;
    }

    private Map<String, Object> authenticate(Map<String, Object> request) {
        String userName = Home.string(request.get("user"));
        String password = Home.string(request.get("password"));
        String pinCode = Home.string(request.get("pinCode"));
        String hostToken = Home.string(request.get("hostToken"));

        String signedIn = null;
        int error = 0;
        String reason = null;
        String tokenUser = hostToken != null ? controller.userOfToken(hostToken) : null;
        Map<String, Object> account = home.findUser(userName);
        if (tokenUser != null && (userName == null || account != null && tokenUser.equals(account.get("user")))) {
            // A host token this controller issued signs its user in again.
            signedIn = tokenUser;
        } else if (userName != null) {
            if (account != null && credentialsMatch(account, password, pinCode)) {
                signedIn = String.valueOf(account.get("user"));
            } else {
                error = AUTH_INVALID_CREDENTIALS;
                reason = account == null ? "Unknown user" : pinCode != null ? "Incorrect PIN" : "Incorrect password";
            }
        } else {
            error = hostToken != null ? AUTH_INVALID_TOKEN : AUTH_INVALID_CREDENTIALS;
            reason = hostToken != null ? "Unknown or expired host token" : "No credentials";
        }

        Map<String, Object> response = new LinkedHashMap<>();
        response.put("authorized", signedIn != null);
        response.put("errorCode", error);
        if (reason != null) {
            response.put("errorReason", reason);
        }
        if (signedIn == null) {
            HomeController.log("Refused sign-in: " + reason);
            return response;
        }

        user = signedIn;
        authenticated = true;
        home.addListener(this);
        account = home.findUser(signedIn);
        response.put("configurationUID", home.configuration.uid);
        response.put("hostToken", signedIn.equals(tokenUser) ? hostToken : controller.issueToken(signedIn));
        response.put("secretKey", controller.secretKey());
        if (account != null && account.get("permissions") != null) {
            response.put("permissions", account.get("permissions"));
        }
        if (home.text("startRoom") != null) {
            response.put("startZone", home.text("startRoom"));
        }
        HomeController.log("Signed in user " + signedIn);
        return response;
    }

    /**
     * A PIN is checked against the user's PIN, a password against the user's password. A user
     * without one (and not marked as needing it) is let in with an empty one.
     */
    private static boolean credentialsMatch(Map<String, Object> account, String password, String pinCode) {
        if (pinCode != null) {
            Object pin = account.get("pinCode");
            if (pin == null) {
                return !Home.boolValue(account.get("pinAuthRequired")) && !Home.boolValue(account.get("authRequired")) && pinCode.isEmpty();
            }
            return String.valueOf(pin).equals(pinCode);
        }
        Object expected = account.get("password");
        if (expected == null) {
            return !Home.boolValue(account.get("authRequired")) && (password == null || password.isEmpty());
        }
        return String.valueOf(expected).equals(password);
    }

    private void sendUsers() {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("users", home.publicUsers());
        send("users", listOf(message));
    }

    // ---------------------------------------------------------------- configuration download

    private void sendFile(String name) {
        Configuration configuration = home.configuration;
        if (!Configuration.ARCHIVE_NAME.equals(name) || !configuration.isAvailable()) {
            HomeController.log("No file to send for " + name);
            return;
        }
        Thread transfer = new Thread(() -> {
            try {
                byte[] archive = configuration.archive();
                int offset = 0;
                do {
                    int length = Math.min(CHUNK_SIZE, archive.length - offset);
                    boolean last = offset + length >= archive.length;
                    connection.sendBinary(filePacket(name, archive.length, Arrays.copyOfRange(archive, offset, offset + length), last));
                    offset += length;
                } while (offset < archive.length);
                HomeController.log("Sent " + name + " (" + archive.length + " bytes)");
            } catch (Exception e) {
                HomeController.log("Could not send " + name + ": " + e);
            }
        }, "controller-file-transfer");
        transfer.setDaemon(true);
        transfer.start();
    }

    /** type, flags, file size (8 bytes), identifier length (4 bytes), identifier, payload. */
    static byte[] filePacket(String identifier, long fileSize, byte[] payload, boolean last) {
        byte[] ident = identifier.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] packet = new byte[14 + ident.length + payload.length];
        packet[0] = FILE_PACKET;
        packet[1] = (byte) ((last ? 0x80 : 0) | PACKET_VERSION);
        for (int i = 0; i < 8; i++) {
            packet[2 + i] = (byte) (fileSize >>> (56 - 8 * i));
        }
        for (int i = 0; i < 4; i++) {
            packet[10 + i] = (byte) (ident.length >>> (24 - 8 * i));
        }
        System.arraycopy(ident, 0, packet, 14, ident.length);
        System.arraycopy(payload, 0, packet, 14 + ident.length, payload.length);
        return packet;
    }

    // ---------------------------------------------------------------- states

    /** app is null for ordinary states, the DIS app name for "dis/<app>/..." messages. */
    private void handleStates(String app, String kind, List<Object> messages) {
        List<String> keys = new ArrayList<>();
        Map<String, Object> sets = new LinkedHashMap<>();
        for (Object message : messages) {
            Map<String, Object> entry = DisApps.map(message);
            String state = Home.string(entry.get("state"));
            if (state == null) {
                continue;
            }
            String key = app != null ? "dis." + app + "." + state : state;
            switch (kind) {
                case "register":
                    registered.add(key);
                    keys.add(key);
                    break;
                case "unregister":
                    registered.remove(key);
                    lastSent.remove(key);
                    break;
                case "set":
                    sets.put(key, entry.get("value"));
                    break;
                default:
                    break;
            }
        }
        if (!keys.isEmpty()) {
            push(keys, false);
        }
        if (!sets.isEmpty()) {
            home.apply(sets);
        }
    }

    @Override
    public void onStatesChanged(Collection<String> states) {
        List<String> keys = new ArrayList<>();
        for (String state : states) {
            if (registered.contains(state)) {
                keys.add(state);
            }
        }
        push(keys, false);
    }

    @Override
    public void onStatesRefreshed(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String state : registered) {
            if (state.startsWith(prefix)) {
                keys.add(state);
            }
        }
        push(keys, true);
    }

    /**
     * Sends the current values of the given states, grouped by URI ("state/update" or
     * "dis/<app>/update" with the "dis.<app>." prefix removed). Unknown states are not sent; with
     * onlyChanged, neither are values equal to the last one sent.
     */
    private void push(List<String> keys, boolean onlyChanged) {
        Map<String, List<Object>> byUri = new LinkedHashMap<>();
        for (String key : keys) {
            Object value = valueOf(key);
            if (value == null) {
                continue;
            }
            byte[] encoded = Msgpack.encode(value);
            byte[] previous = lastSent.put(key, encoded);
            if (onlyChanged && previous != null && Arrays.equals(previous, encoded)) {
                continue;
            }
            String uri = "state/update";
            String name = key;
            if (key.startsWith("dis.")) {
                String[] parts = key.split("\\.", 3);
                if (parts.length == 3) {
                    uri = "dis/" + parts[1] + "/update";
                    name = parts[2];
                }
            }
            Map<String, Object> update = new LinkedHashMap<>();
            update.put("state", name);
            update.put("value", value);
            byUri.computeIfAbsent(uri, u -> new ArrayList<>()).add(update);
        }
        for (Map.Entry<String, List<Object>> entry : byUri.entrySet()) {
            send(entry.getKey(), entry.getValue());
        }
    }

    private Object valueOf(String key) {
        if (key.startsWith("dis.userData.user.")) {
            return dis.resolveForUser(key, user);
        }
        return home.get(key);
    }

    // ---------------------------------------------------------------- requests

    private void handleDisRequests(String app, List<Object> messages) {
        List<Object> results = new ArrayList<>();
        for (Object message : messages) {
            Map<String, Object> request = DisApps.map(message);
            String name = Home.string(request.get("request"));
            @SuppressWarnings("unchecked")
            Map<Object, Object> args = request.get("requestArgs") instanceof Map ? (Map<Object, Object>) request.get("requestArgs") : null;
            DisApps.Result result = dis.request(app, name, args, user);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("request", name);
            if (request.get("requestId") != null) {
                reply.put("requestId", request.get("requestId"));
            }
            if (result.results != null) {
                reply.put("results", result.results);
            }
            reply.put("errorCode", result.errorCode);
            results.add(reply);
        }
        send("dis/" + app + "/request", results);
    }

    private void handleServiceRequests(List<Object> messages) {
        List<Object> results = new ArrayList<>();
        for (Object message : messages) {
            Map<String, Object> request = DisApps.map(message);
            home.applyServiceRequest(request);
            if (request.get("requestId") != null) {
                Map<String, Object> response = new LinkedHashMap<>();
                response.put("request", request.get("request"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("requestId", request.get("requestId"));
                result.put("response", response);
                results.add(result);
            }
        }
        send("service/request", results);
    }

    private static List<Object> listOf(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
