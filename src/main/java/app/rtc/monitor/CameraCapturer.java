/*
 * Owns one camera capturer that feeds a WebRTC VideoSource, built from the factory at
 * construction, and turns CaptureRequest commands into opening, switching and closing a camera.
 * handleCommand is the entry point. The first openCamera picks a frame size when none was given,
 * chooses a Camera2 or Camera1 enumerator, and finds a camera for the requested facing. It then
 * hands that camera a new SurfaceTextureHelper plus the size and frame rate. createVideoTrack
 * wraps the same source in a track. Camera events reach eventListener as 'open', 'close' or
 * 'error'. dispose2 tears everything down, and detach drops the activity and EGL references.
 */
package app.rtc.monitor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gaming.util.GamingUtil;

import org.webrtcncg.Camera1Enumerator;
import org.webrtcncg.Camera2Enumerator;
import org.webrtcncg.CameraEnumerator;
import org.webrtcncg.CameraVideoCapturer;
import org.webrtcncg.EglBase;
import org.webrtcncg.HardwareVideoEncoder;
import org.webrtcncg.Logging;
import org.webrtcncg.MediaSource;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.SurfaceTextureHelper;
import org.webrtcncg.ThreadUtils;
import org.webrtcncg.VideoSource;
import org.webrtcncg.VideoTrack;

/**
 * 媒体设备数据获取
 */
public final class CameraCapturer implements CameraVideoCapturer.CameraEventsHandler {

    /**
     * A fresh openCamera replaces this and dispose2 clears it. closeCamera keeps it, so the next
     * openCamera disposes it before choosing a camera again.
     */
    @Nullable
    public CameraVideoCapturer capturer;
    public final PeerConnectionFactory factory;
    @Nullable
    public final VideoSource videoSource;

    /**
     * This is the same object the caller passed to the last accepted openCamera, so the width and
     * height written during size selection also show in the caller's request.
     */
    @Nullable
    public CaptureRequest request;
    public boolean started = false;
    @Nullable
    public SurfaceTextureHelper textureHelper;

    @Nullable
    public Activity activity;
    @Nullable
    public EglBase eglBase;

    public CameraCapturer(
            @NonNull Activity context,
            @NonNull EglBase eglBase,
            PeerConnectionFactory factory) {
        this.factory = factory;
        activity = context;
        this.eglBase = eglBase;

        factory.b();
        long source = PeerConnectionFactory.nativeCreateVideoSource(factory.a, false, true);
        videoSource = new VideoSource(source);
    }

