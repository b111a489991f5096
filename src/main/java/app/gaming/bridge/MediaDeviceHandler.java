/*
 * Turns device commands sent by the web page as JSON ("op" and "facing") into camera and
 * microphone actions, and reports the resulting states back to the page as onMessage events posted
 * on the bridge's handler. Opening the camera and unmuting the microphone first go through a
 * runtime-permission installer, which shows a rationale dialog when an activity is available; the
 * outcome continues in onCameraPermissionResult or onAudioPermissionResult. Closing the camera is
 * debounced through closeTask and the shared cameraOpen flag. When the session, capturer or RTC
 * client is absent, the state is still reported to the page.
 */
package app.gaming.bridge;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.web.NWebView;

import app.log.Logger;
import app.core.ui.dialog.PermissionDialogs;
import app.plugin.ServiceLocator;
import app.rtc.client.RtcClient;
import app.rtc.monitor.CameraCapturer;
import app.rtc.monitor.CaptureRequest;
import ui.contract.FeatureController;
import ui.contract.InstallContract;

import gaming.util.GamingUtil;

import org.json.JSONObject;

/** Handles the media device. */
public final class MediaDeviceHandler implements CameraCapturer.CameraStateListener {

  @NonNull public final NWebView webView;
  /**
   * May be null; every use checks it and falls back to reporting a closed camera or skipping the
   * mute call.
   */
  @Nullable public final DeviceSession session;

  /**
   * Request from the latest handleDevice call with a non-empty op; the mic branches read its
   * rotation to decide whether to toast.
   */
  public CaptureRequest lastMessage;

  public MediaDeviceHandler(@NonNull NWebView webView, @Nullable DeviceSession session) {
    this.webView = webView;
    this.session = session;
  }

  @Override
  public void onStateEvent(String event, String extra) {
    // Posting to the bridge handler lets capturer callbacks arriving on any thread reach the page
    // on the handler's thread.
    final WebBridge bridge = webView.get().webBridge;
    bridge.handler.post(new Runnable() {
      @Override
      public void run() {
        bridge.dispatchEvent("onMessage", "cg_camera_state", event);
      }
    });
  }

  public final void notifyCameraClosed() {
    onStateEvent("close", "");
  }

  public final void notifyMicState(String state) {
    final WebBridge bridge = webView.get().webBridge;
    bridge.handler.post(new Runnable() {
      @Override
      public void run() {
        bridge.dispatchEvent("onMessage", "cg_mic_state", state);
      }
    });
  }

  /**
   * Volatile because closeTask reads it when it runs later, after handleDevice may have changed
   * it.
   */
  public volatile boolean cameraOpen = false;

  /** Closes the camera after a delay unless it was reopened meanwhile. */
  public final Runnable closeTask = this::closeCamera;

  public final void closeCamera() {
    // True means openCamera arrived after the delayed close was scheduled, so the camera stays
    // open.
    if (cameraOpen) {
      return;
    }
    CameraCapturer statsSession = session == null ? null : session.getStatsSession();
    if (statsSession != null) {
      CaptureRequest request = new CaptureRequest();
      request.action = "closeCamera";
      statsSession.eventListener = this;
      statsSession.handleCommand(request);
    } else {
      // With no capturer there is nothing to close, so the page is told directly.
      notifyCameraClosed();
    }
  }

  public void handleDevice(String data) {
    if (TextUtils.isEmpty(data)) {
      return;
    }
    final CaptureRequest message = new CaptureRequest();
    try {
      JSONObject json = new JSONObject(data);
      message.action = json.optString("op");
      message.facing = json.optInt("facing");
    } catch (Exception e) {
      // A parse failure leaves action unset, so the check below drops the message.
      Logger.error("handleDevice", e, data);
    }
    if (TextUtils.isEmpty(message.action)) {
      return;
    }
    this.lastMessage = message;

    switch (message.action) {
      case "openCamera":
        {
          // Set before anything else so that a closeTask already running sees the camera as wanted
          // and returns.
          cameraOpen = true;
          final CameraCapturer statsSession = session == null ? null : session.getStatsSession();
          if (statsSession == null) {
            notifyCameraClosed();
          } else {
            final Activity activity = GamingUtil.getViewActivity(webView);
            final ServiceLocator locator = ServiceLocator.instance;
            locator.get(InstallContract.class).createInstaller(Manifest.permission.CAMERA, result -> {
              // Without an activity no dialog can be shown, so the installer is told to proceed at
              // once.
              if (activity == null) {
                result.onResult(true);
              } else {
                PermissionDialogs.instance.createPermissionDialog(
                    activity, R.string.common_permission_camera_title,
                    R.string.common_permission_camera_request_tip,
                    new RetryClickListener(result),
                    new DismissClickListener(result)).show();
              }
            }, permission -> onCameraPermissionResult(statsSession, message, permission),
                activity);
          }
          // Cancels a pending delayed close, e.g. close followed by open within 5 seconds keeps
          // the camera running.
          webView.removeCallbacks(closeTask);
          break;
        }
      case "closeCamera":
        {
          cameraOpen = false;
          // Removing first keeps at most one pending close; repeated closeCamera commands restart
          // the 5000 ms delay.
          webView.removeCallbacks(closeTask);
          webView.postDelayed(closeTask, 5000);
          break;
        }
      case "muteMic":
        {
          // Muting needs no permission, so it applies at once and the page always hears "muted".
          if (session != null && session.rtcSession != null) {
            ((RtcClient) session.rtcSession).setMicrophoneMute(true);
          }
          notifyMicState("muted");
          // The toast appears only for a request whose rotation equals 1.
          if (lastMessage != null && lastMessage.rotation == 1) {
            GamingUtil.showToastRes(R.string.gaming_audio_mute_mic);
          }
          break;
        }
      case "unmuteMic":
        {
          final Activity activity = GamingUtil.getViewActivity(webView);
          final ServiceLocator locator = ServiceLocator.instance;
          locator.get(InstallContract.class).createInstaller(Manifest.permission.RECORD_AUDIO, result -> {
            if (activity == null) {
              result.onResult(true);
            } else {
              PermissionDialogs.instance.createPermissionDialog(
                  activity, R.string.common_permission_audio_title,
                  R.string.common_permission_audio_request_tip,
                  new TrueClickListener(result), new CloseClickListener(result)).show();
            }
          }, this::onAudioPermissionResult, activity);

          break;
        }
    }
  }

  public void onCameraPermissionResult(CameraCapturer capturer, CaptureRequest message, FeatureController permission) {
    // isRunning is treated as the permission being granted; only then is the original request
    // passed to the capturer.
    if (permission.isRunning()) {
      capturer.eventListener = this;
      if (!capturer.handleCommand(message)) {
        // A rejected command is reported to the page as an "error" camera state.
        onStateEvent("error", "");
      }
      return;
    }
    GamingUtil.showStatusToastRes(R.string.gaming_video_permission_forbid);
    notifyCameraClosed();
  }

  public void onAudioPermissionResult(FeatureController permission) {
    if (permission.isRunning()) {
      if (session != null && session.rtcSession != null) {
        ((RtcClient) session.rtcSession).setMicrophoneMute(false);
      }
      notifyMicState("unmuted");
      if (lastMessage != null && lastMessage.rotation == 1) {
        GamingUtil.showToastRes(R.string.gaming_audio_unmute_mic);
      }
      return;
    }
    // On refusal the mic stays as it was and the page is told it is muted.
    GamingUtil.showStatusToastRes(R.string.gaming_audio_permission_forbid);
    notifyMicState("muted");
  }
}
