/*
 * Stand-in for a home's controller (the server a real home is reached through), for running and
 * testing the app on this machine only. It is not the real product: it speaks the protocol the
 * app's own connection code reads and writes (core.connection, core.discovery, control.messaging)
 * and keeps a small home from data files:
 *   - UDP discovery on 127.0.0.1:9101: answers the app's MessagePack probe
 *     {"service": "_control_.ws"} with a description of the home (UID, name, WebSocket port, ...);
 *   - a TLS WebSocket (subprotocol rpm-protocol) carrying MessagePack frames, see
 *     ControllerSession: handshake and local sign-in with password or PIN, the configuration
 *     download, states, DIS apps (DisApps) and service requests applied to the state table (Home);
 *   - the local HTTPS REST port 9001 (LocalRest);
 *   - the home's IP cameras (Cameras), on the host and port each camera row of the configuration names.
 * Data: the demo's home (src/main/assets: demo-serviceImplementation.sqlite, the UI manifest,
 * components, states, scenes, keypads, favourites, climate schedules) plus home.json beside this
 * file: the controller's identity, local users, extra states, request rules, the configuration
 * rows it adds (energy monitor and audio settings services, a camera reached through a partner's
 * cloud: OAuth2), equalizer presets, energy data, the security panel's user code and the surround sound speakers.
 * A self-signed certificate is made at start-up.
 *
 * Start by hand from the project folder (test class path):
 *   java -cp <test classpath> stubs.controller.HomeController [--bind=127.0.0.1] [--ws-port=5000]
 *        [--rest-port=9001] [--discovery-port=9101] [--home=...] [--db=...] [--manifest=...]
 * Tests: HomeController.start(new HomeController.Settings()) ... close().
 * The app finds it through its discovery emulator address setting pointed at 127.0.0.1.
 */