    /**
     * Tears down in order. It clears started and calls capturer.a() inside a try, so a failure
     * there still lets the rest run. It then drops the listener and disposes the capturer, then
     * the source, then the texture helper.
     */
    public final void dispose2() {
        started = false;
        try {
            if (null != capturer) {
                capturer.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is cleared before the capturer is disposed, so camera events raised during
        // teardown reach no listener.
        eventListener = null;
        if (null != capturer) {
            capturer.dispose();
            capturer = null;
        }
        if (null != videoSource) {
            videoSource.a();
        }
        if (null != textureHelper) {
            // The local copy lets the queued lambda keep the helper after the field is set to
            // null.
            SurfaceTextureHelper t = textureHelper;
            Logging.a("SurfaceTextureHelper", "dispose()");
            ThreadUtils.d(t.b, () -> {
                t.b();
            });
            textureHelper = null;
        }
    }

    /**
     * Returns null when there is no source and throws if the source's native handle is zero. Each
     * call makes a new track over the same source, always with the id "ARDAMSv" + 0, which is
     * "ARDAMSv0".
     */
    @Nullable
    public final VideoTrack createVideoTrack() {
        MediaSource current = videoSource;
        if (null == current) {
            return null;
        }

        PeerConnectionFactory factory = this.factory;

        factory.b();
        long nativeSource = current.b;
        if (nativeSource == 0L) {
            throw new IllegalStateException("MediaSource has been disposed.");
        }
        long nativeTrack = PeerConnectionFactory.nativeCreateVideoTrack(factory.a, "ARDAMSv" + 0, nativeSource);
        return new VideoTrack(nativeTrack);
    }

    public final boolean handleCommand(@Nullable CaptureRequest request) {
        // A null request or empty action returns false, as do unknown actions and openCamera
        // without camera permission. Every other path returns true, even when no camera was
        // opened.
        if (null == request || TextUtils.isEmpty(request.action)) {
            return false;
        }

        switch (request.action) {
            case "openCamera":

                if (!GamingUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    return false;
                }

                Context context = activity;

                // A missing source, activity or EGL object ends the command with true and no
                // camera. After detach, this is the path taken once the permission check passes.
                if (videoSource == null || context == null || eglBase == null) {
                    return true;
                }

                HardwareVideoEncoder.K = true;
                HardwareVideoEncoder.L = true;

                CameraEnumerator enumerator;
                if (started) {

                    // While started, only a different facing value is acted on. The new request
                    // replaces the stored one and capturer.b is called with a SwitchHandler. Its
                    // size and fps are not applied.
                    if (null != this.request && this.request.facing != request.facing) {
                        this.request = request;
                        if (null != capturer) {
                            capturer.b(new CameraCapturer.SwitchHandler());
                        }
                    }

                } else {
                    started = true;

                    this.request = request;

                    // Height 0 means no size was asked for, so the chosen size is written into the
                    // request. Example: if no encoder outside the OMX.google and c2.android names
                    // reports AVC support at 30 fps for any of the three sizes, the 640x360
                    // default stays.
                    if (request.height == 0) {
                        int numCodecs = MediaCodecList.getCodecCount();
                        Point codecInfo = new Point(640, 360);
                        // picks the largest size supported by the first matching hardware AVC encoder
                        codecLoop:
                        for (int i = 0; i < numCodecs; i++) {
                            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
                            boolean isEncoder = codec.isEncoder();
                            if (isEncoder && !codec.getName().startsWith("OMX.google") && !codec.getName().startsWith("c2.android")) {
                                for (String type : codec.getSupportedTypes()) {
                                    if (!TextUtils.isEmpty(type) && type.contains("avc")) {
                                        MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(type);

                                        if (capabilities.getVideoCapabilities().areSizeAndRateSupported(1280, 736, 30)) {
                                            codecInfo.x = 1280;
                                            codecInfo.y = 720;
                                            break codecLoop;
                                        } else if (capabilities.getVideoCapabilities().areSizeAndRateSupported(840, 360, 30)) {
                                            codecInfo.x = 840;
                                            codecInfo.y = 360;
                                            break codecLoop;
                                        } else if (capabilities.getVideoCapabilities().areSizeAndRateSupported(640, 360, 30)) {
                                            codecInfo.x = 640;
                                            codecInfo.y = 360;
                                            break codecLoop;
                                        }
                                    }
                                }
                            }
                        }
                        this.request.width = codecInfo.x;
                        this.request.height = codecInfo.y;
                    }


                    if (Camera2Enumerator.f(context)) {
                        enumerator = new Camera2Enumerator(context);
                    } else {
                        enumerator = new Camera1Enumerator(true);
                    }

                    // Only facing 1 counts as front. Any other value takes the enumerator.d
                    // branch.
                    boolean faceFront = 1 == request.facing;
                    String[] names = enumerator.a();
                    // Any capturer and texture helper left over from closeCamera are disposed
                    // before new ones are made, so at most one of each exists.
                    if (null != capturer) {
                        capturer.dispose();
                    }
                    capturer = null;
                    if (null != textureHelper) {
                        SurfaceTextureHelper t = textureHelper;
                        ThreadUtils.d(t.b, () -> {
                            t.b();
                        });
                        textureHelper = null;
                    }

                    if (faceFront) {
                        for (String name : names) {
                            if (enumerator.c(name)) {
                                capturer = enumerator.b(name, this);
                                if (capturer != null) {
                                    break;
                                }
                            }
                        }
                    } else {
                        for (String name : names) {
                            if (enumerator.d(name)) {
                                capturer = enumerator.b(name, this);
                                if (capturer != null) {
                                    break;
                                }
                            }
                        }
                    }
                    // If no name matched the requested facing, the first name the enumerator can
                    // build a capturer for is used. With no usable camera, nothing is started, yet
                    // the call returns true and started stays true, so later openCamera calls do
                    // nothing until closeCamera.
                    if (null == capturer) {
                        for (String name : names) {
                            capturer = enumerator.b(name, this);
                            if (capturer != null) {
                                break;
                            }
                        }
                    }


                    if (null != capturer) {
                        // The texture helper is made only when a capturer was found. A request.fps
                        // of 0 or below is sent as 30.
                        this.textureHelper = SurfaceTextureHelper.a("CaptureThread", this.eglBase.c());
                        this.capturer.d(textureHelper, context, videoSource.g);
                        capturer.c(request.width, request.height, request.fps > 0 ? request.fps : 30);
                    }
                }
                break;
            case "closeCamera":
                // Only started is cleared. The capturer and texture helper stay, so the next
                // openCamera takes the full setup path and disposes them there.
                started = false;
                try {

                    if (null != capturer) {
                        capturer.a();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Each camera callback logs and then forwards to eventListener: 'close' here, 'open' from c,
     * and 'error' with a reason from d, e and f.
     */
    @Override
    public void a() {
        Logging.b("CameraDevice", "onCameraClosed");
        if (null != eventListener) {
            eventListener.onStateEvent("close", "");
        }
    }

    @Override
    public void b(String s) {
        Logging.b("CameraDevice", "onCameraOpening" + s);
    }

    @Override
    public void c() {
        Logging.b("CameraDevice", "onFirstFrameAvailable");
        if (null != eventListener) {
            eventListener.onStateEvent("open", "");
        }
    }

    @Override
    public void d(String name) {
        Logging.b("CameraDevice", "onCameraFreezed" + name);
        if (null != eventListener) {
            eventListener.onStateEvent("error", name);
        }
    }

    @Override
    public void e(String s) {

        Logging.b("CameraDevice", "onCameraError" + s);
        if (null != eventListener) {
            eventListener.onStateEvent("error", s);
        }
    }

    @Override
    public void f() {

        Logging.b("CameraDevice", "onCameraDisconnected");
        if (null != eventListener) {
            eventListener.onStateEvent("error", "CameraDisconnected");
        }
    }


    /**
     * Passed to capturer.b on a facing change. Both callbacks only log, so switch results never
     * reach eventListener.
     */
    public static final class SwitchHandler implements CameraVideoCapturer.CameraSwitchHandler {

        public SwitchHandler() {

        }

        @Override
        public void a(boolean faceFront) {
            Logging.b("CameraDevice", "onCameraSwitchDone" + faceFront);

        }

        @Override
        public void b(String error) {
            Logging.b("CameraDevice", "onCameraSwitchError" + error);
        }
    }

    /**
     * After detach, openCamera can no longer open a camera, because the null check on context and
     * eglBase returns early.
     */
    public void detach() {
        activity = null;
        eglBase = null;
    }

    public interface CameraStateListener {
        void onStateEvent(String event, String reason);
    }

    /**
     * When this is null, camera events are only logged. dispose2 sets it back to null.
     */
    public CameraStateListener eventListener = null;
}
