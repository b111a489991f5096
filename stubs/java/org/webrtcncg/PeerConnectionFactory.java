// Stand-in for the WebRTC fork's peer connection factory (org.webrtcncg.PeerConnectionFactory), which
// is not served. The native entry points the callers reach are plain Java here: they keep the
// process-wide settings and hand out handles for the objects they make.
package org.webrtcncg;

import android.content.Context;

import androidx.annotation.Nullable;

import org.webrtcncg.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        public final Context a;
        /** Field trials. */
        public final String b;
        /** Enable the internal tracer. */
        public final boolean c;
        public final NativeLibraryLoader d;
        /** Library name. */
        public final String e;
        @Nullable
        public final Loggable f;
        @Nullable
        public final Logging.Severity g;

        public InitializationOptions(Context applicationContext, String fieldTrials, boolean enableInternalTracer,
                NativeLibraryLoader nativeLibraryLoader, String nativeLibraryName, @Nullable Loggable loggable,
                @Nullable Logging.Severity loggableSeverity, @Nullable Object extra) {
            this.a = applicationContext;
            this.b = fieldTrials;
            this.c = enableInternalTracer;
            this.d = nativeLibraryLoader;
            this.e = nativeLibraryName;
            this.f = loggable;
            this.g = loggableSeverity;
        }

        public static class Builder {
            public final Context a;
            public String b = "";
            public boolean c;
            public NativeLibraryLoader d = new NativeLibrary.DefaultLoader();
            public String e = "webrtc";
            @Nullable
            public Loggable f;
            @Nullable
            public Logging.Severity g;

            public Builder(Context applicationContext) {
                this.a = applicationContext;
            }
        }
    }

    public static class Options {
        /** Turn transport encryption off. */
        public boolean a;
    }

    /** Supplies a native audio codec factory. */
    public interface AudioCodecFactorySource {
        long a();
    }

    public static class Builder {
        @Nullable
        public Options a;
        @Nullable
        public AudioDeviceModule b;
        public AudioCodecFactorySource c = NativeHandles::newHandle;
        public AudioCodecFactorySource d = NativeHandles::newHandle;
        @Nullable
        public VideoEncoderFactory e;
        @Nullable
        public VideoDecoderFactory f;

        public Builder(@Nullable Options options) {
            this.a = options;
        }
    }

    /** Whether the internal tracer was started. */
    public static volatile boolean e;
    private static volatile String fieldTrials = "";
    @Nullable
    private static volatile JNILogging injectedLoggable;

    /** Native handle; 0 once freed. */
    public long a;
    /** Network, worker and signaling threads. */
    @Nullable
    public Thread b;
    @Nullable
    public Thread c;
    @Nullable
    public Thread d;
    @Nullable
    final Options options;
    @Nullable
    final VideoEncoderFactory encoderFactory;
    @Nullable
    final VideoDecoderFactory decoderFactory;

    PeerConnectionFactory(@Nullable Options options, @Nullable VideoEncoderFactory encoderFactory,
            @Nullable VideoDecoderFactory decoderFactory) {
        this.options = options;
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
        this.a = NativeHandles.put(this);
    }

    /** Throws unless initialization has run. */
    public static void a() {
        if (!NativeLibrary.isLoaded() || ContextUtils.a == null) {
            throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
        }
    }

    /** Throws once the factory is freed. */
    public void b() {
        if (a == 0) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }

    /** Creates an audio track from the source. */
    public AudioTrack c(String id, AudioSource source) {
        b();
        return new AudioTrack(nativeCreateAudioTrack(a, id, source.b));
    }

    /** Creates a peer connection. */
    @Nullable
    public PeerConnection d(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        b();
        // This stub always returns a new connection, while the library returns null when native
        // creation fails.
        return new PeerConnection(configuration, observer);
    }

    /**
     * This method is empty here, whereas in the library it is a native setup call.
     */
    public static void nativeInitializeAndroidGlobals() {
    }

    public static void nativeInitializeFieldTrials(String trials) {
        fieldTrials = trials == null ? "" : trials;
    }

    /**
     * This method is empty here, so no tracer starts, unlike the library's native call.
     */
    public static void nativeInitializeInternalTracer() {
    }

    /**
     * The severity argument is ignored in this stub.
     */
    public static void nativeInjectLoggable(JNILogging loggable, int severity) {
        injectedLoggable = loggable;
    }

    public static void nativeDeleteLoggable() {
        injectedLoggable = null;
    }

    /**
     * All audio, audio-processing and controller handles are ignored here, and only the options
     * and video factories are kept. No native factory is built, unlike the library.
     */
    public static PeerConnectionFactory nativeCreatePeerConnectionFactory(Context context, @Nullable Options options,
            long audioDeviceModule, long audioEncoderFactory, long audioDecoderFactory,
            @Nullable VideoEncoderFactory encoderFactory, @Nullable VideoDecoderFactory decoderFactory,
            long audioProcessing, long fecControllerFactory, long networkControllerFactory,
            long networkStatePredictorFactory, long neteqFactoryFactory) {
        return new PeerConnectionFactory(options, encoderFactory, decoderFactory);
    }

    public static void nativeFreeFactory(long factory) {
        NativeHandles.free(factory);
    }

    public static long nativeCreateAudioSource(long factory, MediaConstraints constraints) {
        return NativeHandles.newHandle();
    }

    static long nativeCreateAudioTrack(long factory, String id, long source) {
        return NativeHandles.newHandle();
    }

    public static long nativeCreateVideoSource(long factory, boolean isScreencast, boolean alignTimestamps) {
        return NativeHandles.newHandle();
    }

    public static long nativeCreateVideoTrack(long factory, String id, long source) {
        return NativeHandles.newHandle();
    }
}
