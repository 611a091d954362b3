/*
 * Frames and parses a packet protocol over a byte stream. Outgoing calls build Message objects (an
 * opcode byte with a final bit, a 2-byte length, CONNECT-only fields, then typed headers) and hand
 * them to an OBEXSender. read() turns incoming byte chunks of any size into parsed Messages and
 * reports results through an EventListener. PUT data is gzip-compressed when the peer has reported
 * version 1 or more and is split into packets, while incoming PUT/GET packets are collected in
 * mBodyStream until a final packet arrives. Shared state covers the session ID, peer version, the
 * partial message, a duplicate-response filter and wrapping incoming and outgoing sequence
 * counters. resetSession() clears only session-level state, and clear() also resets reassembly and
 * both counters.
 */
package com.selrono.core.connection.bluetooth;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class OBEX {
    private static final String TAG = "OBEX";
    private static final String TRAFFIC_TAG = TAG + "Traffic";
    /**
     * Static flag shared by every instance and by Message that gates verbose traffic and timing
     * logs; it defaults to false.
     */
    private static boolean verboseLogs;

    /**
     * Version announced by the peer in RSP_ACCEPTED or CMD_VERSION; 0 until then and after
     * resetSession. getVersion returns -1 when the header is absent, so this can also become -1.
     * Values of 1 or more enable compression and canSendVersion, 2 or more arqSupported.
     */
    private int peerVersion = 0;

    /**
     * Sequence number, type and time of the last response requested through responseNeeded, used
     * to drop repeats; a lastResponseSeq of -1, as set by resetSession, disables the check.
     */
    private long lastResponseTime;
    private int lastResponseSeq;
    private int lastResponseType;

    /**
     * -1 means no session: sessionStarted tests it, and Message(type, sessionID) then omits the
     * session header. Set from a received CMD_CONNECT or from RSP_ACCEPTED.
     */
    private int mSessionID = -1;
    /**
     * True once a CMD_CONNECT is received or RSP_ACCEPTED is processed; content arriving while
     * false is reported as an error instead of delivered.
     */
    private boolean mSessionEstablished;

    /**
     * Message still being reassembled across read() calls; null between messages and dropped on
     * any invalid, corrupt or wrong-session packet.
     */
    private Message mIncompleteMessage;
    /**
     * Collects body bytes of successive PUT/GET packets until the final packet hands them to
     * sequenceComplete; null when no body is in progress.
     */
    private ByteArrayOutputStream mBodyStream;
    private EventListener mEventListener;
    /**
     * Expected sequence number of the next incoming command; counts 0 to 255 and wraps, matching
     * the one-byte sequence header.
     */
    private int inSequenceNumber;
    /**
     * Next number stamped on outgoing messages by addSequenceNumber; also wraps after 255.
     */
    private int outSequenceNumber;


    /**
     * Store the next outgoing sequence number in the message
     * @param msg message to number
     */
    void addSequenceNumber(Message msg) {
        // Example: at 255 the message gets 255 (stored as the signed byte -1, read back as 255 by
        // getSequenceNumber) and the counter wraps to 0.
        msg.setSequenceNumber(outSequenceNumber);
        outSequenceNumber = ((outSequenceNumber + 1) % 256);
    }

    /**
     * Messages without a sequence header (-1) and all responses pass; a command passes only if its
     * number equals inSequenceNumber. getSequenceNumber yields only -1 or 0 to 255, so the first
     * test matches only the missing-header case.
     */
    private boolean isIncomingMessageInSequence(Message msg) {

        int incomingSeq = msg.getSequenceNumber();
        return incomingSeq <= -1
                || msg.isResponse()
                || incomingSeq == inSequenceNumber;
    }

    /**
     * Forwards a parsed response's type and sequence number to the listener; nothing happens
     * without one.
     */
    private void handleAck(int requestType, int seqNum) {

        if (mEventListener != null)
            mEventListener.onResponse(requestType, seqNum);
    }

    /**
     * Called for every accepted command, including ones without a sequence header, so the expected
     * number advances once per command; 255 wraps to 0.
     */
    private void handleIncomingCommand() {

        inSequenceNumber = ((inSequenceNumber + 1) % 256);
    }

    /**
     * Queued variant: sendNow is false.
     */
    public void writeMessage(OBEXSender writer, Message msg, boolean requiresResponse) {
        writeMessage(writer, msg, requiresResponse, false);
    }

    /**
     * Hands a prepared batch to the sender as is; unlike writeMessage it does not touch the final
     * bits, so each packet keeps the flag its constructor set.
     */
    public void writeCommands(OBEXSender writer, List<Message> commands, boolean requiresResponse) {
        writer.sendCommands(commands, requiresResponse);
    }

    /**
     * @param writer sender for the message
     * @param msg    message to be sent
     * @param requiresResponse true if the message requires a response
     * @param sendNow message is sent immediately and not queued.
     */
    public void writeMessage(OBEXSender writer, Message msg, boolean requiresResponse, boolean sendNow) {

        // The final bit is overwritten from requiresResponse, replacing any value the message was
        // built with.
        msg.setFinal(requiresResponse);
        // Pass the message off to the writer to schedule sending.
        writer.sendMessage(msg, sendNow);
    }

    public void connect(OBEXSender writer, int sessionID) {
        // Clears session ID, peer version and the duplicate filter first, but not sequence
        // counters or reassembly state; clear() handles those.
        resetSession();
        // With sessionID -1 the CONNECT carries no session header; the session becomes established
        // when RSP_ACCEPTED is processed in sequenceComplete.
        writeMessage(writer, new Message(CMD_CONNECT, sessionID), true);
    }

    public void sendVersion(OBEXSender writer) {
        // Uses the current session ID, so no session header is sent while it is -1. HEADER_VERSION
        // has the four-byte encoding, so the version adds a 5-byte header.
        Message msg = new Message(CMD_VERSION, mSessionID);
        msg.setVersion(2);
        writeMessage(writer, msg, true);
    }

    public void sendPing(OBEXSender writer) {
        // The peer's RSP_PONG comes back through read() and reaches onPong.
        writeMessage(writer, new Message(CMD_PING, mSessionID), true);
    }

    public void put(OBEXSender writer, byte[] data, String contentType, boolean requestAck) throws IOException, InterruptedException {

        // Empty data sends nothing and produces no callbacks.
        if (data.length == 0)
            return;

        boolean compressedData = false;

        // Compression is tried only when the peer reported version 1 or more and the data exceeds
        // 200 bytes. A failure is swallowed and the result is used only if strictly smaller;
        // otherwise the raw bytes are sent without a compressed flag.
        if (canCompress() && data.length > 200) {
            long origLength = data.length;
            long time = SystemClock.elapsedRealtime();
            byte[] compressed = null;
            try {
                compressed = compressData(data);
            } catch (Exception ignored) {}
            if (compressed != null && compressed.length < data.length) {
                compressedData = true;
                data = compressed;

                if (verboseLogs) {
                    long delta = SystemClock.elapsedRealtime() - time;
                    Log.v(TAG, "Sending PUT Original Size: " + origLength + " Compressed Size: " + data.length + " Time: " + delta);
                }
            }
        }

        // Each Message takes as many bytes as fit in PACKET_PAYLOAD_SIZE after the name header and
        // marks itself final when the rest fits. Example: 1000 bytes with contentType "text" (name
        // header 3 + 5 = 8 bytes) leaves 460 per packet, giving 460, 460 and 80 bytes, with only
        // the third final. The loop ends because each packet takes at least one byte.
        int offset = 0;
        boolean last = false;
        List<Message> commands = new ArrayList<>();
        while (last == false) {

            Message msg = new Message(CMD_PUT, data, offset, contentType, mSessionID);
            if (compressedData) {
                // Every packet carries its own compressed flag, but the receiving side consults it
                // only on the final packet.
                msg.setCompressed(true);
            }
            offset += msg.getBodyLength();
            last = msg.isFinal();
            commands.add(msg);
        }

        writeCommands(writer, commands, requestAck);
    }

    /**
     * Asks the listener to send a response unless the request looks like a repeat. Example:
     * CMD_PUT seq 7 at t=1000 ms is forwarded and recorded; the same type and seq at t=1300 is
     * dropped; at t=1600 it is forwarded again. A -1 sequence is never treated as a repeat.
     */
    public void responseNeeded(int msgType, boolean done, int msgSeq) {

        long now = SystemClock.elapsedRealtime();
        long rspTimeDelta = Math.abs(now - lastResponseTime);

        // Incoming message is a repeat if the sequence number is the same as the last response
        // the message type of the response is the same as the last response and we haven't
        // respond in the back-off window.
        boolean isIncomingRepeat = lastResponseSeq != -1
                && msgSeq != -1
                && msgSeq == lastResponseSeq
                && lastResponseType == msgType
                && rspTimeDelta <= 500;

        // If not a repeat, send the response and store sequence number, message type
        // and timestamp of the response that we are sending.
        if (mEventListener != null) {
            // The record is updated only when a response is actually requested, so the 500 ms
            // window runs from the last forwarded request. With no listener nothing is recorded or
            // logged.
            if (!isIncomingRepeat) {
                mEventListener.onResponseNeeded(msgType, done, msgSeq);
                lastResponseSeq = msgSeq;
                lastResponseType = msgType;
                lastResponseTime = now;
            } else {
                Log.i(TAG,"Dropping response due to backoff. Sequence: " + msgSeq);
            }
        }
    }

    /**
     * Chooses the response opcode from the request: CONNECT gets RSP_ACCEPTED carrying version 2,
     * PING gets RSP_PONG, and any other type gets RSP_SUCCESS or, when success is false,
     * RSP_CONTINUE.
     */
    public void sendResponse(OBEXSender writer, int requestType, boolean success, int seqNum) {

        Message msg = null;
        switch (requestType) {
            case CMD_CONNECT:
                msg = new Message(RSP_ACCEPTED, mSessionID);
                msg.setVersion(2);
                break;
            case CMD_PING:
                msg = new Message(RSP_PONG, mSessionID);
                break;
            default:
                if (success) {
                    msg = new Message(RSP_SUCCESS, mSessionID);
                } else {
                    msg = new Message(RSP_CONTINUE, mSessionID);
                }
                break;
        }

        // Echoes the request's sequence number; responses skip the receiver's order check, so this
        // number is what handleAck reports there. -1 adds no header.
        if (seqNum > -1) {
            msg.setSequenceNumber(seqNum);
        }
        // Responses go out with the final bit set.
        writeMessage(writer, msg, true);
    }

    public void resetSession() {

        mSessionEstablished = false;
        mSessionID = -1;
        peerVersion = 0;
        lastResponseSeq = -1;
        lastResponseTime = 0;
        lastResponseType = 0;
    }

    public void clear() {

        mIncompleteMessage = null;
        mBodyStream = null;
        inSequenceNumber = 0;
        outSequenceNumber = 0;
        resetSession();
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * True once a session ID is known, which also turns on the session ID check for PUT/GET
     * packets in read().
     */
    public boolean sessionStarted() {
        return mSessionID != -1;
    }

    /**
     * Consumes a chunk of received bytes that may hold several messages, part of one, or the rest
     * of a pending one, and dispatches complete messages in order. Null, zero-length or
     * out-of-range input is ignored without callbacks.
     */
    public void read(byte[] buffer, int offset, int length) {

        if (buffer == null || offset + length > buffer.length || length == 0)
            return;

        int bytesRemaining = length;
        while (bytesRemaining > 0) {

            int amountRead = 0;
            // Continue a pending partial message if there is one, otherwise start a new one at
            // offset.
            Message msg = mIncompleteMessage;
            if (msg == null) {
                if (verboseLogs)
                    Log.v(TAG, "Creating new OBEX packet");
                // A new message parses directly from buffer when fully present, and the bytes used
                // are its declared size because the constructor discards readChunk's count. If it
                // stays incomplete, readChunk has copied everything left, so all remaining bytes
                // count as used.
                msg = new Message(buffer, offset, bytesRemaining);
                if (! msg.isIncomplete()) {
                    amountRead = msg.getExpectedSize();
                } else {
                    amountRead = bytesRemaining;
                }
            } else {
                amountRead = msg.readChunk(buffer, offset, bytesRemaining);
            }

            // A size of zero or less abandons the rest of the chunk. intFromShortData
            // sign-extends, so a length field of 0x8000 or more reads negative; such a message, or
            // one declaring length 0, parses as complete and lands here.
            if (amountRead <= 0) {
                if (mEventListener != null)
                    mEventListener.onError(ERROR_MESSAGE_INVALID, "Message received with invalid size. Size: " + amountRead);
                mIncompleteMessage = null;
                return;
            } else if (msg.isCorrupt()) {
                if (mEventListener != null)
                    mEventListener.onError(ERROR_MESSAGE_CORRUPT, "Message was corrupt: " + msg);
                mIncompleteMessage = null;
                return;
            } else if (msg.isIncomplete()) {
                // Kept for the next read() call; a partial message before a session exists is only
                // logged, not rejected.
                mIncompleteMessage = msg;
                if (!mSessionEstablished) {
                    Log.w(TAG, "Got partial message outside of session");
                }
            } else {
                mIncompleteMessage = null;
                int msgType = msg.getType();
                if (isIncomingMessageInSequence(msg)) {
                    msg.logIncoming();

                    // A non-final PUT packet is acknowledged at once with done false and reported
                    // through onPacket; the final packet is acknowledged in sequenceComplete.
                    if (msgType == CMD_PUT && !msg.isFinal()) {
                        responseNeeded(msgType, false, msg.getSequenceNumber());
                        if (mEventListener != null)
                            mEventListener.onPacket();
                        if (verboseLogs)
                            Log.v(TAG, "OBEX packet completed: Size: " + msg.getExpectedSize());
                    }

                    // Either deal with a response or increment
                    // the sequence number waiting for the next command
                    if (msg.isResponse()) {
                        handleAck(msgType, msg.getSequenceNumber());
                    } else {
                        // Advances before the session and body checks below, so a command later
                        // rejected for its session ID still uses up its sequence number.
                        handleIncomingCommand();
                    }

                    // Don't worry about defragmenting any other messages
                    if (msgType == CMD_GET || msgType == CMD_PUT) {
                        // Reject messages that do not have our session ID
                        if (sessionStarted() && mSessionID != msg.getSessionID()) {
                            // Applies only after a session ID is known; a packet with no session
                            // header then reads -1 and is rejected. Any body collected so far is
                            // discarded, and offset is advanced here because continue skips the
                            // advance at the loop bottom.
                            if (mEventListener != null)
                                mEventListener.onError(ERROR_SESSION_INVALID, "Incorrect session ID on message: " + msg.toString());
                            mIncompleteMessage = null;
                            mBodyStream = null;
                            offset += amountRead;
                            bytesRemaining -= amountRead;
                            continue;
                        }

                        // The first packet of a transfer creates the stream, which then holds
                        // every packet's body until the final one.
                        if (mBodyStream == null) {
                            mBodyStream = new ByteArrayOutputStream();
                        }
                        try {
                            // Body then end-of-body payloads are appended; a failure is only
                            // logged and a final message is still dispatched.
                            msg.writeBodyToStream(mBodyStream);
                        } catch (Exception e) {
                            Log.w(TAG, "Unable to parse body. Error: " + e);
                        }
                    }

                    if (msg.isFinal()) {
                        // Only the final packet triggers dispatch; for PUT/GET that hands over the
                        // whole collected body.
                        sequenceComplete(msg);
                    }
                } else {
                    // Out of sequence commands still get a response
                    Log.w(TAG, "Received out of sequence message: " + msg);
                    // An out-of-sequence command is not processed and does not advance
                    // inSequenceNumber, but a response is still requested with its own number,
                    // subject to the 500 ms duplicate filter. Responses never reach this branch
                    // because they pass the order check.
                    if (!msg.isResponse())
                        responseNeeded(msgType, msg.isFinal(), msg.getSequenceNumber());

                }

            }

            // Advance past this message's bytes; a partial message brings bytesRemaining to 0 and
            // ends the loop.
            offset += amountRead;
            bytesRemaining -= amountRead;
        }
    }

    public boolean canSendVersion() {
        // Same threshold as canCompress, both read from the stored peer version.
        return peerVersion >= 1;
    }

    public boolean arqSupported() {
        return peerVersion >= 2;
    }

    private void sequenceComplete(Message msg) {
        // Without a listener nothing here runs, including the session and peer version updates and
        // the clearing of mBodyStream.
        if (mEventListener == null)
            return;

        int msgType = msg.getType();
        int seqNum = msg.getSequenceNumber();
        switch (msg.getType()) {
            case CMD_CONNECT:
                // Adopts the peer's session ID (-1 if the CONNECT had no session header) and marks
                // the session established before requesting the response and notifying.
                mSessionID = msg.getSessionID();
                mSessionEstablished = true;
                responseNeeded(msgType, true, seqNum);
                mEventListener.onConnectRequest();
                break;
            case CMD_DISCONNECT:
                // Session state is cleared before the response is requested.
                resetSession();
                responseNeeded(msgType, true, seqNum);
                mEventListener.onDisconnect();
                break;
            case CMD_PUT:
            case CMD_GET:
                // When no body was collected, nothing is delivered and no response is requested.
                if (mBodyStream != null) {
                    byte[] data = mBodyStream.toByteArray();
                    if (data == null)
                        data = new byte[0];
                    // Cleared before decompression, so a failure still leaves the next transfer
                    // starting with a fresh stream.
                    mBodyStream = null;

                    // Only the final packet's compressed flag is consulted, and the whole
                    // reassembled body is decompressed at once. On failure onError fires and no
                    // response is requested.
                    if (msg.isCompressed()) {
                        try {
                            if (verboseLogs) {
                                long time = SystemClock.elapsedRealtime();
                                int compressedLength = data.length;
                                data = decompressData(data);
                                long timeDelta = SystemClock.elapsedRealtime() - time;
                                Log.v(TAG, "Recv PUT/GET Uncompressed Size: " + data.length + " Compressed Size: " + compressedLength + " Time: " + timeDelta);
                            } else {
                                data = decompressData(data);
                            }
                        } catch (IOException e) {
                            mEventListener.onError(ERROR_DECOMPRESSION, "Unable to uncompress message. Error: " + e);
                            return;
                        }
                    }

                    // The response is requested even without an established session; the content
                    // is then reported as an error rather than passed to onMessage.
                    responseNeeded(msgType, true, seqNum);
                    if (mSessionEstablished) {
                        mEventListener.onMessage(data);
                    } else {
                        mEventListener.onError(ERROR_SESSION_NOT_ESTABLISHED, "Received content message before session was established. Message: " + msg.toString());
                    }
                }
                break;
            case CMD_PING:
                responseNeeded(msgType, true, seqNum);
                mEventListener.onPing();
                break;
            case CMD_VERSION:
                // Version command received.  We need to acknowledge the message
                // and store the peer version
                responseNeeded(msgType, true, seqNum);
                // Stored after the acknowledgement; a VERSION without a version header sets
                // peerVersion to -1.
                peerVersion = msg.getVersion();
                break;
            case RSP_PONG:
                mEventListener.onPong();
                break;
            case RSP_ACCEPTED: {
                // If the session changed and we are already established, we have a
                // new session.
                int newSessionID = msg.getSessionID();
                // Three cases: not yet established gives onConnectResponse(true); established with
                // a different session ID gives onConnectResponse(false) and adopts the new ID;
                // established with the same ID does nothing, so peerVersion is not updated.
                boolean newSession = !mSessionEstablished || (newSessionID != mSessionID);
                if (newSession) {
                    // Flag the session as new if we weren't established prior
                    // to receiving accept message otherwise, we have a new session ID.
                    newSession = !mSessionEstablished;
                    mSessionEstablished = true;
                    mSessionID = msg.getSessionID();
                    peerVersion = msg.getVersion();
                    mEventListener.onConnectResponse(newSession);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Callbacks driven by read(), responseNeeded and sequenceComplete. The abstract methods are
     * package-private, so a concrete listener must be a subclass in this package.
     */
    public static abstract class EventListener {
        abstract void onMessage(byte[] data);
        abstract void onConnectRequest();
        abstract void onConnectResponse(boolean newSession);
        abstract void onDisconnect();
        abstract void onResponseNeeded(int type, boolean done, int sequence);
        abstract void onResponse(int rspType, int sequence);
        abstract void onPing();
        abstract void onPong();
        abstract void onPacket();
        abstract void onError(int code, String error);
    }

    /**
     * Codes passed to onError along with a text description.
     */
    private static final int ERROR_SESSION_INVALID = 0x0002;
    private static final int ERROR_SESSION_NOT_ESTABLISHED = 0x0001;
    private static final int ERROR_DECOMPRESSION = 0x0004;
    private static final int ERROR_MESSAGE_INVALID = 0x0003;
    private static final int ERROR_MESSAGE_CORRUPT = 0x0005;

    /**
     * Header IDs. The top two bits select the encoding Header uses: 0x00 variable bytes, 0x40
     * string, 0x80 one byte, 0xC0 four bytes. So HEADER_NAME is a length-prefixed variable header,
     * SESSIONID, VERSION and LENGTH are four-byte, and SEQUENCE_NUMBER, COMPRESSED_BODY and
     * TX_COUNT are one-byte.
     */
    private static final int HEADER_NAME = 0x01;
    private static final int HEADER_SESSIONID = 0xCB;
    private static final int HEADER_VERSION = 0xDF;
    private static final int HEADER_BODY = 0x48;
    private static final int HEADER_END_OF_BODY = 0x49;
    private static final int HEADER_LENGTH = 0xC3;
    private static final int HEADER_SEQUENCE_NUMBER = 0xA1;
    private static final int HEADER_COMPRESSED_BODY = 0x9E;
    private static final int HEADER_TX_COUNT = 0xA2;

    /**
     * Opcodes in the low seven bits of a message's first byte; the high bit is the final flag.
     * CMD_INCOMPLETE marks a message still being reassembled and cannot come from parsed bytes
     * because Fields masks the byte with 0x7F.
     */
    private static final int CMD_CONNECT = 0x00;
    private static final int CMD_DISCONNECT = 0x01;
    private static final int CMD_PUT = 0x02;
    private static final int CMD_GET = 0x03;
    private static final int CMD_SETPATH = 0x05;
    private static final int CMD_ACTION = 0x06;
    private static final int CMD_SESSION = 0x07;
    private static final int CMD_VERSION = 0x62;
    private static final int CMD_PING = 0x60;
    private static final int CMD_ABORT = 0x7F;
    private static final int CMD_INCOMPLETE = 0xFF;

    /**
     * Response opcodes; isResponse recognises exactly these five.
     */
    private static final int RSP_ACCEPTED = 0x22;
    private static final int RSP_CONTINUE = 0x10;
    private static final int RSP_SUCCESS = 0x20;
    private static final int RSP_CREATED = 0x21;
    private static final int RSP_PONG = 0x61;

    /**
     * Possible values of headerID & 0xC0.
     */
    private static final int FLAG_HEADER_ENCODE_1BYTE = 0x80;
    private static final int FLAG_HEADER_ENCODE_4BYTE = 0xC0;
    private static final int FLAG_HEADER_ENCODE_VARIABLE = 0x00;
    private static final int FLAG_HEADER_ENCODE_STRING = 0x40;

    /**
     * CONN_PACKET_PAYLOAD_SIZE is the MTU sent in CONNECT and also sizes reassembly and
     * decompression buffers. PACKET_PAYLOAD_SIZE bounds name plus body bytes in a PUT packet;
     * adding the 3-byte prefix, 5-byte length, 5-byte session and 3-byte body header gives 484
     * bytes, and each one-byte header added later costs 2 more.
     */
    private static final int CONN_PACKET_PAYLOAD_SIZE = 490;
    private static final int PACKET_PAYLOAD_SIZE = 468;

    /**
     * Fixed prefix of every message: opcode byte with final bit, 2-byte big-endian total length,
     * and for CONNECT a version byte, a flags byte and a 2-byte MTU. headerSize is the length of
     * the typed headers that follow.
     */
    static class Fields {

        public int type;
        public int flags;
        public int mtu;
        public int headerSize;
        public boolean includeVersion;
        public boolean includeFlags;
        public boolean isFinal;
        public boolean includeMTU;

        Fields(byte[] data, int offset) {
            type = 0x7F & data[offset];
            isFinal = (0x80 & data[offset]) != 0;
            int messageSize = intFromShortData(data, offset + 1);

            // The CONNECT fields are parsed only for type 0 with at least 7 bytes from offset;
            // this tests the buffer length, not the declared message length.
            if (type == 0 && data.length - offset >= 7) {
                // Major, minor versions are not being used
                int major_minor = data[offset + 3];
                includeVersion = true;

                int flag = data[offset + 4];
                flags = flag;
                includeFlags = true;

                mtu = intFromShortData(data, offset + 5);
                includeMTU = true;
            }

            // Example: a CONNECT declaring 0x000C bytes has a 7-byte prefix, leaving headerSize 5,
            // room for one four-byte header.
            headerSize = messageSize - getFieldSize();
        }

        /**
         * Builder for outgoing prefixes; the include methods add the CONNECT fields and return
         * this for chaining.
         */
        Fields(int cmd, boolean recvAck, int headerLength) {
            type = cmd;
            isFinal = recvAck;
            headerSize = headerLength;
        }

        Fields includeVersion() {
            includeVersion = true;
            return this;
        }

        Fields includeFlags(int flags) {
            includeFlags = true;
            this.flags = flags;
            return this;
        }

        Fields includeMTU(int mtu) {
            includeMTU = true;
            this.mtu = mtu;
            return this;
        }

        int getFieldSize() {
            // 3 for opcode and length, plus 1 for version, 1 for flags and 2 for MTU when present,
            // giving 7 for CONNECT.
            int fieldSize = includeVersion ? 4 : 3;
            if (includeFlags) {
                fieldSize++;
            }
            if (includeMTU) {
                fieldSize += 2;
            }
            return fieldSize;
        }

        int getTotalSize() {
            return getFieldSize() + headerSize;
        }

        public void writeToStream(OutputStream stream) throws IOException {

            // The final flag goes into the opcode's high bit.
            if (isFinal) {
                stream.write(type | 0x80);
            } else {
                stream.write(type);
            }
            // The length counts the whole message, prefix included; only its low 16 bits are
            // written, high byte first.
            int msgSize = getTotalSize();
            stream.write((byte) ((msgSize & 0xFF00) >> 8));
            stream.write((byte) (msgSize & 0x00FF));
            if (includeVersion) {
                // The version byte is the constant 0x10, independent of any version header.
                stream.write(0x10);
            }
            if (includeFlags) {
                stream.write(flags);
            }
            if (includeMTU) {
                stream.write((mtu & 0xFF00) >> 8);
                stream.write(0x00FF & mtu);
            }
        }
    }

    // All multi-byte messages are Big Endian
    static int intFromData(byte[] buffer, int offset) {

        // Assembles four bytes big-endian; the masks strip sign extension from the lower three
        // bytes. Example: 00 00 01 2C gives 300, and FF FF FF FF gives -1.
        int result = 0;
        result |= (buffer[offset++] << 24);
        result |= (buffer[offset++] << 16) & 0xFFFFFF;
        result |= (buffer[offset++] << 8) & 0xFFFF;
        result |= buffer[offset] & 0xFF;
        return result;
    }

    static int intFromShortData(byte[] buffer, int offset) {
        // Two bytes big-endian; the high byte is not masked, so it sign-extends. Example: 01 EA
        // gives 490, but 80 00 gives -32768.
        int result = 0;
        result |= (buffer[offset++] << 8);
        result |= buffer[offset] & 0xFF;
        return result;
    }

    /**
     * Either built locally for sending or reassembled from received bytes. Headers are kept in
     * insertion order for writing and in a map keyed by ID for lookup; adding an ID twice keeps
     * both in the list, writes both, and makes lookups return the newer one.
     */
    public static class Message {

        int mType;
        boolean mIsFinal;
        List<OBEX.Header> mHeaders;
        SparseArray<OBEX.Header> mHeadersByID;
        ByteArrayOutputStream mIncompleteStream;
        boolean mIsIncomplete;
        int mExpectedSize;
        boolean mIsCorrupt;
        int mBodyLength;

        public Message(byte[] buffer, int offset, int length) {

            // Starts as CMD_INCOMPLETE; the real type is set by completeMessage.
            this(CMD_INCOMPLETE);
            mIsIncomplete = true;
            readChunk(buffer, offset, length);
        }

        /**
         * Feeds up to length bytes and returns how many were consumed; 0 when the message is
         * already complete or the range runs past the buffer. Headers parsed straight from buffer
         * keep references into it, so its bytes must stay unchanged while their payloads are still
         * being read.
         */
        public int readChunk(byte[] buffer, int offset, int length) {

            if (!mIsIncomplete)
                return 0;

            int bytesRead = 0;

            // The requested range must lie within the buffer
            int maxOffset = offset + length;
            if (maxOffset > buffer.length)
                return 0;

            // We don't have a buffer, check see if we can grab
            // the first packet's complete size or choose to
            // defragment and defer parsing for later.
            if (mIncompleteStream == null) {

                // Length byte is present without type
                if (offset + 2 < maxOffset) {
                    // With opcode and both length bytes present the size is known at once, and a
                    // fully present message is parsed in place without copying.
                    mExpectedSize = intFromShortData(buffer, offset + 1);

                    // Parse and return if the full message is present
                    if (mExpectedSize <= maxOffset - offset) {
                        completeMessage(buffer, offset, mExpectedSize);
                        return mExpectedSize;
                    }
                }

                // Only allocate a buffer stream, if we didn't parse above
                // and we have at least the type present.
                if (offset < maxOffset)
                    mIncompleteStream = new ByteArrayOutputStream(CONN_PACKET_PAYLOAD_SIZE * 4);
            }

            // If the size was learned above but the message was longer than the chunk,
            // mExpectedSize is already set, so the prefix step is skipped and the whole message,
            // opcode included, is copied by the payload step below.
            if (mIncompleteStream != null) {

                // Initial case.  We don't know the size of
                // the packet yet.  We copy the type, byte1 and byte2
                // into the stream to determine the complete size.
                int remaining = maxOffset - offset;
                // Example: a first chunk of 2 bytes fills the stream to 2; the next chunk supplies
                // 1 more, completing the 3-byte prefix from which the size is read.
                if (mExpectedSize == 0) {
                    // We know at this point the type is present but we don't know the size
                    // The stream should contain the bytes we've consumed regardless.
                    int sizeRemaining = Math.min(3 - mIncompleteStream.size(), remaining);
                    mIncompleteStream.write(buffer, offset, sizeRemaining);
                    bytesRead = sizeRemaining;
                    offset += sizeRemaining;

                    // We know the size if the stream contains all 3 bytes
                    if (mIncompleteStream.size() == 3) {
                        mExpectedSize = intFromShortData(mIncompleteStream.toByteArray(), 1);
                    }
                }

                remaining = maxOffset - offset;

                // We can start parsing if we now know the size
                if (mExpectedSize > 0) {
                    // Fill the payload
                    if (remaining > 0) {
                        int bytesNeeded = mExpectedSize - mIncompleteStream.size();
                        // A declared size below the 3 bytes already stored, such as 1 or 2, marks
                        // the message corrupt.
                        if (bytesNeeded < 0) {
                            mIsCorrupt = true;
                            return bytesRead;
                        }
                        // Copies no more than the message needs, so bytes of the next message stay
                        // in buffer for the caller's loop.
                        int bytesToWrite = Math.min(bytesNeeded, remaining);
                        mIncompleteStream.write(buffer, offset, bytesToWrite);
                        bytesRead += bytesToWrite;
                    }

                    // Parse the message if complete
                    if (mIncompleteStream.size() == mExpectedSize) {
                        // Create a message from the byte stream
                        byte[] payload = mIncompleteStream.toByteArray();
                        // Parses from the copied bytes, so headers refer to the stream's array
                        // rather than the caller's buffer.
                        completeMessage(payload, 0, payload.length);
                    }
                }
            }

            return bytesRead;
        }

        /**
         * Reads the prefix, then headers back to back until end. A header reporting size 0
         * (malformed or truncated) marks the message corrupt and leaves it flagged incomplete.
         */
        private void completeMessage(byte[] buffer, int offset, int length) {

            // Parse complete message
            int end = offset + length;
            OBEX.Fields remoteFields = new OBEX.Fields(buffer, offset);
            mType = remoteFields.type;
            mIsFinal = remoteFields.isFinal;

            offset += remoteFields.getFieldSize();
            while (offset < end) {
                Header header = new Header(buffer, offset);
                if (header.getHeaderSize() > 0) {
                    this.addHeader(header);
                    offset += header.getHeaderSize();
                } else {
                    Log.e(TAG, "Unable to correctly parse header. Corrupt Message: " + toString());
                    mIsCorrupt = true;
                    return;
                }
            }

            // Only here does the message count as complete; the stream is released.
            mIsIncomplete = false;
            mIncompleteStream = null;
        }

        public boolean isIncomplete() {
            return mIsIncomplete;
        }
        public boolean isCorrupt() {
            return mIsCorrupt;
        }

        /**
         * Empty message of the given type, with no headers and the final flag false.
         */
        public Message(int type) {
            mType = type;
            mHeaders = new ArrayList<>();
            mHeadersByID = new SparseArray<>();
        }

        public Message(int type, int sessionID) {

            this(type);
            // -1 means no session, so no header is added.
            if (sessionID != -1)
                addHeader(new Header(HEADER_SESSIONID, sessionID));
        }

        /**
         * Builds one PUT packet from data starting at offset, with headers in the order name,
         * total length, session ID, body. The length header carries the full data length, not this
         * packet's share. Unlike the two-argument constructor, the session header is added even
         * when sessionID is -1. With null data or nothing left after offset, only the name header
         * is added and body length stays 0.
         */
        public Message(int type, byte[] data, int offset, String dataType, int sessionID) {

            this(type);

            Header nameHeader = null;
            int nameHeaderSize = 0;
            if (dataType != null) {
                nameHeader = new Header(HEADER_NAME, dataType);
                nameHeaderSize = nameHeader.getHeaderSize();
            }

            Header lengthHeader = null;
            Header sessionHeader = null;
            Header bodyHeader = null;
            if (data != null) {
                // Defragment the message if it doesn't fit into the packet
                int bytesRemaining = PACKET_PAYLOAD_SIZE - nameHeaderSize;
                int dataRemaining = data.length - offset;
                if (dataRemaining > 0) {
                    boolean lastPacket = dataRemaining <= bytesRemaining;
                    mBodyLength = Math.min(dataRemaining, bytesRemaining);
                    mIsFinal = lastPacket;

                    // Create the headers
                    lengthHeader = new Header(HEADER_LENGTH, data.length);
                    sessionHeader = new Header(HEADER_SESSIONID, sessionID);
                    // The last packet uses END_OF_BODY, earlier ones BODY; the body header refers
                    // to data without copying.
                    bodyHeader = new Header(lastPacket ? HEADER_END_OF_BODY : HEADER_BODY,
                            data, offset, mBodyLength);
                }
            }

            if (nameHeader != null) {
                addHeader(nameHeader);
            }

            if (lengthHeader != null) {
                addHeader(lengthHeader);
            }

            if (sessionHeader != null) {
                addHeader(sessionHeader);
            }

            if (bodyHeader != null) {
                addHeader(bodyHeader);
            }
        }

        public int getType() {
            return mType;
        }

        public void writeToStream(OutputStream outStream) throws IOException {

            final int msgType = getType();
            // The length field is computed from the headers present now, so headers added after
            // construction, such as sequence or TX count, are counted.
            OBEX.Fields msgFields = new OBEX.Fields(msgType, mIsFinal, getHeaderSize());
            // Only CONNECT gets version, flags 0 and MTU fields, matching what Fields parses for
            // type 0.
            if (msgType == CMD_CONNECT) {
                msgFields.includeVersion()
                        .includeFlags(0)
                        .includeMTU(CONN_PACKET_PAYLOAD_SIZE);
            }

            msgFields.writeToStream(outStream);
            for (OBEX.Header header : mHeaders) {
                header.writeToStream(outStream);
            }
        }

        public boolean isFinal() {
            return mIsFinal;
        }

        public void setFinal(boolean isFinal) {
            mIsFinal = isFinal;
        }

        /**
         * Copies the BODY payload, then the END_OF_BODY payload; if an ID appears more than once,
         * only the last header with that ID is copied.
         */
        public void writeBodyToStream(OutputStream stream) throws IOException {

            Header bodyHeader = null;
            Header endBodyHeader = null;
            for (Header header : mHeaders) {
                if (header.getHeaderID() == HEADER_BODY) {
                    bodyHeader = header;
                }
                if (header.getHeaderID() == HEADER_END_OF_BODY) {
                    endBodyHeader = header;
                }
            }

            if (bodyHeader != null)
                bodyHeader.writePayloadData(stream);
            if (endBodyHeader != null)
                endBodyHeader.writePayloadData(stream);
        }

        public void addHeader(Header header) {
            mHeaders.add(header);
            // Parsed headers hold the ID as a signed byte (0xCB reads as -53), so the map key is
            // masked to 0..255 to let getHeader find them by their constants.
            int headerID = header.getHeaderID() & 0x00FF;
            mHeadersByID.put(headerID, header);
        }

        public void removeHeader(int headerID) {
            // Remove the first header with this ID
            int index = 0;
            // List IDs are compared without masking, while the map entry is removed by the given
            // key whether or not a list entry matched.
            boolean headerFound = false;
            for (Header iterHeader : mHeaders) {
                if (headerID == iterHeader.getHeaderID()) {
                    headerFound = true;
                    break;
                }
                ++index;
            }

            if (headerFound) {
                mHeaders.remove(index);
            }

            mHeadersByID.remove(headerID);
        }

        public Header getHeader(int headerID) {
            return mHeadersByID.get(headerID);
        }


        /**
         * Sum of all header sizes, used as headerSize when writing the length field.
         */
        public int getHeaderSize() {

            int headerSize = 0;
            for (OBEX.Header header : mHeaders) {
                headerSize += header.getHeaderSize();
            }

            return headerSize;
        }

        public int getBodyLength() {
            return mBodyLength;
        }

        public int getExpectedSize() {
            return mExpectedSize;
        }

        /**
         * -1 when the message has no session header.
         */
        public int getSessionID() {

            int sessionID = -1;
            Header sessionHeader = getHeader(HEADER_SESSIONID);
            if (sessionHeader != null) {
                sessionID = sessionHeader.getPayloadValue();
            }
            return sessionID;
        }

        /**
         * -1 when the message has no version header; callers store that value as is.
         */
        public int getVersion() {

            int result = -1;
            Header versionHeader = getHeader(HEADER_VERSION);
            if (versionHeader != null) {
                result = versionHeader.getPayloadValue();
            }
            return result;
        }

        public void setVersion(int version) {
            addHeader(new Header(HEADER_VERSION, version));
        }

        /**
         * A one-byte payload above 0 means compressed. The parsed byte is signed, so values 0x80
         * to 0xFF read negative and count as uncompressed.
         */
        public boolean isCompressed() {
            boolean compressed = false;
            Header header = getHeader(HEADER_COMPRESSED_BODY);
            if (header != null) {
                compressed = header.getPayloadValue() > 0;
            }
            return compressed;
        }

        /**
         * Adds a new header on each call; calling it twice leaves two in the list.
         */
        public void setCompressed(boolean compressed) {
            int compFlag = compressed ? 0x01 : 0x00;
            addHeader(new Header(HEADER_COMPRESSED_BODY, compFlag));
        }

        public void setSequenceNumber(int sequenceNumber) {
            // Cast to a byte for the one-byte header; getSequenceNumber masks it back, so 200 is
            // stored as -56 and read as 200.
            Header seqHeader = new Header(HEADER_SEQUENCE_NUMBER, (byte)sequenceNumber );
            addHeader(seqHeader);
        }

        public int getSequenceNumber() {
            int result = -1;
            Header seqHeader = getHeader(HEADER_SEQUENCE_NUMBER);
            if (seqHeader != null) {
                result = seqHeader.getPayloadValue() & 0xFF;
            }
            return result;
        }

        /**
         * 0 when no TX count header is present.
         */
        public int getTXCount() {
            int result = 0;
            Header txHeader = getHeader(HEADER_TX_COUNT);
            if (txHeader != null) {
                result = txHeader.getPayloadValue() & 0xFF;
            }
            return result;
        }

        public void incrementTXCount() {

            // 0 - 255.  If the count is already at 255, we
            // set it to 255.  This needs to be a max value so it can be written
            // in a single byte
            int txCount = getTXCount() + 1;
            // The old header is removed before the new one is added, so a single count is written.
            // Example: 254 becomes 255, and 255 stays 255.
            removeHeader(HEADER_TX_COUNT);
            byte encodedSeq = (byte)(0xFF & Math.min(txCount, 0xFF));
            Header header = new Header(HEADER_TX_COUNT,encodedSeq);
            addHeader(header);
        }

        /**
         * Responses bypass the sequence check in read() and are routed to handleAck.
         */
        public boolean isResponse() {
            return (mType == RSP_ACCEPTED
                            || mType == RSP_CONTINUE
                            || mType == RSP_CREATED
                            || mType == RSP_PONG
                            || mType == RSP_SUCCESS);
        }

        @Override
        public String toString() {
            String command = "CMD_UNKNOWN";
            switch (mType) {
                case CMD_CONNECT:
                    command = "CMD_CONNECT";
                    break;
                case CMD_DISCONNECT:
                    command = "CMD_DISCONNECT";
                    break;
                case CMD_PUT:
                    command = "CMD_PUT";
                    break;
                case CMD_GET:
                    command = "CMD_GET";
                    break;
                case CMD_SETPATH:
                    command = "CMD_SETPATH";
                    break;
                case CMD_ACTION:
                    command = "CMD_ACTION";
                    break;
                case CMD_SESSION:
                    command = "CMD_SESSION";
                    break;
                case CMD_ABORT:
                    command = "CMD_ABORT";
                    break;
                case CMD_INCOMPLETE:
                    command = "CMD_INCOMPLETE";
                    break;
                case CMD_VERSION:
                    command = "CMD_VERSION";
                    break;
                case CMD_PING:
                    command = "CMD_PING";
                    break;
                case RSP_ACCEPTED:
                    command = "RSP_ACCEPTED";
                    break;
                case RSP_CONTINUE:
                    command = "RSP_CONTINUE";
                    break;
                case RSP_CREATED:
                    command = "RSP_CREATED";
                    break;
                case RSP_SUCCESS:
                    command = "RSP_SUCCESS";
                    break;
                case RSP_PONG:
                    command = "RSP_PONG";
                    break;
                default:
                    break;
            }

            // A present sequence number is shown as two hex digits, a missing one as -1.
            String seqNumStr = "";
            int seqNum = getSequenceNumber();
            if (seqNum > -1)
                seqNumStr = String.format("0x%02X", seqNum);
            else
                seqNumStr = String.format("%d", seqNum);

            return String.format("0x%02X %s seq:%s final:%d txCount:%d", mType, command,
                    seqNumStr, mIsFinal ? 1 : 0, getTXCount());
        }

        public void logIncoming() {

            if (verboseLogs)
                Log.v(TRAFFIC_TAG, "<--- " + toString());
        }

        public void logOutgoing() {

            // Outgoing messages with a transmission count above 1 are logged at info level even
            // when verbose logs are off.
            if (getTXCount() > 1)
                Log.i(TRAFFIC_TAG, "---> " + toString());
            else if (verboseLogs)
                Log.v(TRAFFIC_TAG, "---> " + toString());
        }

    }

    /**
     * One typed header: an ID byte whose top two bits choose the encoding, then a 1-byte value, a
     * 4-byte value, or a 2-byte length (counting the 3 prefix bytes) followed by payload bytes.
     */
    static class Header {

        int mHeaderSize;
        int mHeaderID;
        int mHeaderType;
        byte[] mPayloadBytes;
        int mPayloadValue;
        int mPayloadOffset;
        int mPayloadLength;

        /**
         * Parses a header at offset. mHeaderSize stays 0 when the buffer is empty, offset is past
         * its end, or the value or length bytes are missing, which completeMessage treats as
         * corrupt.
         */
        Header(byte[] buffer, int offset) {

            // Don't parse an empty buffer
            if (buffer.length == 0 || offset >= buffer.length)
                return;

            // The ID is kept as a signed byte, so IDs 0x80 and above are negative; masking with
            // 0xC0 still yields the right encoding.
            mHeaderID = buffer[offset];
            mHeaderType = mHeaderID & 0xC0;
            if (mHeaderType == FLAG_HEADER_ENCODE_1BYTE) {
                if (buffer.length > offset + 1) {
                    // Signed: a byte 0xFF yields -1.
                    mPayloadValue = buffer[offset + 1];
                    mHeaderSize = 2;
                }
            } else if (mHeaderType == FLAG_HEADER_ENCODE_4BYTE) {
                if (buffer.length > offset + 4) {
                    mPayloadValue = intFromData(buffer, offset + 1);
                    mHeaderSize = 5;
                }
            } else if (mHeaderType == FLAG_HEADER_ENCODE_VARIABLE) {

                mPayloadLength = 0;
                mHeaderSize = 0;
                if (buffer.length > offset + 2) {
                    // The length includes the ID and both length bytes. Example: 48 00 08 gives
                    // size 8 and 5 payload bytes at offset + 3. The payload refers into buffer
                    // without copying and stays null if empty or running past the buffer, while
                    // the size is kept.
                    mHeaderSize = intFromShortData(buffer, offset + 1);
                    mPayloadLength = mHeaderSize - 3;
                }

                // Set the payload data
                mPayloadOffset = offset + 3;
                if (mPayloadLength > 0 && (mPayloadLength + offset + 3) <= buffer.length) {
                    mPayloadBytes = buffer;
                }
            } else if (mHeaderType == FLAG_HEADER_ENCODE_STRING) {

                mPayloadLength = 0;
                mHeaderSize = 0;
                if (buffer.length > offset + 2) {
                    // Same layout and payload rules as the variable-length case.
                    mHeaderSize = intFromShortData(buffer, offset + 1);
                    mPayloadLength = mHeaderSize - 3;
                }

                // Set the payload data
                mPayloadOffset = offset + 3;
                if (mPayloadLength > 0 && (mPayloadLength + offset + 3) <= buffer.length) {
                    mPayloadBytes = buffer;
                }
            }
        }

        /**
         * Encodes text as UTF-8 with a trailing NUL, appending one unless already present.
         * Example: "text" becomes 5 bytes and an 8-byte header; an empty string becomes a single
         * NUL and a 4-byte header. If encoding throws, size 0 and a null payload are left.
         */
        Header(int headerID, String payloadValue) {
            mHeaderID = headerID;
            mHeaderType = mHeaderID & 0xC0;
            String value = payloadValue.length() == 0 || payloadValue.charAt(payloadValue.length() - 1) != '\0' ?
                    payloadValue + '\0' :
                    payloadValue;

            try {
                mPayloadBytes = value.getBytes("UTF-8");

                // The header size is the type, size (short int) and payload if present
                mHeaderSize = 3 + mPayloadBytes.length;

                mPayloadOffset = 0;
                mPayloadLength = mPayloadBytes.length;

            } catch (Exception e) {
                mPayloadBytes = null;
                mHeaderSize = 0;
            }
        }

        /**
         * Wraps length bytes of data from offset without copying; data must stay unchanged until
         * the header is written.
         */
        Header(int headerID, byte[] data, int offset, int length) {
            mHeaderID = headerID;
            mHeaderType = mHeaderID & 0xC0;
            mPayloadBytes = data;
            mPayloadOffset = offset;
            mPayloadLength = length;
            mHeaderSize = 3 + length;
        }

        /**
         * Numeric header: 2 bytes for the one-byte encoding, 5 for any other; the value is
         * truncated to one byte or written as four when the header is written.
         */
        Header(int headerID, int payloadValue) {
            mHeaderID = headerID;
            mHeaderType = mHeaderID & 0xC0;
            mPayloadValue = payloadValue;

            if (mHeaderType == FLAG_HEADER_ENCODE_1BYTE) {
                mHeaderSize = 2;
            } else {
                mHeaderSize = 5;
            }

        }

        void writeToStream(OutputStream outStream) throws IOException {

            // write(int) emits the low 8 bits, so a negative parsed ID goes out as its original
            // byte.
            outStream.write(mHeaderID);
            // The length prefix appears only for variable or string headers that have a payload.
            if ((mHeaderType == FLAG_HEADER_ENCODE_STRING
                    || mHeaderType == FLAG_HEADER_ENCODE_VARIABLE) && mPayloadBytes != null) {
                outStream.write((0xFF00 & mHeaderSize) >> 8);
                outStream.write(0x00FF & mHeaderSize);
            }

            switch (mHeaderType) {
                case FLAG_HEADER_ENCODE_1BYTE:
                    outStream.write((byte) mPayloadValue);
                    break;
                case FLAG_HEADER_ENCODE_4BYTE:
                    // Four bytes, most significant first.
                    outStream.write((byte) ((0xFF000000 & mPayloadValue) >> 24));
                    outStream.write((byte) ((0x00FF0000 & mPayloadValue) >> 16));
                    outStream.write((byte) ((0x0000FF00 & mPayloadValue) >> 8));
                    outStream.write((byte) (0x000000FF & mPayloadValue));
                    break;
                case FLAG_HEADER_ENCODE_STRING:
                case FLAG_HEADER_ENCODE_VARIABLE:
                    if (mPayloadBytes != null) {
                        outStream.write(mPayloadBytes, mPayloadOffset, mPayloadLength);
                    }
                    break;
            }
        }

        /**
         * Copies only the payload range, without ID or length bytes; does nothing when there is no
         * payload.
         */
        void writePayloadData(OutputStream outStream) throws IOException {
            if (mPayloadBytes != null) {
                try {
                    outStream.write(mPayloadBytes, mPayloadOffset, mPayloadLength);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.i(TAG, "Error writing payload data. Error: " + e);
                }
            }
        }

        int getPayloadValue() {
            return mPayloadValue;
        }

        int getHeaderSize() {
            return mHeaderSize;
        }

        int getHeaderID() {
            return mHeaderID;
        }
    }

    /**
     * Gzips the whole array. Closing in finally finishes the gzip stream and writes its trailer,
     * so toByteArray runs only after close; read earlier, the output would be incomplete.
     */
    byte[] compressData(byte[] uncompressedData) throws IOException {
        ByteArrayOutputStream compressedStream = new ByteArrayOutputStream(uncompressedData.length);
        GZIPOutputStream zipStream = null;
        try {
            zipStream = new GZIPOutputStream(compressedStream);
            zipStream.write(uncompressedData);
        } finally {
            if (zipStream != null) {
                zipStream.close();
            }
        }
        return compressedStream.toByteArray();
    }

    /**
     * Inflates a gzip stream in 490-byte steps until read returns end of stream; closing the gzip
     * stream also closes source. A malformed stream throws IOException, which sequenceComplete
     * reports as a decompression error.
     */
    byte[] decompressStream(InputStream source) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(CONN_PACKET_PAYLOAD_SIZE);
        GZIPInputStream zipStream = null;
        try {
            zipStream = new GZIPInputStream(source);
            boolean available = true;
            byte[] buffer = new byte[CONN_PACKET_PAYLOAD_SIZE];
            while (available) {
                int readAmount = zipStream.read(buffer, 0, CONN_PACKET_PAYLOAD_SIZE);
                if (readAmount > 0) {
                    outputStream.write(buffer, 0, readAmount);
                } else {
                    available = false;
                }
            }
        } finally {
            if (zipStream != null) {
                zipStream.close();
            }
        }

        return outputStream.toByteArray();
    }
    byte[] decompressData(byte[] compressedData) throws IOException {
        // Wraps the array in a stream so decompressStream can read it.
        return decompressStream(new ByteArrayInputStream(compressedData));
    }

    boolean canCompress() {
        // Compression is used only when the peer reported version 1 or more; before any version
        // arrives peerVersion is 0 and data goes uncompressed.
        return peerVersion >= 1;
    }

}
