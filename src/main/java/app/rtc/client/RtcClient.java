/*
 * Receives a remote media session over WebRTC and answers it: it builds and lays out a render
 * view, starts the native library and peer connection factory, applies the remote offer and
 * returns the local answer through a callback. createRenderView must come first, because it sets
 * the application, activity, EglBase and offer constraints that the later steps read. handleOffer
 * parses the offer on the caller's thread, writes the shared SdpSettings, and queues connect on
 * the single EXECUTOR thread. connect tears down the previous stack, rebuilds it and sets the
 * remote description. PeerObserver callbacks gather ICE candidates into localSdp and deliver the
 * answer on the UI thread once gathering completes. The speaker mute state is combined from
 * resumed, mLiving and mIsV1, and release queues the native teardown behind any pending work.
 */
package app.rtc.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.cloudgame.rtc.R;

import app.rtc.client2.AudioRecordErrorLogger;
import app.rtc.client2.AudioTrackErrorLogger;
import app.rtc.client2.PeerConnectionLogger;
import app.rtc.client2.VideoSinkAdapter;
import app.rtc.monitor.AudioFocusHelper;
import app.rtc.monitor.CameraCapturer;
import app.rtc.monitor.DataChannelSender;
import app.rtc.monitor.StatsCallbackAdapter;
import render.texture.SuperResTextureView;
import video.render.RenderContainer;
import video.render.RenderView;
import video.render.TextureRenderView;

import app.util.StringUtils2;

import gaming.util.GamingUtil;

import app.webrtc.bridge.EglBaseFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.webrtcncg.AudioSource;
import org.webrtcncg.AudioTrack;
import org.webrtcncg.CodecVideoDecoderFactory;
import org.webrtcncg.ContextUtils;
import org.webrtcncg.DefaultVideoDecoderFactory;
import org.webrtcncg.DefaultVideoEncoderFactory;
import org.webrtcncg.EglBase;
import org.webrtcncg.IceCandidate;
import org.webrtcncg.JNILogging;
import org.webrtcncg.Loggable;
import org.webrtcncg.Logging;
import org.webrtcncg.MediaCodecVideoDecoderFactory;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.MediaStream;
import org.webrtcncg.NativeLibrary;
import org.webrtcncg.NativeLibraryLoader;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.SessionDescription;
import org.webrtcncg.SoftwareVideoDecoderFactory;
import org.webrtcncg.SurfaceViewRenderer;
import org.webrtcncg.VideoDecoderFactory;
import org.webrtcncg.VideoTrack;
import org.webrtcncg.audio.AudioDeviceModule;
import org.webrtcncg.audio.JavaAudioDeviceModule;

public final class RtcClient implements ConfigSource {

    /**
     * One worker thread shared by every instance. connect, closePeerConnection and the teardown
     * queued by release all run here in the order they were submitted, so a teardown queued after
     * a connect runs only after that connect has finished.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String TAG = "RTCClient";
    /**
     * Chosen once per instance from settings. onAddStream attaches this object to the first remote
     * video track, and both onAddStream and release treat it as a ProxyVideoSink whose inner sink
     * they set under its lock.
     */
    public final VideoSinkAdapter videoSink =
            AppLogger.settings().useI420Sink()
                    ? new VideoSinkAdapter.I420ConvertingSink()
                    : new VideoSinkAdapter.ProxyVideoSink();
    /**
     * Passed to the native peer connection in connect. Its callbacks arrive off the UI thread and
     * post UI work through runOnActivity.
     */
    public final PeerObserver observer = new PeerObserver();
    public final DataChannelSender dataChannelHelper = new DataChannelSender();
    /**
     * Answer SDP text. It starts empty; onIceCandidate inserts candidate lines into it and
     * handleSdp filters it before it reaches answerCallback.
     */
    public String localSdp = "";
    /**
     * Gain applied to each remote audio track, but only when updateVolume runs. Changing this
     * field alone does not change playback.
     */
    public double mVolume = 1.0;

