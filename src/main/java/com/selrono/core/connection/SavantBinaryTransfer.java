/*
 * Receives framed binary packets, writes file transfers under a target directory and rebuilds
 * camera frames into bitmaps; it also sends files and log bundles back out as the same packets.
 * Incoming bytes go from receiveData through the TransferPacket parse constructor to
 * routeIncomingPacket, which hands type 1 to handleFilePacket and type 2 to handleCameraPacket.
 * Active file transfers and partial camera frames live in two maps keyed by identifier, and every
 * map access locks one shared string literal. Archives are unpacked on their own threads after the
 * final packet. Start, progress, completion, error and log results become Messages handled by
 * CallbackHandler, which calls the listeners on that handler's thread.
 */
package com.selrono.core.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrono.control.utility.HandlerThreadPool;
import com.selrono.core.msgpack.ObjectPack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

/**
 * Utility class for receiving file and camera data packets and reassembling them.
 */
class SavantBinaryTransfer {

    /**
     * Phase values sent in progress updates: PHASE_DOWNLOADING while payload bytes are written,
     * PHASE_EXTRACTING while an archive is unpacked.
     */
    public static int PHASE_DOWNLOADING = 1;
    public static int PHASE_EXTRACTING = 2;

    /**
     * Root for every received file, every extracted entry and the temporary log archive; the
     * constructor makes sure it exists as a directory.
     */
    private File mTargetDir;
    /**
     * Decodes the MsgPack options block in the packet parse constructor.
     */
    private ObjectPack mObjectPack;
    /**
     * In-progress file downloads keyed by file identifier; reads and writes take the shared
     * string-literal lock because packet handling and the extraction threads both change it.
     */
    private Map<String, ActiveTransfer> mTransfersByID;
    /**
     * Partly received camera frames keyed by camera name; an entry is removed once its frame is
     * complete.
     */
    private Map<String, ByteArrayOutputStream> mCameraStreamsByID;
    /**
     * Carries callback Messages to the thread whose Looper it was built on, which is the thread
     * that ran the constructor.
     */
    CallbackHandler mCallbackHandler;

    // Disposable sender interface.
    private BinarySender mBinarySender;
    /**
     * Read from the packet thread, the upload and extraction threads, and the handler; every
     * caller checks it for null before use.
     */
    private SavantConnection.FileTransferListener mFileTransferListener;
    /**
     * Checked inside the posted Runnable, so a listener cleared before the frame is delivered gets
     * no call.
     */
    private SavantConnection.StreamingCameraListener mStreamingCameraListener;

    // Transfer delegates.
    private SavantConnection.LogTransferListener mLogTransferListener;
    /**
     * True while a log collection thread runs; sendLogs checks and sets it under the instance lock
     * so only one collection runs at a time.
     */
    private volatile boolean mSendingLogs = false;

    /**
     * Class used for sending generated binary packets.
     */
    public interface BinarySender {

        /**
         * Send data over the transport stream.
         *
         * @param data     The data to send.
         * @param reliable If 'true', the data must be reliably transported.
         */
        public void sendBinary(byte[] data, boolean reliable);
    }

    /**
     * Packet structure definition.
     *
     *  Field    |  Type          | Size | Description
     * ----------+----------------+------+-----
     *  Type     | uint8_t        | 1    | Packet type
     *  Flags    | uint8_t        | 1    | Bit field of packet flags
     *           |                |      | Flags:
     *           |                |      | - 0x80 = Complete
     *           |                |      | - 0x7F = Version
     *  FileSize | uint64_t       | 8    | Total file size.
     *  IdentLen | unit32_t       | 4    | Identifier length.
     *  Ident    | char*          | N    | Identifier string data.
     *  Payload	 | uint8_t        | N    | Raw Payload data
     */
    class TransferPacket {

        public int type;
        public int version;
        public long fileSize;
        /**
         * Set only from the "sessionID" option in a received packet; it stays 0 when no options
         * block is present.
         */
        public int sessionID;
        /**
         * When true, handleFilePacket keeps an existing file and appends to it instead of
         * replacing it.
         */
        public boolean persistent;
        public boolean isComplete;
        public String ident;
        /**
         * Decoded MsgPack dictionary from the identifier block; when set on an outgoing packet it
         * is packed in place of ident.
         */
        public Map options;
        /**
         * Bytes after the identifier block; null when the packet ends right after the identifier.
         */
        public byte[] payload;


        /**
         * Default packet constructor.
         */
        public TransferPacket() {
            // Type 1 is the file-transfer type that routeIncomingPacket sends to handleFilePacket,
            // and sendFile relies on this default.
            type = 1;
            version = 1;
        }

        /**
         * Parse constructor
         *
         * @param data The data to turn into a packet.
         */
        public TransferPacket(byte[] data) {

            // Fewer than 14 bytes cannot hold the fixed header, so type stays 0 and
            // routeIncomingPacket ignores the packet.
            if (data == null || data.length < 14) {
                return;
            }

            // Unpack the packet type.
            type = data[0];

            // Unpack the version and completion flag.
            isComplete = (data[1] & 0x80) == 0x80;
            // The low seven bits of the flags byte give the version, and the top bit gives
            // completion; for example 0x81 means version 1, complete.
            version = data[1] & 0x7F;

            // Unpack the file size.
            fileSize = (long)(data[2] & 0xFF) << 56;
            // Big-endian 64-bit size built one byte at a time with each byte masked to unsigned;
            // for example bytes 00 00 00 00 00 01 00 00 give 65536.
            fileSize = fileSize | ((long)(data[3] & 0xFF) << 48);
            fileSize = fileSize | ((long)(data[4] & 0xFF) << 40);
            fileSize = fileSize | ((long)(data[5] & 0xFF) << 32);
            fileSize = fileSize | ((long)(data[6] & 0xFF) << 24);
            fileSize = fileSize | ((long)(data[7] & 0xFF) << 16);
            fileSize = fileSize | ((long)(data[8] & 0xFF) << 8);
            fileSize = fileSize | ((long)(data[9] & 0xFF));

            // Retrieve the length of the 'ident' value.
            int identLength = (data[10] & 0xFF) << 24;
            // Big-endian 32-bit identifier length; a leading byte of 0x80 or higher makes the int
            // negative, which the next check rejects.
            identLength = identLength | (data[11] & 0xFF) << 16;
            identLength = identLength | (data[12] & 0xFF) << 8;
            identLength = identLength | (data[13] & 0xFF);

            // The identifier must fit in the bytes after the header; for a 20-byte packet the
            // largest length allowed is 6, and anything else sets type 0 so the packet is dropped.
            if (identLength < 0 || identLength > data.length - 14) {
                type = 0;
                return;
            }

            // Pull out the 'ident' section from the data stream, if it is present.
            ident = "";
            // Identifier data always starts right after the 14-byte header.
            int nextIndex = 14;

            // A first identifier byte whose high nibble is 0x8 is a MsgPack fixmap marker, so the
            // block is decoded as a dictionary and ident stays the empty string.
            if (data.length > 14 && (data[14] & 0xF0) == 0x80) {
                // The identifier block is a MsgPack Dictionary.
                options = (Map)mObjectPack.readObject(data, nextIndex, identLength);
            }
            else if (identLength > 0) {
                // The identifier block is a String.
                ident = new String(data, nextIndex, identLength);
            }

            // Skips the identifier block whether it was decoded as a string, as a dictionary, or
            // was empty.
            nextIndex += identLength;

            // Everything after the identifier is copied into payload; when nothing is left,
            // payload stays null.
            if (nextIndex < data.length) {
                payload = new byte[data.length - nextIndex];
                System.arraycopy(data, nextIndex, payload, 0, payload.length);
            }

            // Unpack the options, if present.
            if (options != null) {

                // The casts below throw when a value has an unexpected type or is missing; the
                // catch logs the problem and leaves the field at its default.
                if (options.containsKey("sessionID")) {

                    try {
                        sessionID = ((int)options.get("sessionID"));
                    }
                    catch (Exception e) {
                        Log.w("SavantBinaryTransfer", "Unable to parse session ID in packet. Error: " + e);
                    }
                }

                // Same pattern as sessionID: a value that fails the boolean cast leaves persistent
                // false.
                if (options.containsKey("persistent")) {

                    try {
                        persistent = ((boolean)options.get("persistent"));
                    }
                    catch (Exception e) {
                        Log.w("SavantBinaryTransfer", "Unable to parse persistent flag in packet. Error: " + e);
                    }
                }
            }
        }

