/*
 * Base for a message transport: outgoing objects are packed with ObjectPack on a background send
 * thread and handed to the subclass's internalSend. Incoming byte frames are sorted by their first
 * bytes into MessagePack, gzip-wrapped MessagePack or raw binary. Decoded objects reach the
 * subclass through onMessageDecoded on the decode thread, while raw binary goes straight to the
 * Listener. Subclasses supply the connection itself and feed each received frame to decodeMessage.
 */
package com.selrono.core.connection;

import android.os.Handler;
import android.util.Log;

import com.selrono.control.utility.HandlerThreadPool;
import com.selrono.core.msgpack.ObjectPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public abstract class SavantTransport implements SavantBinaryTransfer.BinarySender {
    protected ObjectPack mPack;
    protected Listener mListener;

    protected Handler mSendHandler;
    protected Handler mMessageDecoderHandler;

    public SavantTransport() {
        mPack = new ObjectPack();
        mSendHandler = HandlerThreadPool.getBackgroundHandler("transport-send-thread");
        mMessageDecoderHandler = HandlerThreadPool.getBackgroundHandler("message-decode-thread");
    }

    public void setListener(Listener listener) { mListener = listener; }

    public void sleep() { }

    public abstract void connect();
    public abstract void disconnect();
    public abstract boolean isConnected();

    /**
     * Null objects are dropped. Packing runs on the send thread, so callers never block on
     * serialization. A packing failure is only logged, and that message is not sent.
     */
    public void send(final Object sendObj) {
        if (mSendHandler == null || sendObj == null)
            return;

        mSendHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] packed = null;
                try {
                    packed = mPack.write(sendObj);
                } catch (IOException ex) {
                    Log.w("SavantTransport", "Unable to pack message to send.\nError: " + ex.getLocalizedMessage());
                }

                if (packed != null)
                    internalSend(packed);
            }
        });
    }

    protected abstract void internalSend(byte[] rawMessage);
    protected abstract void onMessageDecoded(Object obj);

    /**
     * Scratch stream and read buffer reused by every gzip decode. They are only touched inside
     * tasks posted to mMessageDecoderHandler, which a Handler runs one at a time.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] buffer = new byte[1024];

    protected void decodeMessage(final byte[] data) {
        if (data == null || data.length <= 0)
            return;

        // Takes the high nibble of the first byte. For 0x83, (0x83 & 0xf0) >> 4 = 8, which covers
        // the MessagePack fixmap range 0x80 to 0x8f.
        int messageType = (data[0] & 0xf0) >> 4;
        // Check for messagepack message
        if (messageType == 8) {
            mMessageDecoderHandler.post(() -> onMessageDecoded(mPack.readObject(data)));
        // Check for gzip header
        } else if (data.length > 1 && data[0] == (byte)0x1f && (data[1] & 0xff) == 0x8b) {
            mMessageDecoderHandler.post(() -> {
                try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data))) {
                    int bytesRead;
                    // The reset is needed because out still holds the bytes of the previous
                    // decompressed message.
                    out.reset();
                    while ((bytesRead = gzipInputStream.read(buffer)) > 0)
                        out.write(buffer, 0, bytesRead);

                    byte[] decompData = out.toByteArray();
                    int decompType = (decompData[0] & 0xf0) >> 4;
                    if (decompType == 8)
                        onMessageDecoded(mPack.readObject(decompData));
                    else
                        Log.w("SavantTransport", "Received compressed data that was not in MessagePack format type="+ String.format("%02x", decompData[0]));

                } catch (IOException ex) {
                    Log.w("SavantTransport", "Unable to decompress message.\nError: " + ex.getLocalizedMessage());
                }
            });
        } else {
            // Anything else is passed through undecoded on the calling thread, and is dropped if
            // no listener is set.
            if (mListener != null)
                mListener.onBinaryData(data);
        }
    }

    public interface Listener {
        void onConnect();
        void onMessage(Object obj);
        void onBinaryData(byte[] binaryData);
        void onDisconnect(int code, String reason);
        void onError(Exception error);
    }
}
