package app.gaming.session;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

/** The upload side of a session picker: the prompt cancels an upload or raises a status with it. */
public interface SessionController {
    void cancelUpload();

    void postUploadEvent(UploadHandler.UploadEvent event);
}
