/*
 * Holds a video's URL and size as Gson reads them from "url" and "size", plus transient local
 * flags and a handler that Gson skips. The no-argument constructor gives a null url and size 0.
 */
package app.mini.download;

import com.google.gson.annotations.SerializedName;

public final class VideoData {

    @SerializedName("url")
    public final String url;
    @SerializedName("size")
    public final long size;
    public transient boolean saveGallery = true;
    public transient boolean isTip = false;
    public transient DownloadListener2 handler;

    public VideoData() {
        this(null, 0L, true, false);
    }

    public VideoData(String url, long size, boolean saveGallery,
                     boolean isTip) {
        this.url = url;
        this.size = size;
        this.saveGallery = saveGallery;
        this.isTip = isTip;
    }

    /**
     * Requires a non-empty URL and a positive size; for example, url "" or size 0 fails.
     */
    public final boolean isValid() {
        String str = url;
        return !(str == null || str.length() == 0) && size > 0;
    }

    @Override
    public String toString() {
        return "VideoData(url=" + url + ", size=" + size + ", saveGallery=" + saveGallery + ", isTip=" + isTip + ')';
    }
}
