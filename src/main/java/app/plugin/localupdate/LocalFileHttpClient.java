/*
 * Serves plugin download requests locally. The marker URL "partner_update_by_localfile" is
 * answered at once with the URL's own bytes as the body, stream URLs (as WLUtils.isStreamUrl
 * judges them) are refused, and any other URL is treated as a file path and streamed from disk
 * along with the file's length.
 */
package app.plugin.localupdate;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Map;

import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;

import v.c.plugin.download.DownloadResponse;
import v.c.plugin.download.Downloader;

/**
 * @description 用于拦截宿主的 httpClient 请求
 */
public class LocalFileHttpClient implements Downloader {
    public String tag = "LocalFileHttpClient";
    @Override
    public void download(String url, Map<String, String> params, final ResultCallback2 callback) {
        Logger.info(LogTag.buildLogTag(tag), "load url:" + url);
        // Only this exact marker takes this branch. UpdateInfoProvider.buildRequest puts it in its
        // request, and UpdateInfoProvider.parseResponse ignores the body it gets back.
        if(TextUtils.equals(url, "partner_update_by_localfile")) {
            byte[] data = new byte[0];
            int length = 0;
            try {
                data = url.getBytes(Charset.forName("UTF-8"));
                length = url.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            callback.onSuccess(new DownloadResponse(bais, length));
        } else if(WLUtils.isStreamUrl(url)) {
            Log.e(LogTag.buildLogTag(tag), "localfile update not support remote url!");
            callback.onError(new IllegalStateException("localfile update not support remote url!"));
        } else {
            File pluginFile = new File(url);
            try {
                // A missing or unopenable file reaches onError instead. On success the open stream
                // is handed to the callback with the file length cast to int.
                FileInputStream stream = new FileInputStream(pluginFile);
                callback.onSuccess(new DownloadResponse(stream, (int)pluginFile.length()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onError(e);
            }
        }
    }
}
