/*
 * Collects device facts for requests and reports, and answers decoder capability checks. The
 * device id, CPU name and GPU name are computed on the first call and kept in volatile static
 * fields; later calls return the stored value. Decoder checks rescan MediaCodecList on every call.
 * The HEVC switch set through setDisableH265 is read by encoders, getApkDecoder and isSupportFps,
 * so it should be set before those are asked. Many public methods are other names for one helper
 * and return the same result.
 */
package com.netease.android.cloudgame.utils;

import android.annotation.SuppressLint;
import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device information sent with game requests and used for capability checks: ids, model, CPU and
 * GPU names, screen size and density, and the hardware video decoders (H.264 and HEVC).
 */
public final class DevicesUtils {

    private static final String TAG = "DevicesUtils";
    private static final String AVC = "video/avc";
    private static final String HEVC = "video/hevc";

    /**
     * False until setDisableH265(true), so HEVC is offered by default.
     */
    private static volatile boolean disableH265;
    /**
     * Null means not computed yet; once set, each of these three caches is never recomputed in
     * this process.
     */
    @Nullable
    private static volatile String deviceId;
    @Nullable
    private static volatile String cpuName;
    /**
     * Also caches the empty string, so a failed GPU probe is not retried.
     */
    @Nullable
    private static volatile String gpuName;

    private DevicesUtils() {
    }

    /**
     * May be null when no application exists yet; getDeviceId checks for that.
     */
    private static Context appContext() {
        return ActivityThread.currentApplication();
    }

    // ---- ids and model ----

