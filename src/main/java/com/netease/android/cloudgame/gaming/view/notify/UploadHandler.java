/*
 * Shows an upload-progress panel inside a given root view and drives it from UploadEvent updates.
 * updateStatus compares each new event with the last accepted one in uploadEvent, then drops it or
 * sets the title, message and button labels and shows or hides the panel. The current event
 * decides what the sure button, the cancel button and a tap on the panel do. Sure on an OPEN
 * event, or on a FAIL event that allows re-upload, calls requestImage, which checks uploadCount
 * against uploadLimit, asks for storage read permission and opens the image picker for a result.
 * An UPLOADING event arms a 30-second timeout on the main-thread handler, and every later accepted
 * event clears it.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.core.dialog.PermissionDialogs;
import app.gaming.session.SessionController;
import app.gaming.session.SessionHandler;
import app.gaming.session.SessionInfo;
import app.plugin.obrevo.PermissionClickListener;
import app.log.Logger;
import app.network.NetworkMonitor2;
import app.plugin.ServiceLocator;
import ui.contract.InstallContract;

import gaming.util.GamingUtil;

public class UploadHandler {

    /**
     * Root of the inflated panel; showLayout and hideLayout only toggle its visibility and never
     * detach it.
     */
    public final View uploadLayout;
    public final TextView titleView;
    public final TextView messageView;
    public final Button cancelButton;
    public final Button sureButton;
    /**
     * Raised once per accepted SUCCESS event in updateStatus; requestImage compares it with
     * uploadLimit.
     */
    public int uploadCount = 0;

    /**
     * Reads the listener field when it runs, not when it is posted, so it calls the listener
     * current at that moment. It is posted by the UPLOADING case and removed by each accepted
     * update.
     */
    public final Runnable timeoutTask = () -> {
        SessionInfo listener = this.listener;
        if (listener != null) {
            ((SessionHandler) listener).onTimeout();
        }
    };

    /**
     * A value of zero or less turns off the cap in requestImage, because the check needs
     * uploadLimit > 0.
     */
    public final int uploadLimit;

    /**
     * Resolved from the root view and may be null; when it is null or finishing, the permission
     * dialog and the image picker are skipped.
     */
    @Nullable
    public final Activity activity;
    /**
     * Bound to the main looper, so timeoutTask runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Session callback that is cast to SessionHandler for the timeout and to SessionController for
     * cancelling and for posting events.
     */
    @Nullable
    public SessionInfo listener;
    /**
     * Last accepted event, null until the first update; hiding the panel does not clear it, so
     * later updates are still compared with it.
     */
    @Nullable
    public UploadEvent uploadEvent;

    public enum UploadStatus {
        OPEN, UPLOADING, SUCCESS, FAIL, CANCEL
    }

    /**
     * Chooses the prompt text and button labels for OPEN events, so OPEN events need openType set:
     * updateStatus switches on it, and a switch on a null enum throws NullPointerException.
     */
    public enum OpenType {
        CAMERA_SCAN, CAMERA_UPLOAD, ALBUM_UPLOAD
    }

    /**
     * One status update, plus callbacks that run alongside the handler's own actions: onShow
     * whenever the panel is shown, and sureListener or cancelListener after the matching button's
     * built-in step.
     */
    public static class UploadEvent {
        public OpenType openType;
        public UploadStatus status;
        public String message;
        public String url;
        /**
         * Read only for FAIL events: true gives a re-upload button next to a confirm button, and
         * false gives a single confirm button whose press does not call requestImage.
         */
        public boolean showReUpload = true;

        public Runnable onShow;
        public View.OnClickListener sureListener;
        public View.OnClickListener cancelListener;

        /**
         * Leaves message null, so a FAIL event built this way gets the connectivity-based default
         * text in updateStatus.
         */
        public UploadEvent(UploadStatus status) {
            this.status = status;
        }

        public UploadEvent(UploadStatus status, String message) {
            this.status = status;
            this.message = message;
            this.showReUpload = true;
        }

        public UploadEvent(UploadStatus status, String message, boolean showReUpload) {
            this.status = status;
            this.message = message;
            this.showReUpload = showReUpload;
        }

        @NonNull
        @Override
        public String toString() {
            return "UploadEvent{" +
                    "status=" + status +
                    ", openType=" + openType +
                    ", message='" + message + '\'' +
                    ", url='" + url + '\'' +
                    ", showReUpload=" + showReUpload +
                    '}';
        }
    }

    /**
     * Acceptance rules, traced against the previous event. With none, any event is accepted. If
     * the previous event is UPLOADING and an OPEN arrives, the panel is shown again but the OPEN
     * is dropped. A second SUCCESS after a SUCCESS is dropped, so uploadCount rises once. After
     * FAIL or CANCEL, a new FAIL or CANCEL is dropped; for example, a FAIL from an upload the user
     * just cancelled leaves the panel hidden. Every other pair is accepted.
     */
    public void updateStatus(@NonNull UploadEvent event) {
        Logger.log("UploadHandler", "upload status:" + event.toString());
        // 允许更新并有更新
        boolean allowVisible;
        if (uploadEvent == null) {
            allowVisible = true;
        } else if (uploadEvent.status == UploadStatus.UPLOADING && event.status == UploadStatus.OPEN) {
            // uploadEvent is still the UPLOADING event here, so its onShow runs and its labels
            // stay.
            showLayout();
            allowVisible = false;
        } else if (uploadEvent.status == UploadStatus.SUCCESS && event.status == UploadStatus.SUCCESS) {
            allowVisible = false;
        } else if (uploadEvent.status == UploadStatus.FAIL || uploadEvent.status == UploadStatus.CANCEL) {
            allowVisible = event.status != UploadStatus.FAIL && event.status != UploadStatus.CANCEL;
        } else {
            allowVisible = true;
        }

        if (!allowVisible) {
            return;
        }
        // Fills in an empty failure message from the current connectivity, choosing a retry hint
        // when connected and a check-network hint when not. This changes the caller's event
        // object.
        if (event.status == UploadStatus.FAIL && TextUtils.isEmpty(event.message)) {
            boolean isConnected = NetworkMonitor2.INSTANCE.isConnected();
            event.message = isConnected ? "网络错误，请重新上传" : "网络断开，请检查网络";
        }

        // Stored before any showLayout call so that the new event's onShow runs and the button
        // handlers act on it.
        uploadEvent = event;
        // Each accepted update cancels a pending upload timeout; only the UPLOADING case below
        // posts it again.
        mainHandler.removeCallbacks(timeoutTask);
        // Fixes the default text; the OPEN case overrides it for each openType.
        messageView.setText(event.message);
        switch (event.status) {
            case OPEN:
                // A null text hides the view through setTextOrHide, so the OPEN prompt has no
                // title.
                setTextOrHide(titleView, null);
                switch (event.openType) {
                    case CAMERA_SCAN:
                        messageView.setText("请上传二维码截图完成扫码");
                        setTextOrHide(sureButton, "好的");
                        setTextOrHide(cancelButton, "取消");
                        break;
                    case CAMERA_UPLOAD:
                        messageView.setText("暂不支持摄像头扫描，请上传二维码截图，通过图片识别二维码加好友。");
                        setTextOrHide(sureButton, "上传截图");
                        setTextOrHide(cancelButton, "稍后上传");
                        break;
                    case ALBUM_UPLOAD:
                        messageView.setText("正在打开相册识别二维码，如未上传截图，请先上传。");
                        setTextOrHide(sureButton, "上传图片");
                        setTextOrHide(cancelButton, "已上传过");
                        break;
                }
                // The prompt waits for the user: sure runs requestImage and the event's
                // sureListener, cancel its cancelListener; either then hides the layout.
                showLayout();
                break;
            case UPLOADING:
                setTextOrHide(titleView, "上传中...");
                setTextOrHide(sureButton, null);
                setTextOrHide(cancelButton, "取消上传");
                // If no accepted event replaces this one within 30000 ms, timeoutTask calls the
                // listener's onTimeout.
                mainHandler.postDelayed(timeoutTask, 30000);
                showLayout();
                break;
            case SUCCESS:
                setTextOrHide(titleView, "上传成功");
                setTextOrHide(sureButton, "确定");
                setTextOrHide(cancelButton, null);
                showLayout();
                // Counted only here, after the duplicate-SUCCESS filter, so one finished upload
                // adds one toward uploadLimit.
                uploadCount++;
                break;
            case FAIL:
                setTextOrHide(titleView, "上传失败");
                if (event.showReUpload) {
                    setTextOrHide(sureButton, "重新上传");
                    setTextOrHide(cancelButton, "确定");
                } else {
                    setTextOrHide(sureButton, "确定");
                    setTextOrHide(cancelButton, null);
                }
                showLayout();
                break;
            case CANCEL:
                // Hides the panel without touching its text, and onShow does not run.
                hideLayout();
                break;
        }
    }

    /**
     * The listener parameter, not the field, is captured by the cancel button handler, so a later
     * change to the field does not reach that handler.
     */
    public UploadHandler(@NonNull ViewGroup rootView, @Nullable SessionInfo listener, int uploadLimit) {
        this.listener = listener;
        this.uploadLimit = uploadLimit;
        this.activity = GamingUtil.getViewActivity(rootView);

        // Because a non-null root is passed, the layout is attached to rootView and rootView is
        // returned, so the lookups below search all of rootView.
        View inflate = LayoutInflater.from(rootView.getContext()).inflate(R.layout.gaming_view_notify_upload, rootView);
        uploadLayout = inflate.findViewById(R.id.gaming_view_upload_layout);
        titleView = inflate.findViewById(R.id.gaming_view_upload_title);
        messageView = inflate.findViewById(R.id.gaming_view_upload_message);
        cancelButton = inflate.findViewById(R.id.gaming_view_upload_cancel);
        sureButton = inflate.findViewById(R.id.gaming_view_upload_sure);

        // A tap on the panel outside the buttons dismisses it only after a success; during any
        // other status the tap does nothing.
        ExtFunctionsKt.setClickListener(uploadLayout, view -> {
            if (uploadEvent != null && uploadEvent.status == UploadStatus.SUCCESS) {
                hideLayout();
            }
        });
        ExtFunctionsKt.setClickListener(cancelButton, view -> {
            if (uploadEvent != null) {
                // Cancelling an upload in progress tells the session controller to stop it; in
                // every other status the button only runs the event's cancelListener and hides.
                if (uploadEvent.status == UploadStatus.UPLOADING && listener != null) {
                    ((SessionController) listener).cancelUpload();
                }
                if (uploadEvent.cancelListener != null) {
                    uploadEvent.cancelListener.onClick(view);
                }
            }
            hideLayout();
        });
        // The panel is hidden after every press, even with no current event. For OPEN, and for
        // FAIL with re-upload, requestImage runs before the event's sureListener.
        ExtFunctionsKt.setClickListener(sureButton, view -> {
            if (uploadEvent != null) {
                switch (uploadEvent.status) {
                    case OPEN:
                        requestImage();
                        break;
                    case FAIL:
                        if (uploadEvent.showReUpload) {
                            requestImage();
                        }
                        break;
                }
                if (uploadEvent.sureListener != null) {
                    uploadEvent.sureListener.onClick(view);
                }
            }
            hideLayout();
        });
    }

    /**
     * Only changes visibility: uploadEvent and any pending timeout stay as they are.
     */
    public final void hideLayout() {
        uploadLayout.setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the view and leaves its previous text in place; otherwise the text
     * is set and the view is shown.
     */
    public final void setTextOrHide(TextView textView, CharSequence text) {
        int visible;
        if (TextUtils.isEmpty(text)) {
            visible = View.GONE;
        } else {
            textView.setText(text);
            visible = View.VISIBLE;
        }
        textView.setVisibility(visible);
    }

    /**
     * Runs the current event's onShow on every call, including repeat calls while the panel is
     * already visible.
     */
    public final void showLayout() {
        uploadLayout.setVisibility(View.VISIBLE);
        if (uploadEvent != null && uploadEvent.onShow != null) {
            uploadEvent.onShow.run();
        }
    }

    /**
     * With uploadLimit 3 and uploadCount 3, the limit is reached: a FAIL event without re-upload
     * is posted, or a toast is shown when there is no listener, and no picker opens. With
     * uploadLimit 0 the check never blocks.
     */
    public final void requestImage() {
        if (uploadLimit > 0 && uploadCount >= uploadLimit) {
            SessionInfo listener = this.listener;
            if (listener != null) {
                // Posting delays the FAIL event until after the sure button's click handler, which
                // calls hideLayout right after requestImage, has finished.
                CGApp.getMainHandler().post(() -> ((SessionController) listener).postUploadEvent(new UploadEvent(
                        UploadStatus.FAIL, ExtFunctionsKt.getString(R.string.gaming_upload_limited_need_restart_game), false)));
            } else {
                GamingUtil.showToastRes(R.string.gaming_upload_limited_need_restart_game);
            }
            return;
        }

        // Requests storage read permission. The second callback shows an explanation dialog whose
        // two PermissionClickListener buttons both report through onResult, and the third callback
        // receives the outcome.
        ServiceLocator.get(InstallContract.class)
                .createInstaller(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        onResult -> {
                            if (activity != null && !activity.isFinishing()) {
                                PermissionDialogs.showRequestDialog(activity,
                                        R.string.common_permission_storage_title,
                                        R.string.common_permission_storage_request_tip,
                                        new PermissionClickListener(0, onResult),
                                        new PermissionClickListener(1, onResult)
                                ).show();
                            }
                        },
                        imageResult -> {
                            // When isRunning is true the image picker opens; otherwise a
                            // no-permission toast is shown.
                            if (imageResult.isRunning()) {
                                if (activity != null && !activity.isFinishing()) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.putExtra("GO_TO_PREVIEW", false);
                                        intent.putExtra("IMAGE_LIMIT_SIZE_MB", 5);
                                        // Opens the picker for a result on the activity with
                                        // request code 10001, with preview turned off and a 5 MB
                                        // image size limit passed in the intent.
                                        ServiceLocator.getNamed("image", IViewImageService.class)
                                                .startForResult(activity, intent, 10001);
                                    } catch (Exception e) {
                                        // A failure to look up or start the image service is only
                                        // logged; the panel stays hidden.
                                        Logger.logError("UploadHandler", e);
                                    }
                                }
                            } else {
                                GamingUtil.showToastRes(R.string.common_read_image_no_permission);
                            }
                        },
                        activity
                );
    }
}