        /**
         * Convert the packet to byte data.
         *
         * @return A byte buffer holding the packet data.
         */
        public byte[] toData() {

            // Starts as an empty array so the copy below is skipped when packing fails or no
            // options are set.
            byte[] optionsBytes = new byte[0];
            int identLength = 0;

            // Determine the max packet length based on the options/ident.
            if (options != null) {

                try {

                    // Uses its own ObjectPack rather than the shared mObjectPack; the packed
                    // length becomes the identifier length in the header.
                    ObjectPack pack = new ObjectPack();
                    optionsBytes = pack.write(options);
                    // If packing throws, identLength stays 0 and the packet goes out with an empty
                    // identifier block.
                    identLength = optionsBytes.length;
                }
                catch (IOException e) {
                    Log.w("SavantBinaryTransfer", "Unable to pack message to send. \nError: " + e.getLocalizedMessage());
                }
            }
            else if (ident != null) {

                // Counts characters; the copy loop below writes one byte per character, so the
                // header length matches the bytes written.
                identLength = ident.length();
            }

            // Determine the payload length, if present.
            int payloadLength = 0;

            if (payload != null) {
                payloadLength = payload.length;
            }

            // Allocate the packet data.
            byte[] data = new byte[14 + identLength + payloadLength];

            // Set the packet type.
            data[0] = (byte)(type & 0xFF);

            // Set the flags.
            int flags = 0;
            // Sets the complete bit that the parse constructor reads back with mask 0x80.
            if (isComplete) {
                flags |= 0x80;
            }
            // Only seven bits of version fit next to the complete bit; higher bits are dropped.
            flags = flags | (version & 0x7F);
            data[1] = (byte)(flags & 0xFF);

            // Set the file size.
            data[2] = (byte)(fileSize >>> 56);
            // Writes the size most significant byte first, mirroring the shifts in the parse
            // constructor.
            data[3] = (byte)(fileSize >>> 48);
            data[4] = (byte)(fileSize >>> 40);
            data[5] = (byte)(fileSize >>> 32);
            data[6] = (byte)(fileSize >>> 24);
            data[7] = (byte)(fileSize >>> 16);
            data[8] = (byte)(fileSize >>> 8);
            data[9] = (byte)(fileSize & 0xFF);

            // Set the length of the identifier section.
            data[10] = (byte)(identLength >>> 24);
            // The identifier length is also written big-endian, matching how the parser reads
            // bytes 10 to 13.
            data[11] = (byte)(identLength >>> 16);
            data[12] = (byte)(identLength >>> 8);
            data[13] = (byte)(identLength & 0xFF);

            // Set the identifier bytes.
            if (ident != null) {

                // Each character is stored as its low 8 bits; sendFile sets ident or options but
                // never both, so only one of these branches carries data.
                for (int i = 0; i < identLength; i++) {
                    data[14 + i] = (byte) ident.charAt(i);
                }
            }
            else if (options != null && optionsBytes.length != 0) {
                System.arraycopy(optionsBytes, 0, data, 14, identLength);
            }

            // Set the payload bytes, if present.
            int byteIndex = 14 + identLength;

            // The payload goes right after the identifier block, so a receiver finds it from the
            // identifier length field.
            if (payload != null) {

                for (int i = 0; i < payloadLength; i++) {
                    data[byteIndex + i] = payload[i];
                }
            }

            return data;
        }

        /**
         * Determine the next available chunk size that will fit in an MTU.
         *
         * @return The next chunk size to use.
         */
        public int getChunkSize() {

            // Keeps a packet with a string identifier at 1024 bytes: 14 header bytes plus ident
            // plus payload. For "logs.zip" (8 characters) this gives 1002, and 14 + 8 + 1002 =
            // 1024; with options and no ident it is 1010 plus the packed options length.
            int identLen = ident != null ? ident.length() : 0;
            return 1010 - identLen;
        }

        /**
         * Retrieve the unique file identifier.
         *
         * @return File identifier.
         */
        public String getIdentifier() {

            // Options-based packets carry their file name under the "key" entry; it is used only
            // when ident is null or empty.
            if (options != null && (ident == null || ident.isEmpty())) {
                return (String)options.get("key");
            }

            return ident;
        }

        @Override
        public String toString() {

            // Reports the identifier's character count, which equals the header length only for
            // string identifiers.
            int identLen = ident != null ? ident.length() : 0;

            StringBuilder builder = new StringBuilder();
            builder.append("Binary packet = {\n\tType: ").append(type).append("\n\tVersion: ").append(version)
                   .append("\n\tFile Size: ").append(fileSize).append("\n\tComplete: ").append(isComplete ? "True" : "False")
                   .append("\n\tIdentifier Size: ").append(identLen).append("\n\tIdentifier: ").append(ident)
                   .append("\n}");
            return builder.toString();
        }
    }

    /**
     * Active transfer class to track an incoming file download.
     */
    class ActiveTransfer {

        /**
         * Open output for the file being received; handleFilePacket writes each payload to it and
         * closes it on the final packet.
         */
        FileOutputStream stream;
        /**
         * Bytes written so far, plus any bytes already on disk when a persistent transfer resumes;
         * progress updates use it.
         */
        long position;
        /**
         * Copied from the first packet; later packets whose sessionID differs are ignored, and
         * moveToNewSession increments it.
         */
        int sessionID;
        /**
         * Set for .tar, .tar.gz and .zip names so the final packet starts extraction instead of a
         * plain completion.
         */
        boolean isZipped;

        ActiveTransfer(TransferPacket packet) {

            // The session is fixed by whichever packet opened the transfer.
            sessionID = packet.sessionID;
            boolean persistent = packet.persistent;
        }
    }

    /**
     * Create a new SavantBinaryTransfer instance.
     *
     * @param targetDir The target directory to write files to.
     */
    public SavantBinaryTransfer(File targetDir) {

        // The constructor runs before any packet arrives, so the directory exists before the first
        // write.
        mTargetDir = targetDir;

        // A plain file at the target path would stop mkdirs from making the directory, so it is
        // removed first.
        if (mTargetDir.exists() && !mTargetDir.isDirectory()) {
            mTargetDir.delete();
        }

        if (!mTargetDir.exists()) {
            mTargetDir.mkdirs();
        }

        // Builds the handler on the calling thread, so every callback Message is delivered on that
        // thread's Looper.
        mCallbackHandler = new CallbackHandler(this);
        mTransfersByID = new HashMap<>();
        mCameraStreamsByID = new HashMap<>();
        mObjectPack = new ObjectPack();

        HandlerThreadPool.getBackgroundHandler("voice-transfer");
    }

