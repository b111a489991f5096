/*
 * Runs one plugin file download synchronously: call starts the shared file downloader with a
 * DownloadCallback and blocks until the callback sets done. The returned value is the recorded
 * error, or null when the file arrived and passed its md5 check.
 */
package app.plugin.update;

import com.calbetra.agileplugin.PluginInfo;

import java.io.File;
import java.util.concurrent.Callable;

import v.c.plugin.download.FileDownloader;
import v.c.plugin.download.HttpDownloader;

public class DownloadTask implements Callable {
    public final PluginInfo pluginInfo;
    public String key;
    public String filePath;
    public Exception error = null;
    public boolean done;

    public DownloadTask(PluginInfo pluginInfo, String key, String filePath) {
        this.pluginInfo = pluginInfo;
        this.key = key;
        this.filePath = filePath;
    }

    @Override
    public Object call() throws InterruptedException {
        File downloadFile = new File(this.filePath);
        Object lock = new Object();
        FileDownloader downloader = HttpDownloader.fileDownloader;
        downloader.download(this.key, downloadFile.getParent(), downloadFile.getName(),
                new DownloadCallback(this, lock));
        // wait download result
        synchronized (lock) {
            // The loop guards against spurious wakeups and also covers a callback that finished
            // before this block was entered, in which case wait is never called.
            while (!done) {
                lock.wait();
            }
        }
        return error;
    }
}
