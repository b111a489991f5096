/*
 * Receives the uploader's callbacks for one picture of the create form and mirrors them into the
 * form's PictureAdapter. Each callback only posts a Runnable to the main handler, so adapter and
 * url-list changes happen on the main thread. Each Runnable finds the picture's position when it
 * runs, by the file path held in the UploadTokenHandler. The states passed to updateProgress are 1
 * while uploading, 2 on success and 3 on failure.
 */
package app.faq.ui;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;

import gaming.faq.adapter.PictureAdapter;
import app.log.Logger;
import app.upload.Uploader;
import app.util.StringUtils2;

public final class PhotoUploadCallback implements Uploader.Callback {
    /**
     * Gives access to the fragment and the file path this upload belongs to.
     */
    public final UploadTokenHandler handler;

    class UploadSuccessTask implements Runnable {
        final String url;

        UploadSuccessTask(String str) {
            this.url = str;
        }

        @Override // java.lang.Runnable
        public final void run() {
            StringUtils2.appendAndLog(StringUtils2.builder("upload photo success, url = "), this.url, "CreateFaqFragment");

            CreateFaqFragment createFaqFragment = PhotoUploadCallback.this.handler.fragment;
            PictureAdapter pictureAdapter = createFaqFragment.pictureAdapter;
            // The adapter must exist by the time the upload reports back; otherwise this stops
            // with an exception.
            if (pictureAdapter == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            // The upload's own picture gets state 2 at 100%. Only this success path adds the url
            // to uploadedUrls, after the urls of the pictures before it.
            int index = createFaqFragment.pictureIndex(PhotoUploadCallback.this.handler.filePath);
            pictureAdapter.updateProgress(index, 100, 2);
            // A negative index records no url, although updateProgress still receives that index.
            if (index >= 0) {
                createFaqFragment.uploadedUrls.add(createFaqFragment.uploadedBefore(index), this.url);
            }
        }
    }

    class UploadFailureTask implements Runnable {
        final String errMsg;

        UploadFailureTask(String str) {
            this.errMsg = str;
        }

        @Override // java.lang.Runnable
        public final void run() {
            StringUtils2.appendAndLog(StringUtils2.builder("upload photo fail, errorMsg is "), this.errMsg, "CreateFaqFragment");

            CreateFaqFragment createFaqFragment = PhotoUploadCallback.this.handler.fragment;
            PictureAdapter pictureAdapter = createFaqFragment.pictureAdapter;
            if (pictureAdapter == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            // State 3 at 0% marks the upload's picture as failed. No url is recorded.
            pictureAdapter.updateProgress(createFaqFragment.pictureIndex(PhotoUploadCallback.this.handler.filePath), 0, 3);
        }
    }

    class UploadProgressTask implements Runnable {
        final int percent;

        UploadProgressTask(int progress) {
            this.percent = progress;
        }

        @Override // java.lang.Runnable
        public final void run() {
            Logger.info("CreateFaqFragment", StringUtils2.builder("uploading photo progress is ").append(this.percent).toString());

            CreateFaqFragment createFaqFragment = PhotoUploadCallback.this.handler.fragment;
            PictureAdapter pictureAdapter = createFaqFragment.pictureAdapter;
            if (pictureAdapter == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            // State 1 shows the reported percent on the upload's picture.
            pictureAdapter.updateProgress(createFaqFragment.pictureIndex(PhotoUploadCallback.this.handler.filePath), this.percent, 1);
        }
    }

    public PhotoUploadCallback(UploadTokenHandler uploadTokenHandler) {
        this.handler = uploadTokenHandler;
    }

    @Override // app.upload.Uploader.Callback
    public void onSuccess(String filePath, String url) {
        // Only checked for null; the tasks use the handler's file path, not this argument.
        if (filePath == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("filePath");
            throw null;
        }
        CGApp cgApp = CGApp.INSTANCE;
        // The url goes to the task unchecked and is stored as given.
        CGApp.getMainHandler().post(new UploadSuccessTask(url));
    }

    @Override // app.upload.Uploader.Callback
    public void onFailure(String filePath, int code, String errMsg) {
        if (filePath == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("filePath");
            throw null;
        }
        CGApp cgApp = CGApp.INSTANCE;
        // errMsg is only logged.
        CGApp.getMainHandler().post(new UploadFailureTask(errMsg));
    }

    @Override // app.upload.Uploader.Callback
    public void onProgress(String filePath, int progress) {
        if (filePath == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("filePath");
            throw null;
        }
        CGApp cgApp = CGApp.INSTANCE;
        CGApp.getMainHandler().post(new UploadProgressTask(progress));
    }
}
