package com.selrono.uielements.views.imagestream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.logs.BaseLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

class MJPEGReader {

    private URL mURL;
    private URL backupURL;
    private String username;
    private String cPassword;
    private Handler mHandler;
    private ReadThread mReadThread;
    private Bitmap mBitmap;
    private ConnectionListener mConnectionListener;
    private HTTPAuthHelper mAuthHelper;
    private int mTimeout;
    private boolean mIsReceivingJPEG;
    private int numFailures = 0;

    /**
     * These are the JPEG start-of-image (0xFF 0xD8) and end-of-image (0xFF 0xD9) markers, written
     * as signed Java bytes, so 0xFF appears as -1.
     */
    private static final byte[] START_MARKER = { -1, -40 };
    private static final byte[] END_MARKER = { -1, -39 };

    /**
     * A timeout of 0 or less falls back to 3000 ms.
     */
    MJPEGReader(URL url, URL backupURL, String user, String password, int requestTimeout) {
        mURL = url;
        this.backupURL = backupURL;
        username = user;
        cPassword = password;
        mHandler = new Handler();
        mAuthHelper = new HTTPAuthHelper();
        mTimeout = requestTimeout;
        if (mTimeout <=0) mTimeout = 3000;
        mIsReceivingJPEG = false;
    }

    void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void start() {
        // Stopping first ensures that only one ReadThread writes mBitmap at a time.
        stop();
        mReadThread = new ReadThread();
        mReadThread.start();
    }

    public void stop() {
        if (mReadThread != null) {
            mReadThread.stopThread();
            mReadThread = null;
        }
        // This uses the same lock as getBitmap and the frame publishing in ReadThread.
        synchronized (this) {
            mBitmap = null;
        }
    }

    public synchronized Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isReceivingJPEG() {
        return mIsReceivingJPEG;
    }

