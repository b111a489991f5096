/*
 * Holds a video width, height and codec name, plus a map from the short codec names h264 and h265
 * to their MIME types.
 */
package obrevo.input;

import app.util.StringUtils2;

import java.util.Map;

import kotlin.Pair;

public final class VideoCodecConfig {
    public int height;
    public int width;
    public String codec;

    public final Map<String, String> codecMap = StringUtils2.mapOf(
        new Pair<>("h264", "video/avc"),
        new Pair<>("h265", "video/hevc")
    );
}
