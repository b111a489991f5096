/*
 * Runs the in-game floating menu's option rows and its mini-client download entry. bindViews looks
 * up the views and wires the net-state, high-frame-rate, hide-ball, restart, picture-in-picture
 * and ad controls, then decides whether the download row appears. Each download callback becomes a
 * status byte that updateDownloadStatus stores in statusHolder and renders: 1 idle (set at
 * prepare), 2 running, 3 paused, 4 downloaded, 5 error, 6 installed, 7 jump-URL mode. The click
 * handlers read that same byte to choose the next action, and onNetworkChanged pauses or resumes
 * the download as the link moves between cellular and Wi-Fi. handleFps and handleFpsInternal
 * settle the frame-rate switch and push changes to the server through changeFps; bindViews must
 * run before any download callback, because the download views it assigns are dereferenced without
 * null checks.
 */
package app.gaming.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.launcher.AttractFlowUtil;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.DownloadSpaceType;
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.gaming.netstats.ActivityClickListener;
import app.gaming.netstats.GameRestartAction;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.GamingHelper;
import app.gaming.netstats.FpsSupport;
import app.gaming.notify.NoopClickListener;
import app.mini.download.MiniDownloadData;
import app.mini.download.MiniDownloadFactory;
import app.gaming.notify.NotifyCenterView;
import app.gaming.notify.QuitPrompt;
import d.a.a.a.a.pip.PipServiceImpl;
import app.plugin.ServiceLocator;
import app.lib.core.common.util.ActionCallback2;
import com.netease.android.cloudgame.monitor.DetectHomeKeyUtil;
import app.util.AttractFlowDownloadUtils;
import app.common.PerformanceUtil;
import core.kit.shared.app.util.ReleaseUtil;
import app.util.StringUtils2;
import app.core.dialog.PermissionDialogs;
import app.ui.dialog.DialogBuilder;
import app.ui.CountdownTimer;
import app.mibetix.MiniV1Config;
import app.mibetix.MiniLocalStore;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;
import core.kit.shared.app.image.ImageLoaderHolder;
import core.kit.shared.app.image.ImageLoader;
import core.kit.shared.app.image.GlideImageLoader;
import app.log.Logger;
import app.network.NetworkMonitor2;
import app.network.ApiPaths;
import d.a.a.a.b.home.ui.BaseActivity;
import ui.contract.AccountContract;
import ui.contract.VaInstallUtil;

