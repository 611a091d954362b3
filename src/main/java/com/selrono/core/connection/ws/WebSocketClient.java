/*
 * Wraps an OkHttp WebSocket to one endpoint URI and relays its events to a caller-supplied
 * WebSocketClientListener. connect builds an upgrade request from the URI and opens a socket
 * through a shared OkHttpClient, creating a fresh WebSocketStateHandler each time; that handler
 * tracks the open flag and forwards callbacks. writeFrame sends binary frames only while the
 * handler reports an open connection. disconnect, or a send that throws IllegalStateException,
 * runs close, which closes the socket, drops the reference and detaches the handler. isConnected
 * needs both a socket reference and a handler whose onOpen has fired, so it stays false until the
 * handshake completes.
 */
package com.selrono.core.connection.ws;

import android.util.Log;

import com.selrono.Savant;
import com.selrono.core.cloud.SavantSSLHelper;
import com.selrono.logger.SavantLog;
import com.selrono.logs.BaseLogger;
import com.selrono.logs.LogThrottler;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {

    private static final String TAG = WebSocketClient.class.getSimpleName();

    /**
     * One OkHttpClient is built in the constructor and reused for every connect.
     */
    private OkHttpClient mWebSocketClient;
    private URI mURI;
    private WebSocket mWebSocket;
    private WebSocketClientListener mListener;
    /**
     * Handler for the current socket; createWebSocket replaces it and close nulls it, and destroy
     * on the old handler cuts off callbacks from an earlier socket.
     */
    private WebSocketStateHandler mStateHandler;
    private static long PING_COUNT = 0;

    public interface WebSocketClientListener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onClose(int code, String reason);

        void onFailure(Exception ex);
    }

    /**
     * The client is built eagerly, but no network activity happens until connect is called.
     */
    public WebSocketClient(URI uri, WebSocketClientListener listener) {
        mURI = uri;
        mListener = listener;
        mWebSocketClient = createWebSocketClient();
    }

    public void connect() {
        LogThrottler disconnectLogThrottler = Savant.control.disconnectLogThrottler;
        disconnectLogThrottler.print(BaseLogger.getDEBUG(), TAG, "WebSocket connecting...");

        // Returns early only once onOpen has fired; a call made while a handshake is still pending
        // passes this check and opens another socket, detaching the earlier handler.
        if (isConnected()) {
            Log.d(TAG, "WebSocket is already connected");
            return;
        }

        String socketUrl = mURI.getScheme() + "://" + mURI.getHost() + (mURI.getPort() != -1 ? ":" + mURI.getPort() : "") + "/";
        String formattedOrigin = convertToHTTPScheme(mURI.getScheme()) + "://" + mURI.getHost();
        Request request = new Request.Builder()
                .url(socketUrl)
                .addHeader("Host", mURI.getHost())
                .addHeader("Origin", formattedOrigin)
                .addHeader("Sec-WebSocket-Protocol", "rpm-protocol")
                .build();
        mWebSocket = createWebSocket(request);
    }

    /**
     * Any scheme other than ws or wss is returned unchanged; a null scheme makes the string switch
     * throw NullPointerException.
     */
    private static String convertToHTTPScheme(final String scheme) {
        switch (scheme) {
            case "ws":
                return "http";
            case "wss":
                return "https";
            default:
                return scheme;
        }
    }

    public void disconnect() {
        Log.i(TAG, "WebSocket explicit disconnection request for webSocket=" + mWebSocket);
        // Code 1000 is the normal-closure status defined by the WebSocket protocol.
        close(1000, "WebSocket explicit disconnection request");
    }

    public boolean isConnected() {
        return (mWebSocket != null && mStateHandler != null && mStateHandler.isConnected());
    }

    public void writeFrame(byte[] bytes) {
        // Locks on this instance so concurrent senders do not interleave their connection check
        // and send.
        synchronized (this) {
            if (mWebSocket != null && isConnected()) {
                try {
                    mWebSocket.send(ByteString.of(bytes));
                } catch (IllegalStateException ise) {
                    Log.w(TAG, "Exception message: " + ise);
                    // Only an IllegalStateException tears the connection down, with a normal
                    // closure; any other exception is logged and the socket is left as it was.
                    close(1000, "Could't send a message!");
                } catch (Exception ex) {
                    Log.w(TAG, "Exception message: " + ex);
                }
            } else {
                Log.w(TAG, "No active WS connection!");
            }
        }
    }

    private void close(int code, String reason) {
        // Makes repeated close calls harmless; the logged webSocket value is always null on this
        // path.
        if (mWebSocket == null) {
            Log.d(TAG, "WS connection already closed webSocket=" + mWebSocket);
            return;
        }
        try {
            if (mWebSocket != null) mWebSocket.close(code, reason);
        } catch (IllegalStateException ise) {
            Log.w(TAG, "WS connection already closed webSocket=" + mWebSocket);
        } catch (Exception e) {
            Log.w(TAG, "Couldn't close the connection webSocket=" + mWebSocket);
        }
        // The reference and handler are cleared even when closing threw, so isConnected reports
        // false afterwards and a later connect starts from scratch.
        mWebSocket = null;
        if (mStateHandler != null) {
            // Detaching the handler means the onClosing and onClosed callbacks that follow this
            // close are not forwarded to the listener.
            mStateHandler.destroy();
            mStateHandler = null;
        }
    }

    private WebSocket createWebSocket(Request webSocketRequest) {
        Savant.control.disconnectLogThrottler.print(BaseLogger.getDEBUG(), TAG, "Creating a WS request for URL = " + webSocketRequest.url());

        // Destroys any earlier handler first so a socket being replaced cannot keep calling the
        // listener.
        if (mStateHandler != null) {
            mStateHandler.destroy();
            mStateHandler = null;
        }

        mStateHandler = new WebSocketStateHandler(mListener);
        // newWebSocket returns at once; the handshake runs asynchronously and reports through the
        // handler's onOpen or onFailure.
        WebSocket webSocket = mWebSocketClient.newWebSocket(webSocketRequest, mStateHandler);
        Savant.control.disconnectLogThrottler.print(BaseLogger.getDEBUG(), TAG, "Acquired new websocket : " + webSocket);
        PING_COUNT = 0;
        return webSocket;
    }

    private static OkHttpClient createWebSocketClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SavantSSLHelper.trustAll(builder);
        // Uses the MODERN_TLS connection spec, sends a ping every 3 seconds, and gives connect,
        // read and write 10 seconds each; with pings enabled OkHttp fails the socket when a pong
        // does not come back in time.
        builder.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
                .pingInterval(3000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Per-socket listener that records whether its socket is open and forwards events to the
     * client listener until destroy clears it.
     */
    private static class WebSocketStateHandler extends WebSocketListener {
        private static final String TAG = WebSocketStateHandler.class.getSimpleName();
        /**
         * Set true by onOpen and set false by onClosing, onClosed, onFailure and destroy.
         */
        private boolean isConnected;
        private WebSocketClientListener clientListener;

        WebSocketStateHandler(WebSocketClientListener listener) {
            clientListener = listener;
        }

        boolean isConnected() {
            return isConnected;
        }

        /**
         * After destroy the handler forwards nothing more, since every forward checks
         * clientListener for null.
         */
        void destroy() {
            isConnected = false;
            clientListener = null;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.i(TAG, "WebSocketClient opened webSocket = " + webSocket);
            isConnected = true;
            if (clientListener != null) {
                clientListener.onConnect();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            if (clientListener != null) {
                clientListener.onMessage(message);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString message) {
            if (clientListener != null) {
                clientListener.onMessage(message.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.i(TAG, "WebSocket is closing webSocket = " + webSocket + ", code = " + code + ", reason = " + reason);
            // The listener can receive onClose twice for one socket, once here and once from
            // onClosed, unless the handler is destroyed in between.
            isConnected = false;
            if (clientListener != null) {
                clientListener.onClose(code, reason);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.i(TAG, "WebSocket closed webSocket = " + webSocket + ", code = " + code + ", reason= " + reason);
            isConnected = false;
            if (clientListener != null) {
                clientListener.onClose(code, reason);
            }
            // destroy runs after the forward, so the listener hears about the close before the
            // handler detaches.
            destroy();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Both webSocket and response are null-checked before formatting; response is null
            // when the failure happened before any HTTP reply arrived.
            Savant.control.disconnectLogThrottler.print(BaseLogger.getERROR(), TAG, String.format("WebSocket failure webSocket = %s, response = %s.", webSocket != null ? webSocket.toString() : "null", (response == null ? "null" : response)), t);
            isConnected = false;
            if (clientListener != null) {
                clientListener.onFailure((Exception) t);
            }
            destroy();
        }
    }
}
