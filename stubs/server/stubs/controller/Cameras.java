/*
 * Part of the home-controller stand-in (see HomeController): the home's IP cameras, the devices that the configuration's
 * CameraEntities rows point at (hostname, port, previewPath, fullscreenPath, username and cpassword), started and
 * closed with the controller. It is not a real camera: each camera draws its own pictures, a plain frame in a colour
 * of its own with its name and the time written on it, and serves them over HTTP on its row's port, on this machine
 * only (rows that name another host, or none, are left out):
 *   - previewPath: one JPEG picture (image/jpeg) a request, which the app's StreamingImageView polls;
 *   - fullscreenPath (format mjpeg): a multipart/x-mixed-replace stream of JPEG frames, each part with its
 *     Content-Type and Content-Length, at the row's frame rate, which the app's MJPEGReader reads (format jpg: one
 *     JPEG, as the preview).
 * A camera with a user name and password answers a request without them with 401 and a Basic challenge.
 * The controller's camera fetch (cameras/<component>-<logical component>/fetch and stopFetch, which the app sends for
 * a stream the controller hands it, e.g. the door entry's) takes the camera's preview picture from it at the asked
 * frequency and sends each as a camera packet of the app's SavantBinaryTransfer (type 2, its identifier the camera).
 */
package stubs.controller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

final class Cameras implements AutoCloseable {

    private static final String BOUNDARY = "frame";

