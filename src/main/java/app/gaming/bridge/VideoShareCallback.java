/*
 * Download listener for a shared video. It shows the loading dialog when the download starts and
 * closes it when the download ends. In both outcomes it drops its task from ShareFlow's pending
 * list. On success the local path is added to the payload as "videoUrl". A shareChannel of 302
 * hands the file straight to ShareLauncher, and any other value returns the payload to the
 * business dialog.
 */
package app.gaming.bridge;

import com.google.gson.Gson;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.service.share.ShareLauncher;
import app.log.Logger;
import app.mini.download.DownloadListener2;
import app.mini.download.VideoData;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoShareCallback implements DownloadListener2 {
    public final VideoData downloadTask;
    public final ShareFlow shareHandler;
    public final JSONObject payload;

    public VideoShareCallback(VideoData videoData, ShareFlow shareHandler, JSONObject jsonObject) {
        super();
        downloadTask = videoData;
        this.shareHandler = shareHandler;
        payload = jsonObject;
    }

    @Override
    public void onSuccess(File file) {
        try {
            ShareFlow.dismissLoading(shareHandler);
            payload.put("videoUrl", file.getAbsolutePath());

            shareHandler.pendingDownloads.remove(downloadTask);

            // optInt yields 0 for a missing key, so a payload without shareChannel takes the else
            // branch.
            if (payload.optInt("shareChannel") == 302) {
                // The launcher gets JSON naming a fixed channel, the video path and type 3. Its
                // result only reaches ShareLogCallback, and the payload is not sent back.
                HashMap params = new HashMap<>();
                params.put("channel", new String[]{"DouYin"});
                params.put("direct_channel", "DouYin");
                params.put("video", file.getAbsolutePath());
                params.put("type", 3);

                Gson gson = new Gson();
                String json = gson.toJson(params);
                ShareLauncher.INSTANCE.share(ExtFunctionsKt.getActivity(shareHandler.context), json, ShareLogCallback.instance);
            } else {
                shareHandler.sendShareResult(payload);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onFail(int code, long size) {
        ShareFlow.dismissLoading(shareHandler);
        Logger.error("HandleNGShareCompat", "fail, code:" + code);

        shareHandler.pendingDownloads.remove(downloadTask);
    }

    @Override
    public void onStart() {
        shareHandler.showLoading();
    }

    // 原样重新抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
