/*
 * The mutable state of one download, shared by its task and its listeners: a status code from the
 * constants below, where the file goes, and how much of it has arrived.
 */
package com.obrevo.file_downloader;

public class Progress {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /**
     * This is currentSize divided by totalSize, from 0 to 1; it stays 0 while the total is
     * unknown.
     */
    public float fraction;
    /**
     * Stays -1 until the response is read, and the response may itself report -1 when it gives no
     * length.
     */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{" +
                "fraction=" + fraction +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", status=" + status +
                ", filePath=" + filePath +
                ", tag=" + tag +
                ", url=" + url +
                '}';
    }
}
