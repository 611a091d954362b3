/*
 * Base for objects that write OBEX messages to the connection's output stream for a shared OBEX
 * instance. Subclasses decide how commands are queued and flushed and how responses are handled,
 * and report fatal problems through errorListener.
 */
package com.selrono.core.connection.bluetooth;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public abstract class OBEXSender {

    protected OBEX obex;

    protected OutputStream outputStream;

    protected ErrorListener errorListener;

    /**
     * Starts true; the connection overwrites it from mOBEX on each connect response.
     */
    private boolean retransmitSupported = true;

    public abstract void sendMessage(OBEX.Message msg, boolean delayFlush);
    public abstract void sendCommands(List<OBEX.Message> msgs, boolean delayFlush);
    public abstract void onResponseReceived(int responseCode, int sequenceNumber);
    public abstract int commandQueueSize();
    public abstract void close();

    protected void writeMessage(OBEX.Message msg) {
        // With no stream, nothing is written and the transmit count is not raised.
        if (outputStream != null) {
            try {
                msg.incrementTXCount();
                msg.logOutgoing();
                msg.writeToStream(outputStream);
                // Each message is flushed as it is written, and IO or null-pointer failures are
                // only logged, so callers learn nothing of a failed write.
                outputStream.flush();
            } catch (IOException | NullPointerException e) {
                Log.i("OBEX", "Exception thrown when attempting to write to socket: " + e);
            }
        }
    }

    public boolean isRetransmitSupported() {
        return retransmitSupported;
    }

    public void setRetransmitSupported(boolean retransmitSupported) {
        this.retransmitSupported = retransmitSupported;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public interface ErrorListener {
        void onError(String message);
    }
}