    /** One camera: its row of CameraEntities. */
    private static final class Camera {
        String id;
        String name;
        String host;
        int port;
        String previewPath;
        String fullscreenPath;
        boolean fullscreenMjpeg;
        double framerate;
        String credentials;
        Color colour;
    }

    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, Thread> relays = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "camera-device");
        thread.setDaemon(true);
        return thread;
    });

    Cameras(Configuration configuration) throws IOException {
        if (!configuration.isAvailable()) {
            return;
        }
        Color[] colours = {new Color(0x2e6b8a), new Color(0x3f7d3a), new Color(0x8a4f2e), new Color(0x5b3f8a)};
        for (Map<String, Object> row : new SqliteReader(configuration.database).rows("CameraEntities")) {
            String host = Home.string(row.get("hostname"));
            String port = Home.string(row.get("port"));
            if (host == null || port == null || port.isEmpty() || !InetAddress.getByName(host).isLoopbackAddress()) {
                continue;
            }
            Camera camera = new Camera();
            camera.id = row.get("componentName") + "-" + row.get("logicalComponent");
            camera.name = Home.string(row.get("componentName"));
            camera.host = host;
            camera.port = Integer.parseInt(port);
            camera.previewPath = Home.string(row.get("previewPath"));
            camera.fullscreenPath = Home.string(row.get("fullscreenPath"));
            camera.fullscreenMjpeg = "mjpeg".equalsIgnoreCase(Home.string(row.get("fullscreenFormat")));
            camera.framerate = row.get("fullscreenFramerate") instanceof Number ? ((Number) row.get("fullscreenFramerate")).doubleValue() : 1;
            String user = Home.string(row.get("username"));
            String password = Home.string(row.get("cpassword"));
            if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
                camera.credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            }
            camera.colour = colours[cameras.size() % colours.length];
            cameras.put(camera.id, camera);
        }

        Map<String, HttpServer> byAddress = new LinkedHashMap<>();
        for (Camera camera : cameras.values()) {
            String address = camera.host + ":" + camera.port;
            HttpServer server = byAddress.get(address);
            if (server == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(camera.host), camera.port), 0);
                } catch (IOException e) {
                    HomeController.log("Camera " + camera.name + " not served, " + address + " is taken: " + e);
                    continue;
                }
                server.setExecutor(executor);
                byAddress.put(address, server);
            }
            if (camera.previewPath != null && !camera.previewPath.isEmpty()) {
                server.createContext(camera.previewPath, exchange -> picture(exchange, camera));
            }
            if (camera.fullscreenPath != null && !camera.fullscreenPath.isEmpty()) {
                server.createContext(camera.fullscreenPath, exchange -> {
                    if (camera.fullscreenMjpeg) {
                        stream(exchange, camera);
                    } else {
                        picture(exchange, camera);
                    }
                });
            }
        }
        for (Map.Entry<String, HttpServer> server : byAddress.entrySet()) {
            server.getValue().start();
            servers.add(server.getValue());
            HomeController.log("Cameras on http://" + server.getKey());
        }
    }

    /** The camera's picture now: a plain frame in its colour, its name and the time on it. */
    private static byte[] draw(Camera camera) throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(camera.colour);
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(camera.name, 40, 170);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 40, 220);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static boolean allowed(HttpExchange exchange, Camera camera) throws IOException {
        if (camera.credentials == null || camera.credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + camera.name + "\"");
        exchange.sendResponseHeaders(401, -1);
        exchange.close();
        return false;
    }

    private static void picture(HttpExchange exchange, Camera camera) throws IOException {
        if (!allowed(exchange, camera)) {
            return;
        }
        byte[] jpeg = draw(camera);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(jpeg);
        }
    }

    /** Frames until the app hangs up (or the camera closes). */
    private static void stream(HttpExchange exchange, Camera camera) throws IOException {
        if (!allowed(exchange, camera)) {
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        exchange.sendResponseHeaders(200, 0);
        long interval = camera.framerate > 0 ? (long) (1000 / camera.framerate) : 1000;
        try (OutputStream out = exchange.getResponseBody()) {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] jpeg = draw(camera);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(interval);
            }
        } catch (InterruptedException | IOException e) {
            // the app hung up, or the camera closes
        } finally {
            exchange.close();
        }
    }

    /**
     * The app's camera fetch on [connection]: starts (or, with fetch false, stops) sending camera [id]'s picture
     * [frequency] times a second as camera packets.
     */
    void fetch(WebSocketServer.Connection connection, String id, boolean fetch, List<Object> messages) {
        String key = System.identityHashCode(connection) + "/" + id;
        Thread running = relays.remove(key);
        if (running != null) {
            running.interrupt();
        }
        Camera camera = cameras.get(id);
        HomeController.log("Camera " + id + (camera == null ? ": no such camera" : fetch ? ": sending its pictures" : ": stopped"));
        if (!fetch || camera == null) {
            return;
        }
        Object frequency = messages.isEmpty() ? null : DisApps.map(messages.get(0)).get("frequency");
        long interval = frequency instanceof Number && ((Number) frequency).intValue() > 0 ? 1000 / ((Number) frequency).intValue() : 1000;
        Thread relay = new Thread(() -> {
            while (connection.isOpen() && !Thread.currentThread().isInterrupted()) {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL("http", camera.host, camera.port, camera.previewPath).openConnection();
                    if (camera.credentials != null) {
                        http.setRequestProperty("Authorization", camera.credentials);
                    }
                    byte[] jpeg;
                    try (InputStream in = http.getInputStream()) {
                        jpeg = in.readAllBytes();
                    }
                    connection.sendBinary(cameraPacket(id, jpeg));
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    HomeController.log("Camera " + camera.name + " gave no picture: " + e);
                    return;
                }
            }
        }, "controller-camera-fetch");
        relay.setDaemon(true);
        relays.put(key, relay);
        relay.start();
    }

    /** A whole frame in one packet: type 2, complete flag and version 1, size, identifier length, identifier, JPEG. */
    private static byte[] cameraPacket(String id, byte[] jpeg) {
        byte[] packet = ControllerSession.filePacket(id, jpeg.length, jpeg, true);
        packet[0] = 2;
        return packet;
    }

    @Override
    public void close() {
        relays.values().forEach(Thread::interrupt);
        relays.clear();
        servers.forEach(server -> server.stop(0));
        executor.shutdownNow();
    }
}
