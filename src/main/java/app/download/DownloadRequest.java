package app.download;

import java.io.File;

/** What to download and where: the file dir/fileName, resumed from startPos bytes. */
public class DownloadRequest {
    public final String url;
    public final String dir;
    public final String fileName;
    public long startPos;
    /** Bytes per second; 0 or less is unlimited. */
    public long downloadRateLimit;

    public DownloadRequest(String url, String dir, String fileName, long startPos) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.startPos = startPos;
    }

    public DownloadRequest(String url, String filePath) {
        this(url, filePath, 0L);
    }

    public DownloadRequest(String url, String filePath, long downloadRateLimit) {
        File file = new File(filePath);
        this.url = url;
        this.dir = file.getParent();
        this.fileName = file.getName();
        this.downloadRateLimit = downloadRateLimit;
    }

    public File getFile() {
        return new File(dir, fileName);
    }
}