    /**
     * Compares the supplied bitmap against the bitmap parameters stored in options to determine if
     * the existing bitmap can be reused. The supplied bitmap is left set as the inBitmap parameter.
     * @param bitmap Bitmap to be compared against stored options
     * @param options Bitmap options object for the decoder
     * @return true if the supplied bitmap will need to be reconstructed
     */
    private static boolean needsResize(ByteBuffer buffer, Bitmap bitmap, BitmapFactory.Options options) {
        // inBitmap must be null during the bounds-only decode, and it is set again afterwards so
        // the real decode reuses the bitmap.
        options.inBitmap = null;
        checkSize(buffer, options);
        options.inBitmap = bitmap;
        if (bitmap == null) return true;
        // From KitKat on, a reused bitmap only needs enough allocated bytes. Example: 640x480 in
        // RGB_565 needs 614400 bytes. Before KitKat, the width and height must match exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int bytesPerPixel = getBytesPerPixel(options.inPreferredConfig);
            int newBytesUsed = options.outWidth * options.outHeight * bytesPerPixel;
            return newBytesUsed > bitmap.getAllocationByteCount();
        }
        return options.outWidth != bitmap.getWidth() || options.outHeight != bitmap.getHeight();
    }

    private static void checkSize(ByteBuffer buffer, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer.array(), buffer.arrayOffset(), buffer.position(), options);
        options.inJustDecodeBounds = false;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        }

        // Configs not listed here count as 1 byte per pixel.
        return 1;
    }

    private ByteBuffer writeToBuffer(ByteBuffer buffer, byte[] data, int start, int length) {
        if (length > 0) {
            // The returned buffer may be a new object, and a null buffer is allocated on the first
            // write. Lengths of 0 or less leave the buffer unchanged, including a null one.
            buffer = ensureBufferCapacity(buffer, buffer != null ? buffer.position() + length : length);
            buffer.put(data, start, length);
        }
        return buffer;
    }

    private static ByteBuffer ensureBufferCapacity(ByteBuffer buffer, int minCapacity) {
        minCapacity = Math.max(1, minCapacity);
        int capacity = buffer != null ? buffer.capacity() : 0;
        if (minCapacity <= capacity) return buffer;

        // The buffer grows to the next multiple of 4096 strictly above minCapacity. For example,
        // 5000 gives 8192, and 4096 also gives 8192.
        int newSize = ((minCapacity / 4096) + 1) * 4096;
        ByteBuffer newBuffer = ByteBuffer.allocate(newSize);
        if (buffer != null) {
            // copy the bytes written so far into the new buffer
            ((Buffer) buffer).flip();
            newBuffer.put(buffer);
            ((Buffer) buffer).clear();
        }

        return newBuffer;
    }

    private class ReadThread extends Thread {

        Bitmap mBackingBitmap;
        BufferedInputStream mInputStream;
        ByteBuffer mHeaderBuffer, mContentBuffer;
        /**
         * mState: 0 seeks the end of a frame, 1 reads a header, 2 reads content with a known
         * length, and 3 reads content delimited by the header text. mNoContentLengthState is 4
         * when no boundary piece is pending and 5 while a partial boundary is held.
         */
        int mState = 0, mNoContentLengthState = 4, mMarkerIndex = 0;
        long mContentLength, mContentBytesWritten, mHeaderLength;
        volatile boolean mShouldStop = false;
        boolean mManuallyStopped = false;
        boolean mHasBoundary = false;
        String mBoundary = "--myboundary";
        String mHeaderString = "";
        int mBoundaryFirstIndex = 0;
        MJPEGDataChunkHelper mFirstChunkData = new MJPEGDataChunkHelper();
        final BitmapFactory.Options mOptions = new BitmapFactory.Options();

        ReadThread() {
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            mOptions.inMutable = true;
            mOptions.inTempStorage = new byte[4096];
        }

        void stopThread() {
            mShouldStop = true;
            mManuallyStopped = true;
        }

        /**
         * Reader method handles writing downloaded bytes to the appropriate in/out streams
         */
        @Override
        public void run() {
            Exception exception = null;

            try {
                URLConnection connection;
                // After 10 failed connections, the backup URL is used if one exists. numFailures
                // is only increased by failures that were not caused by stop().
                if (numFailures >= 10 && backupURL != null) {
                    connection = backupURL.openConnection();
                } else {
                    connection = mURL.openConnection();
                }
                // Basic credentials are sent with the first request, so no challenge round trip is
                // needed when a user and password are set.
                if (username != null && cPassword != null) {
                    String authEncoded = Base64.encodeToString((username + ":" + cPassword)
                            .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic " + authEncoded);
                }
                connection.setConnectTimeout(mTimeout);
                connection.setReadTimeout(mTimeout);
                connection.setDoOutput(false);
                connection = mAuthHelper.tryConnection(connection, url -> {
                    // If you have defined a user and password, we'll use those. If not, try using one from the URL and if
                    // neither are available then no credentials will be provided.
                    if (username != null && cPassword != null && !username.isEmpty() && !cPassword.isEmpty()) {
                        return new PasswordAuthentication(username, cPassword.toCharArray());
                    } else {
                        // Credentials in the URL are used only when the configured ones are empty.
                        // A user info without exactly one ':' gives no credentials.
                        String userInfo = url.getUserInfo();
                        if (userInfo != null) {
                            String[] parts = userInfo.split(":");
                            if (parts.length == 2) {
                                String username = parts[0];
                                String password = parts[1];
                                return new PasswordAuthentication(username, password.toCharArray());
                            }
                        }
                    }
                    return null;
                });
                mInputStream = new BufferedInputStream(connection.getInputStream(), 40000);
            } catch (Exception e) {
                exception = e;
                mShouldStop = true;
            }

            if (!mShouldStop) {
                // The listener runs on the handler's thread and checks mManuallyStopped when it
                // runs, so a stop() issued before the post runs suppresses the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectionListener != null && !mManuallyStopped) {
                            mConnectionListener.onConnectionStarted();
                        }
                    }
                });
            }

            // handle incoming data: seek to and download frames
            byte[] bytes = new byte[4096];
            while (!mShouldStop) {
                int length = 0;
                // first try and read the incoming data, returning if errors occur
                try {
                    length = mInputStream.read(bytes, 0, bytes.length);
                    // A read of 0 bytes is treated as a failure. End of stream (-1) sets
                    // mIsReceivingJPEG, which isReceivingJPEG() exposes to callers.
                    if (length == 0) {
                        throw new Exception("No frame data received.");
                    } else if (length == -1) {
                        mIsReceivingJPEG = true;
                        throw new Exception("Receiving JPEG images... Switching to JPEG fetching.");
                    }
                } catch (Exception e) {
                    exception = e;
                    mShouldStop = true;
                }

                // if we're about to stop, just break out of the loop
                if (mShouldStop) break;

                // based on the current state, send the read bytes to the appropriate method
                switch (mState) {
                    case 0:
                        seekFrame( bytes, 0, length);
                        break;
                    case 1:
                        fillHeader(bytes, 0, length);
                        break;
                    case 2:
                        fillContent(bytes, 0, length);
                        break;
                    case 3:
                        fillContentWithoutLength(bytes, 0, length);
                        break;
                }
            }

            if (exception != null) {
                final Exception e = exception;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectionListener != null && !mManuallyStopped) {
                            numFailures++;
                            mConnectionListener.onConnectionFailed(e);
                        }
                    }
                });
            }

            // clean up
            try {
                // The catch also covers mInputStream still being null when the connection failed.
                mInputStream.close();
            } catch (Exception e) {
            }
        }

        /**
         * Looks for an end-of-image byte marker sequence in the given bytes starting at the specified position
         * @param bytes     The bytes to search for the marker, in which normally downloaded bytes from an image stream will be used
         * @param start     The first index to start looking for the marker in the bytes
         * @param end       The last index to search up to for the marker
         */
        private void seekFrame(byte[] bytes, int start, int end) {
            // Search for an end-of-image byte marker sequence
            int contentIndex = -1;
            // The stream is synchronised by finding the end of a frame, not its start, so the
            // first and possibly partial frame is skipped. mMarkerIndex is kept between calls, so
            // a marker split across two reads is still matched.
            for (int i=start; i<end; i++) {
                if (bytes[i] == END_MARKER[mMarkerIndex]) {
                    if (++mMarkerIndex > END_MARKER.length-1) {
                        contentIndex = i+1;
                        mMarkerIndex = 0;
                        break;
                    }
                } else {
                    mMarkerIndex = 0;
                }
            }

            if (contentIndex > -1) {
                // found the frame; update state and start filling header
                mState = 1;
                if (mHeaderBuffer != null) ((Buffer) mHeaderBuffer).clear();
                if (contentIndex < end) {
                    fillHeader(bytes, contentIndex, end);
                }
            }
        }

        /**
         * Reads the header of a multipart jpeg stream, retrieves and sets the content length value, then writes the
         * header data to a buffer. If the supplied bytes don't contain the end of a header, the entire byte section will
         * be written to a buffer until it is found.
         * @param bytes     Can be a purely intermediary section of a header, or a mix of the header followed by partial content
         * @param start     Index of the supplied byte[] to indicate where to start reading
         * @param end       The index of the supplied byte[] to stop reading at
         */
        private void fillHeader(byte[] bytes, int start, int end) {
            // Search for the start-of-image marker, which ends the header and begins the content
            int headerIndex = 0;
            int contentIndex = -1;
            boolean splitMarker = false;
            for (int i=start; i<end; i++) {
                if (bytes[i] == START_MARKER[mMarkerIndex]) {
                    if (++mMarkerIndex > START_MARKER.length-1) {
                        // The header stops one byte before the second marker byte, so the 0xFF
                        // 0xD8 pair stays at the front of the content and the decoder receives a
                        // complete JPEG. When the pair was split across two reads, the 0xFF already
                        // in the header buffer is moved to the content below.
                        splitMarker = i == start;
                        headerIndex = splitMarker ? start : i-1;
                        contentIndex = headerIndex;
                        if (splitMarker && mHeaderBuffer != null && mHeaderBuffer.position() > 0) {
                            ((Buffer) mHeaderBuffer).position(mHeaderBuffer.position() - 1);
                        }
                        mMarkerIndex = 0;
                        mHeaderLength = 0;
                        break;
                    }
                } else {
                    mMarkerIndex = 0;
                }
            }

            // if a header-to-content marker was found, write the current portion of successive headers and restart content filling.
            // Otherwise,write the entire chunk to the buffer and increment the header length.
            int lengthOfByteSection = Math.max(end, headerIndex);
            mHeaderBuffer = ensureBufferCapacity(mHeaderBuffer, lengthOfByteSection);
            if (contentIndex > -1) {
                mHeaderBuffer = writeToBuffer(mHeaderBuffer, bytes, start, headerIndex - start);
                mContentLength = 0;
                mContentBytesWritten = 0;

                // convert the header bytes into a string
                try {
                    // ISO-8859-1 maps every byte to exactly one char, so string lengths and
                    // indexes match byte counts here and in fillContentWithoutLength. The whole
                    // header text is kept in mHeaderString and later serves as the delimiter
                    // searched for in content that has no length.
                    mHeaderString = new String(mHeaderBuffer.array(), mHeaderBuffer.arrayOffset(), mHeaderBuffer.position(), "ISO-8859-1");
                } catch (UnsupportedEncodingException | UnsupportedOperationException | IndexOutOfBoundsException e) {
                    Log.w("MJPEGReader", "Couldn't parse header", e);
                    closeContentStreams();
                    mState = 0;
                    if (contentIndex < end) seekFrame(bytes, contentIndex, end);
                }

                // parse the header string into a Properties object
                ByteArrayInputStream stream = new ByteArrayInputStream(mHeaderBuffer.array(), mHeaderBuffer.arrayOffset(), mHeaderBuffer.position());
                Properties props = new Properties();
                try {
                    // Properties treats ':' as a key separator, so "Content-Length: 1234" loads as
                    // key "Content-Length". A bare boundary line such as "--myboundary" loads as a
                    // key with an empty value, which is how the boundary check below finds it.
                    props.load(stream);
                } catch (IllegalArgumentException | IOException e) {
                    Log.d("MJPEGReader", "Error attempting to load properties: " + e.toString());
                    closeContentStreams();
                    mState = 0;
                    if (contentIndex < end) seekFrame(bytes, contentIndex, end);
                }

                ArrayList<String> names = new ArrayList<>(props.stringPropertyNames());
                String contentLengthString = null;
                String currentName;
                // check if we've been supplied with a boundary if Content-Length is not returned in the header
                for (int i=0; i<names.size(); i++){
                    currentName = names.get(i);
                    if (currentName.toLowerCase().equals("--myboundary") || currentName.toLowerCase().equals("--mobotix_fast_serverpush")){
                        mBoundary = currentName;
                        mHasBoundary = true;
                    }
                    if (currentName.toLowerCase().equals("content-length")){
                        contentLengthString = props.getProperty(currentName);
                    }
                }

                // we couldn't find a content length
                if (contentLengthString == null){
                    if (mHasBoundary){
                        // try grabbing an image even without a content-length
                        Savant.control.mJPEGLogThrottler.print(BaseLogger.getINFO(),
                                "MJPEGReader",
                                "Unable to get MPEG content length. Available properties: " + props);

                    } else{
                        Log.i("MJPEGReader", "Unable to parse content length or boundary. Seeking next frame...");
                    }
                } else{
                    // Handle edge cases in which device reports larger than normal content-length size
                    // to be safe, let's stick to a max of 6 digits (max size is 999 999 Bytes)
                    if (contentLengthString.length() > 6){
                        contentLengthString = contentLengthString.substring(0,6);
                    }
                }

                try {
                    // When no Content-Length was found, parseInt(null) throws
                    // NumberFormatException, so mContentLength ends up 0 and the boundary or seek
                    // branch is taken.
                    mContentLength = Integer.parseInt(contentLengthString);
                } catch (NumberFormatException e) {
                    mContentLength = 0;
                }

                // clean up...
                closeContentStreams();
                if (splitMarker) {
                    mContentBuffer = writeToBuffer(mContentBuffer, START_MARKER, 0, 1);
                    mContentBytesWritten = 1;
                }


                // The next state is chosen from this header alone. mHasBoundary is reset in every
                // branch, so a boundary seen in one header never carries over to the next.
                if (mContentLength > 0){
                    // header provided a content-length; proceed with content...
                    mState = 2;
                    mHasBoundary = false;
                    if (contentIndex < end) fillContent(bytes, contentIndex, end);
                } else if (mHasBoundary){
                    mState = 3;
                    mHasBoundary = false;
                    if (contentIndex < end) fillContentWithoutLength(bytes, contentIndex, end);
                }else{
                    mState = 0;
                    mHasBoundary = false;
                    if (contentIndex < end) seekFrame(bytes, contentIndex, end);
                }
            } else {
                mHeaderBuffer = writeToBuffer(mHeaderBuffer, bytes, start, lengthOfByteSection - start);
                mHeaderLength += lengthOfByteSection - start;
                // A header that grows past 1000000 bytes without a start-of-image marker is
                // dropped, and the reader goes back to seeking a frame end.
                if (mHeaderLength > 1000000) {
                    if (mHeaderBuffer != null) ((Buffer) mHeaderBuffer).clear();
                    mState = 0;

                    Log.e("MJPEGReader", "Header size exceeded limit (1MB). Restarting...");

                }
            }
        }

        private void fillContentWithoutLength(byte[] bytes, int start, int end){
            String byteSection = null;
            // State 4 looks for the full previous header text inside this chunk. Everything before
            // it is image data. If only the start of that text ends the chunk, state 5 waits for
            // the next read to confirm the rest.
            if (mNoContentLengthState == 4){    // state=4: new content section, haven't parsed out first boundary yet
                byte[] byteCopy = Arrays.copyOfRange(bytes, start, end);
                try {
                    byteSection = new String(byteCopy, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int indexOfHeader = -1;
                if (mBoundary != null && byteSection != null){
                    indexOfHeader = byteSection.indexOf(mHeaderString);
                }
                byte[] kBytes;

                // if we can't find the full border string, it might be following partial boundary chunks
                // to determine that it might be the first chunk or in between partial two chunks, we need to handle this at the end of parsing this part
                if (indexOfHeader == -1){
                    // try and find a piece of the header
                    String partialBoundaryMatch = findBoundaryAtEndOfString(byteSection);
                    if (partialBoundaryMatch == null){
                        // havent found anything, just append the entire chunk until we find a boundary
                        mContentBuffer = writeToBuffer(mContentBuffer,
                                bytes,
                                start,
                                end - start);
                    } else {
                        // store a chunk until the remaining bytes complete the boundary string
                        mNoContentLengthState = 5;
                        int partialIndex = byteSection.lastIndexOf(partialBoundaryMatch);
                        if (partialIndex > -1){
                            kBytes = new byte[]{};
                            try {
                                kBytes = byteSection.substring(0, partialIndex).getBytes("ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            mBoundaryFirstIndex = start + kBytes.length;
                            mContentBuffer = writeToBuffer(mContentBuffer,
                                    bytes,
                                    start,
                                    kBytes.length);
                            // store all the data from the first complete chunk before the analysed partial one
                            mFirstChunkData.initialize(bytes, mBoundaryFirstIndex, mBoundaryFirstIndex, partialBoundaryMatch);
                        }
                    }
                }else{
                    // boundary string found and there are full boundary chunks before
                    // will create a new image and then try and parse data from that index
                    kBytes = new byte[]{};
                    try {
                        kBytes = byteSection.substring(0,indexOfHeader).getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mContentBuffer = writeToBuffer(mContentBuffer,
                            bytes,
                            start,
                            kBytes.length);
                    Bitmap bitmap = createBitmap();
                    closeContentStreams();
                    if (bitmap != null) {
                        synchronized (MJPEGReader.this) {
                            if (!mShouldStop) mBitmap = bitmap;
                        }
                    }
                    mMarkerIndex = 0;
                    mHeaderLength = 0;
                    mState = 1;
                    fillHeader(bytes, start+kBytes.length, end);
                }
            } else if (mNoContentLengthState == 5){ // state = 5: pick up where we left off
                // retrieve the remaining portion of the previous chunk's boundary string
                String remainingBoundary = mFirstChunkData.getRestOfBoundary(mHeaderString);

                // write the first few bytes of the boundary to our buffer until we're sure there's a complete boundary
                String byteString = null;
                try {
                    byteString = new String(bytes, start, end - start, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (byteString != null){
                    // The remaining boundary text is compared against the very start of the new
                    // read.
                    if (byteString.startsWith(remainingBoundary)){
                        // building boundary string from the reading first/second chunks and boundary was resolved
                        Bitmap bitmap = createBitmap();
                        closeContentStreams();
                        if (bitmap != null) {
                            synchronized (MJPEGReader.this) {
                                if (!mShouldStop) mBitmap = bitmap;
                            }
                        }

                        mMarkerIndex = 0;
                        mHeaderLength = 0;

                        // put a boundry string in front of incoming bytes and go back to header filling so we could resolve the newly made header
                        try {
                            byteString = new String(bytes, start, end - start, "ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            byteString = "";
                        }
                        // The held-back boundary text is put back in front of the new bytes, so
                        // fillHeader sees the delimiter as one piece.
                        byteString = mFirstChunkData.getBoundaryString().concat(byteString);
                        byte[] kBytes = new byte[]{};
                        try {
                            kBytes = byteString.getBytes("ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        mState = 1;
                        mNoContentLengthState = 4;
                        fillHeader(kBytes, 0, kBytes.length);
                    }else {
                        // terminate building the boundary string as we already have complete data from the previous chunk (meaning this one was a false alarm)
                        // so we need to make sure that we write the sliced off border string back to content buffer
                        byte[] kBytes = new byte[]{};
                        try {
                            kBytes = mFirstChunkData.getBoundaryString().getBytes("ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        int offset = kBytes.length;
                        mContentBuffer = writeToBuffer(mContentBuffer,
                                kBytes,
                                0,
                                offset);
                        mNoContentLengthState = 4;
                        fillContentWithoutLength(bytes, start, end);
                    }
                }
            }
        }

        /**
         * Finds a trailing piece of the given string that matches the start of the header string.
         * @param string String that possibly contains a partial boundary string at the end of it
         * @return the partial boundary string
         */
        private String findBoundaryAtEndOfString(String string){
            // This returns the longest trailing run of the last mHeaderString.length() chars that
            // matches the start of mHeaderString. For example, with a header beginning
            // "--myboundary", a chunk ending in "...--myb" gives "--myb". A string that is not
            // longer than the header, or a null string, gives null.
            if (string != null
                    && string.length() > mHeaderString.length()){
                string = string.substring(string.length() - mHeaderString.length());
                String currentKey;
                String currentCompareValue;
                int offset, index;
                offset = 0;
                index = 0;
                while (index < string.length()){
                    currentKey = string.substring(index,index+1);
                    currentCompareValue = mHeaderString.substring(offset,offset+1);
                    if (currentKey.equals(currentCompareValue)){
                        offset++;
                    }else{
                        offset = 0;
                    }
                    index++;
                }
                if (offset > 0){
                    return string.substring(string.length() - offset);
                }

            }
            return null;
        }

        /**
         * Fills the content of a multipart jpeg stream based on a specified length and data offset. If the content length is reached,
         * the remaining bytes are considered the header region, and the header filling function is called from that starting offset.
         * @param bytes     : Raw byte array which can be entirely or partially content to fill the content buffer
         * @param start     : Index of the supplied byte[] to indicate where to start reading
         * @param end       : The index of the supplied byte[] to stop reading at
         */
        private void fillContent(byte[] bytes, int start, int end) {
            // The buffer is sized once to the full content length, so the writes below normally do
            // not reallocate within a frame.
            mContentBuffer = ensureBufferCapacity(mContentBuffer, (int) mContentLength);
            int availableBytes = end - start;
            mContentBytesWritten += availableBytes;
            if (mContentBytesWritten < mContentLength) {
                // write the incoming bytes and return
                mContentBuffer = writeToBuffer(mContentBuffer, bytes, start, availableBytes);
            } else {
                // we ran out of bytes and hit the end of the frame; write what remains of the incoming bytes
                // and create the complete bitmap
                int actualBytesNeeded = availableBytes - (int) (mContentBytesWritten - mContentLength);
                mContentBuffer = writeToBuffer(mContentBuffer, bytes, start, actualBytesNeeded);
                Bitmap bitmap = createBitmap();
                closeContentStreams();
                if (bitmap != null) {
                    synchronized (MJPEGReader.this) {
                        if (!mShouldStop) mBitmap = bitmap;
                    }
                }
                mMarkerIndex = 0;
                mHeaderLength = 0;
                mState = 1;
                fillHeader(bytes, start + actualBytesNeeded, end);
            }
        }

        /**
         * Create a bitmap image based on the contents of the mContentBuffer byte array
         * @return Newly constructed bitmap from the buffer, or null if an error occurrs during creation
         */
        private Bitmap createBitmap() {
            Bitmap bitmap = null;
            // An empty buffer gives null. Decode exceptions are swallowed, so a bad frame is
            // dropped and the previous mBitmap remains.
            if (mContentBuffer != null && mContentBuffer.position() != 0) {
                try {
                    // Check reusable bitmap content length compared to the buffer size parsed
                    if (needsResize(mContentBuffer,mBackingBitmap, mOptions)) {
                        mBackingBitmap = Bitmap.createBitmap(mOptions.outWidth, mOptions.outHeight, mOptions.inPreferredConfig);
                        mOptions.inBitmap = mBackingBitmap;
                    }
                    mOptions.outHeight = 0;
                    mOptions.outWidth = 0;
                    // When reuse succeeds, the decoder returns mBackingBitmap itself, so
                    // successive published frames can be the same Bitmap object whose pixels are
                    // overwritten.
                    bitmap = BitmapFactory.decodeByteArray(
                            mContentBuffer.array(),
                            mContentBuffer.arrayOffset(),
                            mContentBuffer.position(),
                            mOptions);
                } catch (Exception e) {
                }
            }
            return bitmap;
        }


        private void closeContentStreams() {
            // clear() only resets the position and limit. Capacity is kept for the next frame, and
            // mHeaderString is not affected.
            if (mHeaderBuffer != null) ((Buffer) mHeaderBuffer).clear();
            if (mContentBuffer != null) ((Buffer) mContentBuffer).clear();
        }
    }

    /**
     * Callbacks are posted through the Handler created in the constructor, so they run on that
     * thread's Looper and not on the reader thread.
     */
    interface ConnectionListener {
        void onConnectionStarted();

        void onConnectionFailed(Exception e);
    }
}
