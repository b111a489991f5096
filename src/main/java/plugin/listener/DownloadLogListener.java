/*
 * Writes download lifecycle events to the debug log. Finish, error, pause and remove each log the
 * Progress text, while start logs a fixed line. Errors also log the stack trace of the Progress
 * exception. PartDownloadListener reuses these handlers and adds progress logging.
 */
package plugin.listener;

import com.obrevo.file_downloader.Progress;
import com.obrevo.file_downloader.download.DownloadListener;

import app.util.StringUtils2;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;

public class DownloadLogListener extends DownloadListener {
    /**
     * Set by the constructor; subclasses overwrite it after super(tag) so that every inherited
     * handler logs under their own tag.
     */
    public String logTag;
    public DownloadLogListener(Object tag) {
        super(tag);
        this.logTag = LogTag.buildLogTag("WLDownload");
    }

    public void onFinish(Progress progress) {
        Logger.debug(logTag, StringUtils2.startBuilder("download finish:").append(progress.toString()).toString());
    }

    @Override
    public void onError(Progress progress) {
        Logger.debug(logTag, StringUtils2.startBuilder("download error:").append(progress.toString()).toString());
        Logger.debug(logTag, WLUtils.getStackTrace(progress.exception));
    }

    @Override
    public void onPause(Progress progress) {
        Logger.debug(logTag, StringUtils2.startBuilder("download onPause:").append(progress.toString()).toString());
    }

    @Override
    public void onRemove(Progress progress) {
        Logger.debug(logTag, StringUtils2.startBuilder("onRemove:").append(progress.toString()).toString());

    }

    @Override
    public void onStart(Progress progress) {
        Logger.debug(logTag, "download start");
    }

}
