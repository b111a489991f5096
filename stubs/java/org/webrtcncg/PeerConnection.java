// Stand-in for the WebRTC fork's peer connection (org.webrtcncg.PeerConnection), which is not served.
// It runs the offer/answer exchange in Java: a remote offer is accepted, an answer is written from it,
// and gathering completes without candidates. No transport is opened, so ICE stays CHECKING, no
// stream is added and no media arrives; its stats are empty unless a test supplies them (statsForTest).
// Observer calls come from the connection's own thread.
package org.webrtcncg;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        @Nullable
        public Boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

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

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private final Observer observer;
    /**
     * Stored and never read: ICE servers and the policies change nothing in this stub.
     */
    final RTCConfiguration configuration;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PeerConnection");
        t.setDaemon(true);
        return t;
    });
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private final String fingerprint = fingerprint();
    @Nullable
    private SessionDescription remoteDescription;
    @Nullable
    private SessionDescription localDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private int minBitrate;
    private int startBitrate;
    private int maxBitrate;
    private volatile boolean closed;
    private volatile boolean disposed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public void nativeSetRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        post(() -> {
            if (closed) {
                sdpObserver.onSetFailure("PeerConnection is closed.");
                return;
            }
            if (description.a == SessionDescription.Type.OFFER && signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = description;
            // Any type but OFFER is accepted in every open state and moves to STABLE; WebRTC
            // rejects a remote answer unless a local offer is pending.
            setSignalingState(description.a == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
        });
    }

    public void nativeSetLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        post(() -> {
            if (closed) {
                sdpObserver.onSetFailure("PeerConnection is closed.");
                return;
            }
            // Taken in every open state, where WebRTC rejects a local answer without a remote
            // offer; the gathering below runs only on the first call and yields no candidate.
            localDescription = description;
            setSignalingState(description.a == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                iceGatheringState = IceGatheringState.GATHERING;
                observer.onIceGatheringChange(iceGatheringState);
                setIceConnectionState(IceConnectionState.CHECKING);
                iceGatheringState = IceGatheringState.COMPLETE;
                observer.onIceGatheringChange(iceGatheringState);
            }
        });
    }

    /** Creates an answer to the remote offer. */
    public void b(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = remoteDescription;
            // The constraints are ignored.
            if (closed || offer == null || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without remote offer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answerFor(offer.b)));
        });
    }

    /** Adds a local track under the given stream ids. */
    public void a(@Nullable MediaStreamTrack track, List<String> streamIds) {
        if (track == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        synchronized (localTracks) {
            localTracks.add(track);
        }
    }

    public boolean nativeSetBitrate(@Nullable Integer min, @Nullable Integer current, @Nullable Integer max) {
        minBitrate = min == null ? 0 : min;
        startBitrate = current == null ? 0 : current;
        maxBitrate = max == null ? 0 : max;
        // Only stores the values, which nothing reads, and always succeeds.
        return true;
    }

    public DataChannel nativeCreateDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init);
        synchronized (dataChannels) {
            dataChannels.add(channel);
        }
        return channel;
    }

    /** What a test says the connection received; the stand-in itself measures nothing. */
    @Nullable
    public static volatile java.util.function.Supplier<StatsReport[]> statsForTest;

    /** Legacy stats: empty unless a test supplies them. */
    public void e(StatsObserver statsObserver, @Nullable MediaStreamTrack track) {
        // The track argument is ignored, so every call gets the same reports; the supplier is read
        // now but called on the connection's thread.
        java.util.function.Supplier<StatsReport[]> stats = statsForTest;
        post(() -> statsObserver.onComplete(stats == null ? new StatsReport[0] : stats.get()));
    }

    /** Standard stats; the stand-in has nothing to measure, so the report is empty. */
    public void d(RTCStatsCollectorCallback callback) {
        // The timestamp is in microseconds but only millisecond-precise.
        post(() -> callback.onStatsDelivered(
                new RTCStatsReport(System.currentTimeMillis() * 1000L, Collections.emptyMap())));
    }

    public void nativeClose() {
        if (closed) {
            return;
        }
        closed = true;
        // Closing finishes later on the connection's thread, not before return as with WebRTC's
        // close.
        post(() -> {
            List<DataChannel> channels;
            synchronized (dataChannels) {
                channels = new ArrayList<>(dataChannels);
            }
            for (DataChannel channel : channels) {
                channel.setState(DataChannel.State.CLOSED);
            }
            setIceConnectionState(IceConnectionState.CLOSED);
            setSignalingState(SignalingState.CLOSED);
        });
    }

    /** Closes and frees the connection. */
    public void c() {
        if (disposed) {
            return;
        }
        nativeClose();
        disposed = true;
        thread.execute(() -> {
            synchronized (dataChannels) {
                for (DataChannel channel : dataChannels) {
                    channel.dispose();
                }
                dataChannels.clear();
            }
            synchronized (localTracks) {
                localTracks.clear();
            }
        });
        thread.shutdown();
    }

    private void post(Runnable task) {
        if (thread.isShutdown()) {
            return;
        }
        thread.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logging.c("PeerConnection", "observer failed", e);
            }
        });
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    /**
     * Writes an answer that accepts every media section of the offer with the offered codecs: own
     * ICE credentials and fingerprint, the active DTLS role, and receive-only unless local tracks
     * were added to a section the offer lets both ways.
     */
    private String answerFor(String offer) {
        boolean hasLocalTracks;
        synchronized (localTracks) {
            // One flag for the whole answer: a single local track of any kind turns every
            // a=sendrecv section to sendrecv, whereas WebRTC decides per section.
            hasLocalTracks = !localTracks.isEmpty();
        }
        StringBuilder out = new StringBuilder();
        out.append("v=0\r\n")
                .append("o=- ").append(Math.abs(new Random().nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        boolean inMedia = false;
        for (String raw : offer.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("m=")) {
                inMedia = true;
                out.append(line).append("\r\n");
                out.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
                out.append("a=ice-pwd:").append(icePwd).append("\r\n");
                out.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
                out.append("a=setup:active\r\n");
                continue;
            }
            if (!inMedia) {
                if (line.startsWith("a=group:") || line.startsWith("a=msid-semantic")) {
                    out.append(line).append("\r\n");
                }
                continue;
            }
            // Offered ssrc and msid lines are dropped and none of its own are written, so even a
            // sendrecv answer names no local track, unlike WebRTC's.
            if (line.startsWith("a=ice-ufrag") || line.startsWith("a=ice-pwd") || line.startsWith("a=fingerprint")
                    || line.startsWith("a=setup") || line.startsWith("a=candidate") || line.startsWith("a=end-of-candidates")
                    || line.startsWith("a=ssrc") || line.startsWith("a=msid") || line.startsWith("a=ice-options")) {
                continue;
            }
            if (line.equals("a=sendrecv")) {
                out.append(hasLocalTracks ? "a=sendrecv" : "a=recvonly").append("\r\n");
            } else if (line.equals("a=sendonly")) {
                out.append("a=recvonly\r\n");
            } else if (line.equals("a=recvonly")) {
                out.append("a=inactive\r\n");
            } else {
                out.append(line).append("\r\n");
            }
        }
        return out.toString();
    }

    /**
     * Random bytes shaped as a sha-256 fingerprint; WebRTC hashes its DTLS certificate, and no
     * certificate exists here.
     */
    private static String fingerprint() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