    /** ANDROID_ID, or a random id for this process when the system has none. */
    @SuppressLint("HardwareIds")
    @NonNull
    public static String getDeviceId() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        String id = deviceId;
        if (id == null) {
            Context context = appContext();
            id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // A 32-character hex UUID without dashes, kept only in memory, so each process
                // without ANDROID_ID reports a different id.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            deviceId = id;
        }
        return id;
    }

    @NonNull
    public static String deviceId() {
        return getDeviceId();
    }

    @NonNull
    public static String deviceModel() {
        return Build.MODEL;
    }

    /** "prefix android SDK,model", for example "native android 34,Pixel 8". */
    @NonNull
    public static String getUserAgent(String prefix) {
        return prefix + " android " + Build.VERSION.SDK_INT + "," + deviceModel();
    }

    public static boolean isPad() {
        // Screen size classes are ordered small, normal, large, xlarge, so this is true for large
        // and xlarge. It uses system resources, not an app context.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** "pad" or "phone". */
    @NonNull
    public static String getDeviceType() {
        return isPad() ? "pad" : "phone";
    }

    // ---- screen ----

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpi(Context context) {
        return getDpi(context);
    }

    /** Real display size as "widthxheight". */
    @NonNull
    public static String getResolution(Context context) {
        Point size = new Point();
        // getRealSize includes system bars; the fallback DisplayMetrics size may leave them out.
        // Either way the result looks like "1080x2400".
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size.x + "x" + size.y;
    }

    @NonNull
    public static String resolution(Context context) {
        return getResolution(context);
    }

    // ---- CPU and GPU ----

    /** SoC model (API 31), else the "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    @NonNull
    public static String getCpuName(@Nullable Context context) {
        String name = cpuName;
        if (name == null) {
            // SOC_MODEL exists only from API 31; the Build.UNKNOWN placeholder counts as no value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !TextUtils.isEmpty(Build.SOC_MODEL)
                    && !Build.UNKNOWN.equals(Build.SOC_MODEL)) {
                name = Build.SOC_MODEL;
            } else {
                name = readCpuInfoHardware();
            }
            if (TextUtils.isEmpty(name)) {
                name = Build.HARDWARE;
            }
            cpuName = name;
        }
        return name;
    }

    @NonNull
    public static String getCpu(@Nullable Context context) {
        return getCpuName(context);
    }

    @NonNull
    public static String getCpuModel(@Nullable Context context) {
        return getCpuName(context);
    }

    @Nullable
    private static String readCpuInfoHardware() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first "Hardware" line is used: "Hardware\t: XYZ" gives "XYZ". A
                // matching line without a colon gives null, and getCpuName then falls back to
                // Build.HARDWARE.
                if (line.startsWith("Hardware")) {
                    int colon = line.indexOf(':');
                    return colon < 0 ? null : line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            // A read failure is logged only, and getCpuName falls back to Build.HARDWARE.
            Log.w(TAG, "read /proc/cpuinfo", e);
        }
        return null;
    }

    /** GL_RENDERER of a throw-away EGL context; empty when none can be made. */
    @NonNull
    public static String getGpuModel(@Nullable Context context) {
        String name = gpuName;
        if (name != null) {
            return name;
        }
        // Starts empty, so any EGL step that fails leaves "" as the result.
        name = "";
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the EGL major version into the first array at index 0 and the minor
        // into the second at index 1; both arrays are discarded.
        if (display != EGL14.EGL_NO_DISPLAY && EGL14.eglInitialize(display, new int[2], 0, new int[2], 1)) {
            // ES2 with a pbuffer surface, so no window is needed to make the context current.
            int[] configAttrs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (EGL14.eglChooseConfig(display, configAttrs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                // A 1x1 pbuffer exists only so the context can be made current; glGetString
                // returns nothing useful without a current context.
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (eglContext != EGL14.EGL_NO_CONTEXT && surface != EGL14.EGL_NO_SURFACE
                        && EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                    String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                    name = renderer == null ? "" : renderer;
                    // Unbinds before the destroys below, so no context stays current on this
                    // thread.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                // Surface and context are destroyed separately, so a half-built pair is still
                // released.
                if (surface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(display, surface);
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(display, eglContext);
                }
            }
            EGL14.eglTerminate(display);
        }
        gpuName = name;
        return name;
    }

    // ---- video decoders ----

    /** Leaves HEVC out of the codec list and the checks below, for CPUs listed as bad at it. */
    public static void setDisableH265(boolean disable) {
        disableH265 = disable;
    }

    @Nullable
    private static MediaCodecInfo hardwareDecoder(String mime, int width, int height, int fps) {
        // Builds a new codec list on every call.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // isHardwareAccelerated exists only from API 29; on older systems software decoders
            // pass this filter too.
            if (info.isEncoder() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !info.isHardwareAccelerated())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mime)) {
                    continue;
                }
                // With fps 0 or less, size is ignored and any decoder for the MIME type matches;
                // encoders and getApkDecoder call it that way.
                if (fps <= 0) {
                    return info;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                // Both orientations are tried: a request for 1080x1920 at 60 passes on a decoder
                // that declares 1920x1080 at 60.
                if (caps != null && (caps.areSizeAndRateSupported(width, height, fps)
                        || caps.areSizeAndRateSupported(height, width, fps))) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Codecs with a hardware decoder, for example "h264,hevc". */
    @NonNull
    public static String encoders(@Nullable Context context) {
        // H.264 is always listed, without checking that a decoder exists; HEVC is added only when
        // a hardware decoder exists and it is not disabled.
        StringBuilder codecs = new StringBuilder("h264");
        if (!disableH265 && hardwareDecoder(HEVC, 0, 0, 0) != null) {
            codecs.append(",hevc");
        }
        return codecs.toString();
    }

    /** The codec list of encoders(context), as sent in the auth data. */
    @NonNull
    public static String getDeviceInfo(@Nullable Context context) {
        return encoders(context);
    }

    /** Name of the hardware decoder used for the stream: HEVC when allowed, else H.264; empty if none. */
    @NonNull
    public static String getApkDecoder() {
        // HEVC is preferred; disabling it, or having no HEVC decoder, falls through to H.264.
        MediaCodecInfo info = disableH265 ? null : hardwareDecoder(HEVC, 0, 0, 0);
        if (info == null) {
            info = hardwareDecoder(AVC, 0, 0, 0);
        }
        return info == null ? "" : info.getName();
    }

    @NonNull
    public static String apkDecoder() {
        return getApkDecoder();
    }

    /** Whether a hardware decoder plays width x height at fps. */
    public static boolean isSupportFps(int width, int height, int fps) {
        // H.264 is checked first; HEVC only counts while it is not disabled.
        return hardwareDecoder(AVC, width, height, fps) != null
                || (!disableH265 && hardwareDecoder(HEVC, width, height, fps) != null);
    }

    public static boolean supportsFrameRate(int width, int height, int fps) {
        return isSupportFps(width, height, fps);
    }

    public static boolean isSupport1080(@Nullable Context context) {
        // The context is not used; the check is always 1920x1080 at 30 fps.
        return isSupportFps(1920, 1080, 30);
    }

    /** Device fields for reports: model, system, CPU, screen and "codec". */
    @NonNull
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        // System DisplayMetrics, not WindowManager, so "resolution" here can differ from
        // getResolution.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        info.put("model", deviceModel());
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // Null context is fine: getCpuName does not read it, and the cached name is reused.
        info.put("cpu", getCpuName(null));
        info.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        info.put("dpi", String.valueOf(metrics.densityDpi));
        info.put("device_type", getDeviceType());
        info.put("codec", encoders(null));
        return info;
    }
}
