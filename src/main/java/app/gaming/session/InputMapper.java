/*
 * start opens a GET_CONTENT image picker from the host fragment, and the picking flag lets only
 * one picker be open at a time. onActivityResult clears that flag and takes the single uri, or
 * else the first clip item. It passes the uri to resultCallback and, while a host remains, uploads
 * it. The upload copies the content to a cache file, asks the server for an upload token and hands
 * the file and token to the image uploader. uploadId works as a generation counter that upload,
 * cancelUpload and onTimeout each bump, and report drops any result whose id is stale.
 */
package app.gaming.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler.UploadEvent;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler.UploadStatus;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.faq.ui.UploadTokenRequest;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.api.data.HttpResponse;
import app.upload.UploadManager;
import app.upload.Uploader;
import okio.BufferedSink;
import okio.Okio;

/**
 * Picks an image for the game (server command 16, QR upload). The picker is started from the host
 * fragment, which hands its activity results back through onActivityResult. The picked image is
 * uploaded to the file store under an issued token, and each status goes to uploadListener.
 */
public final class InputMapper implements SessionInfo, SessionController, SessionHandler {
    /**
     * onActivityResult matches this code and ignores results that carry any other code.
     */
    public static final int REQUEST_PICK_IMAGE = 0x1601;

    public interface ResultCallback {
        /** uri is null when the user backed out of the picker. */
        void onResult(@Nullable Uri uri);
    }

    @Nullable
    public Fragment host;
    @Nullable
    public ResultCallback resultCallback;
    public boolean picking;
    @Nullable
    public Consumer<UploadEvent> uploadListener;
    /** Counts uploads; only the latest one, not cancelled, reports its result. */
    public int uploadId;

    /** Opens the system image picker; multiple allows several images. */
    public void start(boolean multiple) {
        Fragment fragment = host;
        // The call is refused, and only logged, while the fragment is missing or detached or a
        // picker is already open.
        if (fragment == null || !fragment.isAdded() || picking) {
            Logger.warn("InputMapper", "cannot pick image", fragment, picking);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // The flag is set before launching, so a second start made before the result returns is
        // refused.
        picking = true;
        fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        picking = false;
        // A cancelled picker or missing data gives null, and the callback still receives that
        // null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        // With several images picked, the result may arrive only as clip data; in that case just
        // the first item is used.
        if (uri == null && resultCode == Activity.RESULT_OK && data != null && data.getClipData() != null
                && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        ResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onResult(uri);
        }
        // After release both the callback and the host are null, so a late result is neither
        // reported nor uploaded.
        if (uri != null && host != null) {
            upload(host.requireContext(), uri);
        }
    }

    private void upload(Context context, Uri uri) {
        // Opens a new generation: with uploadId at 3 this upload is 4, and any later upload or
        // cancel makes 4 stale.
        int id = ++uploadId;
        // The content is copied into the app cache first, because the uploader takes a file path.
        File file = new File(context.getCacheDir(), "upload_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri); BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeAll(Okio.source(in));
        } catch (IOException | RuntimeException e) {
            Logger.logError("InputMapper", e);
            postUploadEvent(new UploadEvent(UploadStatus.FAIL));
            return;
        }
        UploadTokenRequest request = new UploadTokenRequest(ApiPaths.url("/api/v2/upload-token"));
        request.successListener = response -> UploadManager.INSTANCE.getUploader("cg-image", false)
                .upload(file.getPath(), ((HttpResponse) response).data, new Uploader.Callback() {
                    @Override
                    public void onSuccess(String filePath, String url) {
                        UploadEvent event = new UploadEvent(UploadStatus.SUCCESS);
                        event.url = url;
                        // Uploader results are moved to the main handler before report runs, so
                        // uploadId is read there.
                        CGApp.getMainHandler().post(() -> report(id, event));
                    }

                    @Override
                    public void onFailure(String filePath, int code, String errMsg) {
                        CGApp.getMainHandler().post(() -> report(id, new UploadEvent(UploadStatus.FAIL)));
                    }

                    @Override
                    public void onProgress(String filePath, int progress) {
                    }
                });
        // A failed token request also goes through report, with the same stale-id check.
        request.failListener = (code, msg) -> report(id, new UploadEvent(UploadStatus.FAIL));
        SimpleHttp.request(request);
    }

    private void report(int id, UploadEvent event) {
        // Only the current generation reaches the listener.
        if (id == uploadId) {
            postUploadEvent(event);
        }
    }

    @Override
    public void cancelUpload() {
        // Cancelling only bumps the counter, so later results of the running upload are dropped in
        // report.
        uploadId++;
    }

    @Override
    public void postUploadEvent(UploadEvent event) {
        Consumer<UploadEvent> listener = uploadListener;
        if (listener != null) {
            listener.accept(event);
        }
    }

    /** An upload without news for the prompt's timeout is given up and shown as failed. */
    @Override
    public void onTimeout() {
        // Cancelling first means a late success of the timed-out upload cannot replace the FAIL
        // posted here.
        cancelUpload();
        postUploadEvent(new UploadEvent(UploadStatus.FAIL));
    }

    public void release() {
        resultCallback = null;
        uploadListener = null;
        host = null;
        // Cleared so that a later host can start a picker even if a result never arrived.
        picking = false;
    }
}