    /**
     * Inject incoming data.
     *
     * @param data The data to inject.
     */
    public void receiveData(byte[] data) {
        // Parsing and routing run on the calling thread; only extraction, upload and log
        // collection start threads of their own.
        routeIncomingPacket(new TransferPacket(data));
    }

    /**
     * Start processing and sending logs.
     *
     * @param logLevel The log level [Verbose|Info|Warn|Error] to filter on.
     * @param logTag   The log tag to filter on. An empty/null tag means no filter.
     */
    public void sendLogs(final String logLevel, final String logTag) {

        // Skips the request while an earlier collection is running. The flag is set here before
        // the worker starts and cleared at the end of its run().
        synchronized (this) {
            if (mSendingLogs) {
                return;
            }
            mSendingLogs = true;
        }

        // Collection runs on its own thread because logcat, dmesg and the file copies block.
        Thread logsThread = new Thread("log-fetch") {

            public void run() {

                // Empty strings are treated as null so that both mean "no filter" below.
                String level = logLevel;
                String tag = logTag;

                if (level != null && level.length() == 0) {
                    level = null;
                }

                if (tag != null && tag.length() == 0) {
                    tag = null;
                }

                // Build the log fetch command.
                String[] logCommand = {"logcat", "-d", "-v", "time"};

                // Logcat filter specs: "tag:level" plus "*:S" silences every other tag. For
                // example tag "Net" and level "W" give "Net:W *:S", while a level alone gives
                // "*:W"; -d dumps and exits.
                if (level != null && tag != null) {
                    logCommand = new String[] {"logcat", "-d", "-v", "time", tag + ":" + level, "*:S"};
                }
                else if (level != null) {
                    logCommand = new String[] {"logcat", "-d", "-v", "time", "*:" + level};
                }
                else if (tag != null) {
                    logCommand = new String[] {"logcat", "-d", "-v", "time", tag + ":V", "*:S"};
                }

                // Fetch the logs.
                Process logProcess = null;
                Exception error = null;

                try {
                    // A failed exec sets error, and every later stage checks error before it runs.
                    logProcess = Runtime.getRuntime().exec(logCommand);
                }
                catch (IOException e) {
                    error = e;
                }

                // Set up the output file.
                File logsFile = new File(mTargetDir, "logs.zip");

                // Both streams stay null when an earlier stage failed; the close calls near the
                // end swallow the resulting exceptions.
                ZipOutputStream zout = null;
                FileOutputStream fos = null;
                if (error == null) {
                    try {

                        // Removes an archive left from an earlier run so the new archive starts
                        // empty.
                        if (logsFile.exists()) {
                            logsFile.delete();
                        }

                        fos = new FileOutputStream(logsFile);
                        zout = new ZipOutputStream(new BufferedOutputStream(fos));
                    }
                    catch (Exception e) {
                        error = e;
                    }
                }

                if (error == null) {
                    try {
                        // Convert the logs to an input stream reader.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));
                        // Every entry is put under "logs/" so the archive unpacks into a single
                        // folder.
                        zout.putNextEntry(new ZipEntry("logs/logcat.log"));

                        String line = reader.readLine();
                        while (line != null) {

                            // Lines are read without their terminator, so "\n" is added back;
                            // bytes use the platform default charset.
                            zout.write((line+"\n").getBytes());
                            line = reader.readLine();
                        }

                        zout.closeEntry();
                    }
                    catch (Exception e) {
                        error = e;
                    }
                }

                // Include the previous apanic thread dump, if it exists.
                if (error == null) {
                    // This dump is optional, but an exception while copying it sets error and
                    // skips every later stage.
                    File threadsFile = new File("/data/dontpanic/apanic_threads");

                    if (threadsFile.exists()) {

                        try {

                            byte data[] = new byte[2048];
                            FileInputStream fi = new FileInputStream(threadsFile);
                            BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                            zout.putNextEntry(new ZipEntry("logs/apanic_threads.log"));
                            int count;

                            while ((count = bufIn.read(data, 0, 2048)) != -1) {
                                zout.write(data, 0, count);
                            }

                            bufIn.close();
                            zout.closeEntry();
                        }
                        catch (Exception e) {
                            error = e;
                        }
                    }
                }

                // Include the previous apanic console dump, if it exists.
                if (error == null) {
                    // Handled like the thread dump: included only if present, and a copy failure
                    // aborts the rest of the bundle.
                    File consoleFile = new File("/data/dontpanic/apanic_console");

                    if (consoleFile.exists()) {

                        try {

                            byte data[] = new byte[2048];
                            FileInputStream fi = new FileInputStream(consoleFile);
                            BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                            zout.putNextEntry(new ZipEntry("logs/apanic_console.log"));
                            int count;

                            while ((count = bufIn.read(data, 0, 2048)) != -1) {
                                zout.write(data, 0, count);
                            }

                            bufIn.close();
                            zout.closeEntry();
                        }
                        catch (Exception e) {
                            error = e;
                        }
                    }
                }

                // Pipe in the kernel logs.
                if (error == null) {
                    try {

                        // Run the `dmesg` command
                        Process process = Runtime.getRuntime().exec("dmesg");
                        // Reads dmesg output line by line the same way as the logcat output.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                        // Read & write the command output.
                        boolean hasOpenedFile = false;
                        String line;
                        while ((line = reader.readLine()) != null) {

                            // The entry is opened on the first line, so empty dmesg output adds no
                            // kernel.log entry.
                            if (!hasOpenedFile) {
                                zout.putNextEntry(new ZipEntry("logs/kernel.log"));
                                hasOpenedFile = true;
                            }

                            zout.write((line+"\n").getBytes());
                        }

                        if (hasOpenedFile) {
                            zout.closeEntry();
                        }
                    }
                    catch (Exception e) {
                        error = e;
                    }
                }

                // Include the ANR thread dump, if it exists.
                if (error == null) {
                    // Unlike the earlier dumps, a failure here is only logged, so the rest of the
                    // bundle is still built and sent.
                    File threadsFile = new File("/data/anr/traces.txt");

                    if (threadsFile.exists()) {

                        try {

                            byte data[] = new byte[2048];
                            FileInputStream fi = new FileInputStream(threadsFile);
                            BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                            zout.putNextEntry(new ZipEntry("logs/anr.log"));
                            int count;

                            while ((count = bufIn.read(data, 0, 2048)) != -1) {

                                zout.write(data, 0, count);
                            }

                            bufIn.close();
                            zout.closeEntry();
                        }
                        catch (Exception e) {
                            Log.w("SavantBinaryTransfer", "ANR file is optional, unable to include /anr/traces.txt in log upload. Error: " + e);
                        }
                    }
                }

                // Pars in the Savant flash Logs
                if (error == null) {
                    // Every file in this directory becomes an entry under logs/flashsLogs/; a null
                    // listing or a read failure is caught and aborts the upload.
                    File directory = new File("/data/savant/logs");

                    if (directory.exists() && directory.isDirectory()) {
                        try {
                            File[] files = directory.listFiles();

                            for (File file : files) {

                                byte data[] = new byte[2048];
                                FileInputStream fi = new FileInputStream(file);
                                BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                                int count;

                                zout.putNextEntry(new ZipEntry("logs/flashsLogs/" + file.getName()));
                                while ((count = bufIn.read(data, 0, 2048)) != -1) {
                                    zout.write(data, 0, count);
                                }
                                bufIn.close();
                                zout.closeEntry();
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                    }
                }

                // Add sleep/wake diagnostic info if it exists
                if (error == null) {
                    // Each diagnostic file is tried on its own, and a failure is only logged, so
                    // one unreadable file does not stop the others.
                    String paths[] = { "/sys/kernel/debug/suspend_stats", "/sys/kernel/debug/wakeup_sources", "/sys/kernel/debug/sleep_time" };
                    for (String filePath : paths) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            try {

                                byte data[] = new byte[2048];
                                FileInputStream fi = new FileInputStream(file);
                                BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                                zout.putNextEntry(new ZipEntry("logs/sleep/" + file.getName()));
                                int count;

                                while ((count = bufIn.read(data, 0, 2048)) != -1) {

                                    zout.write(data, 0, count);
                                }

                                bufIn.close();
                                zout.closeEntry();
                            } catch (Exception e) {
                                Log.w("SavantBinaryTransfer", "Unable to include " + file.getPath() + ". Error: " + e);
                            }
                        }
                    }
                }

                // Add any recently captured Diags.
                if (error == null) {
                    // Captured diagnostics from the target directory's "diags" folder; failures
                    // here are logged and do not stop the send.
                    File directory = new File(mTargetDir, "diags");

                    if (directory.exists() && directory.isDirectory()) {
                        try {
                            File[] files = directory.listFiles();

                            for (File file : files) {

                                byte data[] = new byte[2048];
                                FileInputStream fi = new FileInputStream(file);
                                BufferedInputStream bufIn = new BufferedInputStream(fi, 2048);
                                int count;

                                zout.putNextEntry(new ZipEntry("logs/diags/" + file.getName()));
                                while ((count = bufIn.read(data, 0, 2048)) != -1) {
                                    zout.write(data, 0, count);
                                }

                                bufIn.close();
                                zout.closeEntry();
                            }
                        }
                        catch (Exception e) {
                            Log.w("SavantBinaryTransfer", "Unable to include diags in log upload. Error: " + e);
                        }
                    }
                }


                // Close the streams.
                try {
                    // Closing the zip stream writes the central directory, so the archive must be
                    // closed before sendFile reads it.
                    zout.close();
                } catch (Exception e) {}

                try {
                    // Closes the underlying file stream as well; when an earlier stage failed
                    // these fields may be null and the exception is ignored.
                    fos.close();
                } catch (Exception e) {}

                boolean didSend = false;

                if (error == null) {

                    // Null options make sendFile use the file name "logs.zip" as the identifier.
                    didSend = sendFile(logsFile, null);

                    // Delete any log files.
                    if (logsFile.exists()) {
                        // The archive is removed after the send attempt whether or not it
                        // succeeded.
                        logsFile.delete();
                    }
                } else {
                    Log.e("SavantBinaryTransfer", "Failed to compress log output. Error: " + error.getLocalizedMessage());
                }

                // Exactly one of the two log callbacks is queued per collection run.
                if (error == null && didSend) {

                    logsSent();
                }
                else {
                    logsSendingFailed();
                }

                // Cleared last, so a new sendLogs request is accepted only after the result
                // callback is queued.
                mSendingLogs = false;
                super.run();
            }
        };

        logsThread.start();
    }

