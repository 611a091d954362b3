/*
 * Stand-in for the app's cloud REST service (test code, not shipped): the in-memory data behind
 * CloudStandIn. It holds users and their sessions, homes with their members, permissions,
 * invitations, access requests, notification triggers, rooms, components, provider line-ups,
 * video clips and partner devices, notification clients, uploaded files and the mail the service
 * "sends" (kept in an outbox). Everything lives for one run only.
 */
package stubs.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStore {

    /** A failure the service reports in the error part of its reply. */
    public static class CloudException extends Exception {
        public final int status;
        public final int code;
        public final String name;

        public CloudException(int status, int code, String name, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.name = name;
        }

        /** An application error: HTTP 200 with an error body. */
        static CloudException app(int code, String name, String message) {
            return new CloudException(200, code, name, message);
        }
    }

    // Error codes the app's screens act on.
    public static final int INVALID_PARAMETERS = 101;
    public static final int INVALID_EMAIL = 102;
    public static final int EMAIL_IN_USE = 103;
    public static final int BAD_CREDENTIALS = 110;
    public static final int INVALID_PIN = 111;
    public static final int NOT_INSTALLER = 120;
    public static final int NOT_FOUND = 404;
    public static final int FORBIDDEN = 403;

    public static class User {
        public String id, email, password, firstName, lastName, phone, pinCode, profilePicUrl;
        public int type;
        public boolean verified;
        public long created, emailVerificationDate;
    }

    public static class Session {
        public String token, secret, userId, clientId;
    }

    public static class Client {
        public String id, userId, pushNotificationIdentifier, appVersion;
        public final Map<String, Object> info = new LinkedHashMap<>();
    }

    public static class Invitation {
        public String id, homeId, email, firstName, lastName, message, inviterId;
        public Map<String, Object> permissions;
    }

    public static class AccessRequest {
        public String id, homeId, requesterId;
        /** A request asks to join as a guest: no admin rights, remote access or notifications. */
        public Map<String, Object> permissions = permissions(false, false, false);
    }

    public static class Home {
        public String id, uid, name, cellUrl, onboardKey, hostSecret, postalCode = "", imageUrl;
        public String cloudEnvironment = "", buildVersion = "9.4";
        public double latitude, longitude;
        public int version = 3;
        public boolean online = true, remoteAccessEnabled = true, notificationsEnabled = true;
        /** userId -> permissions ({admin, remote, notifications, zoneBlacklist, serviceBlacklist}). */
        public final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
        public final List<Invitation> invitations = new ArrayList<>();
        public final List<AccessRequest> accessRequests = new ArrayList<>();
        public final Map<String, Map<String, Object>> triggers = new LinkedHashMap<>();
        public final Map<String, Object> access = new LinkedHashMap<>();
        public final List<Map<String, Object>> rooms = new ArrayList<>();
        public final List<Map<String, Object>> components = new ArrayList<>();
        public final List<Map<String, Object>> lineups = new ArrayList<>();
        public final List<Map<String, Object>> clips = new ArrayList<>();
        /** Authorised partners: {id, name, authUrl, active}. */
        public final List<Map<String, Object>> partners = new ArrayList<>();
        /**
         * The home's host as the service reaches it: sets a global state there (a partner's
         * "global.oauth.<name>" when it is authorised or revoked). Null: no host is reachable.
         */
        public java.util.function.BiConsumer<String, Object> host;
        /** Partner devices: {component_id, partner_id, manufacturer, linked, partner_data}. */
        public final List<Map<String, Object>> vendorDevices = new ArrayList<>();
        /** Installer requests: {id, requestedDomainId, requester, dealerInfo}. */
        public final List<Map<String, Object>> dealerRequests = new ArrayList<>();
        public Map<String, Object> dealer;
        public int configApplied;

        public Home() {
            access.put("monitorAccess", false);
            access.put("configAccess", 0L);
        }

        public boolean isAdmin(String userId) {
            Map<String, Object> permissions = members.get(userId);
            return permissions != null && Boolean.TRUE.equals(permissions.get("admin"));
        }
    }

    public static class LogUpload {
        public String id, userId, clientId, clientAuxData;
        public long timestamp;
        public Long uploadTime;
    }

    /** A mail the service would have sent; link is where the stand-in serves its action. */
    public static class Mail {
        public final String to, subject, link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }

        @Override
        public String toString() {
            return "mail to " + to + ": " + subject + (link != null ? " " + link : "");
        }
    }

    /** A provider line-up in the catalogue, and the postal codes it serves (none: everywhere). */
    public static class CatalogueProvider {
        public String ueiId, provider, deviceType;
        public final List<String> postalCodes = new ArrayList<>();
        public final List<Map<String, Object>> lineups = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final Map<String, Home> homes = new LinkedHashMap<>();
    final Map<String, LogUpload> logUploads = new LinkedHashMap<>();
    final Map<String, byte[]> blobs = new LinkedHashMap<>();
    final Map<String, String> verifyTokens = new LinkedHashMap<>();
    final Map<String, String> resetTokens = new LinkedHashMap<>();
    final List<Map<String, Object>> roomTypes = new ArrayList<>();
    final List<CatalogueProvider> catalogue = new ArrayList<>();
    /** lineupId -> channels. */
    final Map<String, List<Map<String, Object>>> channels = new LinkedHashMap<>();
    final List<Mail> outbox = new ArrayList<>();

    private final AtomicInteger ids = new AtomicInteger(1000);

    String newId(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- users --------------------------------------------------------------------------

    public synchronized User addUser(String email, String password, String firstName, String lastName, int type, boolean verified) {
        User user = new User();
        user.id = newId("user");
        user.email = email;
        user.password = password;
        user.firstName = firstName;
        user.lastName = lastName;
        user.type = type;
        user.verified = verified;
        user.created = System.currentTimeMillis();
        user.emailVerificationDate = verified ? user.created : 0;
        users.put(user.id, user);
        return user;
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    User user(String id) throws CloudException {
        User user = id != null ? users.get(id) : null;
        if (user == null) {
            throw CloudException.app(NOT_FOUND, "UserNotFound", "No user " + id);
        }
        return user;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    Session newSession(User user, String clientId) {
        Session session = new Session();
        session.token = secret();
        session.secret = secret();
        session.userId = user.id;
        session.clientId = clientId;
        sessions.put(session.token, session);
        if (clientId != null) {
            Client client = clients.get(clientId);
            if (client != null) {
                client.userId = user.id;
            }
        }
        return session;
    }

    void mail(String to, String subject, String link) {
        Mail mail = new Mail(to, subject, link);
        outbox.add(mail);
        System.out.println("[cloud stand-in] " + mail);
    }

    /** The mail sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---- homes --------------------------------------------------------------------------

    /**
     * Registers a home as its host would (id null: a new id). With an admin the home counts as onboarded; without one
     * the first user who onboards it with onboardKey becomes its admin.
     */
    public synchronized Home addHome(String id, String name, String uid, String cellUrl, String onboardKey, String hostSecret, User admin) {
        Home home = new Home();
        home.id = id != null ? id : newId("home");
        home.name = name;
        home.uid = uid;
        home.cellUrl = cellUrl;
        home.onboardKey = onboardKey;
        home.hostSecret = hostSecret;
        if (admin != null) {
            home.members.put(admin.id, permissions(true, true, true));
        }
        homes.put(home.id, home);
        return home;
    }

    Home home(String id) throws CloudException {
        Home home = id != null ? homes.get(id) : null;
        if (home == null) {
            throw CloudException.app(NOT_FOUND, "HomeNotFound", "No home " + id);
        }
        return home;
    }

    static Map<String, Object> permissions(boolean admin, boolean remote, boolean notifications) {
        Map<String, Object> permissions = new LinkedHashMap<>();
        permissions.put("admin", admin);
        permissions.put("remote", remote);
        permissions.put("notifications", notifications);
        permissions.put("zoneBlacklist", new ArrayList<>());
        permissions.put("serviceBlacklist", new ArrayList<>());
        return permissions;
    }

    /** Keeps the known permission keys of a client-sent map, with the defaults of a new member. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> permissionsFrom(Object value) {
        Map<String, Object> permissions = permissions(false, true, true);
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (String key : new String[]{"admin", "remote", "notifications"}) {
                if (map.get(key) instanceof Boolean) {
                    permissions.put(key, map.get(key));
                }
            }
            for (String key : new String[]{"zoneBlacklist", "serviceBlacklist"}) {
                if (map.get(key) instanceof List) {
                    permissions.put(key, new ArrayList<>((List<Object>) map.get(key)));
                }
            }
        }
        return permissions;
    }

    Invitation invitationFor(Home home, User user) {
        for (Invitation invitation : home.invitations) {
            if (user.email != null && user.email.equalsIgnoreCase(invitation.email)) {
                return invitation;
            }
        }
        return null;
    }

    // ---- provider catalogue ------------------------------------------------------------

    public synchronized CatalogueProvider addCatalogueProvider(String ueiId, String provider, String deviceType, String... postalCodes) {
        CatalogueProvider entry = new CatalogueProvider();
        entry.ueiId = ueiId;
        entry.provider = provider;
        entry.deviceType = deviceType;
        for (String postalCode : postalCodes) {
            entry.postalCodes.add(postalCode);
        }
        catalogue.add(entry);
        return entry;
    }

    /** Adds a line-up to a catalogue provider; the channels are "number:callsign:name" triples. */
    public synchronized Map<String, Object> addLineup(CatalogueProvider provider, String lineupId, String name, String location, String... channelSpecs) {
        Map<String, Object> lineup = new LinkedHashMap<>();
        lineup.put("lineupId", lineupId);
        lineup.put("name", name);
        lineup.put("originalName", provider.provider);
        lineup.put("type", "S".equals(provider.deviceType) ? "SATELLITE" : "CABLE");
        lineup.put("device", provider.deviceType);
        lineup.put("location", location);
        provider.lineups.add(lineup);

        List<Map<String, Object>> list = new ArrayList<>();
        for (String spec : channelSpecs) {
            String[] parts = spec.split(":", 3);
            Map<String, Object> channel = new LinkedHashMap<>();
            channel.put("channel", parts[0]);
            channel.put("callsign", parts[1]);
            channel.put("affiliateCallSign", parts[1]);
            channel.put("name", parts.length > 2 ? parts[2] : parts[1]);
            channel.put("showChannelInfo", false);
            list.add(channel);
        }
        channels.put(lineupId, list);
        return lineup;
    }

    boolean serves(CatalogueProvider provider, String postalCode) {
        return provider.postalCodes.isEmpty() || provider.postalCodes.contains(postalCode);
    }

    static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
