/*
 * Runs an in-game side menu inside a FrameLayout. Bus events such as push messages, socket
 * connection, ball taps, back presses, user info and welfare notices are turned into calls on the
 * listener, the indicator view and the floating ball. Opening the menu slides it in from the left,
 * pauses the RTC reporter's updates to the indicator and refreshes the visible tab. Closing it
 * reverses that and shows the floating ball again. The listener, indicator, menu, quality and web
 * views are all set from outside or created lazily, so every handler null-checks them before use.
 */
package app.gaming.menu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloud.push.data.ResponseChangeDownloadBandwidth;
import com.netease.android.cloud.push.data.ResponseGamesPlayingStatus;
import com.netease.android.cloud.push.data.ResponseMicroExitGame;
import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.lifecycle.LifecycleEvent;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.interfaces.DownloadSpaceType;
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;
import com.netease.android.cloudgame.web.NWebView;

import app.base.common.core.analytics.ReporterFactory;
import app.event.EventBusHolder;
import app.event.EventBusImpl;
import app.event.Subscribe;
import gaming.mobile.event.FragmentResumeEvent;
import gaming.mobile.event.FragmentStopEvent;
import gaming.mobile.util.DimensionUtils;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.MobileRestart;
import app.gaming.netstats.MobileRunningContext;
import app.gaming.notify.DownloadMonitor;
import app.gaming.notify.MenuListeners;
import app.log.Logger;
import app.mini.download.DownloadSpeedLimit;
import app.mini.download.DownloadController;
import app.mini.download.VideoData;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import app.plugin.ServiceLocator;
import app.util.AttractFlowDownloadUtils;
import com.eldanex.storage.GsonUtils;
import gaming.util.GamingUtil;
import gaming.welfare.view.WelfareAcquireSuccessEvent;
import gaming.welfare.view.WelfareView;
import kotlin.text.StringsKt;
import ui.contract.AccountContract;
import ui.contract.ModuleStubOne;
import ui.contract.RetryCallback;
import ui.contract.VaInstallUtil;
import app.ui.dialog.DialogBuilder;
import app.core.dialog.PermissionDialogs;
import ui.popup.config.CancelableFlag;
import ui.popup.config.PopupConfig;

public class MobileMenuHandler2 {
    /**
     * Must be assigned before an on_user_info event arrives, because that handler writes userInfo
     * into it without a null check.
     */
    public MenuState state;
    @Nullable
    public MobileMenuHandler3 eventListener = null;
    @Nullable
    public MobileMenuHandler indicatorView = null;
    @NonNull
    public final FrameLayout container;

    @Nullable
    public View menuView;

    @Nullable
    public NWebView webView;

    /**
     * Set by the fragment stop event and cleared by the resume event. While it is true, back
     * presses open no quit dialog.
     */
    public boolean stopped = false;
    @Nullable
    public View secondaryView;
    /**
     * When the value is 1, the slide-in animation moves the menu with translationX. Any other
     * value moves it by its left margin.
     */
    public int layoutMode;
    /**
     * Read from the context in the constructor, which calls getRtcReporter on it at once, so it is
     * expected to be non-null there.
     */
    public final GamingContext gameSession;
    @Nullable
    public final IRtcReporter rtcReporter;
    /**
     * Created with the handler and shown whenever the menu is hidden. It also carries the welfare
     * red dot.
     */
    @NonNull
    public final BallView.FloatingHandler floatingHandler = new BallView.FloatingHandler();
    @Nullable
    public MobileMenuQualityView qualityView;