    /**
     * Upload a file to the Savant host.
     *
     * @param file The file to upload.
     * @param options Upload options.
     */
    public void uploadFile(final File file, final Map<Object, Object> options) {

        Thread upload = new Thread("file-upload") {
            @Override
            public void run() {
                // Unlike the download callbacks, these listener calls run directly on the upload
                // thread, not through mCallbackHandler.
                if (sendFile(file, options)) {
                    if (mFileTransferListener != null) {
                        mFileTransferListener.onFileUploadComplete(file, options);
                    }
                } else {
                    if (mFileTransferListener != null) {
                        mFileTransferListener.onFileUploadFailed(file, options);
                    }
                }
                super.run();
            }
        };

        upload.start();
    }

    /**
     * Set the binary dispatcher.
     *
     * @param sender The binary sender
     */
    public void setBinarySender(BinarySender sender) {
        // Needed before any send; with no sender, sendPacket catches the NullPointerException and
        // reports failure.
        mBinarySender = sender;
    }

    /**
     * Set the file transfer listener.
     *
     * @param listener The listener to receive callbacks.
     */
    public void setFileTransferListener(SavantConnection.FileTransferListener listener) {
        mFileTransferListener = listener;
    }

    /**
     * Set the camera download listener.
     *
     * @param listener The listener to receive callbacks.
     */
    public void setStreamingCameraListener(SavantConnection.StreamingCameraListener listener) {
        mStreamingCameraListener = listener;
    }

    /**
     * Get the Session ID associated with the provided identifier.
     *
     * @param identifier Unique identifier representing the file being downloaded
     */
    public int getSessionID(String identifier) {
        ActiveTransfer activeTransfer;

        // String literals are interned, so every synchronized block on this literal shares one
        // monitor, which serializes all map access in this class.
        synchronized("OhHaiImALok") {
            activeTransfer = mTransfersByID.get(identifier);
        }
        if (activeTransfer != null) {
            return activeTransfer.sessionID;
        }
        // 0 matches the default sessionID of packets that carry no options.
        return 0;
    }

    /**
     * Update the session ID associated with a transfer.
     *
     * @param identifier The identifier to increase the session ID on.
     */
    public void moveToNewSession(String identifier) {

        ActiveTransfer activeTransfer;

        synchronized("OhHaiImALok") {
            activeTransfer = mTransfersByID.get(identifier);
        }

        if (activeTransfer != null) {
            // Incremented outside the lock; from then on handleFilePacket ignores packets that
            // still carry the old session number.
            activeTransfer.sessionID++;
        }
    }

    /**
     * Determine if there is a partial download for the given identifier.
     *
     * @param identifier The file identifier to check.
     * @return 'true' if the file exists.
     */
    public boolean hasPartialDownload(String identifier) {

        // Checks only whether a file with this name exists in the target directory, not whether a
        // transfer is active for it.
        File file = new File(mTargetDir, identifier);
        return file.exists();
    }

    /**
     * Get the size of the partial downloaded file.
     *
     * @param identifier The file identifier to check.
     * @return The size of the partially downloaded file.
     */
    public long getPartialDownloadSize(String identifier) {

        File file = new File(mTargetDir, identifier);
        // This length is the offset a persistent transfer resumes from, because handleFilePacket
        // sets position to the existing file length.
        return file.exists() ? file.length() : 0;
    }

    /**
     * Delete a partially downloaded file.
     *
     * @param identifier The file identifier to delete.
     */
    public void deletePartialDownload(String identifier) {

        ActiveTransfer transfer;
        synchronized("OhHaiImALok") {

            // The entry is removed under the lock and its stream is closed after the lock is
            // released.
            transfer = mTransfersByID.get(identifier);
            mTransfersByID.remove(identifier);
        }

        if (transfer != null && transfer.stream != null) {

            try {
                transfer.stream.close();
            }
            catch (IOException e) {}
        }

        File file = new File(mTargetDir, identifier);
        // Commons IO deleteQuietly does not throw, so a missing file or a failed delete is
        // ignored.
        FileUtils.deleteQuietly(file);
    }

