/*
 * Builds the helpers for an in-game overlay and routes overlay events to the gaming runtime. The
 * constructor takes the input mapper and the downloader out of the runtime, and immediately shows
 * the business dialog through BusinessHandler. onState records the camera and microphone flags on
 * the DeviceController. onShow starts a location lookup whose result is logged with code 13.
 * Upload status updates go to the UploadHandler, and a successful upload that has a URL logs that
 * URL with code 18.
 */
package app.gaming.bridge;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

import app.gaming.session.InputMapper;
import app.gaming.netstats.GamingContext;
import app.gaming.screen.ScreenManager;
import app.mini.download.LiteVideoDownloader;
import gaming.util.GamingUtil;

public final class GameOverlayManager implements GameViewCallback {
    public final InputMapper inputMapper;
    public final DeviceController deviceController = new DeviceController();
    public final LiteVideoDownloader imageDownloader;

    public LocationReporter screenshotSaver;

    @Nullable
    public ShareFlow shareFlow;
    public UploadHandler uploadHandler;

    public BusinessHandler businessHandler;
    public ScreenManager.Holder keyboardHolder;

    public GameOverlayManager(View view, GamingContext runtime) {
        screenshotSaver = null;
        businessHandler = null;
        keyboardHolder = null;

        // The getSessionInfo and getLogQueue results are cast to concrete types; any other type
        // throws ClassCastException here.
        this.inputMapper = (InputMapper) runtime.getSessionInfo();
        this.imageDownloader = (LiteVideoDownloader) runtime.getLogQueue();

        this.businessHandler = new BusinessHandler(view, runtime);
    }

    @Override
    public void onState(boolean enableVideo, boolean enableAudio) {
        DeviceController info = deviceController;
        info.cameraOn = enableVideo;
        info.micOn = enableAudio;
    }

    @Override
    public final void onShow(FrameLayout view, final String eventText) {
        if (!ViewCompat.isAttachedToWindow(view)) return;

        // The reporter is created on the first show and reused after that.
        if (this.screenshotSaver == null) {
            this.screenshotSaver = new LocationReporter();
        }

        screenshotSaver.startLocating(view.getContext(), eventText, result -> {
            // Checked again inside the callback, because the view may have left the window while
            // locating ran.
            if (!ViewCompat.isAttachedToWindow(view)) return;
            GamingUtil.getRuntime(view.getContext()).logNow(13, result);
        });
    }

    public void onUploadStatus(FrameLayout view, UploadHandler.UploadEvent event) {
        if (uploadHandler != null) {
            // The handler gets every status, even when the view is detached; only the runtime log
            // needs an attached view.
            uploadHandler.updateStatus(event);
        }

        if (!ViewCompat.isAttachedToWindow(view)) return;

        if (event.status == UploadHandler.UploadStatus.SUCCESS && !TextUtils.isEmpty(event.url)) {
            GamingContext runtime = GamingUtil.getRuntime(view.getContext());
            runtime.logNow(18, event.url);
        }
    }

    /**
     * The picker's answer to an upload request (command 16): backing out cancels the prompt; a
     * picked image is then being uploaded, and the prompt waits for its status.
     */
    public void onImagePicked(FrameLayout view, @Nullable Uri uri) {
        onUploadStatus(view, new UploadHandler.UploadEvent(uri == null
                ? UploadHandler.UploadStatus.CANCEL : UploadHandler.UploadStatus.UPLOADING));
    }
}