package stubs.controller;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public final class HomeController implements AutoCloseable {

    /**
     * Where it listens and what it reads. Every port may be 0 to take a free one. The home is the
     * demo's (its configuration database, UI manifest, components, states, scenes, keypads,
     * favourites and climate schedules, each optional) plus home.json.
     */
    public static final class Settings {
        public String bindAddress = "127.0.0.1";
        /** The app probes this port; only change it for a client other than the app. */
        public int discoveryPort = 9101;
        /** Announced in the discovery answer, so the app follows any value. */
        public int webSocketPort = 5000;
        /** The app calls this port on the controller's address. */
        public int restPort = 9001;
        public File homeData;
        public File configDatabase;
        public File uiManifest;
        public File components;
        public File states;
        public File scenes;
        public File keypads;
        public File favorites;
        public File serviceData;

        public Settings() {
            File project = new File(System.getProperty("controller.projectDir", System.getProperty("user.dir")));
            File assets = new File(project, "src/main/assets");
            homeData = new File(project, "stubs/server/stubs/controller/home.json");
            configDatabase = new File(assets, "demo-serviceImplementation.sqlite");
            uiManifest = new File(assets, "demo-uimanifest.json");
            components = new File(assets, "demo-components.json");
            states = new File(assets, "demo-states.json");
            scenes = new File(assets, "demo-scenes.json");
            keypads = new File(assets, "demo-keyPadRoomDefinitions.json");
            favorites = new File(assets, "demo-favorite-channels-tv.json");
            serviceData = new File(assets, "demo-service-data.json");
        }
    }

    private static final String DISCOVERY_SERVICE = "_control_.ws";

    final Home home;
    final DisApps dis;
    final Cameras cameras;
    private final Settings settings;
    private final String secretKey = UUID.randomUUID().toString();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final WebSocketServer webSocket;
    private final LocalRest rest;
    private final DatagramSocket discovery;
    private volatile boolean running = true;

    private HomeController(Settings settings) throws Exception {
        this.settings = settings;
        Map<String, Object> data = DisApps.map(readJson(settings.homeData));
        Map<String, Object> info = DisApps.map(data.get("home"));
        Configuration configuration = Configuration.load(settings.configDatabase, settings.uiManifest,
                String.valueOf(info.get("uid")), DisApps.list(data.get("configurationRows")));
        Map<String, Object> demo = new LinkedHashMap<>();
        demo.put("states", readJson(settings.states));
        demo.put("scenes", readJson(settings.scenes));
        demo.put("keypads", readJson(settings.keypads));
        demo.put("favorites", readJson(settings.favorites));
        demo.put("serviceData", readJson(settings.serviceData));
        home = new Home(data, DisApps.map(demo.get("states")), configuration);
        dis = new DisApps(home, data, demo);
        home.setDisApps(dis);

        Object componentList = readJson(settings.components);
        List<Object> components = componentList instanceof List ? DisApps.list(componentList) : DisApps.list(data.get("components"));

        InetAddress bind = InetAddress.getByName(settings.bindAddress);
        SSLContext tls = SelfSignedTls.create(bind.getHostAddress());
        DatagramSocket udp = null;
        WebSocketServer ws = null;
        try {
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(bind, settings.discoveryPort));
            ws = new WebSocketServer(tls, bind, settings.webSocketPort, () -> new ControllerSession(this));
            rest = new LocalRest(tls, bind, settings.restPort, this, home, components, data);
        } catch (IOException | RuntimeException e) {
            if (udp != null) {
                udp.close();
            }
            if (ws != null) {
                ws.close();
            }
            dis.close();
            throw e;
        }
        discovery = udp;
        webSocket = ws;
        cameras = new Cameras(configuration);
        Thread responder = new Thread(this::answerProbes, "controller-discovery");
        responder.setDaemon(true);
        responder.start();
    }

    /** Starts the controller; it runs until close(). */
    public static HomeController start(Settings settings) throws Exception {
        HomeController controller = new HomeController(settings);
        log("Home '" + controller.home.text("name") + "' (" + controller.home.text("uid") + ") on " + settings.bindAddress
                + ": discovery udp/" + controller.getDiscoveryPort() + ", WebSocket wss/" + controller.getWebSocketPort()
                + ", REST https/" + controller.getRestPort());
        return controller;
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    public int getWebSocketPort() {
        return webSocket.getPort();
    }

    public int getRestPort() {
        return rest.getPort();
    }

    public String getHostUID() {
        return home.text("uid");
    }

    public String getConfigurationUID() {
        return home.configuration.uid;
    }

    /** The current value of a state ("Room.State", or "dis.<app>.<state>"). */
    public Object getState(String state) {
        return home.get(state);
    }

    /** Sets a state as a device of the home would, pushing it to the connected apps. */
    public void setState(String state, Object value) {
        home.set(state, value);
    }

    /** The last file the app sent under [name] (e.g. its log bundle, "logs.zip"), or null. */
    public byte[] getUpload(String name) {
        return uploads.get(name);
    }

    void keepUpload(String name, byte[] data) {
        uploads.put(name, data);
    }

    @Override
    public void close() {
        running = false;
        discovery.close();
        webSocket.close();
        rest.close();
        dis.close();
        cameras.close();
    }

    String issueToken(String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    String userOfToken(String token) {
        return tokens.get(token);
    }

    String secretKey() {
        return secretKey;
    }

    private void answerProbes() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            try {
                discovery.receive(probe);
                Object request = Msgpack.decode(Arrays.copyOf(probe.getData(), probe.getLength()));
                if (!(request instanceof Map) || !DISCOVERY_SERVICE.equals(((Map<?, ?>) request).get("service"))) {
                    continue;
                }
                byte[] answer = Msgpack.encode(describeHome());
                discovery.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            } catch (SocketException e) {
                if (running) {
                    log("Discovery socket failed: " + e);
                }
                return;
            } catch (IOException e) {
                log("Ignoring a discovery datagram: " + e);
            }
        }
    }

    /** The home as the app's SavantHome(Map) reads a discovery answer (kept under 1000 bytes). */
    private Map<String, Object> describeHome() {
        Map<String, Object> description = new LinkedHashMap<>();
        description.put("UID", home.text("uid"));
        description.put("name", home.text("name"));
        description.put("homeId", home.text("homeId"));
        description.put("port", getWebSocketPort());
        description.put("scheme", "wss");
        description.put("version", home.number("protocolVersion", 3));
        description.put("buildVersion", home.text("buildVersion"));
        description.put("buildNumber", home.number("buildNumber", 1));
        description.put("cloudEnvironment", home.text("cloudEnvironment"));
        description.put("configurationStatus", 0);
        description.put("channel", 2);
        description.put("online", true);
        return description;
    }

    /** The parsed JSON of a file, or null when there is no such file. */
    private static Object readJson(File file) throws Exception {
        if (file == null || !file.isFile()) {
            return null;
        }
        return Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static void log(String message) {
        System.out.println("[controller] " + message);
    }

    public static void main(String[] args) throws Exception {
        Settings settings = new Settings();
        for (String arg : args) {
            String[] pair = arg.replaceFirst("^--", "").split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            switch (pair[0]) {
                case "bind":
                    settings.bindAddress = value;
                    break;
                case "ws-port":
                    settings.webSocketPort = Integer.parseInt(value);
                    break;
                case "rest-port":
                    settings.restPort = Integer.parseInt(value);
                    break;
                case "discovery-port":
                    settings.discoveryPort = Integer.parseInt(value);
                    break;
                case "home":
                    settings.homeData = new File(value);
                    break;
                case "db":
                    settings.configDatabase = new File(value);
                    break;
                case "manifest":
                    settings.uiManifest = new File(value);
                    break;
                case "components":
                    settings.components = new File(value);
                    break;
                case "states":
                    settings.states = new File(value);
                    break;
                default:
                    System.err.println("Unknown option " + arg);
                    System.exit(2);
            }
        }
        HomeController controller = start(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(controller::close));
        Thread.currentThread().join();
    }
}