    /**
     * Route an incoming TransferPacket.
     *
     * @param packet The incoming TransferPacket.
     */
    private void routeIncomingPacket(TransferPacket packet) {

        // Type 1 is a file chunk and type 2 is a camera frame; type 0, which the parser sets for
        // malformed data, and any other value are dropped.
        switch (packet.type) {

            case 1:
                handleFilePacket(packet);
                break;
            case 2:
                handleCameraPacket(packet);
                break;
            default:
                break;
        }
    }

    /**
     * Handle a file transfer packet.
     *
     * @param packet The TransferPacket to process.
     */
    private void handleFilePacket(TransferPacket packet) {

        // Comes from ident, or from the "key" option when the identifier block is a dictionary.
        String filename = packet.getIdentifier();
        HashMap options = (HashMap)packet.options;

        // If this packet doesn't have a filename, bail immediately.
        if (filename == null || filename.isEmpty()) {
            return;
        }

        // Only accept files that resolve within the target directory.
        if (!isInsideTargetDir(new File(mTargetDir, filename))) {
            // For example, with target /data/x the name "../y" resolves to /data/y, so the packet
            // is refused and no file is opened.
            if (mFileTransferListener != null) {
                fileTransferError(filename, options, "Invalid file path for ID: " + filename);
            }
            return;
        }

        // Try to recover the active transfer from the active transfer mapping.
        ActiveTransfer activeTransfer = null;

        // Looks up an existing download first, so only the first packet for a name opens a file.
        synchronized("OhHaiImALok") {
            activeTransfer = mTransfersByID.get(filename);
        }

        // Create a new active transfer if we don't have a match.
        if (activeTransfer == null) {

            // Set up the output file.
            File file = new File(mTargetDir, filename);

            FileOutputStream outputStream = null;

            // A non-persistent transfer always starts from an empty file; a persistent one keeps
            // existing bytes for appending.
            if (file.exists() && !packet.persistent) {

                if (file.delete()) {
                    Log.d("SavantBinaryTransfer", "Replacing file at path: " + file);
                }
                else if (mFileTransferListener != null) {
                    // The error is reported but processing continues; opening the stream below
                    // without append truncates the file anyway.
                    fileTransferError(filename, options, "Unable to delete existing file at path: " + file);
                }
            }

            // Create the file output stream for writing.
            try {
                // Append mode follows the persistent flag, matching the delete above.
                outputStream = new FileOutputStream(file, packet.persistent);
            }
            catch (FileNotFoundException e) {
                if (mFileTransferListener != null) {
                    fileTransferError(filename, options, "Unable to create file for path: " + file);
                }
            }

            // Store the active transfer.
            if (outputStream != null) {

                // No transfer is recorded when the stream could not be opened, so later packets
                // for this name try to open it again.
                activeTransfer = new ActiveTransfer(packet);
                activeTransfer.stream = outputStream;

                // Check to see if we need to unzip the finished file.
                if (filename.endsWith(".tar.gz") || filename.endsWith(".tar")) {
                    // Both tar forms and zip only set the flag here; the name is checked again on
                    // completion to pick the extractor.
                    activeTransfer.isZipped = true;
                }
                else if (filename.endsWith(".zip")) {
                    activeTransfer.isZipped = true;
                }

                if (file.exists() && packet.persistent) {
                    // Resumes the byte count from the existing file; for example 4096 bytes on
                    // disk followed by a 1002-byte payload gives position 5098.
                    activeTransfer.position = file.length();
                    Log.i("SavantBinaryTransfer", "Partial file existed. Offsetting position to " + activeTransfer.position);
                }

                synchronized("OhHaiImALok") {
                    mTransfersByID.put(filename, activeTransfer);
                }
            }

            // Send the "transfer started" callback.
            if (mFileTransferListener != null) {
                // Sent whenever no transfer was found, even when opening the stream failed and an
                // error was already queued.
                fileTransferStarted(filename, options, packet.fileSize);
            }
        }

        // If this packet doesn't match the current download session, ignore it.
        if (activeTransfer != null && activeTransfer.sessionID != packet.sessionID) {
            // Drops stale packets, including a stale final packet, so an old session cannot write
            // to or complete the new one.
            return;
        }

        // Append any packet data to the stream and fire progress events.
        if (activeTransfer != null && packet.payload != null && packet.payload.length > 0) {

            try {

                // The write happens before position is advanced, so position counts only bytes
                // actually written.
                activeTransfer.stream.write(packet.payload);
                activeTransfer.position = activeTransfer.position + packet.payload.length;

                // A zero file size would divide by zero, so no progress is sent; for example 5098
                // of 10000 bytes gives 0.5098.
                if (packet.fileSize > 0) {
                    fileTransferUpdate(filename, options, packet.fileSize, activeTransfer.position, PHASE_DOWNLOADING, (float)activeTransfer.position / (float)packet.fileSize);
                }
            }
            catch (IOException e) {

                if (mFileTransferListener != null) {
                    // A failed write is reported but does not end the transfer; later packets
                    // still try to write.
                    fileTransferError(filename, options, "Unable to write to file with ID: " + filename);
                }
            }
        }

        // Completion handling, including extraction and removal of the map entry.
        if (packet.isComplete) {

            // If the download completed, check to see if we need to extract.
            if (activeTransfer != null && activeTransfer.isZipped) {

                // An extraction update at 0 is sent before the archive work starts.
                if (mFileTransferListener != null) {
                    fileTransferUpdate(filename, options, packet.fileSize, packet.fileSize, PHASE_EXTRACTING, 0.f);
                }

                // Checks "tar.gz" before "tar" because a .tar.gz name does not end in "tar"; names
                // that match neither, which here means .zip, go to unzip.
                if (filename.endsWith("tar.gz")) {
                    untar(filename, options, true);
                }
                else if (filename.endsWith("tar")) {
                    untar(filename, options, false);
                }
                else {
                    // Each extractor removes the map entry and sends completion from its own
                    // thread once it is done.
                    unzip(filename, options);
                }
            }
            else {

                synchronized("OhHaiImALok") {
                    // Files that need no extraction are finished here; completion is also sent
                    // when no transfer exists for the name.
                    mTransfersByID.remove(filename);
                }

                fileTransferCompleted(filename, options);
            }
        }

        // Close the file output stream if the file is, indeed, complete.
        if (packet.isComplete && activeTransfer != null) {
            try {
                // Runs for every final packet that has a transfer, including archives whose
                // extraction thread has already started.
                activeTransfer.stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Determine whether a file resolves to a location within the target directory.
     *
     * @param file The file to check.
     * @return 'true' if the file is located within the target directory.
     */
    private boolean isInsideTargetDir(File file) {

        try {
            String base = mTargetDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve "." and ".." and symbolic links. Adding the separator stops
            // a sibling such as /data/xy from matching base /data/x, and the base itself is
            // accepted.
            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so callers reject it.
            return false;
        }
    }

    /**
     * Unzip a file.
     *
     * @param filename The file to unzip.
     * @param options The options used for download.
     */
    private void unzip(final String filename, final HashMap options) {

        // Extraction runs off the packet thread, so receiving can continue while a large archive
        // unpacks.
        Thread unzipThread = new Thread("file-extraction") {
            @Override
            public void run() {
                File file = new File(mTargetDir, filename);

                // Open the zip
                ZipFile zip = null;
                try {
                    // If the archive cannot be opened, an error is queued, the extraction loop is
                    // skipped, and the archive is still deleted and completion sent.
                    zip = new ZipFile(file);
                }
                catch (ZipException e) {

                    if (mFileTransferListener != null) {
                        fileTransferError(filename, options, "Error unzipping file at path: " + file + "\nException: " + e.getLocalizedMessage());
                    }
                }
                catch (IOException e) {

                    if (mFileTransferListener != null) {
                        fileTransferError(filename, options, "Error unzipping file at path: " + file + "\nException: " + e.getLocalizedMessage());
                    }
                }

                if (zip != null) {

                    // Progress counts entries, not bytes: size and bytesReceived are both the
                    // entry count, and for example 1 of 4 entries gives 0.25.
                    int zipSize = zip.size();
                    int zipPosition = 0;
                    ZipEntry entry;

                    // Parse the zip.
                    Iterator iterator = Collections.list(zip.entries()).iterator();

                    while (iterator.hasNext()) {

                        entry = (ZipEntry)iterator.next();

                        // Entries under "__MACOSX" are skipped but still counted, so progress can
                        // reach 1.0.
                        if (entry.getName().startsWith("__MACOSX")) {

                            zipPosition++;

                            if (mFileTransferListener != null) {
                                fileTransferUpdate(filename, options, zipSize, zipSize, SavantBinaryTransfer.PHASE_EXTRACTING, (float)zipPosition / (float)zipSize);
                            }
                            continue;
                        }

                        File out = new File(mTargetDir, entry.getName());

                        // Entries that would land outside the target directory are skipped and
                        // counted the same way.
                        if (!isInsideTargetDir(out)) {

                            Log.w("SavantBinaryTransfer", "Skipping entry outside target directory: " + entry.getName());
                            zipPosition++;

                            if (mFileTransferListener != null) {
                                fileTransferUpdate(filename, options, zipSize, zipSize, SavantBinaryTransfer.PHASE_EXTRACTING, (float)zipPosition / (float)zipSize);
                            }
                            continue;
                        }

                        // An existing file at the entry path is deleted before it is rewritten;
                        // for a directory entry the delete only works if the directory is empty.
                        if (out.exists()) {

                            Log.d("SavantBinaryTransfer", "Extracting over file found at " + out);
                            out.delete();
                        }
                        else {
                            Log.d("SavantBinaryTransfer", "Extracting: " + out);
                        }

                        // Directory entries just create the path; file entries are written with
                        // the buffered copy below.
                        if (entry.isDirectory()) {
                            out.mkdirs();
                        }
                        else {

                            InputStream in = null;

                            try {
                                in = zip.getInputStream(entry);
                            }
                            catch (IOException e1) {

                                if (mFileTransferListener != null) {
                                    fileTransferError(filename, options, "Unable to create unzip stream for file: " + out);
                                }

                                // A failure stops the whole loop, so the remaining entries are not
                                // extracted, although completion is still sent after cleanup.
                                break;
                            }

                            if (in != null) {

                                FileOutputStream outputStream = null;

                                try {

                                    outputStream = new FileOutputStream(out);

                                    // Each file entry is copied in chunks of up to 50000 bytes.
                                    byte[] buffer = new byte[50000];
                                    int bytesRead = 0;

                                    // Loops until read returns -1; a zero-byte read writes nothing
                                    // and repeats.
                                    while (bytesRead > -1) {
                                        bytesRead = in.read(buffer);

                                        if (bytesRead > 0) {
                                            outputStream.write(buffer, 0, bytesRead);
                                        }
                                    }

                                    outputStream.close();
                                    in.close();
                                } catch (IOException e1) {

                                    try {
                                        if (outputStream != null) {
                                            outputStream.close();
                                        }
                                    }
                                    catch (IOException e2) {}

                                    try {
                                        in.close();
                                    }
                                    catch (IOException e2) {}

                                    // A half-written output file is removed before the error is
                                    // reported.
                                    out.delete();

                                    if (mFileTransferListener != null) {
                                        fileTransferError(filename, options, "Error extracting file: " + out + "\nException: " + e1.getLocalizedMessage());
                                    }

                                    break;
                                }
                            }
                        }

                        zipPosition++;

                        if (mFileTransferListener != null) {
                            fileTransferUpdate(filename, options, zipSize, zipSize, SavantBinaryTransfer.PHASE_EXTRACTING, (float)zipPosition / (float)zipSize);
                        }
                    } // while

                    try {
                        zip.close();
                    }
                    catch (IOException e) {}
                }

                // Delete the zip.
                file.delete();

                // Cleanup the transfer.
                synchronized("OhHaiImALok") {
                    // Removing the entry only after extraction keeps a new transfer with the same
                    // name from starting while the archive is unpacked.
                    mTransfersByID.remove(filename);
                }

                // Completion is sent even after an extraction error, so a listener can see an
                // error followed by completion for the same file.
                fileTransferCompleted(filename, options);
                super.run();
            }
        };

        unzipThread.start();
    }

    /**
     * Untar an un-GZipped tar file.
     *
     * @param filename The filename.
     * @param options The options to pass back.
     * @param useGZip 'true' to use a gzipped tar file as the input.
     */
    private void untar(final String filename, final HashMap options, final boolean useGZip) {

        // Same threading and cleanup order as unzip: extract, delete the archive, remove the map
        // entry, then send completion.
        Thread untarThread = new Thread("untar-Thread") {

            public void run() {
                File file = new File(mTargetDir, filename);

                // Bytes buffer.
                byte[] buffer = new byte[50000];

                // Set only on the gzip path, where the archive is first inflated into a temporary
                // tar file.
                GZIPInputStream zin = null;
                boolean gzipFailed = false;
                FileOutputStream fout = null;

                // If we're expecting a gzipped tarball, extract to a temp file.
                File tarFile = file;

                if (useGZip) {

                    // The inflated tar is written to "temp.tar" in the target directory and
                    // deleted after extraction.
                    tarFile = new File(mTargetDir, "temp.tar");

                    if (tarFile.exists()) {
                        Log.d("SavantBinaryTransfer", "Temp tar file already exists. Replacing with new temp tarfile");
                        tarFile.delete();
                    }

                    try {
                        zin = new GZIPInputStream(new FileInputStream(file));
                    }
                    catch (Exception e) {

                        // Any failure while opening or inflating skips the tar stage, but the
                        // archive is still deleted and completion sent.
                        gzipFailed = true;
                        if (mFileTransferListener != null) {
                            fileTransferError(filename, options, "Error uncompressing file at path: " + file + "\nException: " + e.getLocalizedMessage());
                        }
                    }

                    try {
                        fout = new FileOutputStream(tarFile);
                    }
                    catch (Exception e) {

                        gzipFailed = true;
                        if (mFileTransferListener != null) {
                            fileTransferError(filename, options, "Error creating temp tarball at path: " + file + "\nException: " + e.getLocalizedMessage());
                        }
                    }

                    // Inflation runs only when both streams opened, copying 50000-byte chunks
                    // until read returns -1.
                    if (zin != null && fout != null) {

                        int bytesRead = 0;

                        while (bytesRead > -1) {

                            try {
                                bytesRead = zin.read(buffer);

                                if (bytesRead > 0) {

                                    fout.write(buffer, 0, bytesRead);
                                }
                            }
                            catch (Exception e) {

                                // A read or write error stops inflation, and the tar stage is
                                // skipped.
                                gzipFailed = true;
                                break;
                            }
                        }
                    }

                    try {
                        if (zin != null) {
                            zin.close();
                        }
                        if (fout != null) {
                            fout.close();
                        }
                    }
                    catch (Exception e) {
                        Log.w("SavantBinaryTransfer", "Error closing stream: " + e.getLocalizedMessage());
                    }
                }

                // Untar the tarfile.
                if (!gzipFailed && tarFile.exists()) {

                    // For a plain .tar, tarFile is the downloaded file itself.
                    TarInputStream tin = null;

                    try {
                        tin = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFile)));
                    }
                    catch (FileNotFoundException e) {

                        if (mFileTransferListener != null) {
                            fileTransferError(filename, options, "Error untarring file at path: " + tarFile + "\nException: " + e.getLocalizedMessage());
                        }
                    }

                    try {

                        TarEntry entry;
                        // Each TarInputStream entry is read in turn until getNextEntry returns
                        // null.
                        while ((entry = tin.getNextEntry()) != null) {

                            File out = new File(mTargetDir, entry.getName());

                            // Entries that resolve outside the target directory are skipped, as in
                            // unzip.
                            if (!isInsideTargetDir(out)) {

                                Log.w("SavantBinaryTransfer", "Skipping entry outside target directory: " + entry.getName());
                                continue;
                            }

                            if (out.exists()) {

                                Log.d("SavantBinaryTransfer", "Extracting over file found at " + out);
                                out.delete();
                            }
                            else {
                                Log.d("SavantBinaryTransfer", "Extracting: " + out);
                            }

                            if (entry.isDirectory()) {
                                out.mkdirs();
                            }
                            else {

                                try {

                                    // Reuses the fout variable from the gzip stage for each
                                    // extracted file.
                                    fout = new FileOutputStream(out);

                                    int bytesRead = 0;

                                    while (bytesRead > -1) {
                                        // Read returns -1 at the end of the current entry's data,
                                        // which ends this file's copy.
                                        bytesRead = tin.read(buffer);

                                        if (bytesRead > 0) {
                                            fout.write(buffer, 0, bytesRead);
                                        }
                                    }

                                    fout.close();
                                }
                                catch (IOException e1) {

                                    try {
                                        if (fout != null) {
                                            fout.close();
                                        }
                                    }
                                    catch (IOException e2) {}

                                    out.delete();
                                    // The rethrow reaches the outer catch, which reports the error
                                    // and stops extracting further entries.
                                    throw e1;
                                }
                            }
                        }
                    }
                    catch (Exception e) {

                        if (mFileTransferListener != null) {
                            fileTransferError(filename, options, "Error untarring file at path: " + tarFile + "\nException: " + e.getLocalizedMessage());
                        }
                    }

                    if (tin != null) {
                        try {
                            tin.close();
                        }
                        catch (IOException e) {}
                    }
                }

                // Remove any temp file that was extracted.
                if (useGZip && tarFile.exists()) {
                    // Only the temporary file is removed here; for a plain tar the original is
                    // deleted just below.
                    tarFile.delete();
                }

                // Delete the original.
                file.delete();

                // Cleanup the transfer.
                synchronized("OhHaiImALok") {
                    // Removed only after extraction ends, mirroring unzip.
                    mTransfersByID.remove(filename);
                }

                fileTransferCompleted(filename, options);
                super.run();
            }
        };

        // Run the untar thread.
        untarThread.start();
    }

