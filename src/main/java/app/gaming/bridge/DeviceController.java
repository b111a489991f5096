/*
 * Drives the RTC session's camera and microphone, and wraps the permission prompts that come
 * before them. Camera commands go through the session's CameraCapturer, with this object
 * registered as its state listener. When there is no capturer, or the video feature is not
 * running, a close state is reported directly. Permission requests show a dialog whose buttons
 * feed an ActionCallback. The microphone result either unmutes the session or reports it muted.
 * State changes end as debug log lines.
 */
package app.gaming.bridge;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.R;

import app.core.dialog.PermissionDialogs;
import app.plugin.obrevo.PermissionClickListener;
import app.util.ActionCallback;
import app.log.Logger;
import app.rtc.client.RtcClient;
import app.rtc.client.RtcSession;
import app.rtc.monitor.CameraCapturer;
import app.rtc.monitor.CaptureRequest;
import gaming.util.GamingUtil;
import ui.contract.FeatureController;

/**
 * Android device control
 *
 * 部分音视频采集/音视频播放的操作，需要处理权限申请流程后，再进行操作
 */
public class DeviceController implements CameraCapturer.CameraStateListener {
    public RtcSession session;
    public View view;

    public volatile boolean closing = false;

    /**
     * A single Runnable bound to closeCamera, created once for each controller.
     */
    public final Runnable closeCameraTask = this::closeCamera;

    public final void closeCamera() {
        if (closing) {
            return;
        }

        // The session is cast to RtcClient to reach its camera; with no session, the capturer
        // counts as missing.
        CameraCapturer capturer = session == null ? null : ((RtcClient) session).camera;
        if (capturer != null) {
            CaptureRequest request = new CaptureRequest();
            request.action = "closeCamera";

            // Registering as the listener before sending the command lets the capturer's state
            // events reach onStateEvent.
            capturer.eventListener = this;
            capturer.handleCommand(request);
        } else {
            notifyCameraClosed();
        }
    }

    /**
     * Written by GameOverlayManager.onState; volatile, so writes made on one thread are visible to
     * readers on others.
     */
    public volatile boolean cameraOn = true;
    public volatile boolean micOn = true;

    public void openCamera(CameraCapturer capturer, CaptureRequest request, FeatureController video) {
        if (video.isRunning()) {
            capturer.eventListener = this;
            boolean ret = capturer.handleCommand(request);
            // A rejected command is reported as an "error" state with empty info.
            if (!ret) {
                onStateEvent("error", "");
            }
        } else {
            // Without the video feature, the user sees a toast and the camera is reported closed.
            GamingUtil.showStatusToastRes(R.string.gaming_video_permission_forbid);
            notifyCameraClosed();
        }
    }

    public static void requestCameraPermission(Activity activity, final ActionCallback onPermission) {
        // With no activity to host the dialog, the callback is confirmed with TRUE at once instead
        // of prompting.
        if (activity == null) {
            onPermission.onConfirm(Boolean.TRUE);
            return;
        }

        // Both dialog buttons forward to the same callback through PermissionClickListener, built
        // with 0 and 1 respectively.
        PermissionDialogs.showRequestDialog(
                activity,
                R.string.common_permission_camera_title,
                R.string.common_permission_camera_request_tip,
                new PermissionClickListener(0, onPermission),
                new PermissionClickListener(1, onPermission)
        ).show();
    }

    public static void requestAudioPermission(Activity activity, final ActionCallback onPermission) {
        if (activity == null) {
            onPermission.onConfirm(Boolean.TRUE);
            return;
        }

        PermissionDialogs.showRequestDialog(
                activity,
                R.string.common_permission_audio_title,
                R.string.common_permission_audio_request_tip,
                new PermissionClickListener(0, onPermission),
                new PermissionClickListener(1, onPermission)
        ).show();
    }

    @Override
    public void onStateEvent(String event, String info) {
        Logger.debug("MobileHandleDevice", "onCameraState", event, info);
    }

    /**
     * Handles the microphone permission result.
     */
    public void onMicPermission(FeatureController feature) {
        String stateSelected = "unmuted";
        if (feature.isRunning()) {
            // A null session skips the unmute but still reports "unmuted".
            if (session != null) {
                ((RtcClient) session).setMicrophoneMute(false);
            }
            stateSelected = "unmuted";
        } else {
            GamingUtil.showStatusToastRes(R.string.gaming_audio_permission_forbid);
            stateSelected = "muted";
        }

        notifyMicState(stateSelected);
    }

    public final void notifyCameraClosed() {
        onStateEvent("close", "");
    }

    public final void notifyMicState(String state) {
        Logger.debug("MobileHandleDevice", "onMicState", state);
    }
}
