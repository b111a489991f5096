package app.rtc.client;

import android.util.Log;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RTC switches shared by the player and its configuration, and the log sink they write to. A
 * configuration source (CGRtcConfig) extends this to supply logging and the EGL decisions.
 */
public abstract class RtcLogger {
    public volatile boolean enabled;
    public volatile boolean useCustomRender;
    public volatile boolean ignoreHasPendingTexture;
    public volatile boolean disableDecoderLowLatency;
    public volatile CGRenderType renderType = CGRenderType.DEFAULT_RENDER;
    public volatile int minBitrate;
    public volatile int currentBitrate;
    public volatile int maxBitrate;
    public volatile boolean dataChannelEnabled;
    @Nullable
    public volatile ChannelOptions channelOptions;

    /** Extra parameters the client reports with its sign-in to the media gateway. */
    public final Map<String, Object> params = new LinkedHashMap<>();

    public abstract boolean isEnableEgl2Cpu();

    public abstract boolean shouldUseEgl(boolean useGlView);

    public void log(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public void d(String tag, Object... args) {
        log(tag, args);
    }

    public void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    /** Copies the extra parameters into the given object. */
    public void addParams(JSONObject target) {
        synchronized (params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    target.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e(entry.getKey(), e);
                }
            }
        }
    }

    /** Drops the extra parameters. */
    public void clear() {
        synchronized (params) {
            params.clear();
        }
    }

    public static String join(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