    /**
     * Handle a camera transfer packet.
     *
     * @param packet The TransferPacket to process.
     */
    private void handleCameraPacket(TransferPacket packet) {

        // Camera packets are keyed by the string ident; only a packet whose parse stopped early
        // has a null ident, and it is ignored.
        if (packet.ident == null) {
            return;
        }

        // Restore an active transfer (or create it).
        ByteArrayOutputStream imageStream = null;

        // Gets or creates the frame buffer under the lock so concurrent packets for one camera
        // share a single buffer.
        synchronized("OhHaiImALok") {

            imageStream = mCameraStreamsByID.get(packet.ident);

            if (imageStream == null) {
                imageStream = new ByteArrayOutputStream();
            }

            mCameraStreamsByID.put(packet.ident, imageStream);
        }

        // Update the active transfer buffer with the new data.
        if (packet.payload != null && packet.payload.length > 0) {
            // The write is outside the lock; chunks are appended in the order packets arrive.
            imageStream.write(packet.payload, 0, packet.payload.length);
        }

        // When a complete frame
        if (packet.isComplete) {

            // On the final chunk the whole buffer is taken as one encoded image.
            int length = imageStream.size();
            byte[] imageBuffer = imageStream.toByteArray();

            synchronized("OhHaiImALok") {
                // Removing the buffer means the next packet for this camera starts a new frame.
                mCameraStreamsByID.remove(packet.ident);
            }

            // Update the listen with the new image.
            final Bitmap image = BitmapFactory.decodeByteArray(imageBuffer, 0, length);

            // BitmapFactory returns null for bytes it cannot decode, so a bad frame is dropped
            // with no callback.
            if (image != null) {

                final String cameraName = packet.ident;

                // The bitmap is delivered on mCallbackHandler's thread, not the thread that
                // received the packet.
                mCallbackHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (mStreamingCameraListener != null) {
                            mStreamingCameraListener.onCameraUpdate(cameraName, image);
                        }
                    }
                });
            }
        }
    }

    /**
     * Send a file to the Savant host.
     *
     * @param file The file to send.
     * @return Returns 'true' if the file was sent successfully.
     */
    private boolean sendFile(File file, Map<Object, Object> options) {

        // Bail if the file doesn't exist.
        if (!file.exists()) {
            // A missing file fails at once, before any packet is sent.
            Log.w("SavantBinaryTransfer", file.getName() + " doesn't exist.");
            return false;
        }

        TransferPacket packet = new TransferPacket();

        // Uploads with options send them packed in the identifier block; otherwise the file name
        // is the identifier.
        if (options != null) {
            packet.options = options;
        }
        else {

            // Assign the ident to the file name.
            packet.ident = file.getName();
        }

        // Assign the file size.
        packet.fileSize = file.length();

        // Determine the transfer buffer size.
        int bufferSize = packet.getChunkSize();

        // Send the file.
        byte[] buffer = new byte[bufferSize];
        // One packet object is reused for every chunk; toData copies the payload into a new array
        // on each send, so refilling the buffer does not change data already sent.
        FileInputStream inStream = null;
        boolean error = false;

        try {
            inStream = new FileInputStream(file);

            int length = 0;

            // Each read sends one packet, and end of file sends one more empty packet marked
            // complete. For example a 2500-byte file with chunk size 1002 goes out as 1002, 1002,
            // 496, then an empty final packet.
            while (length > -1) {
                length = inStream.read(buffer, 0, bufferSize);

                // If we successfully read data, send away!
                if (length > -1) {

                    // A full read sends the buffer as is; a short read is trimmed to its length so
                    // toData does not send stale trailing bytes.
                    if (length == bufferSize) {
                        packet.payload = buffer;
                    }
                    else {
                        packet.payload = Arrays.copyOf(buffer, length);
                    }
                }
                else {
                    packet.payload = null;
                    packet.isComplete = true;
                }

                // Attempt to send the packet.
                if (!sendPacket(packet)) {
                    Log.w("SavantBinaryTransfer", "Failed to send data packet for file: " + file);
                    error = true;
                    break;
                }
            }

            // Also closed in finally; closing a FileInputStream twice has no further effect.
            inStream.close();
        }
        catch (FileNotFoundException e) {
            Log.w("SavantBinaryTransfer", "Failed to open file for sending: " + file);
            error = true;
        }
        catch (IOException e) {
            Log.w("SavantBinaryTransfer", "File I/O error while sending file: " + file);
            error = true;
        }
        finally {
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException e) {}
            }
        }

        // True only when every packet, including the final empty one, was handed to the sender.
        return !error;
    }

    /**
     * Send a TransferPacket to the Savant host.
     *
     * @param packet The packet to send.
     *
     * @return Returns 'true' If the packet was sent.
     */
    private boolean sendPacket(TransferPacket packet) {

        try {
            // Every packet of a file is sent with reliable set to true.
            mBinarySender.sendBinary(packet.toData(), true);
        }
        catch (Exception e) {
            // Any exception from the sender, including a missing sender, becomes a false result,
            // which stops sendFile.
            return false;
        }

        return true;
    }

    /**
     * File transfer did start callback.
     *
     * @param ident The transfer identifier.
     * @param size  The size of the transfer.
     */
    private void fileTransferStarted(String ident, HashMap options, long size) {

        // Message code 1 is transfer start; CallbackHandler matches 1 to 6 as start, complete,
        // update, error, logs sent and logs failed.
        Bundle bundle = new Bundle();
        Message msg = mCallbackHandler.obtainMessage();
        msg.what = 1;

        // A null identifier is sent as an empty string so the listener never receives null.
        if (ident != null) {
            bundle.putString("ident", ident);
        }
        else {
            bundle.putString("ident", "");
        }

        if (options != null) {
            // Options go in as Serializable and are cast back to HashMap by CallbackHandler; they
            // are left out when null.
            bundle.putSerializable("options",  options);
        }

        bundle.putLong("size", size);
        msg.setData(bundle);
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * File transfer did complete callback.
     *
     * @param ident The transfer identifier.
     */
    private void fileTransferCompleted(String ident, HashMap options) {

        Bundle bundle = new Bundle();
        Message msg = mCallbackHandler.obtainMessage();
        // Code 2 ends up as onTransferComplete, called with a null third argument.
        msg.what = 2;

        if (ident != null) {
            bundle.putString("ident", ident);
        }
        else {
            bundle.putString("ident", "");
        }

        if (options != null) {
            bundle.putSerializable("options",  options);
        }

        msg.setData(bundle);
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * File transfer progress update callback.
     *
     * @param ident            The transfer identifier.
     * @param size             The total transfer size
     * @param bytesReceived    The number of bytes received
     * @param phase            The current phase of the transfer
     * @param progress         The transfer progress (0-1.0)
     */
    private void fileTransferUpdate(String ident, HashMap options, long size, long bytesReceived, int phase, float progress) {

        Bundle bundle = new Bundle();
        Message msg = mCallbackHandler.obtainMessage();
        // Code 3 carries size, bytesReceived, phase and progress for onTransferUpdate.
        msg.what = 3;

        if (ident != null) {
            bundle.putString("ident", ident);
        }
        else {
            bundle.putString("ident", "");
        }

        if (options != null) {
            bundle.putSerializable("options",  options);
        }

        bundle.putLong("size", size);
        bundle.putLong("bytesReceived", bytesReceived);
        bundle.putInt("phase", phase);
        // During extraction, size and bytesReceived hold entry counts or the file size rather than
        // bytes received, and progress is the fraction from 0 to 1.
        bundle.putFloat("progress", progress);
        msg.setData(bundle);
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * File transfer error callback.
     *
     * @param ident        The identifier, or 'null' if unintelligible data was received.
     * @param errorMessage Information about the error.
     */
    private void fileTransferError(String ident, HashMap options, String errorMessage) {

        Bundle bundle = new Bundle();
        Message msg = mCallbackHandler.obtainMessage();
        // Code 4 goes to onTransferError; like every file callback it is dropped when no
        // FileTransferListener is set at delivery time.
        msg.what = 4;

        if (ident != null) {
            bundle.putString("ident", ident);
        }
        else {
            bundle.putString("ident", "");
        }

        if (options != null) {
            bundle.putSerializable("options", options);
        }

        // A null message becomes an empty string, as with ident.
        if (errorMessage != null) {
            bundle.putString("error", errorMessage);
        }
        else {
            bundle.putString("error", "");
        }

        msg.setData(bundle);
        mCallbackHandler.sendMessage(msg);
    }

    // --------------------------------------------------------------------------------
    //  Log transfer events.
    // --------------------------------------------------------------------------------

    /**
     * Set the log transfer listener.
     *
     * @param listener The log transfer listener.
     */
    public void setLogTransferListener(SavantConnection.LogTransferListener listener) {
        // Read by CallbackHandler when codes 5 and 6 are delivered, so it can be set after a log
        // collection has started.
        mLogTransferListener = listener;
    }

    /**
     * Log transfer did complete.
     */
    private void logsSent() {

        Message msg = mCallbackHandler.obtainMessage();
        // Code 5 needs no Bundle; CallbackHandler forwards it to the log listener even when no
        // file listener is set.
        msg.what = 5;
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Log transfer failed.
     */
    private void logsSendingFailed() {

        Message msg = mCallbackHandler.obtainMessage();
        // Code 6 is sent when building the archive failed or when any packet of it failed to send.
        msg.what = 6;
        mCallbackHandler.sendMessage(msg);
    }


    // --------------------------------------------------------------------------------
    // Fire mCallbackHandler.
    // --------------------------------------------------------------------------------
    private static class CallbackHandler extends Handler {

        /**
         * A weak reference lets the transfer object be collected while messages are still queued;
         * messages that arrive after that are ignored.
         */
        WeakReference<SavantBinaryTransfer> mTransferRef;

        public CallbackHandler(SavantBinaryTransfer transfer) {
            mTransferRef = new WeakReference<>(transfer);
        }

        @Override
        public void handleMessage(Message msg) {

            // Dereferenced once per message so one delivery sees a single instance.
            SavantBinaryTransfer transfer = mTransferRef.get();

            if (transfer != null) {

                SavantConnection.FileTransferListener listener = transfer.mFileTransferListener;
                Bundle bundle = msg.getData();

                // Log transfer messages (5 and 6) are dispatched whether or not a file transfer
                // listener is set.
                if (listener != null || msg.what == 5 || msg.what == 6) {

                    // Codes 1 to 4 are reached only with a non-null listener; codes 5 and 6 use
                    // only the log listener, which is checked for null separately.
                    switch (msg.what) {

                        case 1:
                            // The listener is read at delivery time, so the listener set when the
                            // message is handled receives it.
                            listener.onTransferStart(bundle.getString("ident"), (HashMap)bundle.getSerializable("options"), bundle.getLong("size"));
                            break;
                        case 2:
                            // The completion callback always gets null as its third argument.
                            listener.onTransferComplete(bundle.getString("ident"), (HashMap<Object, Object>)bundle.getSerializable("options"), null);
                            break;
                        case 3:
                            listener.onTransferUpdate(bundle.getString("ident"), (HashMap<Object, Object>)bundle.getSerializable("options"), bundle.getLong("size"), bundle.getLong("bytesReceived"), bundle.getInt("phase"), bundle.getFloat("progress"));
                            break;
                        case 4:
                            listener.onTransferError(bundle.getString("ident"), (HashMap<Object, Object>)bundle.getSerializable("options"), bundle.getString("error"));
                            break;
                        case 5:
                            if (transfer.mLogTransferListener != null) {
                                transfer.mLogTransferListener.onTransferComplete();
                            }
                            break;
                        case 6:
                            if (transfer.mLogTransferListener != null) {
                                transfer.mLogTransferListener.onTransferFailed();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Passes every message on to the base Handler after dispatch, whether or not it was
            // recognized.
            super.handleMessage(msg);
        }
    }
}