    public boolean useH265 = false;
    /**
     * Set right after connect issues the remote description to the peer connection, not when the
     * observer reports success. Stats getters and stop check it, and stop clears it so that only
     * one close is queued.
     */
    public volatile boolean mHasSetRemoteDescription = false;
    /**
     * Written only inside the runOnActivity task in onSignalingChange, so it stays unchanged while
     * the activity is gone or finishing.
     */
    public volatile boolean mHasReceiveOffer = false;
    /**
     * Read only in setSpeakerMute, where together with mIsV1 it forces the speaker to stay muted
     * during a live session.
     */
    public volatile boolean mLiving = false;
    /**
     * Built on the EXECUTOR thread by initWebrtc but read by the mute setters from whatever thread
     * calls them, hence volatile. It stays null until the first connect runs.
     */
    public volatile AudioDeviceModule adm;
    /**
     * Requested mute states. They stay stored even while adm is null, and initWebrtc passes them
     * to each newly built audio module.
     */
    public volatile boolean mSpeakerMuted = true;
    public volatile boolean mMicrophoneMuted = true;
    /**
     * Set by handleOffer when the offer contains "sendrecv". It controls whether connect adds the
     * local audio and camera tracks and sets the bitrate.
     */
    public volatile boolean mSupportMicrophone = false;
    /**
     * When true, the SurfaceViewRenderer is cleared on stream removal and on the signaling CLOSED
     * state.
     */
    public volatile boolean mClearRenderOnRemove = true;
    public volatile boolean mIsV1 = false;
    public AudioFocusHelper audioFocusHandler;
    public Application application;
    public Activity activity;
    public RenderView renderView;
    public PeerConnectionFactory peerConnectionFactory;
    public PeerConnection peerConnection;
    public EglBase eglBase;
    public AnswerCallback answerCallback;
    public IceStateListener stateCallback;
    public MediaConstraints sdpMediaConstraints;
    public AudioSource audioSource;
    public AudioTrack audioTrack;
    public CameraCapturer camera;
    /**
     * Set in initWebrtc after the EglBase check, so it stays null if that method returns early.
     */
    @Nullable
    public VideoDecoderFactory videoDecoderFactory;
    /**
     * Audio tracks of the most recently added remote stream. updateVolume does nothing while this
     * is null.
     */
    @Nullable
    public List<AudioTrack> mRemoteAudioTracks;
    /**
     * Last non-empty ratio passed to setVideoRatio, in "w:h" form such as "16:9".
     */
    public String videoRatio;
    /**
     * Set by resumeAudio and cleared by pauseAudio. While it is false, setSpeakerMute keeps the
     * speaker muted whatever is requested.
     */
    public boolean resumed = false;

    public RtcClient() {
    }

    /**
     * Disposes in dependency order: camera, local audio track, audio source, peer connection, then
     * the factory. A camera failure is caught on its own so the other steps still run. Any later
     * failure skips the remaining steps and is only logged. The track, source and connection
     * fields are nulled here; camera is not, and release clears it.
     */
    public final void destroyWebrtc() {
        try {
            try {
                if (camera != null) {
                    camera.dispose2();
                }
            } catch (Throwable e) {
                Logging.c(TAG, "mCamera.destroy", e);
            }
            if (audioTrack != null) {
                audioTrack.c();
                audioTrack = null;
            }
            if (audioSource != null) {
                audioSource.a();
                audioSource = null;
            }
            if (peerConnection != null) {
                peerConnection.c();
            }
            peerConnection = null;
            if (peerConnectionFactory != null) {
                // The freed factory's fields are reset. The one zeroed is the handle just passed
                // to nativeFreeFactory, so the object keeps no reference to freed native memory.
                PeerConnectionFactory factory = peerConnectionFactory;
                factory.b();
                PeerConnectionFactory.nativeFreeFactory(factory.a);
                factory.b = null;
                factory.c = null;
                factory.d = null;
                factory.a = 0L;
            }
        } catch (Throwable e) {
            Logging.c(TAG, "destroyWebrtc fail", e);
        }
        Logging.a(TAG, "destroyWebrtc done");
    }

    /**
     * Called from onAddStream right after the tracks are stored. It has no effect before the first
     * remote stream arrives.
     */
    public final void updateVolume() {
        if (mRemoteAudioTracks == null) {
            return;
        }
        AppLogger.settings().log(TAG, "update volume " + mVolume);
        for (AudioTrack track : mRemoteAudioTracks) {
            track.a();
            AudioTrack.nativeSetVolume(track.a, mVolume);
        }
    }

