/*
 * Immutable pair of an open response body stream and the content length reported for it.
 */
package v.c.plugin.download;

import java.io.InputStream;

public class DownloadResponse {

    public final InputStream stream;
    public final int contentLength;

    public DownloadResponse(InputStream stream, int contentLength) {
        this.stream = stream;
        this.contentLength = contentLength;
    }
}
