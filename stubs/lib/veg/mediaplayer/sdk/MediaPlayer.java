// Stand-in for the VXG media player SDK (veg.mediaplayer.sdk.MediaPlayer), written from the app's
// calls: a camera stream player view. Open() connects to the stream's host and port (from the
// configured URL, within the configured connection timeout) and reports NOTIFY_CONNECT_SUCCESS, or
// ERR_CANNOT_CONNECT_SERVER / NOTIFY_INIT_FAILED, through the callback's Status on a background
// thread, as the SDK does. It decodes and shows no video, so NOTIFY_VIDEO_DISPLAYED never comes.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

public class MediaPlayer extends FrameLayout {

    public interface MediaPlayerCallback {
        int Status(int arg);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    /** What the player reports through MediaPlayerCallback.Status. */
    public enum PlayerNotifyCodes {
        NOTIFY_CONNECT_SUCCESS(100),
        NOTIFY_VIDEO_DISPLAYED(101),
        NOTIFY_END_VIDEO(102),
        NOTIFY_END_RECORD(103),
        NOTIFY_NETWORK_LOST(104),
        NOTIFY_INIT_FAILED(105),
        ERR_UNKNOWN(200),
        ERR_CODEC_FAIL(201),
        ERR_CANNOT_CODEC(202),
        ERR_COMMAND(203),
        ERR_CANNOT_CONNECT_CAMERA(204),
        ERR_CANNOT_CONNECT_SERVER(205),
        ERR_REFERENCE_ERROR(206),
        ERR_DISK_FULL(207),
        ERR_INVALID_HANDLE(208),
        ERR_PASSWORD_FIELD(209),
        ERR_NOT_INITIALIZED(210),
        ERR_MALLOC_FAIL(211),
        ERR_NO_RESOURCE_GPU(212),
        ERR_PICTURE_SIZE(213),
        ERR_PICTURE_FPS(214),
        ERR_CANNOT_BLUETOOTH(215);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The code for {@code value}, or null for a value that is no code. */
        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) if (code.value == value) return code;
            return null;
        }
    }

    public enum PlayerModes {
        PP_MODE_ALL(0),
        PP_MODE_VIDEO(1),
        PP_MODE_AUDIO(2);

        private final int value;

        PlayerModes(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    private volatile boolean muted;
    private Thread opener;

    public MediaPlayer(Context context) {
        super(context);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleMute(boolean mute) {
        muted = mute;
    }

    /** Connects to the stream in {@code config}; results come through {@code callback}. */
    public synchronized void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        Close();
        muted = config.getEnableAudio() == 0;
        Thread thread = new Thread(() -> connect(config, callback), "mediaplayer-open");
        opener = thread;
        thread.setDaemon(true);
        thread.start();
    }

    private void connect(MediaPlayerConfig config, MediaPlayerCallback callback) {
        URI uri;
        try {
            uri = new URI(config.getConnectionUrl());
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || uri.getHost() == null) {
            finish(PlayerNotifyCodes.NOTIFY_INIT_FAILED, callback);
            return;
        }
        int port = uri.getPort() != -1 ? uri.getPort() : defaultPort(uri.getScheme());
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), Math.max(0, config.getConnectionTimeout()));
        } catch (IOException | IllegalArgumentException e) {
            finish(PlayerNotifyCodes.ERR_CANNOT_CONNECT_SERVER, callback);
            return;
        }
        finish(PlayerNotifyCodes.NOTIFY_CONNECT_SUCCESS, callback);
    }

    private void finish(PlayerNotifyCodes code, MediaPlayerCallback callback) {
        synchronized (this) {
            if (opener != Thread.currentThread()) return; // closed or reopened meanwhile
            opener = null;
        }
        if (callback != null) callback.Status(code.getValue());
    }

    private static int defaultPort(String scheme) {
        if ("http".equalsIgnoreCase(scheme)) return 80;
        if ("https".equalsIgnoreCase(scheme)) return 443;
        return 554;
    }

    /** Stops the stream; nothing more is reported for it. */
    public synchronized void Close() {
        opener = null;
    }
}