    @Override
    public View createRenderView(@NonNull Activity contextActivity, @NonNull ConstraintLayout root) {
        application = contextActivity.getApplication();
        audioFocusHandler = new AudioFocusHelper(contextActivity.getApplication());
        activity = contextActivity;
        if (renderView == null) {
            int viewId;
            // getIdentifier returns 0 when no resource of that name exists in the host package.
            // Both that case and a lookup exception fall back to the library's own id.
            if (AppLogger.settings().useFixedViewId) {
                viewId = R.id.ncg_webrtc_video_view;
            } else {
                try {
                    viewId =
                            contextActivity
                                    .getResources()
                                    .getIdentifier(
                                            "ncg_webrtc_video_view", "id", contextActivity.getPackageName());
                    if (viewId == 0) {
                        viewId = R.id.ncg_webrtc_video_view;
                    }
                } catch (Exception e) {
                    viewId = R.id.ncg_webrtc_video_view;
                    AppLogger.settings().log(TAG, e);
                }
            }
            RenderView render = null;
            View v = null;
            // the render type's ordinal selects the view implementation
            switch (AppLogger.settings().renderType.ordinal()) {
                // Every ordinal other than 1, 2 and 3 falls through to SurfaceViewRenderer, which
                // is the only type that onAddStream wires to the proxy sink.
                case 1:
                    render = new TextureRenderView(root.getContext());
                    v = (TextureRenderView) render;
                    break;
                case 2:
                    render = new SuperResTextureView(root.getContext(), null, 0);
                    v = (SuperResTextureView) render;
                    break;
                case 3:
                    render = new RenderContainer(root.getContext());
                    v = (RenderContainer) render;
                    break;
                default:
                    render = new SurfaceViewRenderer(root.getContext());
                    v = (SurfaceViewRenderer) render;
                    break;
            }
            v.setId(viewId);
            // Index 0 puts the view beneath the root's other children. A 0x0 size in
            // ConstraintLayout means match constraints, so tying all four edges to the parent
            // makes it fill the root until updateVideoRatio adds a dimension ratio.
            root.addView(v, 0, new ConstraintLayout.LayoutParams(0, 0));
            ConstraintSet set = new ConstraintSet();
            set.clone(root);
            set.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.applyTo(root);
            AppLogger.settings().log("render impl", v);
            renderView = render;
        }
        // initWebrtc builds the encoder and decoder factories from this EglBase, so connect
        // creates no factory until this method has run.
        eglBase = EglBaseFactory.create();
        renderView.init(eglBase);
        // createAnswer passes these constraints, which ask to receive both audio and video.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.a.add(
                new MediaConstraints.KeyValuePair(
                        "OfferToReceiveAudio", "true"));
        sdpMediaConstraints.a.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                        "true")
        );
        return (View) renderView;
    }

    @WorkerThread
    public final void initWebrtc() {
        PeerConnectionFactory.InitializationOptions.Builder initBuilder =
                new PeerConnectionFactory.InitializationOptions.Builder(application);
        SdpSettings sdpSettings = AppLogger.sdpSettings();
        // Each trial ends in "/" so they can be joined directly. The configured fieldTrials are appended as
        // is and must follow the same "Name/Value/" form.
        StringBuilder fieldTrials = StringUtils2.joinedBuilder("WebRTC-IntelVP8/Enabled/",
                "WebRTC-FlexFEC-03/Enabled/WebRTC-FlexFEC-03-Advertised/Enabled/");
        // The flags come from SdpSettings, which handleOffer fills in from the offer and its
        // params just before connect runs. With only rsFecEnabled set, the trial string becomes
        // the two base entries followed by "WebRTC-RSFEC/Enabled/".
        if (sdpSettings.rsFecEnabled) {
            fieldTrials.append("WebRTC-RSFEC/Enabled/");
        }
        if (sdpSettings.disableRtpEncryption) {
            fieldTrials.append("WebRTC-DisableRtpEncryption/Enabled/");
        }
        if (sdpSettings.spsPpsIdrIsKeyframe) {
            fieldTrials.append("WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/");
        }
        if (!TextUtils.isEmpty(sdpSettings.fieldTrials)) {
            fieldTrials.append(sdpSettings.fieldTrials);
        }
        AppLogger.settings().log("field_trail:", fieldTrials);
        initBuilder.b = fieldTrials.toString();
        initBuilder.c = true;
        RtcSettings settings = AppLogger.settings();
        // The forwarding Loggable is created lazily and cached in settings, so later calls reuse
        // the same instance.
        if (settings.loggable == null) {
            settings.loggable = (message, severity, tag) -> settings.writeLog(message, severity, tag);
        }
        Loggable loggable = settings.loggable;
        RtcSettings logSettings = AppLogger.settings();
        // Severity is chosen once from the debug flag: verbose in debug, errors only otherwise.
        // The cached value is reused after that.
        if (logSettings.logSeverity == null) {
            logSettings.logSeverity = logSettings.debug ? Logging.Severity.LS_VERBOSE : Logging.Severity.LS_ERROR;
        }
        Logging.Severity severity = logSettings.logSeverity;
        initBuilder.f = loggable;
        initBuilder.g = severity;
        PeerConnectionFactory.InitializationOptions options = new PeerConnectionFactory.InitializationOptions(
                initBuilder.a, initBuilder.b, initBuilder.c, initBuilder.d, initBuilder.e, loggable, severity, null);
        Loggable optionsLoggable = options.f;
        if (optionsLoggable != null) {
            Logging.e(optionsLoggable, options.g);
        } else {
            Logging.a("PeerConnectionFactory",
                    "PeerConnectionFactory was initialized without an injected Loggable. Any existing Loggable will be deleted.");
            Logging.b = null;
        }
        Context context = options.a;
        // application is set only by createRenderView, so calling connect before it reaches this
        // throw.
        if (context == null) {
            throw new IllegalArgumentException("Application context cannot be null for ContextUtils.initialize.");
        }
        ContextUtils.a = context;
        NativeLibraryLoader libraryLoader = options.d;
        String libraryName = options.e;
        // The load is guarded by a shared lock and a static flag, so the library loads once per
        // process and later calls only log.
        synchronized (NativeLibrary.a) {
            if (NativeLibrary.b) {
                Logging.a("NativeLibrary", "Native library has already been loaded.");
            } else {
                Logging.a("NativeLibrary", "Loading native library: " + libraryName);
                NativeLibrary.b = libraryLoader.a(libraryName);
            }
        }
        PeerConnectionFactory.nativeInitializeAndroidGlobals();
        PeerConnectionFactory.nativeInitializeFieldTrials(options.b);
        // A static flag makes the internal tracer start at most once per process, even though this
        // method runs on every connect.
        if (options.c && !PeerConnectionFactory.e) {
            PeerConnectionFactory.e = true;
            PeerConnectionFactory.nativeInitializeInternalTracer();
        }
        Loggable nativeLoggable = options.f;
        if (nativeLoggable != null) {
            PeerConnectionFactory.nativeInjectLoggable(new JNILogging(nativeLoggable), options.g.ordinal());
        } else {
            PeerConnectionFactory.nativeDeleteLoggable();
        }
        EglBase egl = eglBase;
        // Without an EglBase the method returns after global initialization and builds no factory.
        if (egl == null) {
            return;
        }
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(egl.c(), true, false);
        VideoDecoderFactory decoderFactory;
        // The default render type uses the software decoder or the default decoder factory,
        // depending on settings. Every other render type uses CodecVideoDecoderFactory with the
        // shared EGL context.
        if (AppLogger.settings().renderType == CGRenderType.DEFAULT_RENDER) {
            if (AppLogger.settings().useSoftwareDecoder) {
                decoderFactory = new SoftwareVideoDecoderFactory();
            } else {
                decoderFactory = new DefaultVideoDecoderFactory(eglBase.c());
            }
        } else {
            decoderFactory = new CodecVideoDecoderFactory(eglBase.c());
        }
        videoDecoderFactory = decoderFactory;
        if (decoderFactory instanceof DefaultVideoDecoderFactory) {
            DefaultVideoDecoderFactory defaultFactory = (DefaultVideoDecoderFactory) decoderFactory;
            VideoDecoderFactory hardwareFactory = defaultFactory.a;
            if (hardwareFactory instanceof MediaCodecVideoDecoderFactory) {
                ((MediaCodecVideoDecoderFactory) hardwareFactory).c = null;
            }
            VideoDecoderFactory platformFactory = defaultFactory.c;
            if (platformFactory instanceof MediaCodecVideoDecoderFactory) {
                ((MediaCodecVideoDecoderFactory) platformFactory).c = null;
            }
        }
        PeerConnectionFactory.Options factoryOptions = new PeerConnectionFactory.Options();
        // handleOffer sets this flag when the offer lacks "SAVP", and a non-null
        // "disable_rtc_encryption" param can override it.
        factoryOptions.a = AppLogger.sdpSettings().disableRtcEncryption;
        JavaAudioDeviceModule.Builder admBuilder = new JavaAudioDeviceModule.Builder(application, null);
        admBuilder.i = false;
        admBuilder.j = false;
        admBuilder.h = new AudioRecordErrorLogger();
        admBuilder.g = new AudioTrackErrorLogger();
        admBuilder.k = true;
        admBuilder.l = true;
        admBuilder.e = 1;
        admBuilder.m = true;
        adm = admBuilder.a();
        // The stored mute requests are passed to the new module so it starts in the state last
        // asked for, even if the setters ran before it existed.
        adm.d(false);
        adm.a(mSpeakerMuted);
        adm.b(mMicrophoneMuted);
        PeerConnectionFactory.Builder factoryBuilder = new PeerConnectionFactory.Builder(null);
        factoryBuilder.a = factoryOptions;
        factoryBuilder.b = adm;
        factoryBuilder.e = encoderFactory;
        factoryBuilder.f = decoderFactory;
        PeerConnectionFactory.a();
        // Fallback module used only when none was supplied; here the builder's module is always
        // set from adm first.
        if (factoryBuilder.b == null) {
            Context appContext = ContextUtils.a;
            factoryBuilder.b = new JavaAudioDeviceModule.Builder(appContext, null).a();
        }
        peerConnectionFactory = PeerConnectionFactory.nativeCreatePeerConnectionFactory(ContextUtils.a,
                factoryBuilder.a, factoryBuilder.b.c(), factoryBuilder.c.a(), factoryBuilder.d.a(),
                factoryBuilder.e, factoryBuilder.f, 0L, 0L, 0L, 0L, 0L);
        if (adm != null) {
            adm.release();
        }
    }

    @Override
    public void connect(final String offer, final String remoteDescription) {
        destroyWebrtc();
        initWebrtc();
        mHasSetRemoteDescription = false;
        if (peerConnectionFactory == null) return;
        peerConnection =
                peerConnectionFactory.d(GamingUtil.createRtcConfiguration(false), observer);
        if (peerConnection == null) return;
        boolean createDataChannel = AppLogger.settings().dataChannelEnabled;
        // The data channel needs both the setting and the literal text "datachannel" in the raw
        // offer; a null offer also disables it. For example, with the setting on and an offer
        // without that token, it is logged and turned off.
        if (createDataChannel && (offer == null || !offer.contains("datachannel"))) {
            Logging.b(TAG, "media server not support data channel");
            createDataChannel = false;
        }
        // Called even when the channel is disabled, passing the flag along with the executor.
        dataChannelHelper.initChannel(createDataChannel, AppLogger.settings().channelOptions, peerConnection, EXECUTOR);
        // Local media is sent only when the offer advertised sendrecv. One audio track and, when
        // an activity exists, one camera track go under the stream label "ARDAMS". If the camera
        // fails, that is logged and the connection continues without video.
        if (mSupportMicrophone) {
            peerConnection.nativeSetBitrate(
                    AppLogger.settings().minBitrate,
                    AppLogger.settings().currentBitrate,
                    AppLogger.settings().maxBitrate);
            List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
            PeerConnectionFactory factory = peerConnectionFactory;
            MediaConstraints audioConstraints = GamingUtil.createMediaConstraints();
            factory.b();
            audioSource = new AudioSource(PeerConnectionFactory.nativeCreateAudioSource(factory.a, audioConstraints));
            audioTrack = peerConnectionFactory.c("ARDAMSa0", audioSource);
            audioTrack.d(true);
            peerConnection.a(audioTrack, mediaStreamLabels);
            if (activity != null) {
                try {
                    camera = new CameraCapturer(activity, eglBase, peerConnectionFactory);
                    peerConnection.a(camera.createVideoTrack(), mediaStreamLabels);
                } catch (Exception e) {
                    AppLogger.settings().log(TAG, "CameraDevice addTrack", e);
                }
            }
        }
        // Uses the SDP with the rsfec parameter removed by handleOffer; the raw offer served only
        // for the data channel check. The flag is set as soon as the call is issued.
        peerConnection.nativeSetRemoteDescription(new MySdpObserver(this, "setRemote"),
                new SessionDescription(SessionDescription.Type.OFFER, remoteDescription));
        mHasSetRemoteDescription = true;
    }

    @Override
    public void closePeerConnection() {
        if (peerConnection != null) {
            peerConnection.nativeClose();
        }
    }

    @Override
    @UiThread
    public void release() {
        AppLogger.settings().log(TAG, "onDestroy");
        stop();
        final VideoSinkAdapter.ProxyVideoSink s = (VideoSinkAdapter.ProxyVideoSink) videoSink;
        synchronized (s) {
            s.sink = null;
        }
        try {
            if (renderView != null) {
                renderView.release();
            }
        } catch (Throwable e) {
            Logging.c(TAG, "mRTCSurfaceView release", e);
        }
        try {
            if (eglBase != null) {
                eglBase.release();
            }
        } catch (Throwable e) {
            Logging.c(TAG, "mEglBase release", e);
        }
        EXECUTOR.execute(
                () -> {
                    dataChannelHelper.reset();
                    destroyWebrtc();
                    if (camera != null) {
                        camera.detach();
                    }
                    activity = null;
                    camera = null;
                });
    }

    /**
     * Sets 90 degrees for portrait and 0 otherwise. adjustRatio reads this value back, but the
     * ratio is not reapplied here; setVideoRatio or updateVideoRatio must run afterwards.
     */
    public void setRenderPortrait(boolean portrait) {
        AppLogger.settings().log(TAG, "setRenderPortrait, portrait=" + portrait);
        if (renderView != null) {
            renderView.setRenderRotateDegrees(portrait ? 90 : 0);
        }
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        AppLogger.settings()
                .log(
                        TAG, "setSpeakerMute", mute, "isResume", resumed, "isLiving", mLiving, "isV1", mIsV1);
        mSpeakerMuted = mute;
        if (adm == null) {
            return;
        }
        // The requested state is stored as given. The effective state is still muted while resumed
        // is false, or during a live V1 session. resumeAudio sets resumed and pauseAudio clears
        // it.
        if (!mute) {
            mute = !resumed || (mLiving && mIsV1);
        }
        AppLogger.settings().log(TAG, "do set mute: " + mute);
        // In a live session only the module's mute changes, and focus is released on mute.
        // Otherwise focus is released or requested before the module is updated, and the grant
        // result is only logged, so the module is unmuted even if focus is refused.
        if (mLiving) {
            adm.a(mute);
            if (mute) {
                audioFocusHandler.release();
            }
        } else {
            AudioFocusHelper focusHelper = audioFocusHandler;
            if (mute) {
                focusHelper.release();
            } else {
                try {
                    // With no AudioManager the request is skipped. API 26 and up uses an
                    // AudioFocusRequest that accepts delayed gain; older versions use the
                    // stream-type form.
                    if (focusHelper.audioManager != null) {
                        int result;
                        if (Build.VERSION.SDK_INT >= 26) {
                            AudioAttributes attributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build();
                            AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setAudioAttributes(attributes)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(focusHelper.focusChangeListener, focusHelper.handler)
                                    .build();
                            result = focusHelper.audioManager.requestAudioFocus(request);
                        } else {
                            result = focusHelper.audioManager.requestAudioFocus(focusHelper.focusChangeListener,
                                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                        Logging.a(AudioFocusHelper.class.getSimpleName(),
                                "is granted:" + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
                    }
                } catch (Throwable e) {
                    Logging.c("AudioFocusHandler", "request", e);
                }
            }
            adm.a(mute);
        }
    }

    @Override
    public void handleOffer(String sdp, JSONObject params, AnswerCallback callback) {
        AppLogger.settings().log(TAG, StringUtils2.concat("offer", sdp));
        // A single "sendrecv" anywhere in the offer turns on local microphone and camera sending.
        final boolean supportMicrophone = sdp.contains("sendrecv");
        SdpSettings sdpSettings = AppLogger.sdpSettings();
        String remoteSdp;
        if (!TextUtils.isEmpty(sdp)) {
            // An offer without "SAVP" turns off RTC encryption; the params checked below can
            // override this.
            sdpSettings.disableRtcEncryption = !sdp.contains("SAVP");
            int index = sdp.indexOf(";support_rsfec_version=");
            // Example: for "...;support_rsfec_version=2;x\r\n", valueStart points at "2" and the
            // semicolon comes before the CRLF, so valueEnd stops there. The value 2 is compared
            // with rsFecVersion, and the stripped SDP keeps ";x\r\n".
            if (index > 0) {
                // 23 is the length of ";support_rsfec_version="
                int valueStart = index + 23;
                int valueEnd = sdp.indexOf("\r\n", valueStart);
                int semicolon = sdp.indexOf(";", valueStart);
                if (semicolon >= 0 && semicolon < valueEnd) {
                    valueEnd = semicolon;
                }
                // When there is no CRLF after the value, debug builds throw. Otherwise the end
                // falls back to the next LF or the end of the string, and a semicolon still cuts
                // it short.
                if (valueEnd < 0 && AppLogger.settings().debug) {
                    throw new RuntimeException(StringUtils2.concat("sdp error:", sdp));
                }
                if (valueEnd < 0) {
                    int lineEnd = sdp.indexOf("\n", valueStart);
                    valueEnd = lineEnd >= 0 ? lineEnd : sdp.length();
                    if (semicolon >= 0 && semicolon < valueEnd) {
                        valueEnd = semicolon;
                    }
                }
                // An empty value disables RS-FEC. An unparsable one throws in debug builds;
                // otherwise it is treated as version 0 and compared like any other value.
                if (valueStart == valueEnd) {
                    sdpSettings.rsFecEnabled = false;
                } else {
                    int version;
                    try {
                        version = Integer.parseInt(sdp.substring(valueStart, valueEnd));
                    } catch (NumberFormatException e) {
                        sdpSettings.rsFecEnabled = false;
                        if (AppLogger.settings().debug) {
                            throw new RuntimeException(e);
                        }
                        version = 0;
                    }
                    sdpSettings.rsFecEnabled = version == sdpSettings.rsFecVersion;
                }
                // Cuts out the parameter name and value so the native layer never sees it.
                remoteSdp = sdp.substring(0, index) + sdp.substring(valueEnd);
            } else {
                sdpSettings.rsFecEnabled = false;
                remoteSdp = sdp;
            }
        } else {
            remoteSdp = sdp;
        }
        SdpSettings encryptionSettings = AppLogger.sdpSettings();
        // When params is present, disable_rtp_encryption is always reset, defaulting to false.
        // disable_rtc_encryption replaces the SAVP-derived value only when the key exists and is
        // not null.
        if (params != null) {
            encryptionSettings.disableRtpEncryption = params.optBoolean("disable_rtp_encryption", false);
            if (!params.isNull("disable_rtc_encryption")) {
                encryptionSettings.disableRtcEncryption = params.optBoolean("disable_rtc_encryption", false);
            }
        }
        AppLogger.settings().log(TAG, StringUtils2.concat("remote offer sdp:\n", remoteSdp));
        AppLogger.settings().log(TAG, "supportMicrophone:" + supportMicrophone);
        mSupportMicrophone = supportMicrophone;
        // Runs the mute logic again with the stored request, now that microphone support is known.
        setSpeakerMute(mSpeakerMuted);
        answerCallback = callback;
        final String offerSdp = remoteSdp;
        // The raw sdp is captured for the data channel check and offerSdp for the remote
        // description.
        EXECUTOR.execute(() -> connect(sdp, offerSdp));
    }

    @Override
    public void updateVideoRatio() {
        if (renderView == null) {
            return;
        }
        View v = (View) renderView;
        final ViewParent parent = v.getParent();
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout root = (ConstraintLayout) parent;
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(root);
            constraintSet.setDimensionRatio(v.getId(), adjustRatio(videoRatio));
            constraintSet.applyTo(root);
            AppLogger.settings()
                    .log(
                            TAG,
                            StringUtils2.builder("video ration:")
                                    .append(videoRatio)
                                    .append(", dimension:")
                                    .append(adjustRatio(videoRatio))
                                    .toString());
        }
        parent.requestLayout();
    }

    /**
     * Swaps the two sides when the render is rotated 90 degrees, so "16:9" becomes "9:16". Empty
     * or null input, and strings without exactly one colon, are returned unchanged.
     */
    public final String adjustRatio(String ratio) {
        if (TextUtils.isEmpty(ratio)) {
            return ratio;
        }
        // swap width and height when the render is rotated by 90 degrees
        if (renderView != null && renderView.getRenderRotateDegrees() == 90) {
            final String[] split = ratio.split(":");
            if (split.length == 2) {
                ratio = split[1] + ":" + split[0];
            }
        }
        return ratio;
    }

    /**
     * Uses the receive-audio and receive-video constraints built in createRenderView. It does
     * nothing until connect has created a connection.
     */
    public void createAnswer() {
        if (peerConnection == null) {
            Logging.b(TAG, "mPeerConnection is null,skipping it");
            return;
        }
        peerConnection.b(new AnswerSdpObserver(this, "createAnswer"), sdpMediaConstraints);
    }

    @Override
    public void getStats(StatsCallback callback) {
        if (peerConnection != null && mHasSetRemoteDescription) {
            peerConnection.e(new StatsCallbackAdapter(callback), null);
        } else {
            callback.onResult(null);
        }
    }

    @Override
    public void getRtcStats(RtcStatsCallback callback) {
        if (peerConnection != null && mHasSetRemoteDescription) {
            peerConnection.d(report -> {
                String resultJsonStr = GamingUtil.statsReportToJson(report);
                runOnActivity(() -> callback.onResult(resultJsonStr));
            });
        } else {
            callback.onResult("null");
        }
    }

    @Override
    public void getRtpStats(RtcStatsCallback callback) {
        if (peerConnection != null && mHasSetRemoteDescription) {
            peerConnection.e(rtpStatsReports -> {
                String resultJsonStr = GamingUtil.statsReportsToJson(rtpStatsReports);
                runOnActivity(() -> callback.onResult(resultJsonStr));
            }, null);
        } else {
            callback.onResult("null");
        }
    }

    @Override
    public void resumeAudio() {
        resumed = true;
        setSpeakerMute(false);
    }

    @Override
    public void pauseAudio() {
        resumed = false;
        setSpeakerMute(true);
    }

    /**
     * Tasks are dropped silently when there is no activity or it is finishing, so callers cannot
     * count on delivery.
     */
    public final void runOnActivity(Runnable func) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(func);
    }

    @Override
    public boolean setMicrophoneMute(boolean mute) {
        AppLogger.settings().log(TAG, "setMicrophoneMute" + mute);
        if (!mute) {
            if (activity == null) {
                return false;
            }
            if (!GamingUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                return false;
            }
        }
        mMicrophoneMuted = mute;
        if (adm != null) {
            adm.b(mute);
            if (!mute) {
                adm.d(true);
            }
        }
        return true;
    }

    @Override
    public void setVideoRatio(String ratio) {
        if (renderView != null && !TextUtils.isEmpty(ratio)) {
            videoRatio = ratio;
            updateVideoRatio();
        }
    }

    @Override
    public void stop() {
        AppLogger.settings().log(TAG, "stop");
        setSpeakerMute(true);
        if (!mHasSetRemoteDescription) {
            return;
        }
        mHasSetRemoteDescription = false;
        EXECUTOR.execute(this::closePeerConnection);
    }

    /**
     * Handles peer connection events. Text and flag updates happen directly, while listener and
     * answer delivery are posted to the UI thread.
     */
    public class PeerObserver extends PeerConnectionLogger {
        public PeerObserver() {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            AppLogger.settings().log(TAG, "onIceCandidate:" + candidate.c);
            localSdp =
                    localSdp.replace(
                            "a=ice-ufrag", StringUtils2.builder("a=").append(candidate.c).append("\na=ice-ufrag").toString());
        }

        @Override
        public void onIceGatheringChange(
                final PeerConnection.IceGatheringState iceGatheringState) {
            AppLogger.settings().log(TAG, "onIceGatheringChange：" + iceGatheringState.name());
            // Once gathering completes, localSdp holds every candidate, so it is filtered and then
            // delivered; the delivery is dropped if the activity is gone.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                handleSdp();
                runOnActivity(
                        () -> {
                            Logging.b(TAG, StringUtils2.builder("answer:").append(localSdp).toString());
                            if (answerCallback != null) {
                                answerCallback.onAnswer(localSdp);
                            }
                        });
            }
        }

        /**
         * Filters only when preferredCodec names exactly one of "h264" and "hevc". For example,
         * with "hevc", lines containing "H264" or "96 nack" are dropped and H265 lines stay.
         * Splitting on "\n" keeps any "\r", so CRLF endings survive the rejoin.
         */
        private void handleSdp() {
            String localSdp = RtcClient.this.localSdp;
            boolean h265Enabled = useH265;
            String preferredCodec = AppLogger.settings().preferredCodec;
            final boolean transport265 = preferredCodec.contains("hevc");
            final boolean transport264 = preferredCodec.contains("h264");
            if (transport264 ^ transport265) {
                StringBuilder sBuilder = new StringBuilder();
                for (String sdpLine : localSdp.split("\n")) {
                    if ((transport264 || (!sdpLine.contains("H264") && !sdpLine.contains("96 nack")))
                            && (transport265 || (!sdpLine.contains("H265") && !sdpLine.contains("100 nack")))) {
                        sBuilder.append(sdpLine).append("\n");
                    }
                }
                localSdp = sBuilder.toString();
            }
            RtcClient.this.localSdp = localSdp;
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            AppLogger.settings().log(TAG, StringUtils2.builder("onAddStream").append(stream.b).toString());
            mRemoteAudioTracks = stream.a;
            updateVolume();
            if (stream.b.isEmpty()) {
                return;
            }
            VideoTrack t = stream.b.get(0);
            if (videoSink == null) {
                throw new IllegalArgumentException("The VideoSink is not allowed to be null");
            }
            if (!t.b.containsKey(videoSink)) {
                long nativeSink = VideoTrack.nativeWrapSink(videoSink);
                t.b.put(videoSink, nativeSink);
                t.a();
                VideoTrack.nativeAddSink(t.a, nativeSink);
            }
            if (renderView instanceof SurfaceViewRenderer) {
                SurfaceViewRenderer r = (SurfaceViewRenderer) renderView;
                final VideoSinkAdapter.ProxyVideoSink s = (VideoSinkAdapter.ProxyVideoSink) videoSink;
                synchronized (s) {
                    s.sink = r;
                }
            }
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            AppLogger.settings().log(TAG, StringUtils2.builder("onRemoveStream").append(stream.b).toString());
            if (stream.b.isEmpty()) {
                return;
            }
            if (renderView instanceof SurfaceViewRenderer && mClearRenderOnRemove) {
                ((SurfaceViewRenderer) renderView).d();
            }
            VideoTrack t = stream.b.get(0);
            Long nativeSink = t.b.remove(videoSink);
            if (nativeSink != null) {
                t.a();
                VideoTrack.nativeRemoveSink(t.a, nativeSink);
                VideoTrack.nativeFreeSink(nativeSink);
            }
        }

        @Override
        public void onIceConnectionChange(
                final PeerConnection.IceConnectionState iceConnectionState) {
            AppLogger.settings().log(TAG, "onIceConnectionChange：" + iceConnectionState);
            runOnActivity(() -> {
                final IceStateListener cb = stateCallback;
                if (cb == null) {
                    return;
                }
                switch (iceConnectionState) {
                    case NEW:
                        cb.onStateChanged("IceConnectionState", "NEW");
                        break;
                    case CHECKING:
                        cb.onStateChanged("IceConnectionState", "CHECKING");
                        break;
                    case CONNECTED:
                        cb.onStateChanged("IceConnectionState", "CONNECTED");
                        break;
                    case COMPLETED:
                        cb.onStateChanged("IceConnectionState", "COMPLETED");
                        break;
                    case FAILED:
                        cb.onStateChanged("IceConnectionState", "FAILED");
                        break;
                    case DISCONNECTED:
                        cb.onStateChanged("IceConnectionState", "DISCONNECTED");
                        break;
                    case CLOSED:
                        cb.onStateChanged("IceConnectionState", "CLOSED");
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onSignalingChange(final PeerConnection.SignalingState signalingState) {
            AppLogger.settings().log(TAG, "onSignalingChange：" + signalingState);
            runOnActivity(() -> {
                if (signalingState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                    mHasReceiveOffer = true;
                } else if (signalingState == PeerConnection.SignalingState.CLOSED) {
                    mHasReceiveOffer = false;
                    if (renderView instanceof SurfaceViewRenderer && mClearRenderOnRemove) {
                        ((SurfaceViewRenderer) renderView).d();
                    }
                }
                final IceStateListener cb = stateCallback;
                if (cb == null) {
                    return;
                }
                switch (signalingState) {
                    case STABLE:
                        cb.onStateChanged("SignalingState", "STABLE");
                        break;
                    case HAVE_LOCAL_OFFER:
                        cb.onStateChanged("SignalingState", "HAVE_LOCAL_OFFER");
                        break;
                    case HAVE_LOCAL_PRANSWER:
                        cb.onStateChanged("SignalingState", "HAVE_LOCAL_PRANSWER");
                        break;
                    case HAVE_REMOTE_OFFER:
                        cb.onStateChanged("SignalingState", "HAVE_REMOTE_OFFER");
                        break;
                    case HAVE_REMOTE_PRANSWER:
                        cb.onStateChanged("SignalingState", "HAVE_REMOTE_PRANSWER");
                        break;
                    case CLOSED:
                        cb.onStateChanged("SignalingState", "CLOSED");
                        break;
                    default:
                        break;
                }
            });
        }
    }
}
