// Stand-in for the WebRTC Android library (org.webrtc.PeerConnection), written from the app's
// calls. It runs the offer/answer exchange the app drives, without a network or media: createOffer
// writes an SDP offer (audio/video sections as the constraints and local tracks ask, video codecs
// from the factory's decoder factory, a data section when a channel exists); setLocalDescription
// gathers one loopback host candidate; setRemoteDescription reads the streams the answer announces
// (a=msid / a=ssrc ... msid: lines), reports their tracks through onAddTrack/onAddStream and then
// reports the connection as connected, which opens the data channels. close() reports it closed.
// All observer calls run on the factory's signaling thread.
package org.webrtc;

import java.net.InetAddress;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Unlike the library, it touches no network: the RTCConfiguration's servers and policies are never
 * read, only a loopback candidate is gathered, and the connection is reported connected as soon as
 * both descriptions are set, with no ICE checks or DTLS handshake.
 */
public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return new Builder(urls);
        }

        public static Builder builder(List<String> urls) {
            return new Builder(new ArrayList<>(urls));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public boolean disableIpv6;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final ExecutorService signaling;
    private final RTCConfiguration config;
    private volatile Observer observer;

    private final List<RtpSender> senders = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private boolean gathered;
    private volatile boolean closed;
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(22);
    /**
     * A random port from 49152 to 65534 for the single host candidate; unlike the library, no
     * socket is bound to it.
     */
    private final int candidatePort = 49152 + RANDOM.nextInt(16383);

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.signaling = factory.signalingThread;
        this.config = config;
        this.observer = observer;
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** Runs {@code task} on the signaling thread unless the connection is disposed by then. */
    private void post(Runnable task) {
        if (signaling.isShutdown()) return;
        signaling.execute(() -> {
            if (observer != null) task.run();
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    /**
     * The Init options are ignored: the channel is neither negotiated nor given an id, and it
     * opens only when connect() runs, unlike the library, which honours ordered, negotiated and
     * id.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, signaling);
        synchronized (dataChannels) {
            dataChannels.add(channel);
        }
        post(() -> observer.onRenegotiationNeeded());
        return channel;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        if (track == null) throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        RtpSender sender = new RtpSender(track);
        synchronized (senders) {
            senders.add(sender);
        }
        post(() -> observer.onRenegotiationNeeded());
        return sender;
    }

    /**
     * Unlike the library, removing a sender posts no onRenegotiationNeeded; later offers just stop
     * counting its track.
     */
    public boolean removeTrack(RtpSender sender) {
        if (sender == null) throw new NullPointerException("No RtpSender specified for removeTrack.");
        synchronized (senders) {
            return senders.remove(sender);
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeOffer(constraints)));
        });
    }

    /**
     * The offer is minimal next to the library's: it has no DTLS fingerprint and no ssrc or msid
     * lines for local tracks, audio offers only Opus on payload 111, and video stays recvonly even
     * after a local video track is added, because only audio senders are checked.
     */
    private String writeOffer(MediaConstraints constraints) {
        boolean sendAudio = false;
        synchronized (senders) {
            for (RtpSender s : senders) if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(s.track().kind())) sendAudio = true;
        }
        boolean audio = sendAudio || (constraints != null && constraints.isTrue("OfferToReceiveAudio"));
        boolean video = constraints != null && constraints.isTrue("OfferToReceiveVideo");
        boolean data;
        synchronized (dataChannels) {
            data = !dataChannels.isEmpty();
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(new BigInteger(62, RANDOM)).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=msid-semantic: WMS\r\n");
        int mid = 0;
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
            appendTransport(sdp, mid++);
            sdp.append(sendAudio ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            VideoCodecInfo[] codecs = factory.decoderFactory != null
                    ? factory.decoderFactory.getSupportedCodecs() : StandInCodecs.defaults();
            StringBuilder payloads = new StringBuilder();
            for (int i = 0; i < codecs.length; i++) payloads.append(' ').append(96 + i);
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF").append(payloads).append("\r\n");
            appendTransport(sdp, mid++);
            sdp.append("a=recvonly\r\n").append("a=rtcp-mux\r\n");
            for (int i = 0; i < codecs.length; i++) {
                sdp.append("a=rtpmap:").append(96 + i).append(' ').append(codecs[i].name).append("/90000\r\n");
                if (!codecs[i].params.isEmpty()) {
                    StringBuilder fmtp = new StringBuilder();
                    for (Map.Entry<String, String> p : new java.util.TreeMap<>(codecs[i].params).entrySet()) {
                        if (fmtp.length() > 0) fmtp.append(';');
                        fmtp.append(p.getKey()).append('=').append(p.getValue());
                    }
                    sdp.append("a=fmtp:").append(96 + i).append(' ').append(fmtp).append("\r\n");
                }
            }
        }
        if (data) {
            sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            appendTransport(sdp, mid);
            sdp.append("a=sctp-port:5000\r\n");
        }
        return sdp.toString();
    }

    private void appendTransport(StringBuilder sdp, int mid) {
        sdp.append("c=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=ice-pwd:").append(icePwd).append("\r\n")
                .append("a=setup:actpass\r\n")
                .append("a=mid:").append(mid).append("\r\n");
    }

    /**
     * No signaling-state check is made here, so an answer can be set locally with no remote offer,
     * which the library rejects; any text starting with v=0 is accepted without parsing.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (closed) {
                sdpObserver.onSetFailure("SetLocalDescription called when PeerConnection is closed.");
                return;
            }
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("SessionDescription is NULL or could not be parsed.");
                return;
            }
            localDescription = sdp;
            setSignalingState(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (!gathered) gatherCandidates();
            if (localDescription != null && remoteDescription != null) connect();
        });
    }

    /** One host candidate on the loopback interface, added to the local description as well. */
    private void gatherCandidates() {
        // Only the first media section gets the candidate line, and its sdpMid is fixed at 0,
        // whereas the library gathers candidates per interface and also gathers server-reflexive
        // and relay ones from configured servers; gathering runs once per connection.
        gathered = true;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String line = "candidate:1 1 udp 2122260223 " + host + " " + candidatePort + " typ host generation 0";
        IceCandidate candidate = new IceCandidate("0", 0, line);
        String description = localDescription.description;
        int firstMedia = description.indexOf("\r\nm=");
        if (firstMedia >= 0) {
            int endOfSection = description.indexOf("\r\nm=", firstMedia + 2);
            int insertAt = endOfSection >= 0 ? endOfSection + 2 : description.length();
            description = description.substring(0, insertAt) + "a=" + line + "\r\n" + description.substring(insertAt);
            localDescription = new SessionDescription(localDescription.type, description);
        }
        observer.onIceCandidate(candidate);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (closed) {
                sdpObserver.onSetFailure("SetRemoteDescription called when PeerConnection is closed.");
                return;
            }
            if (sdp == null || sdp.description == null || !sdp.description.trim().startsWith("v=0")) {
                sdpObserver.onSetFailure("SessionDescription is NULL or could not be parsed.");
                return;
            }
            if (sdp.type == SessionDescription.Type.ANSWER && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            setSignalingState(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            addRemoteStreams(sdp.description);
            if (localDescription != null) connect();
        });
    }

    /** Reads the streams and tracks the remote side sends and reports them. */
    private void addRemoteStreams(String description) {
        // Of the remote SDP, only the m=, a=mid, direction and msid lines are read; codecs,
        // candidates and fingerprints in it are ignored, unlike the library.
        List<MediaStream> added = new ArrayList<>();
        Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
        Map<RtpReceiver, MediaStream> streamOf = new HashMap<>();
        String kind = null;
        String mid = "";
        int mIndex = 0;
        boolean sends = false;
        Map<String, String> sectionMsids = new LinkedHashMap<>();
        List<String[]> sections = new ArrayList<>();
        for (String raw : (description + "\nm=end").split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                if (kind != null && sends) {
                    if (sectionMsids.isEmpty()) sectionMsids.put(kind + mid, "default");
                    for (Map.Entry<String, String> e : sectionMsids.entrySet()) {
                        sections.add(new String[] { kind, e.getValue(), e.getKey() });
                    }
                }
                String media = line.substring(2).split(" ")[0];
                kind = "audio".equals(media) || "video".equals(media) ? media : null;
                mid = String.valueOf(mIndex++);
                sends = true;
                sectionMsids = new LinkedHashMap<>();
            } else if (kind != null) {
                if (line.startsWith("a=mid:")) {
                    mid = line.substring(6);
                } else if (line.equals("a=recvonly") || line.equals("a=inactive")) {
                    sends = false;
                } else if (line.startsWith("a=msid:")) {
                    String[] parts = line.substring(7).split(" ");
                    if (parts.length >= 2 && !"-".equals(parts[0])) sectionMsids.put(parts[1], parts[0]);
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    String[] parts = line.substring(line.indexOf(" msid:") + 6).split(" ");
                    if (parts.length >= 2) sectionMsids.put(parts[1], parts[0]);
                }
            }
        }
        for (String[] section : sections) {
            String trackKind = section[0];
            String streamId = section[1];
            String trackId = section[2];
            if (receivers.containsKey(trackId)) continue;
            MediaStream stream;
            synchronized (remoteStreams) {
                stream = remoteStreams.get(streamId);
                if (stream == null) {
                    stream = new MediaStream(streamId);
                    remoteStreams.put(streamId, stream);
                    added.add(stream);
                }
            }
            MediaStreamTrack track;
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(trackKind)) {
                AudioTrack audioTrack = new AudioTrack(trackId);
                stream.audioTracks.add(audioTrack);
                track = audioTrack;
            } else {
                VideoTrack videoTrack = new VideoTrack(trackId);
                stream.videoTracks.add(videoTrack);
                track = videoTrack;
            }
            RtpReceiver receiver = new RtpReceiver(track);
            receivers.put(trackId, receiver);
            streamOf.put(receiver, stream);
        }
        for (RtpReceiver receiver : receivers.values()) {
            observer.onAddTrack(receiver, new MediaStream[] { streamOf.get(receiver) });
        }
        for (MediaStream stream : added) observer.onAddStream(stream);
    }

    /**
     * Steps through every state from CHECKING to CONNECTED at once, then opens every data channel;
     * the library reaches these only after ICE and DTLS succeed, and this stub never reports
     * COMPLETED, DISCONNECTED or FAILED.
     */
    private void connect() {
        if (connectionState == PeerConnectionState.CONNECTED) return;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        setConnectionState(PeerConnectionState.CONNECTED);
        synchronized (dataChannels) {
            for (DataChannel channel : dataChannels) channel.setState(DataChannel.State.OPEN);
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void setConnectionState(PeerConnectionState state) {
        if (connectionState == state) return;
        connectionState = state;
        observer.onConnectionChange(state);
    }

    /**
     * Delivers statistics shaped like the library's: per remote stream its track ids, per track its
     * receiver counters and per video track an inbound RTP entry (all counters 0: no media flows).
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        // Unlike the library, audio tracks get no inbound-rtp entry and there are no transport or
        // candidate-pair entries; each video ssrc is just the track's running index.
        post(() -> {
            long now = System.currentTimeMillis() * 1000L;
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            int trackIndex = 0;
            synchronized (remoteStreams) {
                for (MediaStream stream : remoteStreams.values()) {
                    List<MediaStreamTrack> tracks = new ArrayList<>(stream.videoTracks);
                    tracks.addAll(stream.audioTracks);
                    String[] trackIds = new String[tracks.size()];
                    for (int i = 0; i < tracks.size(); i++) {
                        MediaStreamTrack track = tracks.get(i);
                        String id = "RTCMediaStreamTrack_receiver_" + (++trackIndex);
                        trackIds[i] = id;
                        Map<String, Object> members = new HashMap<>();
                        members.put("trackIdentifier", track.id());
                        members.put("remoteSource", true);
                        members.put("ended", false);
                        members.put("detached", false);
                        members.put("kind", track.kind());
                        if (track instanceof VideoTrack) {
                            members.put("framesReceived", 0L);
                            members.put("framesDecoded", 0L);
                            members.put("framesDropped", 0L);
                            String rtpId = "RTCInboundRTPVideoStream_" + trackIndex;
                            Map<String, Object> rtp = new HashMap<>();
                            rtp.put("ssrc", (long) trackIndex);
                            rtp.put("isRemote", false);
                            rtp.put("mediaType", "video");
                            rtp.put("kind", "video");
                            rtp.put("trackId", id);
                            rtp.put("packetsReceived", 0L);
                            rtp.put("bytesReceived", BigInteger.ZERO);
                            rtp.put("packetsLost", 0);
                            rtp.put("framesDecoded", 0L);
                            stats.put(rtpId, new RTCStats(now, "inbound-rtp", rtpId, rtp));
                        }
                        stats.put(id, new RTCStats(now, "track", id, members));
                    }
                    Map<String, Object> streamMembers = new HashMap<>();
                    streamMembers.put("streamIdentifier", stream.getId());
                    streamMembers.put("trackIds", trackIds);
                    String streamKey = "RTCMediaStream_" + stream.getId();
                    stats.put(streamKey, new RTCStats(now, "stream", streamKey, streamMembers));
                }
            }
            callback.onStatsDelivered(new RTCStatsReport(now, stats));
        });
    }

    /**
     * Unlike the library's close, which does its work before returning, this only queues that
     * work, so signalingState() and connectionState() still show the old values right after the
     * call.
     */
    public void close() {
        post(() -> {
            if (closed) return;
            closed = true;
            synchronized (dataChannels) {
                for (DataChannel channel : dataChannels) channel.setState(DataChannel.State.CLOSED);
            }
            setSignalingState(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            setConnectionState(PeerConnectionState.CLOSED);
        });
    }

    /** Closes the connection and frees its tracks; no observer call follows. */
    public void dispose() {
        close();
        post(() -> {
            observer = null;
            synchronized (remoteStreams) {
                for (MediaStream stream : remoteStreams.values()) stream.dispose();
            }
        });
    }
}
