/*
 * Implements the transport over a WebSocketClient. Every client callback reaches the Listener
 * through a CallbackHandler, so listener methods run on the looper of the thread that constructed
 * the socket. Binary frames go through decodeMessage, text frames are delivered as String on the
 * decode thread, and outgoing frames are written from a background transfer thread unless a caller
 * asks for the current thread. Closing or disconnecting clears pending tasks on the transfer,
 * websocket and decode handlers.
 */
package com.selrono.core.connection;

import android.os.Handler;
import android.os.Message;

import com.selrono.control.utility.HandlerThreadPool;
import com.selrono.core.connection.ws.WebSocketClient;

import java.lang.ref.WeakReference;
import java.net.URI;

public class SavantWebSocket extends SavantTransport {
    private Handler mHandler;
    private Handler mTransferHandler;
    private WebSocketClient mWebSocketClient;
    private CallbackHandler mCallbackHandler;

    /**
     * Holds the socket weakly so queued messages do not keep it alive. Messages that arrive after
     * the socket is collected, or while no listener is set, are dropped. The what codes are: 1
     * connect, 2 disconnect with arg1 as the code and obj as the reason, 3 error, 4 decoded
     * message, 5 binary data.
     */
    private static class CallbackHandler extends Handler {
        private WeakReference<SavantWebSocket> mWebSocketRef;

        public CallbackHandler(SavantWebSocket webSocket) {
            mWebSocketRef = new WeakReference<>(webSocket);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SavantWebSocket webSocket = mWebSocketRef.get();
            if (webSocket == null)
                return;

            Listener listener = webSocket.mListener;
            if (listener == null)
                return;

            switch (msg.what) {
                case 1:
                    listener.onConnect();
                    break;

                case 2:
                    listener.onDisconnect(msg.arg1, (String)msg.obj);
                    break;

                case 3:
                    listener.onError((Exception)msg.obj);
                    break;

                case 4:
                    listener.onMessage(msg.obj);
                    break;

                case 5:
                    listener.onBinaryData((byte[])msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    public SavantWebSocket(URI address) {
        mTransferHandler = HandlerThreadPool.getBackgroundHandler("websocket-transfer-thread");
        mHandler = HandlerThreadPool.getBackgroundHandler("websocket-thread");
        // Created with the no-argument Handler constructor, so it binds to this thread's Looper.
        // Constructing the socket on a thread without a Looper throws.
        mCallbackHandler = new CallbackHandler(this);

        mWebSocketClient = new WebSocketClient(address, new WebSocketClient.WebSocketClientListener() {
            @Override
            public void onConnect() {
                Message msg = mCallbackHandler.obtainMessage();
                msg.what = 1;
                mCallbackHandler.sendMessage(msg);
            }

            @Override
            public void onMessage(String message) {
                // Text frames skip decodeMessage. They are queued on the decode thread so they
                // stay in order with decoded binary messages.
                mMessageDecoderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessageDecoded(message);
                    }
                });
            }

            @Override
            public void onMessage(byte[] data) {
                decodeMessage(data);
            }

            @Override
            public void onClose(int code, String reason) {
                // Pending tasks are removed before the close is reported, so queued sends and
                // decodes for the closed connection never run.
                cleanup();

                Message msg = mCallbackHandler.obtainMessage();
                msg.what = 2;
                msg.obj = reason;
                msg.arg1 = code;
                mCallbackHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception ex) {
                Message msg = mCallbackHandler.obtainMessage();
                msg.what = 3;
                msg.obj = ex;
                mCallbackHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void connect() {
        if (!mWebSocketClient.isConnected())
            mWebSocketClient.connect();
    }

    @Override
    public void disconnect() {
        mWebSocketClient.disconnect();
        cleanup();
    }

    @Override
    protected void onMessageDecoded(Object obj) {
        if (obj != null) {
            Message msg = mCallbackHandler.obtainMessage();
            msg.what = 4;
            msg.obj = obj;
            mCallbackHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean isConnected() {
        return mWebSocketClient.isConnected();
    }

    @Override
    protected void internalSend(byte[] rawMessage) {
        // rawMessage is a byte[], so this call resolves to send(byte[]) rather than send(Object).
        // The already packed bytes are written as one frame instead of being packed again.
        send(rawMessage);
    }

    public void send(byte[] data) {
        sendFrame(data, true);
    }

    /**
     * Writes synchronously on the caller's thread, bypassing both send queues, so it can overtake
     * frames still waiting in them.
     */
    public void sendOnCurrentThread(byte[] data) {
        mWebSocketClient.writeFrame(data);
    }

    @Override
    public void sendBinary(byte[] data, boolean sendOnCurrentThread) {
        if (data == null)
            return;

        if (sendOnCurrentThread)
            sendOnCurrentThread(data);
        else
            send(data);
    }

    private void sendFrame(byte[] data, boolean useFileThread) {
        Handler handler = useFileThread ? mTransferHandler : mHandler;
        handler.post(() -> mWebSocketClient.writeFrame(data));
    }

    private void cleanup() {
        mHandler.removeCallbacksAndMessages(null);
        mTransferHandler.removeCallbacksAndMessages(null);
        mMessageDecoderHandler.removeCallbacksAndMessages(null);
    }
}
