/*
 * Hosts mobile game input as a FrameLayout: key, touch, generic-motion and trackball events reach
 * super as usual, and an input activity tracker and an RTT throttle are notified along the way. It
 * also runs text commands that arrive as ServerInputData on the event bus. The helpers built in
 * the constructor share the runtime GamingContext. GameOverlayManager holds the per-feature
 * objects (soft keyboard holder, device controller, share flow, upload handler), several of which
 * the command switch creates or binds on first use. Bus registration lasts from attach to detach,
 * and detach releases the keyboard, input mapper, dialogs, pending share downloads, camera
 * listener and any delayed camera close. Layout and configuration changes feed the display size
 * and rotation back into the runtime.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.enhance.share.ShareImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.netstats.GamingContext;
import cloud.app.mobile.core.gaming.session.InputEvents;
import app.gaming.netstats.TouchEventCallback;
import app.gaming.session.InputMapper;
import app.mini.download.VideoData;
import d.a.a.a.a.streamconfig.StreamConfigMarkerB;
import app.gaming.notify.InputStateEvent;
import app.gaming.screen.ScreenManager;
import app.plugin.ServiceLocator;
import ui.contract.InstallContract;
import cloud.app.mobile.core.util.BrightnessUtil;
import cloud.app.mobile.core.util.CommandActions;
import app.gaming.bridge.BusinessHandler;
import app.gaming.bridge.DeviceController;
import app.gaming.bridge.GameInfoLoader;
import app.gaming.bridge.GameOverlayManager;
import app.gaming.bridge.DelayedEventThrottle;
import app.gaming.bridge.LocationReporter;
import app.gaming.bridge.NgShareCallback;
import app.gaming.bridge.ShareFlow;
import app.gaming.bridge.TouchHandler;
import app.gaming.bridge.VideoShareCallback;
import app.event.EventBus;
import app.event.EventBusHolder;
import app.event.EventBusImpl;
import app.event.Subscribe;
import app.log.Logger;
import app.context.AppContextHolder;
import app.gaming.netstats.MobileRunningContext;
import app.rtc.monitor.CameraCapturer;
import app.rtc.monitor.CaptureRequest;
import app.rtc.client.RtcClient;
import app.rtc.client.RtcSession;
import gaming.util.GamingUtil;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MobileInputView extends FrameLayout {

  /**
   * Loads game info each time a loading event reports that loading has ended.
   */
  public final GameInfoLoader loadingController = new GameInfoLoader();
  public final GamingContext gameContext;
  public final TouchHandler layoutHandler;
  /**
   * Comes from getNetChecker and may be null, so every dispatch method checks it before use.
   */
  public final TouchEventCallback activityTracker;
  @Nullable
  public final GameOverlayManager commandHandler;
  /**
   * Sees every key and touch event, and at the end of the ServerInputData handler turns echoed
   * pings into round trip time reports.
   */
  public final DelayedEventThrottle rttReporter;

  public MobileInputView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Resolved first because each helper built below is given this runtime.
    gameContext = GamingUtil.getRuntime(getContext());
    layoutHandler = new TouchHandler(this, gameContext);
    activityTracker = gameContext.getNetChecker();
    commandHandler = new GameOverlayManager(this, gameContext);
    rttReporter = new DelayedEventThrottle(gameContext);
  }

  @Override
  public void onAttachedToWindow() {
    // Registering here and unregistering on detach means the subscribed handlers are registered
    // only while the view is attached; rotation is applied at attach with no configuration.
    super.onAttachedToWindow();
    ((EventBusImpl) EventBusHolder.bus).register(this);
    layoutHandler.updateRotation(this, null);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ((EventBusImpl) EventBusHolder.bus).unregister(this);
    // Tears down what the command handler built; most pieces are null-checked because only the
    // commands that were actually received created them.
    if (commandHandler != null) {
      LocationReporter locationReporter = commandHandler.screenshotSaver;
      if (locationReporter != null) {
        locationReporter.stopLocating();
      }
      ScreenManager.Holder keyboardHolder = commandHandler.keyboardHolder;
      if (keyboardHolder != null) {
        keyboardHolder.release();
      }
      InputMapper inputMapper = commandHandler.inputMapper;
      if (inputMapper != null) {
        inputMapper.release();
      }
      BusinessHandler businessHandler = commandHandler.businessHandler;
      if (businessHandler != null) {
        businessHandler.bizHandler.dismiss();
      }
      ShareFlow shareFlow = commandHandler.shareFlow;
      if (shareFlow != null) {
        Dialog dialog = shareFlow.loadingDialog;
        if (dialog != null) {
          dialog.dismiss();
        }
        // detach pending downloads from their callbacks before dropping them
        Iterator<VideoData> iterator = shareFlow.pendingDownloads.iterator();
        while (iterator.hasNext()) {
          iterator.next().handler = null;
        }
        shareFlow.pendingDownloads.clear();
      }
      DeviceController deviceController = commandHandler.deviceController;
      // The camera listener is cleared only when a session exists and it has a camera.
      RtcSession rtcSession = deviceController.session;
      CameraCapturer capturer;
      if (rtcSession == null) {
        capturer = null;
      } else {
        capturer = ((RtcClient) rtcSession).camera;
      }
      if (capturer != null) {
        capturer.eventListener = null;
      }
      // Cancels a close scheduled by the close-camera command so it cannot run after detach.
      View view = deviceController.view;
      if (view != null) {
        view.removeCallbacks(deviceController.closeCameraTask);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotation is recomputed from the new configuration.
    layoutHandler.updateRotation(this, newConfig);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    int width = getWidth();
    int height = getHeight();
    // Zero sizes from an unmeasured or collapsed layout are skipped, so the stored display size
    // keeps its last positive value.
    if (width > 0 && height > 0) {
      layoutHandler.runtime.getConfig().setDisplaySize(width, height);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Any key event counts as user activity and resets the tracker.
    if (activityTracker != null) {
      activityTracker.onReset();
    }
    if (rttReporter != null) {
      rttReporter.onInputEvent(event);
    }
    if (commandHandler != null) {
      boolean handled = false;
      ScreenManager.Holder keyboardHolder = commandHandler.keyboardHolder;
      if (keyboardHolder != null) {
        FrameLayout keyboardView = keyboardHolder.keyboardView;
        // a visible local soft keyboard consumes the key event
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
          keyboardHolder.keyboardView.dispatchKeyEvent(event);
          handled = true;
        }
      }
      if (handled) {
        return true;
      }
    }
    // Keys not taken by the soft keyboard go through normal view dispatch.
    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchKeyShortcutEvent(KeyEvent event) {
    if (activityTracker != null) {
      activityTracker.onReset();
    }
    return super.dispatchKeyShortcutEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Unlike the other dispatch methods this calls onTouch rather than onReset, and runs super
    // first so the handled result can be passed along.
    boolean handled = super.dispatchTouchEvent(ev);
    if (activityTracker != null) {
      activityTracker.onTouch(ev, handled);
    }
    if (rttReporter != null) {
      rttReporter.onInputEvent(ev);
    }
    return handled;
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    if (activityTracker != null) {
      activityTracker.onReset();
    }
    return super.dispatchGenericMotionEvent(event);
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent event) {
    if (activityTracker != null) {
      activityTracker.onReset();
    }
    return super.dispatchTrackballEvent(event);
  }

  @Subscribe("loading event")
  public void on(InputStateEvent.Loading event) {
    // A true loading flag is ignored; only the end of loading triggers loading game info.
    if (event.loading) {
      return;
    }
    loadingController.loadGameInfo(this, gameContext, commandHandler);
  }

  @Subscribe("ServerInputData")
  public void on(ServerInputData data) {
    if (commandHandler != null) {
      final String cmd = data.getCmd();
      Logger.info("GeneralMobileServerInputHandler", "handleCmd, cmd = " + cmd);
      // Commands are dropped while detached, because several branches add views to this view or
      // post to it.
      if (cmd != null && !TextUtils.isEmpty(cmd) && ViewCompat.isAttachedToWindow(this)) {
        // format: "<code> <firstArg> <secondArg>"
        String[] parts = cmd.split(" ");
        // Example: "13 cam 1" gives code 13, firstArg "cam" and secondArg "1"; a non-numeric code,
        // or a digit string too large for int, leaves code at -1 and the default branch ignores
        // it. Tokens past the third are dropped.
        int code = -1;
        if (parts.length >= 1 && TextUtils.isDigitsOnly(parts[0])) {
          try {
            code = Integer.parseInt(parts[0]);
          } catch (NumberFormatException e) {
            Logger.warnValues("unknown command", parts[0], e);
          }
        }
        String emptyText = "";
        String firstArg = parts.length >= 2 ? parts[1] : "";
        String secondArg = parts.length >= 3 ? parts[2] : "";
        switch (code) {
          case 1:
          case 2: {
            // Codes 1 and 2 share the keyboard holder, which is created on first use.
            if (commandHandler.keyboardHolder == null) {
              commandHandler.keyboardHolder = new ScreenManager.Holder();
            }
            ScreenManager.Holder keyboardHolder = commandHandler.keyboardHolder;
            if (code == 1) {
              if (getContext() == null) {
                Logger.warnValues("MobileLocalSoftKeyboardView", "fail to show ime method", this);
                break;
              }
              FrameLayout keyboardView = keyboardHolder.keyboardView;
              // A keyboard view attached under another parent is released and rebuilt with this
              // view as its root.
              if (keyboardView != null && keyboardView.getParent() != this) {
                Logger.infoValues("MobileLocalSoftKeyboardView", "root layout change, reset it", keyboardHolder.keyboardView, this);
                keyboardHolder.release();
              }
              if (keyboardHolder.keyboardView == null) {
                keyboardHolder.keyboardView = new ScreenManager(this);
              }
              ScreenManager screenManager = keyboardHolder.keyboardView;
              // update the text without echoing it back through the watcher
              screenManager.editText.removeTextChangedListener(screenManager);
              // secondArg is a single token, so "1 x hello world" shows only "hello".
              screenManager.setText(secondArg);
              screenManager.editText.addTextChangedListener(screenManager);
              break;
            }
            if (code == 2) {
              // Hiding never creates a keyboard view.
              ScreenManager screenManager = keyboardHolder.keyboardView;
              if (screenManager != null) {
                screenManager.hide();
              }
            }
            break;
          }
          case 8:
            // Codes 8 and 12 both hand firstArg to CommandActions, one with this view and the
            // other with its context.
            CommandActions.runOnView(this, firstArg);
            break;
          case 9: {
            BusinessHandler businessHandler = commandHandler.businessHandler;
            if (businessHandler != null) {
              Logger.debugValues("HandleBusiness", "business", firstArg);
              // Code 9 passes firstArg to the business handler's reportError, but only if a
              // business handler exists.
              businessHandler.bizHandler.reportError(firstArg);
            }
            break;
          }
          case 10:
          case 11:
          case 13:
          case 14: {
            // On first use this binds the device controller to this view and to the RtcClient,
            // which only a MobileRunningContext provides; without one the controller stays unbound
            // and every device command is dropped with a warning.
            if (commandHandler.deviceController.view == null) {
              RtcClient rtcClient = gameContext instanceof MobileRunningContext ? ((MobileRunningContext) gameContext).rtcClient : null;
              if (rtcClient != null) {
                DeviceController controller = commandHandler.deviceController;
                controller.view = this;
                controller.session = rtcClient;
              }
            }
            DeviceController deviceController = commandHandler.deviceController;
            if (deviceController.view == null) {
              Logger.warnValues("MobileHandleDevice", "not init", deviceController.view, deviceController.session);
              break;
            }
            // A new request is built for each device command; only open camera fills in facing and
            // size.
            CaptureRequest captureRequest = new CaptureRequest();
            switch (code) {
              case 10: {
                captureRequest.action = "unmuteMic";
                // The record-audio permission is requested only when micOn allows audio, and its
                // result goes to onMicPermission.
                if (deviceController.micOn) {
                  Activity activity = GamingUtil.getActivity(deviceController.view);
                  ServiceLocator.getService(InstallContract.class)
                      .createInstaller("android.permission.RECORD_AUDIO",
                          result -> DeviceController.requestAudioPermission(activity, result),
                          result -> deviceController.onMicPermission(result), activity);
                  break;
                }
                Logger.info("MobileHandleDevice", "audio is disabled");
                break;
              }
              case 11: {
                captureRequest.action = "muteMic";
                // Without a session nothing is muted, but the muted state is still notified.
                RtcSession session = deviceController.session;
                if (session != null) {
                  ((RtcClient) session).setMicrophoneMute(true);
                }
                deviceController.notifyMicState("muted");
                break;
              }
              case 13: {
                captureRequest.action = "openCamera";
                // Example: "13 cam 1" sets facing to 1; a missing or non-numeric third token keeps
                // the default facing.
                if (!TextUtils.isEmpty(secondArg) && TextUtils.isDigitsOnly(secondArg)) {
                  try {
                    captureRequest.facing = Integer.parseInt(secondArg);
                  } catch (NumberFormatException e) {
                    Logger.warnValues("MobileHandleDevice", code, secondArg, e);
                  }
                }
                deviceController.closing = true;
                if (deviceController.cameraOn) {
                  // per-model capture size override, formatted as "<width>x<height>"
                  String sizeConfig = CustomizeSettings.instance.getModelValue("apk_camera_size_model", Build.MODEL, "");
                  Logger.info("MobileHandleDevice", "sizeConfig=" + sizeConfig);
                  if (!TextUtils.isEmpty(sizeConfig)) {
                    try {
                      // Example: "1280x720" gives width 1280 and height 720; a malformed value is
                      // logged, a non-positive side is ignored, and in both cases the default size
                      // stays.
                      String[] size = sizeConfig.trim().split("x");
                      int width = Integer.parseInt(size[0]);
                      int height = Integer.parseInt(size[1]);
                      if (width > 0 && height > 0) {
                        captureRequest.width = width;
                        captureRequest.height = height;
                      }
                    } catch (Exception e) {
                      Logger.exception("MobileHandleDevice", e);
                    }
                  }
                  Logger.infoValues("MobileHandleDevice", "handleOpenCamera", captureRequest.action, deviceController.session, deviceController.view);
                  CameraCapturer capturer = null;
                  RtcSession session = deviceController.session;
                  if (session != null) {
                    capturer = ((RtcClient) session).camera;
                  }
                  // When the session has no camera, the closed state is reported instead of asking
                  // for permission.
                  if (capturer == null) {
                    deviceController.notifyCameraClosed();
                  } else {
                    Activity activity = GamingUtil.getActivity(deviceController.view);
                    CameraCapturer cameraCapturer = capturer;
                    ServiceLocator.getService(InstallContract.class)
                        .createInstaller("android.permission.CAMERA",
                            result -> DeviceController.requestCameraPermission(activity, result),
                            result -> deviceController.openCamera(cameraCapturer, captureRequest, result), activity);
                  }
                } else {
                  Logger.info("MobileHandleDevice", "video is disabled");
                }
                // Cancels any close still pending from an earlier close command, so a quick reopen
                // is not followed by the delayed close.
                View view = deviceController.view;
                if (view != null) {
                  view.removeCallbacks(deviceController.closeCameraTask);
                }
                break;
              }
              case 14: {
                captureRequest.action = "closeCamera";
                deviceController.closing = false;
                // Removing before posting keeps at most one pending close, which runs 5000 ms
                // after the latest close command.
                View view = deviceController.view;
                if (view != null) {
                  view.removeCallbacks(deviceController.closeCameraTask);
                }
                View delayView = deviceController.view;
                if (delayView != null) {
                  delayView.postDelayed(deviceController.closeCameraTask, 5000L);
                }
                break;
              }
              default:
                break;
            }
            break;
          }
          case 12:
            CommandActions.runWithContext(getContext(), firstArg);
            break;
          case 16:
            Logger.debugValues("GeneralMobileServerInputHandler", "handleUploadImage", Boolean.FALSE);
            // The callbacks and the UploadHandler are set up only on the first upload command;
            // every upload command then calls start(false).
            if (commandHandler.uploadHandler == null) {
              commandHandler.inputMapper.resultCallback = result -> commandHandler.onImagePicked(this, result);
              commandHandler.inputMapper.uploadListener = event -> commandHandler.onUploadStatus(this, event);
              commandHandler.uploadHandler = new UploadHandler(this, commandHandler.inputMapper, 20);
            }
            commandHandler.inputMapper.start(false);
            break;
          case 17: {
            Logger.debug("GeneralMobileServerInputHandler", "handleDownloadImage: " + firstArg);
            // An argument containing "limit_reached" shows a frequency toast and reports it
            // instead of downloading.
            if (firstArg.contains("limit_reached")) {
              GamingUtil.showToast(R.string.gaming_screen_shot_frequency_msg);
              ((ReporterImpl) AppContextHolder.getReporter()).report("screenshot_frequency", null);
              break;
            }
            RuntimeRequest request = GamingUtil.getRuntime(getContext()).getRequest();
            // The game code comes from the current request, or is the empty string when there is
            // none.
            commandHandler.imageDownloader.downloadPic(getContext(), firstArg, request != null ? request.gameCode : emptyText, true);
            break;
          }
          case 19: {
            // The third token carries the video size.
            long size = ExtFunctionsKt.toLongOrZero(secondArg);
            Logger.info("GeneralMobileServerInputHandler", "handleDownloadLiteVideo: " + firstArg);
            GamingUtil.getRuntime(getContext()).getRequest();
            commandHandler.imageDownloader.downloadLiteVideo(getContext(), new VideoData(firstArg, size, true, true));
            break;
          }
          case 20: {
            // The share flow is created on the first share command and reused after that.
            if (commandHandler.shareFlow == null) {
              commandHandler.shareFlow = new ShareFlow(getContext(), commandHandler.businessHandler, commandHandler.imageDownloader);
            }
            ShareFlow shareFlow = commandHandler.shareFlow;
            if (secondArg == null || secondArg.length() == 0) {
              break;
            }
            // share payload is Base64-encoded UTF-8 JSON
            String json;
            try {
              byte[] bytes = Base64.decode(secondArg, Base64.DEFAULT);
              json = new String(bytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
              Logger.errorValues("HandleNGShareCompat", e, secondArg);
              json = null;
            }
            if (json == null || json.length() == 0) {
              break;
            }
            JSONObject object;
            try {
              object = new JSONObject(json);
            } catch (JSONException e) {
              Logger.errorValues("HandleNGShareCompat", e, json);
              object = null;
            }
            // The type field picks the path; a missing or other type sends the share result
            // directly.
            if (object != null) {
              String type = ExtFunctionsKt.optStringOrDefault(object, "type", null, 2);
              if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
                String videoUrl = ExtFunctionsKt.optStringOrDefault(object, "videoUrl", null, 2);
                if (videoUrl == null || videoUrl.length() == 0) {
                  Logger.error("HandleNGShareCompat", "video is empty");
                  break;
                }
                long videoSize = object.optLong("videoSize");
                // An invalid size is only logged here; the check below then skips the download and
                // falls through to sending the result without a video.
                if (videoSize <= 0L) {
                  Logger.error("HandleNGShareCompat", "invalid video size: " + videoSize);
                }
                if (videoUrl.startsWith("http") && videoSize > 0L) {
                  AbstractDownloader<String> downloader = shareFlow.downloader;
                  Context context = shareFlow.context;
                  VideoData videoData = new VideoData(videoUrl, videoSize, false, false);
                  // The VideoData joins pendingDownloads before its callback is set and the
                  // download starts, so detach can clear its handler.
                  shareFlow.pendingDownloads.add(videoData);
                  videoData.handler = new VideoShareCallback(videoData, shareFlow, object);
                  downloader.downloadLiteVideo(context, videoData);
                  break;
                }
              } else if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
                String image = ExtFunctionsKt.optStringOrDefault(object, "image", null, 2);
                // An http image is loaded behind a loading dialog; any other image value sends the
                // result as it is.
                if (image != null && image.startsWith("http")) {
                  shareFlow.showLoading();
                  ShareImpl.loadImage(image, new NgShareCallback(shareFlow, object));
                  break;
                }
                shareFlow.sendShareResult(object);
                break;
              }
              shareFlow.sendShareResult(object);
            }
            break;
          }
          case 21: {
            // forward everything after the command code
            int prefixLength = String.valueOf(code).length() + 1;
            EventBus bus = EventBusHolder.bus;
            InputEvents.CommandEvent event = new InputEvents.CommandEvent(cmd.length() >= prefixLength ? cmd.substring(prefixLength) : emptyText);
            ((EventBusImpl) bus).post(event);
            break;
          }
          case 23:
            if (!TextUtils.isEmpty(firstArg)) {
              Activity activity = GamingUtil.getActivity(this);
              if (activity != null) {
                // The argument is matched against the face detection activity name; any other
                // non-empty value restores the brightness.
                boolean faceDetect = firstArg.contains("com.netease.gl.glidentify.activity.FaceDetectActivity");
                Logger.info("BrightnessUtil", new StringBuilder("handleFaceDetect, ")
                    .append(faceDetect).append(", ").append(BrightnessUtil.faceDetecting).append(", ")
                    .append(BrightnessUtil.brightnessSaved).toString());
                if (faceDetect) {
                  // remember the original brightness once, then force full brightness
                  if (!BrightnessUtil.brightnessSaved) {
                    Window window = activity.getWindow();
                    // The saved flag stops a repeated face-detect command from overwriting the
                    // stored brightness with the forced 1.0.
                    BrightnessUtil.lastWindowBrightness = window.getAttributes().screenBrightness;
                    BrightnessUtil.brightnessSaved = true;
                  }
                  Logger.info("BrightnessUtil", "handleFaceDetect, lastWindowBrightness: " + BrightnessUtil.lastWindowBrightness);
                  BrightnessUtil.faceDetecting = true;
                  BrightnessUtil.setBrightness(activity, 1.0F);
                  break;
                }
                BrightnessUtil.restoreBrightness(activity);
              }
            }
            break;
          default:
            break;
        }
      }
    }

    // Runs for every ServerInputData, whether or not the command switch above handled it.
    if (rttReporter != null) {
      String cmd = data.getCmd();
      // "0 <uptimeMillis>" echoes a ping sent earlier; the difference is the round trip time
      if (rttReporter.enabled && rttReporter.ready && cmd != null && cmd.startsWith("0 ")) {
        // ready is cleared so that only the first echo after it is set gets reported.
        rttReporter.ready = false;
        String sentTime = cmd.substring(2);
        long sentAt = ExtFunctionsKt.toLongOrZero(sentTime);
        // Example: "0 1000" received at uptime 1250 reports 250 ms.
        long rtt = SystemClock.uptimeMillis() - sentAt;
        rttReporter.runtime.getRtcReporter().reportProp(IRtcReporter.RtcProp.air_rtt, rtt);
      }
    }
  }

  @Subscribe("GatewayConnected")
  public void on(StreamConfigMarkerB event) {
    if (commandHandler != null) {
      // On gateway connection, calls cancel on the business handler.
      commandHandler.businessHandler.bizHandler.cancel();
    }
  }

}