import gaming.util.GamingUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMenuHandler3 implements
        MiniDownloadFactory.MiniDownloadListener, NetworkMonitor2.Listener, DetectHomeKeyUtil.HomeKeyListener {
    /**
     * Starts as the constructor's view and is replaced by the view handed to bindViews, which does
     * all later findViewById lookups on it.
     */
    public View rootView;
    /**
     * Supplies the game request (game code and game-type checks), quality changes, the quality
     * monitor and the RTC reporter used here.
     */
    public final GamingContext gameHandler;
    /**
     * State object passed in and written here: the download status byte and the switch flags
     * fps60, hideBall, netStateOn, switchEnabled and fpsVisible; click handlers and
     * showDownloadNoticeIfNeeded branch on its downloadStatus.
     */
    public final MobileMenuHandler2.MenuState statusHolder;

    /**
     * Used to reach the hosting Activity through GamingUtil and to obtain a Context for
     * preferences, downloads and installs.
     */
    public final FrameLayout contextView;

    /**
     * Taken once in the constructor; onDownloading reports byte progress through it only when it
     * is non-null.
     */
    @Nullable
    public final IRtcReporter rtcReporter;
    /**
     * Each control has a SwitchButton field and a SwitchImageView field, and bindViews fills only
     * the one matching the widget class the layout holds, so every use null-checks both.
     */
    @Nullable
    public SwitchButton netStateSwitch;
    @Nullable
    public SwitchImageView netStateImageSwitch;
    @Nullable
    public SwitchButton hideBallSwitch;
    @Nullable
    public SwitchImageView hideBallImageSwitch;
    /**
     * Both fields are disabled while a changeFps request is in flight and re-enabled by either
     * callback; on failure they are flipped back to the opposite of the requested value.
     */
    @Nullable
    public SwitchButton highFpsSwitch;
    @Nullable
    public SwitchImageView highFpsImageSwitch;
    /**
     * These LinearLayout rows are the ones setMenuOrientation switches between vertical and
     * horizontal.
     */
    @Nullable
    public LinearLayout networkLayout;
    @Nullable
    public LinearLayout hideBallLayout;
    @Nullable
    public LinearLayout highFpsLayout;

    @Nullable
    public LinearLayout downloadLayout2;

    @Nullable
    public LinearLayout restartLayout;

    @Nullable
    public LinearLayout pipLayout;

    @Nullable
    public Button restartButton;

    @Nullable
    public Button pipButton;

    @Nullable
    public RoundCornerImageView adPicView;

    @Nullable
    public View operationPanel;

    @Nullable
    public View downloadLayout3;
    /**
     * Read at the end of bindViews to set the initial orientation of the option rows.
     */
    public boolean isVerticalLayout = false;

    @Nullable
    public View dividerLine;

    public ConstraintLayout downloadLayout;
    public TextView downloadTitle;

    /**
     * Whole percent computed as a ratio of MiB values; displayed capped at 99 so that 100 only
     * shows up as the finished state.
     */
    public int downloadPercent = 0;
    public IconButton downloadButton;
    public TextView downloadTip;
    public ProgressBar downloadProgressBar;
    public ImageView downloadRedDot;
    /**
     * Built at construction with the attract-flow flag; every start, pause, resume, completion
     * check and file lookup in this class goes through this one instance.
     */
    public final MiniDownloadFactory.MiniDownloader downloadManager = new MiniDownloadFactory().createHandler(MibeTix.INSTANCE.isAttractFlowEnabled());
    @Nullable
    public MiniDownloadData downloadData;
    /**
     * Holds the isSilent argument of the latest updateDownloadStatus call.
     */
    public boolean isSilent;
    /**
     * Last code from onError, read by the retry branches and onNetworkChanged.
     */
    public int errorCode = 0;
    /**
     * Bytes still to download: onDownloading sets it to total minus downloaded,
     * onSilentDownloadPrepare subtracts the partial size, and showMobileDataDialog falls back to
     * totalFileSize when it is zero or less.
     */
    public long totalSize = 0L;
    /**
     * Set by the first onDownloading; the install prompt for status 4 needs it, so a file found
     * already complete at prepare time gets no pop-up.
     */
    public boolean hasProgress = false;
    /**
     * While true, onNetworkChanged does not pause or resume the download, leaving control to the
     * full-speed dialog.
     */
    public boolean isFullSpeedDownloading = false;
    @Nullable
    public TextView fullSpeedDownloadButton;
    public FullSpeedDownloadDialog fullSpeedDialog = null;
    public final MobileMenuHandler2 menuController;
    /**
     * Null until onCommonSettingLoaded receives a game block, then true when the server target
     * frame rate is 30.
     */
    @Nullable
    public Boolean isGame30Fps = null;
    /**
     * Accumulates fpsTimer's currentValue each time a switch to Wi-Fi resets the timer.
     */
    public int pendingFpsCount = 0;
    @Nullable
    public Runnable pendingTask;

    /**
     * Must be assigned before onNetworkChanged runs while enableFpsTimer is true, because it is
     * dereferenced there.
     */
    public CountdownTimer fpsTimer;
    public boolean hasShownNotice = false;
    /**
     * These four settings are read once at construction, so config changes after the handler
     * exists are not picked up here.
     */
    public final boolean enableFpsTimer = MiniV1Config.INSTANCE.isCellularIncreaseEnabled();
    public final boolean isSingleTypeIncrease = Intrinsics.areEqual(MiniV1Config.INSTANCE.getRawString("mini", "cellular_increase_type"), "single");
    public final int cellularRemindTime = MiniV1Config.INSTANCE.getInt("mini", "cellular_increase_remind_time", 60);
    public final String cellularRemindText = MiniV1Config.INSTANCE.getNonEmptyString("mini", "cellular_increase_remind_text", "");
    /**
     * Fetched at construction and re-fetched by the download and full-speed clicks only while
     * needRetryGameDownload is set.
     */
    public DownloadSpaceType downloadSpaceType = PatchUtil.fetchDownloadSpaceType();
    /**
     * Zero until something sets it; onDownloading replaces a value of zero or less with 2 GiB
     * before dividing by it.
     */
    public long totalFileSize = 0L;
    /**
     * Frame-rate bookkeeping: handleFps sets isFpsLocked, isLock30 and isFps60Current,
     * handleFpsInternal clears isFpsLocked and isWaitingFps, and changeFps callbacks keep
     * isFps60Current in line with the server result.
     */
    public boolean isFpsLocked = false;
    public boolean isWaitingFps = false;
    public boolean isLock30 = false;
    public boolean isFps60Current = false;
    public boolean isLockAnyway = false;

    /**
     * Written by onPressHomeKey together with hasFocus.
     */
    public long lastHomeKeyTime = 0L;
    public boolean hasFocus = false;
    /**
     * Set by showStorageNotice so that the next download tap re-queries the space type instead of
     * reusing the stale value.
     */
    public boolean needRetryGameDownload = false;

    /**
     * Overwritten with the Boolean handed to onSilentDownloadPrepare; the silent start there
     * requires it to be false.
     */
    public boolean isOnWifi = true;

    public final BallView.FloatingHandler floatingHandler;

    public MobileMenuHandler3(View rootView, FrameLayout contextView,
                              GamingContext gameHandler, MobileMenuHandler2.MenuState statusHolder,
                              MobileMenuHandler2 menuController, BallView.FloatingHandler floatingHandler) {
        this.rootView = rootView;
        this.gameHandler = gameHandler;
        this.statusHolder = statusHolder;
        this.contextView = contextView;
        this.menuController = menuController;
        this.floatingHandler = floatingHandler;
        // Captured once; a reporter attached to gameHandler later is not seen by onDownloading.
        this.rtcReporter = gameHandler.getRtcReporter();
    }

    /**
     * Shows a one-time explanation dialog before picture-in-picture when a toast text is
     * configured and the stored flag is unset; the flag is saved only on confirm, so cancelling
     * brings the dialog back next time.
     */
    public void onSmallPlayClick(View view) {
        String tipsText = MiniV1Config.INSTANCE.getString("mini", "smallplay_toast", "");
        boolean hasShown = MiniLocalStore.INSTANCE.getBooleanWithDefault("has_show_pip_first_tips", false);
        Activity activity = GamingUtil.getViewActivity(this.contextView);
        // A missing Activity, empty text or an already-seen tip all skip the dialog and enter
        // picture-in-picture at once.
        if (!TextUtils.isEmpty(tipsText) && activity != null && !hasShown) {
            String tipConfirm = CGApp.getAppResources().getString(R.string.general_pip_first_tips_confirm);
            String cancel = CGApp.getAppResources().getString(R.string.common_cancel);
            View.OnClickListener confirmBtnClick = new View.OnClickListener() {
                @Override
                public void onClick(View it) {
                    MiniLocalStore.INSTANCE.saveBoolean("has_show_pip_first_tips", true);
                    MobileMenuHandler3.this.enterPip();
                }
            };
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.message = tipsText;
            dialog.positiveText = tipConfirm;
            dialog.positiveListener = confirmBtnClick;
            dialog.positiveTextColor = -1;
            dialog.negativeText = cancel;
            dialog.negativeListener = null;
            dialog.create();
            dialog.show();
        } else {
            this.enterPip();
        }

        ((ReporterImpl) AppContextHolder.getReporter()).reportEventArgs("click_smallplay", new String[0]);
    }

    /**
     * Callback from PatchUtil.checkRoleExistence, reached through onPrepared. It first renders
     * status 1, then picks 4 when the file is already complete, 7 in jump-URL mode, or otherwise
     * either starts a silent download or shows saved partial progress.
     */
    public void onSilentDownloadPrepare(Boolean isOnWifi) {
        // Status 1 is set first so the row has a defined state before any of the branches below
        // run.
        this.updateDownloadStatus((byte) 1, true, false);
        this.isOnWifi = isOnWifi;

        // Game download counts as possible unless the space type reports no space.
        boolean isGameDownload = this.downloadSpaceType != DownloadSpaceType.YMJH_NO_SPACE;
        this.totalSize = this.totalFileSize;
        boolean isOpenDownloadSwitch = MiniV1Config.INSTANCE.getBoolean("mini", "manual_download", false);

        byte downloadStatus;
        if (this.downloadManager.isDownloadComplete()) {
            downloadStatus = (byte) 4;
        } else if (MibeTix.INSTANCE.isAttractFlowTypeJumpUrl() && !TextUtils.isEmpty(MibeTix.INSTANCE.getJumpUrl())) {
            downloadStatus = (byte) 7;
        } else {
            Logger.log("MobileMenuHandler-Operate",
                    "onDownloadPrepare," +
                            PatchUtil.isSilentDownloadEnabled() +
                            ", " + !this.isOnWifi +
                            ", " + isGameDownload +
                            ", " + !isOpenDownloadSwitch +
                            ", " + NetworkMonitor2.INSTANCE.isWifi() + ", ");

            // Silent auto-start needs every one of these: silent download enabled, the passed flag
            // false, space available, manual download off, and the device on Wi-Fi now.
            if (PatchUtil.isSilentDownloadEnabled() && !this.isOnWifi && isGameDownload && !isOpenDownloadSwitch && NetworkMonitor2.INSTANCE.isWifi()) {
                if (MibeTix.INSTANCE.isAttractFlowEnabled()) {
                    AttractFlowUtil.INSTANCE.onDownloadStart(false);
                }
                this.downloadManager.start(this.contextView.getContext(), this.downloadData, false, false);
            } else {
                long downloadedSize;
                // Partial progress comes from the patch downloader when a patch download has
                // progress, otherwise from downloadManager.onPrepared.
                if (PatchUtil.isPatchDownload(this.downloadSpaceType) && PatchUtil.hasPatchProgress()) {
                    downloadedSize = PatchUtil.getPatchDownloadedSize();
                } else {
                    downloadedSize = this.downloadManager.onPrepared();
                }

                // Before the user has ever started a download, the bar and tip are hidden and the
                // button invites a first download, with full-speed wording when that mode is
                // configured.
                if (!GamingUtil.hasUserStartedDownload()) {
                    this.downloadProgressBar.setVisibility(View.GONE);
                    this.downloadTip.setVisibility(View.GONE);
                    if (MiniV1Config.INSTANCE.isFullSpeedDownload()) {
                        this.downloadButton.setText(R.string.gaming_download_full_speed_go_download_game);
                    } else {
                        this.downloadButton.setText(R.string.gaming_download_go_download_game);
                    }

                    this.downloadButton.setIcon(null);
                } else {
                    // The percent is capped at 99 and totalSize of zero or less is treated as 1 to
                    // avoid dividing by zero; for example 300 MiB of 1200 MiB shows 25 percent.
                    this.downloadTip.setText(CGApp.getAppResources().getString(R.string.gaming_download_pause_text) + Math.min((int) (downloadedSize / 1048576.0 / ((this.totalSize <= 0L ? 1L : this.totalSize) / 1048576.0) * 100.0), 99) + "%");
                    this.downloadProgressBar.setProgress((int) Math.max(0L, Math.min(100L, downloadedSize * 100L / (this.totalSize <= 0L ? 1L : this.totalSize))));
                }

                this.downloadPercent = (int) (downloadedSize / 1048576.0 / ((this.totalSize <= 0L ? 1L : this.totalSize) / 1048576.0) * 100.0);
                // Leaves totalSize as remaining bytes, 900 MiB in the example above, which is the
                // figure showMobileDataDialog displays.
                this.totalSize -= downloadedSize;
            }

            // In attract-flow mode the stored started flag is cleared; otherwise the stored
            // completion flag is. Either way this branch returns before updateDownloadStatus, so
            // the status stays 1.
            if (MibeTix.INSTANCE.isAttractFlowEnabled()) {
                MiniLocalStore.INSTANCE.saveBoolean(AttractFlowDownloadUtils.keyDownloadStarted, false);
                return;
            }
            MiniV1Config.INSTANCE.saveBoolean("mini_store", "is_download_complete", false);
            return;
        }

        // Reached only for status 4 or 7.
        this.updateDownloadStatus(downloadStatus, true, false);
    }

    /**
     * Passed to FullSpeedDownloadDialog as its stop callback; it ends full-speed mode and resends
     * the last picked quality, undoing the drop to low made in startFullSpeedDownload. Returns
     * null to satisfy the Kotlin function type.
     */
    public Unit onStopFullSpeedDownload() {
        this.downloadManager.setFullSpeed(false);
        this.isFullSpeedDownloading = false;
        ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("mini_full_speed_download_stop");
        MiniLocalStore.INSTANCE.saveBoolean("has_enter_full_speed_download_mode", false);
        MobileMenuQualityView qualityView = this.menuController.qualityView;
        GamingContext gameHandler = this.gameHandler;
        String quality = qualityView.getLastQuality();
        // Nothing is resent when the quality view has no last quality.
        if (gameHandler != null && quality != null) {
            gameHandler.sendQuality(quality, null);
        }
        return null;
    }

    /**
     * Asks the server to change the game's frame rate. Both switches and
     * statusHolder.switchEnabled are disabled until a callback re-enables them, so a second toggle
     * cannot start an overlapping request. Does nothing when there is no game request.
     */
    public void changeFps(boolean isHighFps) {
        if (this.gameHandler.getRequest() == null) {
            return;
        }

        if (this.highFpsSwitch != null) {
            this.highFpsSwitch.setEnabled(false);
        }

        if (this.highFpsImageSwitch != null) {
            this.highFpsImageSwitch.setEnabled(false);
        }

        this.statusHolder.switchEnabled = false;
        SimpleHttp.GroupRequest changeFps = new SimpleHttp.GroupRequest<SimpleHttp.Response>(ApiPaths.format("/api/v2/client_data_transparent_transmission/%s", this.gameHandler.getRequest().gameCode)) {
            {
                try {
                    JSONObject request = new JSONObject();
                    JSONObject opData = new JSONObject();
                    // The request carries the account token, game code, op change_fps, and
                    // op_data.fps set to "high" or "30".
                    opData.put("fps", isHighFps ? "high" : "30");
                    request.put("user_id", ServiceLocator.getService(AccountContract.class).getToken());
                    request.put("game_code", MobileMenuHandler3.this.gameHandler.getRequest().gameCode);
                    request.put("op", "change_fps");
                    request.put("op_data", opData);
                    this.body = request.toString();
                } catch (JSONException e) {
                }

                this.successCallback = response -> handleSwitchSuccess(isHighFps, response);
                // On failure the switches, statusHolder.fps60 and isFps60Current are set to the
                // opposite of the requested value, returning the UI to the state the server still
                // holds.
                this.errorCallback = (code, msg) -> {
                    if (MobileMenuHandler3.this.highFpsSwitch != null) {
                        MobileMenuHandler3.this.highFpsSwitch.setEnabled(true);
                        MobileMenuHandler3.this.highFpsSwitch.setChecked(!isHighFps);
                    }

                    if (MobileMenuHandler3.this.highFpsImageSwitch != null) {
                        MobileMenuHandler3.this.highFpsImageSwitch.setEnabled(true);
                        MobileMenuHandler3.this.highFpsImageSwitch.setIsOn(!isHighFps);
                    }

                    MobileMenuHandler3.this.statusHolder.switchEnabled = true;
                    MobileMenuHandler3.this.statusHolder.fps60 = !isHighFps;
                    MobileMenuHandler3.this.isFps60Current = MobileMenuHandler3.this.statusHolder.fps60;
                    Logger.log("MobileMenuHandler-Operate", "high-fps switch failure, code = " + code + ", msg = " + msg);
                };
            }

            // On success the choice is stored through GamingUtil.setHighFps, and the switches are
            // changed only when they disagree with it, so a user toggle that already shows the new
            // value is left alone.
            public void handleSwitchSuccess(boolean isHighFps, SimpleHttp.Response response) {
                Logger.log("MobileMenuHandler-Operate", "high-fps switch success");
                if (MobileMenuHandler3.this.highFpsSwitch != null) {
                    MobileMenuHandler3.this.highFpsSwitch.setEnabled(true);
                }

                if (MobileMenuHandler3.this.highFpsImageSwitch != null) {
                    MobileMenuHandler3.this.highFpsImageSwitch.setEnabled(true);
                }

                MobileMenuHandler3.this.statusHolder.switchEnabled = true;
                GamingUtil.setHighFps(MobileMenuHandler3.this.contextView.getContext(), isHighFps);
                HashMap parameters = new HashMap();
                if (MobileMenuHandler3.this.gameHandler.getRequest() != null) {
                    // The reported type is 1 for high and 0 for 30 frames; the map stays empty
                    // when the request has gone.
                    parameters.put("type", isHighFps ? 1 : 0);
                }

                if (MobileMenuHandler3.this.highFpsSwitch != null && MobileMenuHandler3.this.highFpsSwitch.isChecked() != isHighFps) {
                    MobileMenuHandler3.this.highFpsSwitch.setChecked(isHighFps);
                    MobileMenuHandler3.this.statusHolder.fps60 = isHighFps;
                }

                if (MobileMenuHandler3.this.highFpsImageSwitch != null && MobileMenuHandler3.this.highFpsImageSwitch.isOn() != isHighFps) {
                    MobileMenuHandler3.this.highFpsImageSwitch.setIsOn(isHighFps);
                    MobileMenuHandler3.this.statusHolder.fps60 = isHighFps;
                }

                MobileMenuHandler3.this.isFps60Current = isHighFps;
                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("frame_rate", parameters);
            }
        };
        SimpleHttp.GroupRequest.execute(changeFps);
    }

    /**
     * Offers to start or resume the download while playing. It does nothing when the Activity is
     * missing or finishing, or on API 26 and up while in picture-in-picture. The dialog is not
     * cancelable, so one of the two buttons must be chosen.
     */
    public final void showInGameDownloadNotice() {
        final Activity activity = GamingUtil.getViewActivity(this.contextView);
        if (activity != null && !activity.isFinishing()) {
            if ((Build.VERSION.SDK_INT < 26 || !activity.isInPictureInPictureMode())) {
                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_ingame_download_notice", null);
                // The tips_shown flag is written before the dialog opens, so it counts as shown
                // even if the user never answers.
                GamingUtil.getMenuPreferences().edit().putBoolean("tips_shown", true).apply();
                String title = activity.getString(R.string.gaming_download_dialog_prompt);
                String positiveBtn = activity.getString(R.string.gaming_download_start_download_now);
                String negativeBtn = activity.getString(R.string.gaming_download_continue_play);
                View.OnClickListener posBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        byte status = MobileMenuHandler3.this.statusHolder.downloadStatus;
                        // Status 1 starts a fresh download and 3 resumes through
                        // downloadManager.onSuccess, the call this class uses for resuming; other
                        // statuses change nothing but still show the started toast.
                        if (status == 1) {
                            MobileMenuHandler3.this.startDownload(false);
                        } else if (status == 3) {
                            MobileMenuHandler3.this.downloadManager.onSuccess();
                        }
                        GamingUtil.showToastText(activity.getString(R.string.gaming_download_has_start_download));
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_ingame_download_notice_1", null);
                    }
                };
                View.OnClickListener negBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_ingame_download_notice_2", null);
                    }
                };
                DialogBuilder dialog = new DialogBuilder(activity);
                dialog.message = title;
                dialog.positiveText = positiveBtn;
                dialog.positiveListener = posBtnClick;
                dialog.positiveTextColor = -1;
                dialog.negativeText = negativeBtn;
                dialog.negativeListener = negBtnClick;
                dialog.create();
                dialog.cancelable = false;
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        Logger.log("MobileMenuHandler-Operate", "onDownloadError, code: " + code + ", msg: " + msg);
        this.errorCode = code;
        // Status 5 turns the button into retry and shows the download-again tip.
        this.updateDownloadStatus((byte) 5, true, false);
        // Status 5 has just been set, so only code 3 decides whether the no-space toast appears.
        // errorCode is kept for the retry branches and onNetworkChanged.
        boolean isNoSpaceError = this.statusHolder.downloadStatus == 5 && this.errorCode == 3;
        if (isNoSpaceError) {
            GamingUtil.showStatusToast(CGApp.getAppResources().getString(R.string.gaming_download_no_space));
        }
    }

    /**
     * Asks before downloading over mobile data and runs the action only on OK; cancel does
     * nothing. It is skipped without a dialog when there is no Activity, or on API 26 and up while
     * in picture-in-picture.
     */
    public void showMobileDataDialog(ActionCallback2 action) {
        final Activity activity = GamingUtil.getViewActivity(this.contextView);
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 26 && activity.isInPictureInPictureMode()) {
                return;
            }

            DecimalFormat df = new DecimalFormat("#.##");
            if (this.totalSize <= 0L) {
                this.totalSize = this.totalFileSize;
            }

            // Size is remaining bytes over 2^30, formatted to at most two decimals: 1610612736
            // bytes shows as 1.5GB.
            String size = df.format((double) this.totalSize / 1.073741824E9) + "GB";
            String tips = activity.getString(R.string.gaming_download_by_mobile_data_prompt) + size;
            // The colored span starts at tips.length minus size.length, so only the trailing size
            // text is highlighted.
            SpannableStringBuilder msg = GamingUtil.createColoredText(tips, tips.length() - size.length(), size.length(), CGApp.getAppResources().getColor(R.color.common_dialog_foreground_color));
            String positiveText = CGApp.getAppResources().getString(R.string.common_ok);
            String negativeText = CGApp.getAppResources().getString(R.string.common_cancel);
            View.OnClickListener posBtnClick = new View.OnClickListener() {
                @Override
                public void onClick(View it) {
                    action.call();
                }
            };
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.message = msg;
            dialog.positiveText = positiveText;
            dialog.positiveListener = posBtnClick;
            dialog.positiveTextColor = -1;
            dialog.negativeText = negativeText;
            dialog.negativeListener = null;
            dialog.create();
            dialog.show();
        }
    }

    @Override
    public void onSuccess() {
        this.updateDownloadStatus((byte) 4, true, false);
    }

    /**
     * Tells the user how much storage is needed: the configured limit plus the content length
     * stored for the download URL, converted to GiB. needRetryGameDownload is set even when no
     * Activity is available, so the next tap re-checks the space.
     */
    public final void showStorageNotice() {
        final Activity activity = GamingUtil.getViewActivity(this.contextView);
        float configStorage = MiniV1Config.INSTANCE.getLimitAvailableMemory();
        MiniDownloadData downloadData = this.downloadData;
        float apkSize;
        if (downloadData != null) {
            String url = downloadData.downloadUrl;
            // The stored length is keyed by download URL; without download data the APK part
            // counts as 0.
            apkSize = CGApp.getAppContext().getSharedPreferences("content_length_file", 0).getLong(url, 0L);
        } else {
            apkSize = 0.0F;
        }

        // For example a 1073741824-byte limit plus a 536870912-byte APK gives 1.5, shown as "1.5".
        float totalNeedStorage = (configStorage + apkSize) / 1024.0F / 1024.0F / 1024.0F;
        Logger.log("MobileMenuHandler-Operate", "showStorageNoticeDialog, configStorage: " + configStorage +
                ", apkSize: " + apkSize + ", totalNeedStorage: " + totalNeedStorage);
        String storageStr = String.format("%.1f", totalNeedStorage);
        // Rounds a tiny total up so the message never asks for 0.0 GB.
        if (Intrinsics.areEqual("0.0", storageStr)) {
            storageStr = "0.1";
        }

        if (activity != null) {
            PermissionDialogs.INSTANCE.showConfirmDialog(activity, ExtFunctionsKt.getResString(R.string.gaming_tips_storage_not_enough_title), ExtFunctionsKt.getResStringFormat(R.string.gaming_tips_storage_not_enough_message, storageStr), "\u786e\u5b9a", null, null, null).show();
        }
        this.needRetryGameDownload = true;
    }

    /**
     * Starts full-speed mode only when the quality view, an Activity and valid download data all
     * exist. It drops streaming quality to low, hides the menu (8 is View.GONE) and opens a dialog
     * seeded with the current status, bar progress and remaining size; onStopFullSpeedDownload
     * later restores the quality.
     */
    public void startFullSpeedDownload() {
        if (this.menuController.qualityView != null) {
            final Activity activityCompat = GamingUtil.getActivity(this.contextView.getContext());
            if (activityCompat != null) {
                MiniDownloadData downloadData = this.downloadData;
                if (downloadData != null && downloadData.isValid()) {
                    GamingContext gameHandler = this.gameHandler;
                    if (gameHandler != null) {
                        gameHandler.sendQuality("low", null);
                    }
                    this.menuController.setMenuVisible(8);
                    if (MibeTix.INSTANCE.isAttractFlowEnabled()) {
                        AttractFlowUtil.INSTANCE.onDownloadStart(true);
                    } else {
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("mini_full_speed_download_start");
                    }

                    // The dialog gets downloadManager and the stop callback, so it drives the
                    // download while isFullSpeedDownloading makes onNetworkChanged leave it alone.
                    this.fullSpeedDialog = new FullSpeedDownloadDialog(activityCompat, this.statusHolder.downloadStatus, this.downloadProgressBar.getProgress(), this.totalSize, this.downloadManager, this.downloadData, this::onStopFullSpeedDownload);
                    this.fullSpeedDialog.show();
                    this.isFullSpeedDownloading = true;
                }
            }
        }
    }

    /**
     * Central renderer for the download row: it stores the status in statusHolder, then sets the
     * title, button text and icon, tip, red dots, progress bar and full-speed button. Callers use
     * the log flag to keep frequent progress updates out of the log.
     */
    public final void updateDownloadStatus(byte status, boolean log, boolean isSilent) {
        if (log) {
            Logger.log("MobileMenuHandler-Operate", "updateDownloadStatus " + (int) status);
        }

        this.statusHolder.downloadStatus = status;
        this.isSilent = isSilent;
        if (status == 6 || status == 4) {
            this.downloadTitle.setText(CGApp.getAppResources().getString(R.string.gaming_download_already_downloaded));
        } else {
            this.downloadTitle.setText(CGApp.getAppResources().getString(R.string.gaming_download_go_download_game));
        }

        this.downloadButton.setVisibility(View.VISIBLE);
        boolean isVisibility;
        if (MibeTix.INSTANCE.isAttractFlowEnabled()) {
            // In attract-flow mode the red dots hide (4 is View.INVISIBLE) once the row was tapped
            // today or while running or installed; the ball's own dot mirrors that state.
            isVisibility = ReleaseUtil.isToday(MiniLocalStore.INSTANCE.getLongValue("attract_flow_red_dot_last_click_time")) || status == 2 || status == 6;
            BallView ballView = this.floatingHandler.ballView;
            if (ballView != null) {
                ballView.showRedDot = !isVisibility;
                ballView.refreshRedDot(false);
            }
            this.downloadRedDot.setVisibility(isVisibility ? 4 : 0);
        } else {
            // Otherwise the dots hide when the red-dot config is off, on low-performance devices,
            // or while status is 2 or 6.
            isVisibility = !MiniV1Config.INSTANCE.getBoolean("mini", "download_red_dot_enable", false) || PerformanceUtil.isLowPerformance(this.contextView.getContext()) || status == 2 || status == 6;
            this.floatingHandler.setRedDotVisible(!isVisibility);
            this.downloadRedDot.setVisibility(isVisibility ? 4 : 0);
        }

        // Status 1 has no branch here, so its button text is whatever onSilentDownloadPrepare or
        // an earlier status left.
        if (status == 3) {
            if (MiniV1Config.INSTANCE.isFullSpeedDownload()) {
                this.downloadButton.setText(R.string.gaming_download_full_speed_continue);
                this.downloadButton.setIcon(null);
            } else {
                this.downloadButton.setText(R.string.gaming_download_continue);
                this.downloadButton.setIcon(R.drawable.gaming_ic_icon_cp_download);
            }

            // The paused tip uses downloadPercent from the last progress update, capped at 99.
            this.downloadTip.setText(CGApp.getAppResources().getString(R.string.gaming_download_pause_text) + Math.min(this.downloadPercent, 99) + "%");
        } else if (status == 4) {
            ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_completed", null);
            this.downloadButton.setText(R.string.common_upgrade_click_install);
            this.downloadButton.setIcon(null);
            final Activity activityCompat = GamingUtil.getViewActivity(this.contextView);
            // The install prompt needs a non-silent update, an Activity, at least one progress
            // callback this session and no picture-in-picture on API 26 and up.
            if (!isSilent && activityCompat != null && this.hasProgress && (Build.VERSION.SDK_INT < 26 || !activityCompat.isInPictureInPictureMode())) {
                String tips = activityCompat.getString(MibeTix.INSTANCE.isAttractFlowEnabled() ? R.string.gaming_download_done_prompt_attract_flow : R.string.gaming_download_done_prompt);
                String positiveBtn = activityCompat.getString(R.string.gaming_download_install_now);
                final String negativeBtn = activityCompat.getString(R.string.gaming_download_continue_play);
                View.OnClickListener posBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_installed", null);
                        if (MobileMenuHandler3.this.downloadData != null) {
                            MiniUtils.INSTANCE.installApkWithChannel(MobileMenuHandler3.this.contextView.getContext(), MobileMenuHandler3.this.downloadManager.getFile(), MiniUtils.INSTANCE.getAttractFlowPkgName(), null);
                        }

                        MobileMenuHandler3.this.menuController.setMenuVisible(8);
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_compeleted_notice_1", null);
                    }
                };
                View.OnClickListener negBtnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_compeleted_notice_2", null);
                    }
                };
                DialogBuilder dialog = new DialogBuilder(activityCompat);
                dialog.message = tips;
                dialog.positiveText = positiveBtn;
                dialog.positiveListener = posBtnClick;
                dialog.positiveTextColor = -1;
                dialog.negativeText = negativeBtn;
                dialog.negativeListener = negBtnClick;
                dialog.create();
                dialog.show();
                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_compeleted_notice", null);
            }
        } else if (status == 2) {
            this.downloadButton.setText(R.string.gaming_download_pause);
            this.downloadButton.setIcon(R.drawable.gaming_ic_icon_cp_pause);
        } else if (status == 5) {
            this.downloadButton.setText(R.string.common_retry);
            this.downloadButton.setIcon(null);
            this.downloadTip.setText(R.string.gaming_download_error_pls_download_again);
        } else if (status == 6 || status == 7) {
            this.downloadButton.setText(R.string.general_download_launch);
            this.downloadButton.setIcon(null);
        }

        // Runs after the status branches, so in attract-flow mode the configured title, and the
        // button text for 4, 6 and 7, replace what was set above.
        if (MibeTix.INSTANCE.isAttractFlowEnabled()) {
            this.downloadTitle.setText(MiniV1Config.INSTANCE.getString("mini", "jump_text_ad", ""));
            if (status == 6 || status == 4 || status == 7) {
                this.downloadButton.setText(MiniV1Config.INSTANCE.getString("mini", "jump_btn_text_ad", ""));
            }
        }

        // Finished, installed and jump states hide the bar and tip; the full-speed button also
        // hides whenever full-speed download is not configured.
        boolean isAppLaunchOrDownloaded = status == 6 || status == 4 || status == 7;
        this.downloadProgressBar.setVisibility(isAppLaunchOrDownloaded ? 8 : 0);
        this.downloadTip.setVisibility(isAppLaunchOrDownloaded ? 8 : 0);
        TextView fullSpeedDownloadButton = this.fullSpeedDownloadButton;
        if (fullSpeedDownloadButton != null) {
            fullSpeedDownloadButton.setVisibility(!MiniV1Config.INSTANCE.isFullSpeedDownload() || isAppLaunchOrDownloaded ? 8 : 0);
        }
    }

    /**
     * Records when the Home key was pressed and, for a BaseActivity host, whether it had focus.
     * bindViews registers this listener when picture-in-picture is offered or alias mode is on.
     */
    @Override
    public void onPressHomeKey() {
        this.lastHomeKeyTime = System.currentTimeMillis();
        Activity activity = GamingUtil.getViewActivity(this.contextView);
        if (activity instanceof BaseActivity) {
            this.hasFocus = ((BaseActivity) activity).hasFocus;
        }

        VaInstallUtil.isPackageAllowed(MiniUtils.INSTANCE.getAttractFlowPkgName());
        if (MiniV1Config.INSTANCE.isAliasEnabled()) {
            MiniLocalStore.INSTANCE.getBooleanWithDefault("alias_has_done", false);
        }
        Logger.log("MobileMenuHandler-Operate", "onPressHomeKey, lastHomeKeyTimeMills: " + this.lastHomeKeyTime + ", hasFocus: " + this.hasFocus);
    }

    /**
     * Starts the download with the current downloadData. The first-start event is reported only
     * for a user-triggered start before the user has started any download. The user_started
     * preference is written on every call.
     */
    public final void startDownload(boolean noParam) {
        if (noParam && !GamingUtil.hasUserStartedDownload()) {
            ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_start_download", null);
        }

        GamingUtil.getMenuPreferences().edit().putBoolean("user_started", true).apply();
        this.downloadManager.start(this.contextView.getContext(), this.downloadData, false, false);
    }

    /**
     * Looks up every menu view from the given root and wires its listeners; a null view leaves all
     * fields as they were. Switch controls are matched by widget class, so a layout may use either
     * SwitchButton or SwitchImageView for each.
     */
    public void bindViews(View view) {
        if (view == null) {
            return;
        }
        this.rootView = view;
        this.operationPanel = view.findViewById(R.id.gaming_mobile_view_menu_operation_panel);
        this.networkLayout = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_network_layout);
        View netStateView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_switch_net_stat);
        if (netStateView instanceof SwitchButton) {
            this.netStateSwitch = (SwitchButton) netStateView;
            // Turning the display on is reported. Each change is broadcast on the event bus,
            // passed to the quality monitor, may show the first-time off tip, and is stored in
            // statusHolder.
            this.netStateSwitch.setOnCheckedChangeListener((button, isChecked, fromUserClick) -> {
                if (isChecked) {
                    ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_run_net_state", null);
                }

                ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(isChecked));
                this.gameHandler.getQualityMonitor().onNetStateChanged(this.gameHandler, isChecked, fromUserClick);
                this.showNetStateTip(isChecked);
                this.statusHolder.netStateOn = isChecked;
            });
        } else if (netStateView instanceof SwitchImageView) {
            this.netStateImageSwitch = (SwitchImageView) netStateView;
            this.netStateImageSwitch.setOnSwitchChangeListener((v, clicked, isOpen) -> {
                if (isOpen) {
                    ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_run_net_state", null);
                }

                ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(isOpen));
                // The image variant always tells the quality monitor the change came from the
                // user.
                this.gameHandler.getQualityMonitor().onNetStateChanged(this.gameHandler, isOpen, true);
                this.showNetStateTip(isOpen);
                this.statusHolder.netStateOn = isOpen;
            });
        }

        this.highFpsLayout = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_high_fps_layout);
        View highFpsView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_high_fps_ball);
        if (highFpsView instanceof SwitchButton) {
            this.highFpsSwitch = (SwitchButton) highFpsView;
            // Only user clicks send a server request, so the programmatic setChecked calls in
            // changeFps and handleFpsInternal do not trigger another request.
            this.highFpsSwitch.setOnCheckedChangeListener((button, isHighFps, fromUserClick) -> {
                if (fromUserClick) {
                    this.changeFps(isHighFps);
                    FpsSupport.reportFpsSwitch();
                }

                this.statusHolder.fps60 = isHighFps;
            });
        } else if (highFpsView instanceof SwitchImageView) {
            this.highFpsImageSwitch = (SwitchImageView) highFpsView;
            // The image variant's listener calls changeFps and reports on every callback, without
            // a user-click test.
            this.highFpsImageSwitch.setOnSwitchChangeListener((v, isOpen, isHighFps) -> {
                this.changeFps(isHighFps);
                FpsSupport.reportFpsSwitch();
                this.statusHolder.fps60 = isHighFps;
            });
        }

        this.hideBallLayout = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_hide_ball_layout);
        View hideBallView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_hide_ball);
        if (hideBallView instanceof SwitchButton) {
            this.hideBallSwitch = (SwitchButton) hideBallView;
            // The initial state is set from the stored preference before the listener is attached,
            // so it is not broadcast or reported.
            this.hideBallSwitch.setChecked(GamingUtil.isFloatingBallHidden(this.contextView.getContext()));
            this.statusHolder.hideBall = this.hideBallSwitch.isChecked();
            this.hideBallSwitch.setOnCheckedChangeListener((button, isHide, fromUserClick) -> {
                if (fromUserClick) {
                    ((EventBus2) EventBusHolder.bus).post(new BallView.HideBallEvent(isHide));
                    GamingUtil.setFloatingBallHidden(this.contextView.getContext(), isHide);
                    String event = isHide ? "floating_ball_hide" : "floating_ball_show";
                    ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams(event, null);
                }

                this.statusHolder.hideBall = isHide;
            });
        } else if (hideBallView instanceof SwitchImageView) {
            this.hideBallImageSwitch = (SwitchImageView) hideBallView;
            this.hideBallImageSwitch.setIsOn(GamingUtil.isFloatingBallHidden(this.contextView.getContext()));
            this.statusHolder.hideBall = this.hideBallImageSwitch.isOn();
            this.hideBallImageSwitch.setOnSwitchChangeListener((v, clicked, isChecked) -> {
                ((EventBus2) EventBusHolder.bus).post(new BallView.HideBallEvent(isChecked));
                GamingUtil.setFloatingBallHidden(this.contextView.getContext(), isChecked);
                String event = isChecked ? "floating_ball_hide" : "floating_ball_show";
                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams(event, null);
                this.statusHolder.hideBall = isChecked;
            });
        }

        this.downloadLayout = (ConstraintLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_layout);
        this.downloadLayout2 = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_layout_2);
        this.downloadLayout3 = this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_layout_3);
        this.downloadTitle = (TextView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_title);
        this.downloadButton = (IconButton) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_btn);
        this.fullSpeedDownloadButton = (TextView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_full_speed_download_btn);
        this.downloadTip = (TextView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_tip);
        this.downloadProgressBar = (ProgressBar) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_progress_bar);
        this.downloadRedDot = (ImageView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_download_red);
        // checkDownloadEntry also loads downloadData, which every download action below uses. When
        // the entry is off the row is hidden and the panel's top padding becomes 8 dp to close the
        // gap.
        if (!this.checkDownloadEntry()) {
            this.downloadLayout.setVisibility(8);
            if (this.operationPanel != null) {
                this.operationPanel.setPadding(this.operationPanel.getPaddingLeft(), GamingUtil.dpToPxInt(8), this.operationPanel.getPaddingRight(), this.operationPanel.getPaddingBottom());
            }
        } else {
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View it) {
                    // The click time is saved first; in attract-flow mode it keeps the red dots
                    // hidden for the rest of the day on the next render.
                    MiniLocalStore.INSTANCE.saveLong("attract_flow_red_dot_last_click_time", System.currentTimeMillis());
                    byte status = MobileMenuHandler3.this.statusHolder.downloadStatus;
                    ActionCallback2 startDownload;
                    // Status 1 reports an attract-flow start, re-queries space after a storage
                    // warning, and either shows the storage notice or starts the download, asking
                    // first when on cellular.
                    if (status == 1) {
                        AttractFlowUtil.INSTANCE.onDownloadStart(false);
                        if (MobileMenuHandler3.this.needRetryGameDownload) {
                            MobileMenuHandler3.this.downloadSpaceType = PatchUtil.refreshDownloadSpaceType();
                        }

                        if (MobileMenuHandler3.this.downloadSpaceType == DownloadSpaceType.YMJH_NO_SPACE) {
                            MobileMenuHandler3.this.showStorageNotice();
                        } else {
                            MobileMenuHandler3.this.needRetryGameDownload = false;
                            if (NetworkMonitor2.INSTANCE.isCellular()) {
                                // On cellular the start is wrapped in EnableFlagAction and passed
                                // to the mobile-data confirmation, which runs it only on OK.
                                startDownload = new EnableFlagAction(MobileMenuHandler3.this);
                                MobileMenuHandler3.this.showMobileDataDialog(startDownload);
                            } else {
                                MobileMenuHandler3.this.startDownloadNow();
                            }
                        }
                    } else if (status == 3) {
                        // Status 3 resumes, with the same cellular confirmation.
                        if (NetworkMonitor2.INSTANCE.isCellular()) {
                            startDownload = new ActionCallback2() {
                                public final void call() {
                                    MobileMenuHandler3.this.downloadManager.onSuccess();
                                }
                            };
                            MobileMenuHandler3.this.showMobileDataDialog(startDownload);
                        } else {
                            MobileMenuHandler3.this.downloadManager.onSuccess();
                        }
                    } else if (status == 2) {
                        MobileMenuHandler3.this.downloadManager.pause();
                    } else if (status != 4) {
                        // On error, code 4 restarts through start with its third argument true,
                        // unlike every other start here; other codes resume through onSuccess,
                        // asking first on cellular.
                        if (status == 5) {
                            if (MobileMenuHandler3.this.errorCode == 4) {
                                MobileMenuHandler3.this.downloadManager.start(MobileMenuHandler3.this.contextView.getContext(), MobileMenuHandler3.this.downloadData, true, false);
                            } else if (NetworkMonitor2.INSTANCE.isCellular()) {
                                startDownload = new ActionCallback2() {
                                    public final void call() {
                                        MobileMenuHandler3.this.downloadManager.onSuccess();
                                    }
                                };
                                MobileMenuHandler3.this.showMobileDataDialog(startDownload);
                            } else {
                                MobileMenuHandler3.this.downloadManager.onSuccess();
                            }
                        } else if (status != 6) {
                            // Jump mode hides the menu and opens the configured URL through
                            // AttractFlowUtil when an Activity exists, otherwise through
                            // StringUtils2.openUrl, and reports the URL.
                            if (status == 7) {
                                MobileMenuHandler3.this.menuController.setMenuVisible(8);
                                Activity activity = GamingUtil.getViewActivity(MobileMenuHandler3.this.contextView);
                                if (activity != null) {
                                    AttractFlowUtil.INSTANCE.jumpToUrl(activity, MibeTix.INSTANCE.getJumpUrl());
                                } else {
                                    StringUtils2.openUrl(MobileMenuHandler3.this.contextView.getContext(), MibeTix.INSTANCE.getJumpUrl());
                                }

                                HashMap parameters = new HashMap();
                                parameters.put("jump_url", MibeTix.INSTANCE.getJumpUrl());
                                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("click_run_dl", parameters);
                            }
                        } else {
                            ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_open", null);
                            // Status 6 opens or installs the mini client from the downloaded file;
                            // the final else (status 4) installs it. Both hide the menu.
                            MiniUtils.INSTANCE.launchOrInstallMini(MobileMenuHandler3.this.contextView.getContext(), MobileMenuHandler3.this.downloadManager.getFile(), MiniUtils.INSTANCE.getAttractFlowPkgName());
                            MobileMenuHandler3.this.menuController.setMenuVisible(8);
                        }
                    } else {
                        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_full_package_installed", null);
                        MiniUtils.INSTANCE.installApkWithChannel(MobileMenuHandler3.this.contextView.getContext(), MobileMenuHandler3.this.downloadManager.getFile(), MiniUtils.INSTANCE.getAttractFlowPkgName(), null);
                        MobileMenuHandler3.this.menuController.setMenuVisible(8);
                    }
                }
            });
            if (this.fullSpeedDownloadButton != null) {
                if (MiniV1Config.INSTANCE.isFullSpeedDownload()) {
                    this.fullSpeedDownloadButton.setVisibility(View.VISIBLE);
                    this.fullSpeedDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View it) {
                            // The full-speed button repeats the storage check from the main button
                            // before anything else.
                            if (MobileMenuHandler3.this.needRetryGameDownload) {
                                MobileMenuHandler3.this.downloadSpaceType = PatchUtil.refreshDownloadSpaceType();
                            }

                            if (MobileMenuHandler3.this.downloadSpaceType == DownloadSpaceType.YMJH_NO_SPACE) {
                                MobileMenuHandler3.this.showStorageNotice();
                            } else {
                                MobileMenuHandler3.this.needRetryGameDownload = false;
                                ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("mini_full_speed_download_btn_1");
                                byte status = MobileMenuHandler3.this.statusHolder.downloadStatus;
                                // The cellular confirmation covers statuses 1, 3 and 5 with an
                                // error code other than 4; every other state starts full speed at
                                // once.
                                if ((status == 1 || status == 3 || status == 5 && MobileMenuHandler3.this.errorCode != 4) && NetworkMonitor2.INSTANCE.isCellular()) {
                                    ActionCallback2 startFullSpeedDownload = new ActionCallback2() {
                                        public final void call() {
                                            MobileMenuHandler3.this.startFullSpeedDownload();
                                        }
                                    };
                                    MobileMenuHandler3.this.showMobileDataDialog(startFullSpeedDownload);
                                } else {
                                    MobileMenuHandler3.this.startFullSpeedDownload();
                                }
                            }
                        }
                    });
                } else {
                    this.fullSpeedDownloadButton.setVisibility(View.GONE);
                }
            }
        }

        this.restartLayout = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_restart_layout);
        this.restartButton = (Button) this.rootView.findViewById(R.id.gaming_mobile_view_menu_restart);
        this.dividerLine = this.rootView.findViewById(R.id.gaming_mobile_view_menu_line_divider);
        // The restart row and divider appear only when the config enables it and all three views
        // exist; updateMenuVisibility can hide the row again.
        if (MiniV1Config.INSTANCE.isRestartGameBall()) {
            if (this.restartLayout != null && this.restartButton != null && this.dividerLine != null) {
                this.restartLayout.setVisibility(View.VISIBLE);
                this.dividerLine.setVisibility(View.VISIBLE);
                ExtFunctionsKt.setOnSafeClickListener(this.restartButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileMenuHandler3.this.showRestartDialog("ball");
                    }
                });
            }
        }

        // 小窗模式
        this.pipLayout = (LinearLayout) this.rootView.findViewById(R.id.gaming_mobile_view_menu_pip_layout);
        this.pipButton = (Button) this.rootView.findViewById(R.id.gaming_mobile_view_menu_pip_btn);
        // Picture-in-picture needs the config value 1 and a device model absent from the
        // comma-separated disable list; entries are compared with Build.MODEL exactly, without
        // trimming.
        boolean supportOfPip = MiniV1Config.INSTANCE.getInt("mini", "smallplay_switch_apk2", 0) == 1;
        boolean disabledOfMiniModel = false;
        if (supportOfPip) {
            CharSequence model = MiniV1Config.INSTANCE.getString("mini", "smallplay_disable_model", "");
            if (!(model.length() == 0)) {
                List strings = StringsKt.split(model, new String[]{","}, false, 0);
                disabledOfMiniModel = strings.contains(Build.MODEL);
            } else {
                disabledOfMiniModel = false;
            }
        }

        boolean showSmallPlay = supportOfPip && !disabledOfMiniModel;
        if (showSmallPlay && PipServiceImpl.isPipSupported(this.contextView)) {
            if (this.dividerLine != null) {
                this.dividerLine.setVisibility(View.VISIBLE);
            }
            if (this.pipLayout != null && this.pipButton != null) {
                this.pipLayout.setVisibility(View.VISIBLE);
                ExtFunctionsKt.setOnSafeClickListener(this.pipButton, this::onSmallPlayClick);
            }
            // Registers for Home-key callbacks when picture-in-picture is offered, or when alias
            // mode is on.
            DetectHomeKeyUtil.listeners.add(this);
            ((ReporterImpl) AppContextHolder.getReporter()).reportEventArgs("mini_smallplay", new String[0]);
        } else if (MiniV1Config.INSTANCE.isAliasEnabled()) {
            DetectHomeKeyUtil.listeners.add(this);
        }

        this.adPicView = (RoundCornerImageView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_ad_pic);
        if (this.adPicView != null) {
            String adPic = MiniV1Config.INSTANCE.getString("mini", "ad_pic", "");
            String adLink = MiniV1Config.INSTANCE.getString("mini", "ad_jump_link", "");
            // The ad image appears only when both the picture and the link are configured; a tap
            // opens the link.
            if (!TextUtils.isEmpty(adPic) && !TextUtils.isEmpty(adLink)) {
                this.adPicView.setVisibility(View.VISIBLE);
                ImageLoader imageLoader = ImageLoaderHolder.loader;
                Context context = this.contextView.getContext();
                RoundCornerImageView adPicView = this.adPicView;
                ((GlideImageLoader) imageLoader).load(context, adPicView, adPic, 0);
                ExtFunctionsKt.setOnSafeClickListener(this.adPicView, new View.OnClickListener() {
                    @Override
                    public void onClick(View it) {
                        StringUtils2.openUrl(MobileMenuHandler3.this.contextView.getContext(), adLink);
                    }
                });
            }
        }

        // Applies the stored orientation now that the rows exist.
        this.setMenuOrientation(this.isVerticalLayout);
    }

    /**
     * Recomputes visibility of the restart and picture-in-picture rows; the divider shows when
     * either row does. Rows whose views were not found are left untouched.
     */
    public final void updateMenuVisibility() {
        // The restart row needs both the config switch and GamingHelper support.
        boolean showRestart = MiniV1Config.INSTANCE.isRestartGameBall() && GamingHelper.isSupported(this.gameHandler);

        // 小窗模式
        boolean supportOfPip = MiniV1Config.INSTANCE.getInt("mini", "smallplay_switch_apk2", 0) == 1;
        boolean disabledOfMiniModel = false;
        if (supportOfPip) {
            CharSequence model = MiniV1Config.INSTANCE.getString("mini", "smallplay_disable_model", "");
            if (model.length() == 0) {
                disabledOfMiniModel = true;
            } else {
                List strings = StringsKt.split(model, new String[]{","}, false, 0);
                disabledOfMiniModel = !strings.contains(Build.MODEL);
            }
        }

        boolean canRenderPip = supportOfPip && disabledOfMiniModel && PipServiceImpl.isPipSupported(this.contextView);
        if (this.restartLayout != null && this.restartButton != null) {
            this.restartLayout.setVisibility(showRestart ? View.VISIBLE : View.GONE);
        }

        if (this.pipLayout != null && this.pipButton != null) {
            this.pipLayout.setVisibility(canRenderPip ? View.VISIBLE : View.GONE);
        }

        if (this.dividerLine != null) {
            this.dividerLine.setVisibility(showRestart || canRenderPip ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Reacts to a network type change. Moving to cellular pauses a running or idle download and
     * restarts the cellular reminder timer. Moving to Wi-Fi resumes a paused download, or one that
     * failed with code 6 or 2, and stops the timer. Manual-download mode and full-speed mode both
     * leave the download unchanged.
     */
    @Override
    public void onNetworkChanged() {
        boolean isManualDownload = MiniV1Config.INSTANCE.getBoolean("mini", "manual_download", false);
        if (NetworkMonitor2.INSTANCE.isCellular()) {
            byte downloadStatus = this.statusHolder.downloadStatus;
            // Status 1 is included, so an idle download is paused too when the link turns
            // cellular.
            if ((downloadStatus == 2 || downloadStatus == 1) && !isManualDownload && !this.isFullSpeedDownloading) {
                this.downloadManager.pause();
            }
            if (this.enableFpsTimer) {
                CountdownTimer fpsTimer = this.fpsTimer;
                // Both counters are zeroed before start(1000L, cellularRemindTime), so each
                // cellular period begins from zero.
                fpsTimer.initialValue = 0;
                fpsTimer.currentValue = 0;
                fpsTimer.start(1000L, this.cellularRemindTime);
            }
        } else if (NetworkMonitor2.INSTANCE.isWifi()) {
            boolean start;
            byte downloadStatus = this.statusHolder.downloadStatus;
            if (downloadStatus == 3) {
                start = true;
            } else if (downloadStatus == 5 && (this.errorCode == 6 || this.errorCode == 2)) {
                start = true;
            } else {
                start = false;
            }

            if (start) {
                if (!isManualDownload && !this.isFullSpeedDownloading) {
                    this.downloadManager.onSuccess();
                }
            }
            if (this.enableFpsTimer) {
                // 需要重置Timer
                CountdownTimer fpsTimer = this.fpsTimer;
                // The elapsed count is added to pendingFpsCount before the reset, so time spent on
                // cellular is kept across Wi-Fi switches; removing the tick callback stops the
                // timer until the next cellular switch.
                this.pendingFpsCount = this.pendingFpsCount + fpsTimer.currentValue;
                fpsTimer.currentValue = fpsTimer.initialValue;
                fpsTimer.handler.removeCallbacks(fpsTimer.tickRunnable);
            }
        }

    }

    /**
     * Enters picture-in-picture and stores the entry time. When the config limits it to logged-in
     * users and the account is not logged in, a dialog whose confirm action is
     * ActivityClickListener is shown instead; without an Activity nothing happens.
     */
    public final void enterPip() {
        boolean needShowVIPTip = MiniV1Config.INSTANCE.getBoolean("mini", "smallplay_vip_apk2", false) && !ServiceLocator.getService(AccountContract.class).isLoggedIn();
        FrameLayout container = this.contextView;
        if (needShowVIPTip) {
            Activity activity = GamingUtil.getViewActivity(container);
            if (activity != null) {
                PermissionDialogs.INSTANCE.showConfirmDialog(activity, "", ExtFunctionsKt.getResString(R.string.general_pip_vip_tips), ExtFunctionsKt.getResString(R.string.general_go_pay), ExtFunctionsKt.getResString(R.string.general_not_now), new ActivityClickListener(activity), null).show();
            }
        } else {
            PipServiceImpl.enterPipFromView(container, null);
            MiniLocalStore.INSTANCE.saveLong("last_enter_pip_mills", System.currentTimeMillis());
        }

    }

    /**
     * Applies the settled frame-rate decision. A 30 lock hides the row and targets 30; otherwise
     * the target is high when forced, or else the stored mobile preference. The row is shown only
     * for a present request that is none of the hmy, hsz or ali game types.
     */
    public void handleFpsInternal(final boolean isLock30, boolean isLockAnyway) {
        Logger.log("MobileMenuHandler-Operate", "handleFpsInternal , isLock30: " + isLock30 + ", lockAnyway: " + isLockAnyway);
        this.isWaitingFps = false;
        this.isFpsLocked = false;
        boolean canShowFps;
        boolean is60Fps;
        if (isLock30) {
            canShowFps = false;
            is60Fps = false;
        } else {
            canShowFps = true;
            if (FpsSupport.isHighFpsForced()) {
                is60Fps = true;
            } else {
                is60Fps = GamingUtil.isHighFpsEnabledMobile(this.contextView.getContext());
            }
        }
        Logger.log("MobileMenuHandler-Operate", "handleFpsInternal, canShowFps=" + canShowFps
                + " is60Fps=" + is60Fps + " isCurrent60Fps=" + isFps60Current);
        if (this.highFpsLayout != null && this.gameHandler.getRequest() != null) {
            if (canShowFps && !this.gameHandler.getRequest().isHmyGame() && !this.gameHandler.getRequest().isHszGame() && !this.gameHandler.getRequest().isAliGame()) {
                this.statusHolder.fpsVisible = true;
                this.highFpsLayout.setVisibility(View.VISIBLE);
            } else {
                this.statusHolder.fpsVisible = false;
                this.highFpsLayout.setVisibility(View.GONE);
            }
        }
        // 如果状态发生变化，则状态透传
        if (this.isFps60Current != is60Fps) {
            // Example: isLock30 true while isFps60Current is true gives a target of false, which
            // differs, so changeFps(false) is sent.
            this.changeFps(is60Fps);
            this.isFps60Current = is60Fps;
        } else {  // 状态未发生变化
            // Only the SwitchButton variant is synced here; the image switch keeps its state.
            if (this.highFpsSwitch != null) {
                if (this.highFpsSwitch.isChecked() != is60Fps) {
                    this.highFpsSwitch.setChecked(is60Fps);
                    this.statusHolder.fps60 = is60Fps;
                }
            }
            // The request is re-sent even when nothing changed if lockAnyway is set or
            // force_first_set_fps is on, which it is by default.
            if (isLockAnyway || MiniV1Config.INSTANCE.getBoolean("mini", "force_first_set_fps", true)) {
                this.changeFps(is60Fps);
                this.isFps60Current = is60Fps;
            }
        }
    }

    /**
     * Requests the restart confirmation by posting QuitOptions on the event bus. Confirming runs
     * GameRestartAction, which gets a function that hides the menu. Reports the view and the click
     * with its origin; nothing happens without an Activity.
     */
    public void showRestartDialog(String from) {
        final Activity activity = GamingUtil.getViewActivity(this.contextView);
        if (activity != null) {

            Function0 onQuery = new Function0() {
                public Object invoke() {
                    MobileMenuHandler3.this.menuController.setMenuVisible(8);
                    return null;
                }
            };

            QuitPrompt.QuitOptions quitOptions = new QuitPrompt.QuitOptions(ExtFunctionsKt.getResString(R.string.gaming_restart_game_title), ExtFunctionsKt.getResString(R.string.common_ok), "", ExtFunctionsKt.getResString(R.string.common_cancel), new GameRestartAction(activity, onQuery), NoopClickListener.INSTANCE, true);
            ((EventBus2) EventBusHolder.bus).post(quitOptions);
            ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("view_restart_game");
            HashMap parameters = new HashMap();
            parameters.put("from", from);
            ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("click_restart_game", parameters);
        }
    }

    /**
     * Loads downloadData from AttractFlowUtil as a side effect and decides whether the download
     * entry is offered. Jump-URL mode always passes; otherwise either game download (office switch
     * on, space type not disabled, device not low-performance) or attract flow is needed, plus
     * valid data. Example: switch on, normal device, attract flow off, valid data returns true.
     */
    public final boolean checkDownloadEntry() {
        downloadData = AttractFlowUtil.INSTANCE.getDownloadData();
        boolean isGameDownload = false;
        boolean isOpenDownloadSwitch = MiniV1Config.INSTANCE.getBoolean("mini", "download_office_switch", false);
        if (isOpenDownloadSwitch && this.downloadSpaceType != DownloadSpaceType.DISABLE_DOWNLOAD) {
            boolean downloadEnable = PerformanceUtil.isLowPerformance(this.contextView.getContext());
            if (downloadEnable) {
                ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("low_performance", null);
            }
            // The row is hidden here on low-performance devices; bindViews hides it again whenever
            // this method returns false.
            this.downloadLayout.setVisibility(downloadEnable ? 8 : 0);
            isGameDownload = !downloadEnable;
        }

        boolean isEnableAttractFlow = MibeTix.INSTANCE.isAttractFlowEnabled();
        boolean isAttractFlowTypeJumpUrl = MibeTix.INSTANCE.isAttractFlowTypeJumpUrl();
        Logger.log("MobileMenuHandler-Operate",
                "isOpenDownloadSwitch: " + isOpenDownloadSwitch +
                        ", isGameDownload" + isGameDownload +
                        ", isEnableAttractFlow" + isEnableAttractFlow +
                        ", isAttractFlowTypeJumpUrl" + isAttractFlowTypeJumpUrl +
                        ", miniDownloadData: " + downloadData);
        return isAttractFlowTypeJumpUrl || (isGameDownload || isEnableAttractFlow) && downloadData.isValid();
    }

    /**
     * The exit-confirm handlers each report one event; the cancel variants and the menu back
     * button also close the host Activity through menuController.
     */
    public static void onExitConfirmDownload(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_download_1", null);
    }

    public void onMenuBackClick(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_menu_back_aboard", null);
        this.menuController.finishHostActivity();
    }

    public void onExitConfirmDownloadCancel(View view) {
        this.menuController.finishHostActivity();
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_download_2", null);
    }

    public void onExitConfirmInstall(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_install_1", null);
        // Installs the downloaded file and hides the menu (8 is View.GONE) rather than closing the
        // Activity.
        MiniUtils.INSTANCE.installApkWithChannel(this.contextView.getContext(), this.downloadManager.getFile(), MiniUtils.INSTANCE.getAttractFlowPkgName(), null);
        this.menuController.setMenuVisible(8);
    }

    public void onExitConfirmInstallCancel(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_install_2", null);
        this.menuController.finishHostActivity();
    }

    public void onExitConfirmOpenLocal(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_open_local_1", null);
        MiniUtils.INSTANCE.launchOrInstallMini(this.contextView.getContext(), this.downloadManager.getFile(), MiniUtils.INSTANCE.getAttractFlowPkgName());
    }

    @Override
    public void onNetworkDisconnected() {
        Logger.log("MobileMenuHandler-Operate", "network disconnected");
    }

    public void onExitConfirmOpenLocalCancel(View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportEventParams("mini_exit_confirm_open_local_2", null);
        this.menuController.finishHostActivity();
    }

    /**
     * A target of 30 from the server counts as a server lock and is cached in isGame30Fps; a
     * response without a game block changes nothing. lockAnyway is passed on as handleFps's third
     * argument.
     */
    public void onCommonSettingLoaded(boolean localLock30, boolean lockAnyway, CommonSettingResponse settingsRes) {
        CommonSettingResponse.Game game = settingsRes.game;
        if (game != null) {
            boolean serverLock30 = game.targetFps == 30;
            this.isGame30Fps = serverLock30;
            this.handleFps(localLock30, serverLock30, lockAnyway);
        }

    }

    /**
     * The in-game notice is offered only when the download is idle (1) or paused (3).
     */
    public void showDownloadNoticeIfNeeded() {
        byte downloadStatus = this.statusHolder.downloadStatus;
        if (downloadStatus == 1 || downloadStatus == 3) {
            this.showInGameDownloadNotice();
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.log("MobileMenuHandler-Operate", "network connected");
    }

    /**
     * Changes all five rows or none: if any one of them was not found, every row keeps its
     * orientation.
     */
    public final void setMenuOrientation(boolean isVertical) {
        if (this.hideBallLayout != null && this.networkLayout != null && this.highFpsLayout != null && this.downloadLayout2 != null && this.restartLayout != null) {
            this.hideBallLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            this.networkLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            this.highFpsLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            this.downloadLayout2.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            this.restartLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
    }

    /**
     * 展示网络状态提示消息
     */
    public final void showNetStateTip(boolean isChecked) {
        // Only turning the display off shows the tip, and the stored flag is cleared first, so it
        // appears once for as long as that flag stays false.
        if (MiniLocalStore.INSTANCE.getBooleanWithDefault("is_first_close_net_tips", true) && !isChecked) {
            MiniLocalStore.INSTANCE.saveBoolean("is_first_close_net_tips", false);
            String tips = CGApp.getAppContext().getString(R.string.gaming_net_stat_tips);
            NotifyCenterView.NotifyMessage notifyMessage = new NotifyCenterView.NotifyMessage(tips, 5000);
            ((EventBus2) EventBusHolder.bus).post(notifyMessage);
        }
    }

    /**
     * Updates progress from the byte count against totalFileSize rather than the totalBytes
     * argument, marks the status running without logging, then sets the bar and tip. Example:
     * 536870912 of a 2 GiB default gives progress 25 and downloadPercent 25, with totalSize
     * becoming 1610612736.
     */
    @Override
    public void onDownloading(long downloadedBytes, long totalBytes) {
        IRtcReporter rtcReporter = this.rtcReporter;
        if (rtcReporter != null) {
            rtcReporter.reportProp(IRtcReporter.RtcProp.download_progress, downloadedBytes);
        }

        if (this.totalFileSize <= 0L) {
            this.totalFileSize = 2147483648L;
        }

        // Clamped to 0 to 100 for the progress bar; downloadPercent is computed separately and
        // capped at 99 only in the text.
        int progress = (int) Math.max(0L, Math.min(100L, downloadedBytes * 100L / this.totalFileSize));
        long totalFileSize = this.totalFileSize;
        this.downloadPercent = (int) (downloadedBytes / 1048576.0 / (totalFileSize / 1048576.0) * 100.0);
        this.totalSize = totalFileSize - downloadedBytes;
        String text = CGApp.getAppResources().getString(R.string.gaming_download_progress_text) + Math.min(this.downloadPercent, 99) + "%";
        // The bar and tip are set after this call, because updateDownloadStatus makes them visible
        // but does not write the tip for status 2.
        this.updateDownloadStatus((byte) 2, false, false);
        this.downloadProgressBar.setProgress(progress);
        this.downloadTip.setText(text);
        // Enables the install prompt when status 4 is later rendered.
        this.hasProgress = true;
    }

    @Override
    public void onResume() {
        this.updateDownloadStatus((byte) 2, true, false);
    }

    @Override
    public void onInstalled() {
        this.updateDownloadStatus((byte) 6, true, false);
    }

    /**
     * User-triggered start, so the first-start event can be reported.
     */
    public final void startDownloadNow() {
        this.startDownload(true);
    }

    @Override
    public void onStart(MiniDownloadData miniDownloadData) {
        this.updateDownloadStatus((byte) 2, true, false);
    }

    /**
     * Defers preparation to PatchUtil.checkRoleExistence, whose Boolean result arrives as
     * onSilentDownloadPrepare's isOnWifi argument.
     */
    @Override
    public void onPrepared() {
        PatchUtil.checkRoleExistence(this::onSilentDownloadPrepare);
    }

    @Override
    public void onPaused(long downloadedBytes, long totalBytes) {
        updateDownloadStatus((byte) 3, true, false);
    }

    /**
     * Combines lock sources: lock30 is local or server lock, fps30 is the third flag or server
     * lock, and isFps60Current becomes the opposite of fps30 so handleFpsInternal compares its
     * target with that. Example: server lock only gives lock30 true and isFps60Current false. The
     * decision is applied only while isWaitingFps is set; otherwise it is just stored in the
     * fields.
     */
    public void handleFps(boolean isLocalLock30, boolean isServerLock30, boolean isAuthFps30) {
        boolean lock30 = isLocalLock30 || isServerLock30;
        boolean fps30 = isAuthFps30 || isServerLock30;
        Logger.log("MobileMenuHandler-Operate", "handleFps, localLock30=" + isLocalLock30
                + " serverLock30=" + isServerLock30 + " authFps30=" + isAuthFps30);
        this.isFpsLocked = true;
        this.isLock30 = lock30;
        this.isFps60Current = !fps30;
        if (this.isWaitingFps) {
            this.handleFpsInternal(lock30 || this.isLockAnyway, this.isLockAnyway);
        }

    }
}