    /**
     * Builds the quit dialog. By default it is a plain confirm whose OK goes to onMenuBackClick.
     * When manual download is off, the current download status may swap in download, install or
     * open-local texts and actions.
     */
    public void showQuitDialog() {
        final MobileMenuHandler3 handler = this.eventListener;
        if (handler == null) {
            return;
        }
        String title = CGApp.INSTANCE.getResources().getString(R.string.gaming_quit_title_dc);
        String leftButton = CGApp.INSTANCE.getResources().getString(R.string.common_ok);
        String rightButton = CGApp.INSTANCE.getResources().getString(R.string.common_cancel);
        String content = "";

        View.OnClickListener leftListener = view -> handler.onMenuBackClick(view);
        // The default quit dialog has no action attached to its second button.
        View.OnClickListener rightListener = null;

        // Lite-process support here only means that the download space type is not the no-space
        // variant.
        boolean isSupportLiteProcess = handler.downloadSpaceType != DownloadSpaceType.YMJH_NO_SPACE;
        boolean manualDownload = MiniV1Config.INSTANCE.getBoolean("mini", "manual_download", false);
        // && binds tighter than ||, so this reads as "not manual download and (status is not 1, or
        // off Wi-Fi with lite support, a capable device and a working network)". For example,
        // status 1 on Wi-Fi fails both sides and keeps the default dialog.
        if (!manualDownload && (handler.statusHolder.downloadStatus != 1 ||
                !handler.isOnWifi && isSupportLiteProcess && PatchUtil.isDevicePerformanceAllowed() &&
                NetworkMonitor2.INSTANCE.isNetworkAvailable())
        ) {
            // 1, 2 and 3: download in progress; 4: ready to install; 6: game installed locally
            byte status = handler.statusHolder.downloadStatus;
            if (status == 3 || status == 2 || status == 1) {
                ((ReporterImpl) ReporterFactory.getReporter()).reportEvent("mini_exit_confirm_download", null);
                content = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_game_is_downloading);
                // The percentage is capped, so the title never claims completion while
                // downloading. For example, downloadPercent 100 shows "99%".
                title = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_quit_may_stop_download_progress) + Math.min(handler.downloadPercent, 99) + "%";
                leftButton = CGApp.INSTANCE.getResources().getString(R.string.common_cancel);
                rightButton = CGApp.INSTANCE.getResources().getString(R.string.gaming_quit);
                // While downloading, the button order is reversed: the first button cancels the
                // quit, and the second button quits and takes the cancel-download path.
                leftListener = MobileMenuHandler3::onExitConfirmDownload;
                rightListener = view -> handler.onExitConfirmDownloadCancel(view);
            } else if (status == 4) {
                ((ReporterImpl) ReporterFactory.getReporter()).reportEvent("mini_exit_confirm_install", null);
                if (MibeTix.INSTANCE.isAttractFlowPlatformMatched()) title = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_done_prompt_attract_flow);
                else title = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_install_prompt);
                leftButton = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_install_now);
                rightButton = CGApp.INSTANCE.getResources().getString(R.string.common_quit_game);
                leftListener = view -> handler.onExitConfirmInstall(view);
                rightListener = view -> handler.onExitConfirmInstallCancel(view);
            } else if (status == 6) {
                // The open-local dialog applies only if the attract-flow package really is
                // installed. Otherwise status 6 falls back to the default quit dialog.
                if (MiniUtils.INSTANCE.isPackageInstalledMini(handler.contextView.getContext(), MiniUtils.INSTANCE.getAttractFlowPkgName())) {
                    // The configured open_dl_text is used only when it is non-empty and the
                    // platform matches. Otherwise the stock string is used.
                    if (MibeTix.INSTANCE.isAttractFlowPlatformMatched() && !TextUtils.isEmpty(MiniV1Config.INSTANCE.getString("mini", "open_dl_text", ""))) {
                        title = MiniV1Config.INSTANCE.getString("mini", "open_dl_text", "");
                    }else {
                        title = CGApp.INSTANCE.getResources().getString(R.string.gaming_download_open_local_game_prompt);
                    }
                    ((ReporterImpl) ReporterFactory.getReporter()).reportEvent("mini_exit_confirm_open_local", null);
                    leftButton = CGApp.INSTANCE.getResources().getString(R.string.common_ok);
                    rightButton = CGApp.INSTANCE.getResources().getString(R.string.common_cancel);
                    leftListener = view -> handler.onExitConfirmOpenLocal(view);
                    rightListener = view -> handler.onExitConfirmOpenLocalCancel(view);
                }
            }
        }
        Activity activity = GamingUtil.getActivity(handler.contextView);
        // isInPictureInPictureMode only exists from API 26, and short-circuiting avoids calling it
        // on older releases. No dialog is shown in picture-in-picture mode or without an activity.
        if (activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !activity.isInPictureInPictureMode())) {
            // Only the downloading branch fills in content. Every other case therefore uses the
            // single-message DialogBuilder, and downloading uses the titled confirm dialog.
            if (content.isEmpty()) {
                DialogBuilder quitWarmingDialog = new DialogBuilder(activity);
                quitWarmingDialog.message = title;
                quitWarmingDialog.okText = leftButton;
                quitWarmingDialog.okListener = leftListener;
                quitWarmingDialog.cancelText = rightButton;
                quitWarmingDialog.cancelListener = rightListener;
                quitWarmingDialog.create();
                quitWarmingDialog.show();
            } else {
                PermissionDialogs.showConfirmDialog(activity, title, content, leftButton, rightButton, leftListener, rightListener).show();
            }
        }
    }

    /**
     * Applies the visibility to the menu view and swaps the RTC observer, bus notice and floating
     * ball to match. VISIBLE also reports and starts the slide-in.
     */
    public final void setMenuVisible(int visibility) {
        if (menuView != null) {
            menuView.setVisibility(visibility);
        }
        if (visibility == View.VISIBLE) {
            ((ReporterImpl) ReporterFactory.getReporter()).reportEvent("mini_menu", null);

            // The automatic image quality report is sent only for a mobile running context with
            // auto quality enabled and the local flag set.
            if (gameSession instanceof MobileRunningContext && MiniV1Config.INSTANCE.isAutoImageQuality()) {
                boolean isAutoImage = MiniLocalStore.localFlagExtra;
                if (isAutoImage) {
                    ((ReporterImpl) ReporterFactory.getReporter()).report("menu_image_quality_auto");
                }
            }

            // A visible download button is laid out again when the menu opens, so its size matches
            // any text changed while the menu was hidden.
            if (eventListener != null && eventListener.downloadButton != null && eventListener.downloadButton.getVisibility() == View.VISIBLE) {
                eventListener.downloadButton.requestLayout();
            }

            // Animates from 0 to the container width over 500 ms. onAnimationUpdate subtracts the
            // width, so the menu moves from fully off-screen left to its resting place at 0.
            final ValueAnimator animator = ValueAnimator.ofFloat(0, container.getWidth());
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuAnimatorListener(this));
            animator.addUpdateListener(this::onAnimationUpdate);
            animator.start();
        }
        if (visibility == View.VISIBLE) {
            if (rtcReporter != null) {
                // The indicator stops receiving RTC reports while the menu covers the game. The
                // hide branch adds it back.
                rtcReporter.removeObserver(indicatorView);
            }
            ((EventBusImpl) EventBusHolder.bus).post(new MenuVisibilityEvent(true));
            if (indicatorView != null) {
                View contentView = indicatorView.getContentView();
                // Only content views that implement RetryCallback are refreshed on open. The
                // welfare view also clears its red dot on both the menu and the ball, and marks
                // its gifts as read.
                if (contentView instanceof RetryCallback) {
                    if (contentView == indicatorView.welfareView) {
                        if (indicatorView.welfareRedDot != null) ExtFunctionsKt.gone(indicatorView.welfareRedDot);

                        if (indicatorView.welfareView instanceof WelfareView) {
                            ((WelfareView) indicatorView.welfareView).markGiftsRead();
                        }
                        this.floatingHandler.setRedDot(false);
                    }
                    ((RetryCallback) contentView).onRetry();
                }
            }

        } else {
            if (gameSession != null) {
                if (rtcReporter != null) {
                    rtcReporter.addObserver(indicatorView);
                }
                // The session state is reset each time the menu closes.
                gameSession.resetState();
            }
            ((EventBusImpl) EventBusHolder.bus).post(new MenuVisibilityEvent(false));
        }
        // Every non-visible call brings back the floating ball, without its animation.
        if (visibility != View.VISIBLE) {
            refreshFloatingBall(false);
        }
    }

    /**
     * Applies a common-settings response to the listener: network overlay state, mouse sensitivity
     * and the 30 fps flag. It also resumes any unfinished lite video saved in config.
     */
    public final void applySettings(@NonNull CommonSettingResponse resp) {
        MobileMenuHandler3 handler = this.eventListener;
        if (handler != null) {
            // The chained assignment stores the flag in the status holder and in the local
            // variable in one step.
            boolean showNetwork = handler.statusHolder.netStateOn = resp.showNetwork;
            SwitchButton networkSwitch = handler.netStateSwitch;
            if (networkSwitch != null) {
                networkSwitch.setChecked(showNetwork);
            }
            SwitchImageView networkSwitchImage = handler.netStateImageSwitch;
            if (networkSwitchImage != null) {
                networkSwitchImage.setIsOn(resp.showNetwork);
            }
            // The network overlay is only ever switched on here. A false value just updates the
            // switches.
            if (resp.showNetwork) {
                ((EventBusImpl) EventBusHolder.bus).post(new NotifyDialogView.ShowNetworkEvent(true));
            }
            DimensionUtils.mouseSensitivity = resp.getMouseSensitivity();
            CommonSettingResponse.Game game = resp.game;
            if (game != null) {
                // isGame30Fps stays null when the response has no game section. That makes the
                // socket-connected handler fetch the settings again instead of applying fps.
                handler.isGame30Fps = game.targetFps == 30;
            }
            // Parses the saved lite-video JSON. It is resumed only if valid, with gallery saving
            // on and the tip off, and only when the game handler has both a log queue and a
            // request.
            VideoData liteVideo = GsonUtils.fromJson(MiniV1Config.INSTANCE.getString("mini_store", "lite_video_unfinished", ""), VideoData.class);
            if (liteVideo != null && liteVideo.isValid()) {
                liteVideo.saveGallery = true;
                liteVideo.isTip = false;
                Logger.info("MobileMenuHandler-Operate", "liteVideo: " + liteVideo);
                if (handler.gameHandler.getLogQueue() != null && handler.gameHandler.getRequest() != null) {
                    DownloadController<String> downloader = handler.gameHandler.getLogQueue();
                    Context context = handler.contextView.getContext();
                    ((AbstractDownloader) downloader).downloadLiteVideo(context, liteVideo);
                }
            }
        }
    }

    @Subscribe("on_change_download_bandwidth")
    public void on(final ResponseChangeDownloadBandwidth bandWidth) {
        int rate = bandWidth.getAdjustDownloadBandwidthRate();
        int old = DownloadSpeedLimit.downloadRateLimit;
        Logger.infoFormat("MobileMenuHandler", "change download bandwidth rate, new rate:%d, old rate:%d", rate, old);
        if (rate > 0) {
            if (rate != old) {
                DownloadSpeedLimit.downloadRateLimit = rate;
                MobileMenuHandler3 handler = eventListener;
                if (handler != null) {
                    handler.downloadManager.setFullSpeed(handler.isFullSpeedDownloading);
                }
            }
        }
    }

    @Subscribe("op_games_playing")
    public void on(final ResponseGamesPlayingStatus resp) {
        String encoder = resp.getRuntimeEncoder();
        if (encoder != null && !encoder.isEmpty()) {
            Logger.info("MobileMenuHandler", "op_games_playing, do check, runtime decoder: " + encoder);
            MobileMenuHandler3 handler = eventListener;
            if (handler != null) {
                // lock to 30 fps when the runtime encoder matches one of the configured entries
                CharSequence lockConfig = MiniV1Config.INSTANCE.getString("mini", "lock_30fps", "");
                boolean runtimeLock30Fps = false;
                if (lockConfig.length() != 0) {
                    for (String item : StringsKt.split(lockConfig, new String[]{","}, false, 0)) {
                        // Matching is a case-sensitive substring test. For example, with config
                        // "a,b" any encoder containing "b" locks to 30 fps.
                        if (StringsKt.contains(encoder, item, false)) {
                            runtimeLock30Fps = true;
                            break;
                        }
                    }
                }
                handler.isLockAnyway = runtimeLock30Fps;
                Logger.info("MobileMenuHandler-Operate", "handleFpsForRuntime , runtimeLock30Fps: " + handler.isLockAnyway
                        + ", hasLock30Fps: " + handler.isLock30);
                // Marks fps handling as pending. It is applied straight away only if fps is
                // already locked, using 30 fps when either the stored lock or the runtime lock is
                // set.
                handler.isWaitingFps = true;
                if (handler.isFpsLocked) {
                    handler.handleFpsInternal(handler.isLock30 || handler.isLockAnyway, handler.isLockAnyway);
                }
            }
        } else {
            Logger.info("MobileMenuHandler", "op_games_playing, empty encoder");
        }
    }

    @Subscribe("on push message")
    public void on(final ResponseMicroExitGame resp) {
        Logger.info("MobileMenuHandler", resp.jsonString);
        Logger.info("CoopStageUtil", "handleMicroExitGame " + resp.jsonString);
    }

    @Subscribe("on_push_message")
    public void on(ResponsePlayingPopupTime responsePlayingPopupTime) {
        if (responsePlayingPopupTime.isInValidData()) {
            return;
        }
        if (webView == null) {
            webView = new NWebView(container.getContext(), null);
            NWebView.Controller controller = webView.get();
            controller.view.setBackgroundColor(0);
            controller.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            controller.hbhMode = true;
            container.addView(webView);
        }
        try {
            Uri uri = Uri.parse(responsePlayingPopupTime.url);
            Uri.Builder builder = uri.buildUpon();
            // The token, a platform value and the current time are added as query parameters. The
            // time makes each load's URL unique.
            builder.appendQueryParameter("uid", ServiceLocator.getService(AccountContract.class).getToken());
            builder.appendQueryParameter("platform", "2");
            builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
            String fullUrl = builder.toString();
            webView.get().loadUrl(fullUrl);
            // Brings the web view above the menu and any other children of the container. Parse or
            // load failures are only logged.
            webView.bringToFront();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Subscribe("mobile_restart")
    public void on(MobileRestart.Event evt) {
        if (eventListener != null) {
            eventListener.showRestartDialog(evt.data);
        }
    }

    @Subscribe("on_ball_tap")
    public final void on(@NonNull BallView.TapEvent evt) {
        // 监听触发悬浮球
        if (evt.show) {
            MobileMenuHandler3 handler = eventListener;
            if (handler != null && MiniUtils.INSTANCE.isPackageInstalledMini(handler.contextView.getContext(), MiniUtils.INSTANCE.getAttractFlowPkgName())) {
                Button downloadButton = handler.downloadButton;
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.GONE);
                }
                handler.updateDownloadStatus((byte) 6, true, false);
            }
            setMenuVisible(View.VISIBLE);
            ((EventBusImpl) EventBusHolder.bus).post(new MenuListeners.CloseEvent(this::on));
            ((EventBusImpl) EventBusHolder.bus).post(new MenuListeners.DismissEvent(this::on));
            floatingHandler.hide();
            ((ReporterImpl) ReporterFactory.getReporter()).reportEvent("mini_run_ball", null);
        } else {
            setMenuVisible(View.GONE);
        }
    }

    @Subscribe("on_load_html")
    public void on(LoadHtmlEvent loadHtmlEvent) {
        throw null;
    }

    @Subscribe("on_user_leave_event")
    public void on(UserLeaveEvent userLeaveEvent) {
    }

    @Subscribe("on_socket_connected")
    public void on(SocketConnectedEvent socketConnectedEvent) {
        final MobileMenuHandler3 handler = eventListener;
        if (handler != null) {
            final boolean connected = socketConnectedEvent.connected;
            final boolean reconnect = socketConnectedEvent.reconnect;
            Boolean isGame30Fps = handler.isGame30Fps;
            if (isGame30Fps != null) {
                handler.handleFps(connected, isGame30Fps, reconnect);
            } else {
                handler.gameHandler.getQualityMonitor().fetchCommonSetting(handler.gameHandler,
                        settings -> handler.onCommonSettingLoaded(connected, reconnect, settings));
            }
        }
    }

    @Subscribe("net poor full speed download")
    public void on(DownloadMonitor.NetPoorEvent evt) {
        //网络处于差的情况下，还需要处理全速下载
        final MobileMenuHandler3 handler = eventListener;
        if (handler != null) {
            if (MiniV1Config.INSTANCE.isFullSpeedDownload()
                    && !MiniV1Config.INSTANCE.getBoolean("mini_store", "is_download_complete", false)
                    && !MiniLocalStore.INSTANCE.getBooleanOrFalse(AttractFlowDownloadUtils.DOWNLOAD_KEY)) {
                byte status = handler.statusHolder.downloadStatus;
                // Starts at once unless the status is 1 or 3, or 5 with an error code other than
                // 4, and the network is cellular. In those cases the mobile-data dialog asks
                // first. For example, status 1 on cellular shows the dialog, and status 1 on Wi-Fi
                // starts directly.
                if (status != 1 && status != 3 && (status != 5 || handler.errorCode == 4)
                        || !NetworkMonitor2.INSTANCE.isCellular()) {
                    handler.startFullSpeedDownload();
                } else {
                    handler.showMobileDataDialog(() -> handler.startFullSpeedDownload());
                }
            }
        }
    }

    @Subscribe("activity_lifecycle")
    public void on(LifecycleEvent evt) {
        if (evt.type == LifecycleEvent.EventType.APP_BACKGROUND) {
            VaInstallUtil.isPackageAllowed(MiniUtils.INSTANCE.getAttractFlowPkgName());
            if (MiniV1Config.INSTANCE.isAliasEnabled()) {
                MiniLocalStore.INSTANCE.getBooleanWithDefault("alias_has_done", false);
            }
        }
    }

    @Subscribe("on_trial_remain")
    public final void on(final TrialGameRemainResp response) {
    }

    @Subscribe("on_user_info")
    public final void on(final UserInfoResponse userInfo) {
        state.userInfo = userInfo;
        if (indicatorView != null) indicatorView.showUserInfo(userInfo);

        final MobileMenuHandler3 handler = eventListener;
        if (handler != null) {
            if (!MibeTix.INSTANCE.isAttractFlowPlatformMatched()) {
                boolean downloadEnabled = MiniV1Config.INSTANCE.getBoolean("mini", "download_office_switch", false)
                        && handler.downloadSpaceType != DownloadSpaceType.DISABLE_DOWNLOAD;
                int configDelay = MiniV1Config.INSTANCE.getInt("mini", "download_delay", 0);
                // Scheduling needs download enabled, a positive configured delay, no Wi-Fi, a
                // playing game in the user info, a status other than 4 or 6, and no tips shown
                // before.
                if (downloadEnabled && configDelay > 0 && !NetworkMonitor2.INSTANCE.isWifi()
                        && userInfo != null && userInfo.GamePlaying != null) {
                    byte status = handler.statusHolder.downloadStatus;
                    if (status != 4 && status != 6 && !GamingUtil.getPreferences().getBoolean("tips_shown", false)) {
                        UserInfoResponse.PlayingGame playing = userInfo.GamePlaying;
                        long playedSeconds = playing.playedSeconds;
                        // Play time is the seconds elapsed since the server value was taken plus
                        // the seconds already played. For example, config 600, 100 played and 50
                        // elapsed gives 150, so the delay is 450 s and the notice is posted after
                        // 450000 ms.
                        long playingTime = (SystemClock.elapsedRealtime() - playing.updateElapsed) / 1000L + playedSeconds;
                        long delay = configDelay - playingTime;
                        Logger.info("MobileMenuHandler-Operate", "config delay:" + configDelay + " playingTime:" + playingTime + " delay:" + delay);
                        if (delay > 0L) {
                            // Any earlier posting is removed first, and the same Runnable is
                            // reused, so only one notice stays scheduled.
                            if (handler.pendingTask != null) {
                                CGApp.INSTANCE.getMainHandler().removeCallbacks(handler.pendingTask);
                            }
                            if (handler.pendingTask == null) {
                                handler.pendingTask = () -> handler.showInGameDownloadNotice();
                            }
                            CGApp.INSTANCE.getMainHandler().postDelayed(handler.pendingTask, delay * 1000L);
                        }
                    }
                }
            }
            handler.updateMenuVisibility();
        }
    }

    @Subscribe("on_welfare_unread")
    public void on(final CancelableFlag cancelableFlag) {
        if (cancelableFlag.cancelable && container.getContext() != null) {
            ((EventBusImpl) EventBusHolder.bus).post(new PopupConfig(container.getContext().getResources().getString(R.string.general_view_user_quick_mode_has_un_acquire_gift),
                    3000, container.getContext().getResources().getString(R.string.general_view_welfare_click_watch),
                    true, 3, null,
                    v -> {
                        this.floatingHandler.hide();
                        setMenuVisible(View.VISIBLE);
                        if (indicatorView == null) {
                            return;
                        }
                        indicatorView.onWelfareClicked();
                    }, null));
        }
        if (indicatorView != null && indicatorView.welfareRedDot != null) {
            ExtFunctionsKt.visible(indicatorView.welfareRedDot);
        }
        this.floatingHandler.setRedDot(true);
    }

    @Subscribe("va_install")
    public void on(ModuleStubOne moduleStubOne) {
        if (eventListener != null) {
            throw null;
        }
    }

    /**
     * Takes the running context from the given context and its RTC reporter once, so both fields
     * stay fixed for this handler's lifetime.
     */
    public MobileMenuHandler2(@NonNull FrameLayout layout, @NonNull Context context) {
        this.container = layout;
        this.gameSession = GamingUtil.getRunningContext(context);
        this.rtcReporter = this.gameSession.getRtcReporter();
    }

    /**
     * Moves the menu for each animation frame, but only while it is attached. For example, with
     * width 1080 and value 540 the menu sits at -540, either as translationX or as left margin
     * with the top margin cleared.
     */
    public void onAnimationUpdate(ValueAnimator animator) {
        Object value = animator.getAnimatedValue();
        if (value instanceof Float) {
            int x = ((Number) value).intValue();
            if (menuView != null && ViewCompat.isAttachedToWindow(menuView)) {
                boolean horMode = layoutMode == 1;
                if (horMode) {
                    menuView.setTranslationX(x - container.getWidth());
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
                    params.topMargin = 0;
                    params.leftMargin = x - container.getWidth();
                    menuView.setLayoutParams(params);
                }
            }
        }
    }

    public void onCloseClick(View view) {
        setMenuVisible(View.GONE);
    }

    public void onOutsideClick(View view) {
        setMenuVisible(View.GONE);
    }

    /**
     * When the flag is true, the ball is shown only if the menu is not visible. When it is false,
     * the ball is hidden.
     */
    public final void updateFloatingBall(boolean checkVisibility) {
        if (checkVisibility) {
            boolean menuShown = menuView != null && menuView.getVisibility() == View.VISIBLE;
            if (!menuShown) {
                this.floatingHandler.show(container);
            }
        } else {
            this.floatingHandler.hide();
        }
    }

    /**
     * Finishes the activity only after the running context's release has run it, and only when the
     * container belongs to an Activity.
     */
    public void finishHostActivity() {
        if (container.getContext() instanceof Activity) {
            GamingUtil.getRunningContext(container.getContext()).releaseAndRun(((Activity) container.getContext())::finish);
        }
    }

    /**
     * Always shows the ball. If animation is allowed, the flag passed to playAnimation is true
     * only when the attract-flow package is not installed.
     */
    public final void refreshFloatingBall(boolean canAnim) {
        this.floatingHandler.show(container);
        if (canAnim) {
            this.floatingHandler.playAnimation(!MiniUtils.INSTANCE.isPackageInstalledMini(container.getContext(), MiniUtils.INSTANCE.getAttractFlowPkgName()));
        }
    }

    @Subscribe("set_auto_quality")
    public void on(MobileMenuQualityView.AutoQualityEvent evt) {
        MobileMenuQualityView view = qualityView;
        if (view != null) {
            view.setAutoQuality(evt.auto, evt.level);
        }
    }

    @Subscribe("mobile fragment resume")
    public void on(FragmentResumeEvent evt) {
        stopped = false;
    }

    @Subscribe("mobile fragment stop")
    public void on(FragmentStopEvent evt) {
        stopped = true;
    }

    @Subscribe("on_back_press")
    public void on(BackPressEvent evt) {
        Logger.info("MobileMenuHandler", "on_back_press " + stopped);
        // Back presses while the fragment is stopped are logged but open no dialog.
        if (!stopped) {
            showQuitDialog();
        }
    }

    @Subscribe("mobile_resolution")
    public final void on(MobileResolutionEvent evt) {
        if (qualityView != null) {
            throw null;
        }
    }

    @Subscribe("on_welfare_acquire_success")
    public void on(WelfareAcquireSuccessEvent evt) {
        setMenuVisible(View.GONE);
    }

    public static final class UserLeaveEvent {
    }

    /**
     * Posted by setMenuVisible with true on each show and false on each hide.
     */
    public static final class MenuVisibilityEvent {
        public final boolean visible;

        public MenuVisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public static final class BackPressEvent {
    }

    /**
     * Consumed by the socket-connected handler. Both flags are handed on to the fps logic
     * unchanged.
     */
    public static final class SocketConnectedEvent {
        public final boolean connected;
        public final boolean reconnect;

        public SocketConnectedEvent(boolean connected, boolean reconnect) {
            this.connected = connected;
            this.reconnect = reconnect;
        }
    }

    public static final class MobileResolutionEvent {
    }

    public static final class LoadHtmlEvent {
    }

    /**
     * A plain holder for menu settings and user data. The constructor leaves fpsVisible and
     * switchEnabled false and selectedTab 0.
     */
    public static final class MenuState {
        public byte downloadStatus;
        public boolean netStateOn;
        public boolean hideBall;
        public boolean fps60;
        public boolean fpsVisible;
        public boolean switchEnabled;
        public boolean isVipUser;
        public boolean isTrial;
        public int remainTime;
        @Nullable
        public UserInfoResponse userInfo;
        /** The menu tab shown on the right; read and set by MobileMenuHandler. */
        public int selectedTab;

        public MenuState(byte downloadStatus, boolean netStateOn, boolean hideBall, boolean fps60, boolean isVipUser, boolean isTrial, int remainTime, @Nullable UserInfoResponse userInfo) {
            this.downloadStatus = downloadStatus;
            this.netStateOn = netStateOn;
            this.hideBall = hideBall;
            this.fps60 = fps60;
            this.isVipUser = isVipUser;
            this.isTrial = isTrial;
            this.remainTime = remainTime;
            this.userInfo = userInfo;
        }
    }
}
