/*
 * Runs the in-game menu overlay of a streaming session: it shows and hides the menu layout, the
 * floating ball and the overlay views it builds on demand (web page, HTML view, key selector, plan
 * selector), all inside one container FrameLayout. Most work arrives as event-bus events routed to
 * the @Subscribe on(...) overloads, which update MenuController's switches, frame-rate state and
 * quality selection, or pass payment requests to a PcPaymentHandler. Settings come from prepare(),
 * which fetches common settings through the session runtime and feeds them to applySettings.
 * Persistent toggles live in the "gaming_keyboard_shortcut" shared preferences. GuideOverlay is
 * registered as an RTC stats observer only while the menu is visible.
 */
package gaming.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.GamePayActivity;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.input.InputView;
import com.netease.android.cloudgame.pc.view.menu.MenuKeyBoardMouseMode;
import com.netease.android.cloudgame.pc.view.menu.MenuQualityView;
import com.netease.android.cloudgame.pc.view.menu.MenuSeekBarView;
import com.netease.android.cloudgame.pc.view.menu.PlaceHolderKeyView;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.web.NWebView;

import app.context.AppContextHolder;
import app.base.common.core.analytics.report.Reporter;
import app.core.web.HtmlView;
import app.event.EventBusHolder;
import app.event.EventBusImpl;
import app.event.Subscribe;
import app.gaming.notify.MenuListeners;
import app.gaming.netstats.FpsSupport;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.StatsReporter;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.menu.MobileMenuHandler2.BackPressEvent;
import d.a.a.a.a.streamconfig.EnabledFlag;
import d.a.a.a.a.streamconfig.FlagPair;
import gaming.mobile.event.FragmentResumeEvent;
import gaming.mobile.event.FragmentStopEvent;
import d.a.a.a.a.streamconfig.QualityConfig;
import d.a.a.a.a.streamconfig.TextHolder;
import app.faq.ui.FaqFragment;
import gaming.mobile.util.DimensionUtils;
import app.log.Logger;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import app.gaming.bridge.PcPaymentHandler;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;
import ui.contract.InstallContract;
import ui.model.GameInfo;
import app.rtc.client.RtcClient;
import app.ui.CountdownTimer;
import app.ui.dialog.DialogBuilder;
import app.util.AppInfo;
import app.util.StringUtils2;
import app.lib.core.common.util.ActionCallback2;
import common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import gaming.util.GamingUtil;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every overlay view this class creates is added to container once, on first use, and reused for
 * later events.
 */
public final class MenuHandler {
    /**
     * Receives RTC stats only while the menu is visible, because applyMenuVisibility adds and
     * removes it as an observer.
     */
    public final GuideOverlay guideOverlay = new GuideOverlay();
    /**
     * Created on the first payment event and reused afterwards, so the next Alipay request can
     * cancel a task that is still running.
     */
    public PcPaymentHandler paymentHandler = null;
    public final MenuController menuController = new MenuController();
    /**
     * Set by the fragment stop event and cleared by the resume event; while it is true, a back
     * press does not open the quit dialog.
     */
    public boolean isStopped = false;
    @NonNull
    public final FrameLayout container;
    @Nullable
    public View menuLayout;
    @Nullable
    public NWebView webView;
    public MenuQualityView qualityMenu;
    public KeySelectorView keySelector;
    public PlanSelectorView planSelector;
    @Nullable
    public MenuKeyBoardMouseMode keyMouseMenu;
    @Nullable
    public HtmlView htmlView;
    /**
     * Session runtime from GamingUtil.getRuntime; it supplies the request, quality monitor and RTC
     * reporter used throughout the menu.
     */
    public final GamingContext statsReporter;
    @NonNull
    public final BallView.FloatingHandler floatingHandler;

    /**
     * The floating handler and runtime are fixed here; the runtime is resolved from the passed
     * context, not from the container's.
     */
    public MenuHandler(@NonNull FrameLayout container, @NonNull Context context) {
        this.container = container;
        floatingHandler = new BallView.FloatingHandler();
        statsReporter = GamingUtil.getRuntime(context);
    }

    /** Fetches the session's common settings (once per session) and applies them to the menu. */
    public final void prepare() {
        // applySettings is the callback, so any switch or menu that is still null when the
        // response arrives is skipped and keeps its current state.
        statsReporter.getQualityMonitor().fetchCommonSetting(statsReporter, this::applySettings);
    }

    /**
     * Changes only the layout visibility and the stats observer; setMenuVisibility adds the
     * guide-container and floating-ball handling on top of this.
     */
    public final void applyMenuVisibility(int menuVisibility) {
        View menuLayout = this.menuLayout;
        if (menuLayout != null) {
            menuLayout.setVisibility(menuVisibility);
        }

        // The labels are fed only while the menu can be seen; hiding also calls resetState on the
        // runtime.
        if (menuVisibility == View.VISIBLE) {
            if (statsReporter != null) {
                statsReporter.getRtcReporter().addObserver(guideOverlay);
            }
        } else {
            if (statsReporter != null) {
                statsReporter.getRtcReporter().removeObserver(guideOverlay);
                statsReporter.resetState();
            }
        }
    }

    public final void setMenuVisibility(int visibility) {
        applyMenuVisibility(visibility);
        // The guide container is marked selected on every call, whether the menu is being shown or
        // hidden.
        View containerView = guideOverlay.containerView;
        if (containerView != null) {
            containerView.setSelected(true);
        }

        if (visibility != View.VISIBLE) {
            // Hiding the menu brings the floating ball back and refreshes its red dot.
            refreshFloatingBall();
        }
    }

    /**
     * Shows the ball and sets its red dot from the "menu_new" flag. The cached value is used when
     * present; otherwise the preference is read, defaulting to true so a first run shows the dot,
     * and the result is cached. A null context gives false without caching, so a later call reads
     * the preference again.
     */
    public final void refreshFloatingBall() {
        floatingHandler.show(container);
        BallView.FloatingHandler handler = this.floatingHandler;
        Context context = container.getContext();
        // the "menu_new" flag is cached in GamingUtil after the first read
        Boolean menuNew = GamingUtil.menuNew;
        handler.setRedDotVisible(menuNew != null ? menuNew.booleanValue()
                : context == null ? false
                : (GamingUtil.menuNew = Boolean.valueOf(context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                .getBoolean("menu_new", true))).booleanValue());
    }

    /**
     * Paired with the stop handler below to track whether the hosting fragment is in the
     * foreground, which the back-press handler checks.
     */
    @Subscribe("mobile fragment resume")
    public void on(FragmentResumeEvent event) {
        this.isStopped = false;
    }

    @Subscribe("mobile fragment stop")
    public void on(FragmentStopEvent event) {
        this.isStopped = true;
    }

    /**
     * Applies a common-settings response to every control that is bound. That covers the network
     * switch and its event, the DimensionUtils mouse sensitivity and haptic globals, the joypad
     * alpha and key-name events, the mic switch and the keyboard/mouse mode menu. Null controls
     * are skipped.
     */
    public final void applySettings(@NonNull CommonSettingResponse response) {
        MenuController controller = menuController;
        SwitchButton networkSwitch = controller.networkSwitch;
        if (networkSwitch != null) {
            networkSwitch.setChecked(response.showNetwork);
        }

        // Only a true value posts the show-network event from here; false posts nothing.
        if (response.showNetwork) {
            ((EventBusImpl) EventBusHolder.INSTANCE).post(new NotifyDialogView.ShowNetworkEvent(true));
        }

        DimensionUtils.mouseSensitivity = response.getMouseSensitivity();
        ((EventBusImpl) EventBusHolder.INSTANCE).post(new InputView.JoyPadAlpha(CommonSettingResponse.progress2Alpha(response.keyTransparency)));
        ((EventBusImpl) EventBusHolder.INSTANCE).post(new EnabledFlag(GamingUtil.isKeyNameShown(container.getContext())));
        DimensionUtils.hapticFeedback = response.isHapticFeedback();
        // In game mode this also refreshes the mic row and the RTC mic state from the current
        // permission.
        if (controller.isGameMode) {
            controller.refreshMenuState();
        }

        SwitchButton micSwitch = controller.micSwitch;
        // The mic switch is reconciled only when it is visible.
        if (micSwitch != null && micSwitch.getVisibility() == View.VISIBLE) {
            Context context = container.getContext();
            boolean micOn = false;
            if (context != null
                    && !context.getSharedPreferences("gaming_keyboard_shortcut", 0).getBoolean("microphone_mute", true)) {
                micOn = GamingUtil.hasRecordAudioPermission(context);
            }
            micSwitch.setChecked(micOn);
        }

        MenuKeyBoardMouseMode mode = this.keyMouseMenu;
        if (mode != null) {
            // Keyboard and mouse types are reloaded from the session's quality monitor rather than
            // from the response, and each help button stores its prompt text as its view tag.
            mode.keyBoardType = mode.config.getQualityMonitor().getKeyBoardType();
            mode.mouseType = mode.config.getQualityMonitor().getMouseType();
            if (mode.keyHelpButton != null) {
                String keyPrompt = mode.config.getQualityMonitor().commonSettings.getKeyPrompt();
                mode.keyHelpButton.setTag(keyPrompt);
            }
            if (mode.mouseHelpButton != null) {
                String mousePrompt = mode.config.getQualityMonitor().commonSettings.getMousePrompt();
                mode.mouseHelpButton.setTag(mousePrompt);
            }
            // A gamepad-only request cannot stay in key-mouse mode: KEY_MOUSE becomes JOY_PAD with
            // no mouse, while any other keyboard type is kept as it is.
            if (mode.config.getRequest() != null && mode.config.getRequest().onlyGamePad
                    && mode.keyBoardType == KeyBoardType.KEY_MOUSE) {
                mode.keyBoardType = KeyBoardType.JOY_PAD;
                mode.mouseType = MouseType.NONE;
            }
            // Button states are refreshed only after the types are final, so the menu shows the
            // gamepad override.
            mode.updateButtonStates();
        }
        ((EventBusImpl) EventBusHolder.INSTANCE).post(new InputView.JoyPadAlpha(CommonSettingResponse.progress2Alpha(response.keyTransparency)));
        ((EventBusImpl) EventBusHolder.INSTANCE).post(new EnabledFlag(GamingUtil.isKeyNameShown(container.getContext())));
        DimensionUtils.hapticFeedback = response.isHapticFeedback();
    }

    /**
     * Holds the menu's switches and its frame-rate and mic state; the view fields are bound from
     * outside. Most switch callbacks act only when fromUser is true, so programmatic setChecked
     * calls do not write preferences or report events through them.
     */
    public final class MenuController implements NetworkMonitor2.Listener {
        @Nullable
        public SwitchButton networkSwitch;
        @Nullable
        public SwitchButton ballSwitch;
        @Nullable
        public SwitchButton micSwitch;
        @Nullable
        public SwitchButton highFpsSwitch;
        @Nullable
        public LinearLayout fpsLayout;
        @Nullable
        public LinearLayout micLayout;
        @Nullable
        public RoundCornerImageView avatarImage;
        @Nullable
        public MenuSeekBarView seekBar;
        public CountdownTimer dialogs;
        public final PermissionGuard permissionGuard = new PermissionGuard();
        /**
         * Set from the socket-connected event; when true, the frame-rate row is hidden and 30 fps
         * is chosen.
         */
        public boolean localLock30 = false;
        /**
         * The rate currently taken as active; the socket-connected handler compares it with the
         * wanted rate to decide whether setHighFps must run.
         */
        public boolean isCurrent60Fps = false;
        public boolean isGameMode = false;
        public int remindCount;
        public boolean isInitialized;
        public final boolean cellularEnabled;
        public final boolean isSingleIncrease;
        public final int cellularRemindTime;
        public final String cellularRemindText;

        /**
         * Reads the cellular settings once from MiniV1Config. The increase type counts as single
         * only for the exact string "single", the remind time defaults to 60 and the remind text
         * defaults to an empty string.
         */
        public MenuController() {
            this.remindCount = 0;
            this.isInitialized = false;
            cellularEnabled = MiniV1Config.INSTANCE.isCellularIncreaseEnabled();
            isSingleIncrease = Intrinsics.areEqual(MiniV1Config.INSTANCE.getRawString("mini", "cellular_increase_type"), "single");
            cellularRemindTime = MiniV1Config.INSTANCE.getInt("mini", "cellular_increase_remind_time", 60);
            cellularRemindText = MiniV1Config.INSTANCE.getNonEmptyString("mini", "cellular_increase_remind_text", "");
        }

        /**
         * Builds a confirm dialog whose OK button reports the abort event and finishes the
         * activity through closeActivity; the cancel button has no listener. Nothing is shown when
         * the container does not resolve to an Activity.
         */
        public void showQuitDialog() {
            String title = CGApp.getApp().getString(R.string.gaming_quit_title_dc);
            String ok = CGApp.getApp().getString(R.string.common_ok);
            String cancel = CGApp.getApp().getString(R.string.common_cancel);
            View.OnClickListener okClickListener = v -> {
                ((ReporterImpl) AppContextHolder.getReporter()).report("mini_menu_back_aboard", null);
                closeActivity(MenuHandler.this);
            };

            Activity activity = GamingUtil.getViewActivity(container);
            if (activity != null) {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.title = title;
                builder.positiveText = ok;
                builder.positiveListener = okClickListener;
                builder.buttonColor = -1;
                builder.negativeText = cancel;
                builder.negativeListener = null;
                builder.create();
                builder.show();
            }
        }

        /**
         * Unlike the other switch callbacks, this one also acts on programmatic changes. The
         * show-network event and the quality monitor update are always sent, with fromUser passed
         * through; only switching on is reported.
         */
        public void onNetworkSwitched(SwitchButton switchButton, boolean isChecked, boolean fromUser) {
            if (isChecked) {
                ((ReporterImpl) AppContextHolder.getReporter()).report("mini_run_net_state", null);
            }

            ((EventBusImpl) EventBusHolder.INSTANCE).post(new NotifyDialogView.ShowNetworkEvent(isChecked));
            statsReporter.getQualityMonitor().onNetStateChanged(statsReporter, isChecked, fromUser);
        }

        /**
         * Connectivity callbacks are only logged; they change no menu state.
         */
        @Override
        public void onNetworkConnected() {
            Logger.info("MenuHandler", "network connected");
        }

        @Override
        public void onNetworkDisconnected() {
            Logger.info("MenuHandler", "network disconnected");
        }

        @Override
        public void onNetworkChanged() {
            Logger.info("MenuHandler", "network changed");
        }

        /**
         * Ignores programmatic changes. A user toggle posts HideBallEvent, stores
         * hide_floating_ball with apply, and reports whether the ball was hidden or shown.
         */
        public void onBallSwitched(SwitchButton button, boolean isChecked, boolean fromUser) {
            if (fromUser) {
                ((EventBusImpl) EventBusHolder.INSTANCE).post(new BallView.HideBallEvent(isChecked));
                Context context = container.getContext();
                if (context != null) {
                    context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                            .edit()
                            .putBoolean("hide_floating_ball", isChecked)
                            .apply();
                }

                Reporter reporter = AppContextHolder.getReporter();
                String event = isChecked ? "floating_ball_hide" : "floating_ball_show";
                ((ReporterImpl) reporter).report(event, null);
            }
        }

        public void onMicSwitched(SwitchButton button, boolean isChecked, boolean fromUser) {
            // Given to the permission result handler so that a refused RECORD_AUDIO request can
            // flip the switch back off.
            ActionCallback2 revert = () -> micSwitch.setChecked(false);
            if (fromUser) {
                // A checked switch means unmuted, so mute is the inverse; for example, turning the
                // switch on calls setMicrophoneMute(context, false).
                boolean mute = !isChecked;
                // A true return only shows the matching mute or unmute toast; a false return
                // starts a RECORD_AUDIO request through the installer contract instead.
                if (GamingUtil.setMicrophoneMute(button.getContext(), mute)) {
                    GamingUtil.showToastRes(mute
                            ? com.netease.android.cloudgame.gaming.R.string.gaming_audio_mute_mic
                            : com.netease.android.cloudgame.gaming.R.string.gaming_audio_unmute_mic);
                } else {
                    Activity activity = GamingUtil.getViewActivity(button);
                    ServiceLocator.get(InstallContract.class).createInstaller("android.permission.RECORD_AUDIO",
                            new AudioPermissionRequester(activity),
                            new PermissionResultHandler(button, mute, revert),
                            activity);
                }
            }
        }

        public void onLinkClicked(String link, View view) {
            StringUtils2.openUrl(container.getContext(), link);
        }

        /**
         * FpsSupport.refresh runs only after setHighFps has applied the user's choice.
         */
        public void onHighFpsSwitched(SwitchButton button, boolean isChecked, boolean fromUser) {
            if (fromUser) {
                setHighFps(isChecked);
                FpsSupport.refresh();
            }
        }

        /**
         * Does nothing without a session request. Otherwise it first logs the chosen rate (60 or
         * 30) to the runtime. The preference, isCurrent60Fps and the switch are updated only when
         * the high-frame-rate feature flag is on.
         */
        public void setHighFps(boolean highFps) {
            Logger.info("MenuHandler", "setHighFps " + highFps);
            if (statsReporter.getRequest() == null) {
                return;
            }

            statsReporter.logNow(132, highFps ? 60 : 30);
            if (!MiniV1Config.INSTANCE.isHfrAdEnabled()) {
                return;
            }

            Context context = container.getContext();
            if (context != null) {
                context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                        .edit()
                        .putBoolean("high_fps", highFps)
                        .apply();
            }

            this.isCurrent60Fps = highFps;
            SwitchButton fpsSwitch = this.highFpsSwitch;
            // Comparing first avoids a redundant setChecked when the change came from the switch
            // itself.
            if (fpsSwitch != null && fpsSwitch.isChecked() != highFps) {
                fpsSwitch.setChecked(highFps);
            }

            View switchView = this.highFpsSwitch;
            if (switchView != null) {
                switchView.setEnabled(false);
            }
            // re-enable the switch after a short delay to avoid rapid toggling
            container.postDelayed(() -> {
                View delayedView = this.highFpsSwitch;
                if (delayedView != null) {
                    delayedView.setEnabled(true);
                }
            }, 500L);
        }

        /**
         * Shows the mic row only when the RTC client supports a microphone, checks the mic switch
         * from the RECORD_AUDIO grant, and, when permission is held, tries to unmute the RTC
         * microphone.
         */
        public void refreshMenuState() {
            if (micLayout != null) {
                RtcClient config = GamingUtil.getRtcClient(container.getContext());
                boolean enabled = config != null ? config.mSupportMicrophone : false;
                micLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }

            LinearLayout layout = micLayout;
            if (layout != null && layout.getVisibility() == View.VISIBLE) {
                SwitchButton microphone = this.micSwitch;
                if (microphone != null) {
                    microphone.setChecked(GamingUtil.hasRecordAudioPermission(container.getContext()));
                }
            }

            // Runs even when the mic row is hidden, so any granted permission leads to an unmute
            // attempt.
            if (GamingUtil.hasRecordAudioPermission(container.getContext())) {
                Context context = container.getContext();
                RtcClient config = GamingUtil.getRtcClient(context);
                // microphone_mute=false is written only after setMicrophoneMute returns true, so
                // the preference follows the RTC client's actual state.
                if (config != null && config.setMicrophoneMute(false) && context != null) {
                    context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                            .edit()
                            .putBoolean("microphone_mute", false)
                            .apply();
                }
            }
        }
    }

    /**
     * Acts only when the container's context is an Activity. The activity's finish is handed to
     * the runtime's releaseAndRun as its action rather than being called directly.
     */
    public static void closeActivity(MenuHandler handler) {
        if (handler.container.getContext() instanceof Activity) {
            GamingContext r = GamingUtil.getRuntime(handler.container.getContext());
            r.releaseAndRun(((Activity) handler.container.getContext())::finish);
        }
    }

    /**
     * Carries HTML markup for the "on load html" handler, which ignores null or empty markup.
     */
    public static final class HtmlLoadEvent {
        public final String html;

        public HtmlLoadEvent(String html) {
            this.html = html;
        }
    }

    /**
     * Binds the menu's server-info and delay labels to RTC stats and handles the quit and FAQ
     * buttons of the guide panel.
     */
    public final class GuideOverlay implements StatsReporter.StatsListener {
        @Nullable
        public TextView leftView;
        @Nullable
        public TextView rightView;
        @Nullable
        public View containerView;

        private GuideOverlay() {}

        @Override
        public void onStatsUpdated(StatsReporter.OverlayView view) {
            // Labels are written only when both are attached, the menu layout exists and is
            // visible, and the container is attached; a missing menu layout counts as GONE.
            boolean displaying = leftView != null && rightView != null && ViewCompat.isAttachedToWindow(leftView)
                                 && ViewCompat.isAttachedToWindow(rightView)
                                 && (menuLayout == null ? View.GONE : menuLayout.getVisibility()) == View.VISIBLE
                                 && ViewCompat.isAttachedToWindow(container);
            if (displaying) {
                view.showServerInfo(statsReporter.getRequest(), leftView);
                view.showDelay(statsReporter.getRequest(), rightView);
            }
        }

        /**
         * The menu is hidden first, which also brings the floating ball back through
         * setMenuVisibility, before the quit dialog opens.
         */
        public void onOkClicked(View view) {
            setMenuVisibility(View.GONE);
            menuController.showQuitDialog();
        }

        /**
         * Posts a fragment stop event first; this class's stop handler turns it into isStopped =
         * true, so back presses skip the quit dialog until a resume event arrives. The FAQ page
         * opens and the menu is then hidden.
         */
        public void onGuideConfirmed(View view, View guide_container) {
            ((EventBusImpl) EventBusHolder.INSTANCE).post(new FragmentStopEvent());
            FaqFragment.showFaqPage(view.getContext(), false);
            setMenuVisibility(View.GONE);
        }
    }

    /**
     * Back opens the quit dialog unless the fragment is stopped; the stopped flag is logged either
     * way.
     */
    @Subscribe("on_back_press")
    public void on(BackPressEvent event) {
        LogHelper.appendAndLog(LogHelper.newBuilder("on_back_press "), isStopped, "MenuHandler");
        if (!this.isStopped) {
            this.menuController.showQuitDialog();
        }
    }

    /**
     * Showing is skipped while the menu layout is visible, so the ball is not put over an open
     * menu; hiding is unconditional.
     */
    public final void updateFloatingBall(boolean show) {
        if (show) {
            boolean menuVisible = false;
            if (this.menuLayout != null && this.menuLayout.getVisibility() == View.VISIBLE) {
                menuVisible = true;
            }

            if (!menuVisible) {
                this.floatingHandler.show(this.container);
            }
        } else {
            this.floatingHandler.hide();
        }
    }

    /**
     * Close button handler; hiding through setMenuVisibility also restores the floating ball.
     */
    public void onCloseClicked(View view) {
        setMenuVisibility(View.GONE);
    }

    /**
     * A tap with show set opens the menu, posts a DismissEvent carrying a reference to this
     * handler, and hides the ball; show false only hides the menu.
     */
    @Subscribe("on_ball_tap")
    public void on(BallView.TapEvent event) {
        if (event.show) {
            this.setMenuVisibility(View.VISIBLE);
            ((EventBusImpl) EventBusHolder.INSTANCE).post(new MenuListeners.DismissEvent(this::on));

            this.floatingHandler.hide();
            // Only taps marked reportClick clear the menu_new red-dot flag, in both the cache and
            // the preference, and report the click. The preference write is skipped when the
            // cached flag is already false.
            if (event.reportClick) {
                Context context = this.container.getContext();
                if (context != null) {
                    Boolean menuNew = GamingUtil.menuNew;
                    if (menuNew == null || menuNew) {
                        GamingUtil.menuNew = Boolean.FALSE;
                        context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                                .edit()
                                .putBoolean("menu_new", false)
                                .apply();
                    }
                }
                ((ReporterImpl) AppContextHolder.getReporter()).reportClick("floating", null);
            }
        } else {
            this.setMenuVisibility(View.GONE);
        }
    }

    /**
     * On socket connection the pair's visible field is read as the local 30 fps lock and its
     * interactive field as the authorised 30 fps flag.
     */
    @Subscribe("on_socket_connected")
    public void on(FlagPair input) {
        MenuController controller = menuController;
        boolean localLock30 = input.visible;
        boolean authFps30 = input.interactive;
        Logger.info("MenuHandler", "handleFps, localLock30=" + localLock30 + " authFps30=" + authFps30);
        controller.localLock30 = localLock30;
        boolean canShowFps = true;
        // The authorised flag sets the starting rate: authFps30 false means 60 fps is taken as
        // current.
        controller.isCurrent60Fps = !authFps30;
        Logger.info("MenuHandler", "handleFpsInternal , isLock30: " + localLock30);
        boolean is60Fps;
        // Wanted rate: a local lock forces 30 and hides the frame-rate row. Otherwise a forced
        // high rate wins, and failing that the user's stored preference decides.
        if (localLock30) {
            is60Fps = false;
            canShowFps = false;
        } else if (FpsSupport.isHighFpsForced()) {
            is60Fps = true;
        } else {
            is60Fps = GamingUtil.isHighFpsEnabled(container.getContext());
        }
        LogHelper.appendAndLog(new StringBuilder().append("handleFpsInternal, canShowFps=").append(canShowFps)
                .append(" is60Fps=").append(is60Fps).append(" isCurrent60Fps="), controller.isCurrent60Fps, "MenuHandler");
        // The row is changed only when both the row and a session request exist; with no lock and
        // the feature flag off, it keeps its current visibility.
        if (controller.fpsLayout != null && statsReporter.getRequest() != null) {
            if (!canShowFps) {
                controller.fpsLayout.setVisibility(View.GONE);
            } else if (MiniV1Config.INSTANCE.isHfrAdEnabled()) {
                controller.fpsLayout.setVisibility(View.VISIBLE);
            }
        }
        // Example: localLock30=false, authFps30=true and the preference on give
        // isCurrent60Fps=false and is60Fps=true, so setHighFps(true) runs. When the two already
        // match, the switch is only synced, or, with the feature flag off, setHighFps(false) runs
        // and just logs.
        if (controller.isCurrent60Fps == is60Fps) {
            if (MiniV1Config.INSTANCE.isHfrAdEnabled()) {
                SwitchButton fpsSwitch = controller.highFpsSwitch;
                if (fpsSwitch != null && fpsSwitch.isChecked() != is60Fps) {
                    fpsSwitch.setChecked(is60Fps);
                }
            } else {
                controller.setHighFps(false);
            }
        } else {
            controller.setHighFps(is60Fps);
            // Set again here because setHighFps returns before updating isCurrent60Fps when there
            // is no request or the feature flag is off.
            controller.isCurrent60Fps = is60Fps;
        }
    }

    /**
     * User info only triggers a refresh of the quality selection from the current request; the
     * response is not read beyond its null check.
     */
    @Subscribe("on_user_info")
    public final void on(UserInfoResponse data) {
        if (statsReporter.getRequest() != null && data != null) {
            MenuQualityView quality = qualityMenu;
            if (quality != null) {
                quality.updateSelection(statsReporter.getRequest().quality);
            }
        }
    }

    /**
     * Quality changes are mirrored into the quality menu when it has been bound.
     */
    @Subscribe("on quality change")
    public void on(QualityConfig config) {
        MenuQualityView quality = qualityMenu;
        if (quality != null) {
            quality.updateSelection(config.quality);
        }
    }

    /**
     * Handles a payment request from the stream, whose text is Base64 of UTF-8 JSON naming a
     * method and its parameters. payAli runs an Alipay PayTask in the handler's task, payH5 opens
     * GamePayActivity when isWeixinInstalled is true, and any other non-empty method is passed to
     * reportInfo. Nothing happens unless the container's context is an Activity.
     */
    @Subscribe("on_payment")
    public void on(TextHolder request) {
        if (paymentHandler == null) {
            paymentHandler = new PcPaymentHandler(container, statsReporter);
        }

        PcPaymentHandler handler = paymentHandler;
        String data = request.text;
        Context context = container.getContext();
        // The result callback is replaced on every request and logs each payment message to the
        // runtime.
        handler.resultCallback = message -> statsReporter.logNow("134", message);
        if (context instanceof Activity) {
            if (data != null && data.length() != 0) {
                String json;
                String method;
                String params;
                String referrer;
                try {
                    // the request is a Base64 encoded JSON object
                    json = new String(Base64.decode(data.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                    JSONObject object = new JSONObject(json);
                    // Two request shapes are accepted: methodId with params, or method with data
                    // when methodId is missing or empty. For example,
                    // {"method":"payH5","data":"x"} gives method payH5 and params x.
                    method = object.optString("methodId");
                    String paramsKey;
                    if (method.isEmpty()) {
                        method = object.optString("method");
                        paramsKey = "data";
                    } else {
                        paramsKey = "params";
                    }
                    params = object.optString(paramsKey);
                    referrer = object.optString("referrer");
                    Logger.debug("HandlePcPayment", method, params, referrer);
                } catch (Exception e) {
                    Logger.debug("HandlePcPayment", e);
                    return;
                }
                if (TextUtils.isEmpty(method) || TextUtils.isEmpty(params)) {
                    Logger.info("HandlePcPayment", "empty request,skipping this");
                }
                Activity activity = (Activity) context;
                String result;
                switch (method) {
                    case "payAli": {
                        // Only one Alipay task is kept at a time: any running task is cancelled
                        // before a new one starts with the PayTask and params.
                        AsyncTask<Object, Object, Map<String, String>> runningTask = handler.payTask;
                        if (runningTask != null) {
                            runningTask.cancel(true);
                        }
                        handler.payTask = handler.new PayResultTask();
                        PayTask task = new PayTask(activity);
                        handler.payTask.execute(task, params);
                        result = "payAli done";
                        break;
                    }
                    case "payH5": {
                        if (AppInfo.isWeixinInstalled()) {
                            // Cancelling the pay page calls notifyCancel; otherwise a toast is
                            // shown and notifyResult(11) is sent.
                            GamePayActivity.start(activity, referrer, params, () -> handler.notifyCancel());
                        } else {
                            GamingUtil.showToast(com.netease.android.cloudgame.gaming.R.string.gaming_weixinpay_weixin_not_install);
                            handler.notifyResult(11);
                        }
                        result = "payH5 done";
                        break;
                    }
                    // Other methods skip the final log, and an empty method, for example when both
                    // keys are missing, does nothing at all.
                    default:
                        if (!method.isEmpty()) {
                            handler.payment.reportInfo(json);
                        }
                        return;
                }
                Logger.info("HandlePcPayment", result);
            } else {
                Logger.debug("HandlePcPayment", "request length is zero, skipping this", data);
            }
        }
    }

    /**
     * Invalid popup data is dropped. The web view is created once, with a transparent background
     * and a hardware layer (layer type 2), and added as the container's last child. Each valid
     * message loads the URL with uid, platform and a current-millis t parameter, then brings the
     * view to the front.
     */
    @Subscribe("on push message")
    public void on(ResponsePlayingPopupTime data) {
        if (data.isInValidData()) {
            return;
        }
        if (webView == null) {
            webView = new NWebView(container.getContext(), null);
            NWebView.Controller controller = webView.get();
            controller.view.setBackgroundColor(0);
            controller.view.setLayerType(2, null);
            controller.hbhMode = true;
            container.addView(webView);
        }

        // A malformed URL or a failing token lookup is logged instead of being thrown.
        try {
            Uri.Builder builder = Uri.parse(data.url).buildUpon();
            builder.appendQueryParameter("uid", ServiceLocator.get(AccountContract.class).getToken());
            builder.appendQueryParameter("platform", "2");
            builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
            webView.get().loadUrl(builder.toString());
            webView.bringToFront();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Shows the plan selector for a request, creating it once and inflating its layout on first
     * use. Request type 2 shows the name dialog and type 1 shows the delete button. In select mode
     * the plan list is loaded; for type 2 outside select mode, the dialog is filled with the
     * current plan's name.
     */
    @Subscribe("on select plan")
    public void on(PlanSelectorView.PlanSelectRequest value) {
        if (this.planSelector == null) {
            Context context = container.getContext();
            this.planSelector = new PlanSelectorView(context);
            container.addView(this.planSelector);
        }

        PlanSelectorView selector = this.planSelector;
        if (selector != null) {
            selector.request = value;
            selector.setVisibility(View.VISIBLE);
            if (!selector.initialized) {
                LayoutInflater.from(selector.getContext()).inflate(R.layout.gaming_view_plan_selector, selector);
                TextView header = (TextView) selector.findViewById(R.id.gaming_view_plan_selector_header);
                int headerRes = R.string.gaming_view_keyboard_multi_edit_header;
                // ranges (start, length) of the header text to highlight
                Point[] highlights = {new Point(4, 6), new Point(11, 2)};
                String headerText = CGApp.getApp().getString(headerRes);
                SpannableStringBuilder builder = new SpannableStringBuilder(headerText);
                // Each span covers start to start+length; for example, (4, 6) colours characters 4
                // to 9 and (11, 2) colours characters 11 and 12. The header string must therefore
                // be at least 13 characters long or setSpan throws.
                for (int i = 0; i < 2; i++) {
                    Point point = highlights[i];
                    ForegroundColorSpan span = new ForegroundColorSpan(-12402180);
                    int start = point.x;
                    builder.setSpan(span, start, point.y + start, 33);
                }
                header.setText(builder);
                selector.findViewById(R.id.gaming_view_plan_selector_exit).setOnClickListener(v -> selector.onExitClicked(v));
                selector.findViewById(R.id.gaming_view_plan_selector_save).setOnClickListener(v -> selector.onExitClicked(v));
                (selector.deleteView = (TextView) selector.findViewById(R.id.gaming_view_plan_selector_delete))
                        .setOnClickListener(v -> selector.onDeleteClicked(v));
                selector.findViewById(R.id.gaming_view_plan_selector_modify).setOnClickListener(v -> selector.onModifyClicked(v));
                // The recycler below gets a StaggeredGridLayoutManager with six spans and
                // orientation 0 (horizontal), that is six rows that scroll sideways.
                selector.menuLayout = (LinearLayout) selector.findViewById(R.id.gaming_view_plan_selector_menu);
                (selector.recyclerView = (RecyclerView) selector.findViewById(R.id.gaming_view_plan_selector_recycler))
                        .setLayoutManager(new StaggeredGridLayoutManager(6, 0));
                (selector.dialogLayout = (FrameLayout) selector.findViewById(R.id.gaming_view_plan_selector_dialog))
                        .setOnClickListener(v -> selector.onDialogClicked(v));
                selector.findViewById(R.id.gaming_view_plan_selector_dialog_cancel).setOnClickListener(v -> selector.onDialogCancelled(v));
                View sureButton = selector.findViewById(R.id.gaming_view_plan_selector_dialog_sure);
                selector.dialogInfo = (TextView) selector.findViewById(R.id.gaming_view_plan_selector_dialog_info);
                sureButton.setOnClickListener(v -> selector.onDialogConfirmed(v));
                (selector.nameEdit = (EditText) selector.findViewById(R.id.gaming_view_plan_selector_dialog_edit))
                        .addTextChangedListener(new PlanNameWatcher(selector));
                // Set only after every view is bound, so later requests skip inflation and reuse
                // these fields.
                selector.initialized = true;
            }
            // Visibility is reapplied on every request because the selector instance is reused.
            selector.menuLayout.setVisibility(selector.isSelectMode() ? View.VISIBLE : View.GONE);
            selector.recyclerView.setVisibility(selector.isSelectMode() ? View.VISIBLE : View.GONE);
            selector.dialogLayout.setVisibility(value.type == 2 ? View.VISIBLE : View.GONE);
            selector.deleteView.setVisibility(value.type == 1 ? View.VISIBLE : View.GONE);
            if (selector.isSelectMode()) {
                // Select mode binds the runtime's key-mapping presenter to the request status and
                // then loads plans. Non-cloud-PC sessions load from the local store; cloud PC
                // sessions load from the remote store, with prepareDisplayList shaping the result.
                // Both paths end in onPlansLoaded, and no load happens when the presenter has no
                // request.
                GamingContext runtime = GamingUtil.getRuntime(selector.getContext());
                (selector.keyMappingLoader = runtime.getStats()).bindRequest(value.status, runtime);
                KeyMappingSelectPresenter loader = selector.keyMappingLoader;
                KeyMappingSelectPresenter.MappingCallback callback = result -> selector.onPlansLoaded(result);
                if (loader.request != null) {
                    if (!loader.isCloudPc) {
                        loader.getLocalStore().loadMappings(loader.viewStatus, loader.request, callback);
                    } else {
                        loader.getRemoteStore().loadMappings(loader.viewStatus, loader.request,
                                result -> loader.prepareDisplayList(callback, result));
                    }
                }
                GamingUtil.getRuntime(selector.getContext());
                HashMap map = new HashMap<>();
                ((ReporterImpl) AppContextHolder.getReporter()).report("choosekey_show", map);
            } else if (value.type == 2) {
                // The plan to rename defaults to the list's selected id when none is current. Its
                // name is found by a linear search of the loaded list and stays empty when nothing
                // is loaded or no entry matches.
                if (selector.currentPlanId == null) {
                    PlanSelectorView.PlanData plans = selector.plans;
                    if (plans != null) {
                        selector.currentPlanId = plans.selectedId;
                    }
                }
                String planId = selector.currentPlanId;
                PlanSelectorView.PlanData plans = selector.plans;
                String name = "";
                if (plans != null) {
                    ArrayList list = plans.list;
                    if (list != null && planId != null) {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            KeyMappingResponse response = (KeyMappingResponse) iterator.next();
                            if (planId.equals(response.id)) {
                                name = response.name;
                                break;
                            }
                        }
                    }
                }
                selector.currentPlanName = name;
                // The edit field gets focus and the name, the soft keyboard is requested with flag
                // 1 (SHOW_IMPLICIT), both views' selected state and the info text are cleared, and
                // the cursor moves to the end of the name.
                selector.nameEdit.requestFocus();
                selector.nameEdit.setText(selector.currentPlanName);
                ((InputMethodManager) selector.nameEdit.getContext().getSystemService("input_method"))
                        .showSoftInput(selector.nameEdit, 1);
                selector.nameEdit.setSelected(false);
                selector.dialogInfo.setSelected(false);
                selector.dialogInfo.setText("");
                EditText edit = selector.nameEdit;
                edit.setSelection(edit.getText().length());
            }
        }
    }

    /**
     * Null or empty markup is ignored; the HtmlView is created once and reused for later loads.
     */
    @Subscribe("on load html")
    public void on(HtmlLoadEvent data) {
        if (TextUtils.isEmpty(data.html)) {
            return;
        }
        if (htmlView == null) {
            htmlView = new HtmlView(container.getContext());
            container.addView(htmlView);
        }
        htmlView.loadHtml(data.html);
    }

    /**
     * Opens the key selector for a request. The title and combine-key panel are inflated on the
     * first request, which a null titleView detects. Each request then resets the panel from the
     * request: combine mode, the save button label and the list of combined keys.
     */
    @Subscribe("on select key")
    public void on(KeySelectorView.SelectRequest request) {
        if (keySelector == null) {
            keySelector = new KeySelectorView(container.getContext());
            container.addView(keySelector);
        }

        KeySelectorView selector = keySelector;
        if (selector != null) {
            selector.pendingRequest = request;
            SpannableStringBuilder title = request.title;
            if (selector.titleView == null) {
                LayoutInflater.from(selector.getContext()).inflate(R.layout.gaming_view_key_selector_title, selector);
                selector.findViewById(R.id.gaming_view_key_selector_title_close).setOnClickListener(v -> selector.onCancelClick(v));
                selector.titleView = (TextView) selector.findViewById(R.id.gaming_view_key_selector_title_text);
                KeySelectorView.KeyboardPanel panel = selector.keyboardPanel;
                panel.panelRoot = selector.findViewById(R.id.gaming_view_key_selector_combine_layout);
                panel.slot1 = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key1);
                panel.slot2 = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key2);
                panel.slot3 = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key3);
                panel.saveButton = (Button) selector.findViewById(R.id.gaming_view_key_selector_combine_done);
                ((Button) selector.findViewById(R.id.gaming_view_key_selector_combine_clean))
                        .setOnClickListener(v -> panel.onClearClick(v));
                panel.saveButton.setOnClickListener(v -> panel.onSaveClick(v));
                panel.slot1.setOnDeleteListener(v -> panel.onCancelClick(v));
                panel.slot2.setOnDeleteListener(v -> panel.onRemoveSecond(v));
                panel.slot3.setOnDeleteListener(v -> panel.onRemoveThird(v));
            }
            // A null title keeps the previous title text.
            if (title != null) {
                selector.titleView.setText(title);
            }
            KeySelectorView.KeyboardPanel panel = selector.keyboardPanel;
            boolean combine = request.combine;
            KeyMappingItem item = request.initialItem;
            // Queued on the panel's message loop rather than run inline, with the combine flag
            // captured now.
            panel.panelRoot.post(() -> panel.postMouseModeEvent(combine));
            panel.multiMode = combine;
            View layout = panel.panelRoot;
            if (layout != null) {
                layout.setVisibility(combine ? View.VISIBLE : View.GONE);
            }
            Button doneButton = panel.saveButton;
            if (doneButton != null) {
                ArrayList<KeyMappingItem> keys;
                int textRes;
                // An initial item with keys gets the edit-save label; a null item or an empty or
                // null key list gets the done label.
                if (item != null && (keys = item.keys) != null && !keys.isEmpty()) {
                    textRes = R.string.gaming_keyboard_edit_save;
                } else {
                    textRes = R.string.gaming_key_selector_done;
                }
                doneButton.setText(textRes);
            }
            // Cleared before copying so keys from an earlier request never carry over; for
            // example, an initial item with two keys leaves exactly those two.
            panel.combinedItems.clear();
            if (item != null) {
                ArrayList<KeyMappingItem> keys = item.keys;
                if (keys != null) {
                    panel.combinedItems.addAll(keys);
                }
            }
            panel.refreshButtons();
            // Status is applied last, after the panel buttons reflect the new key list.
            selector.applyStatus(request.status);
        }
    }

    /**
     * Stores the game-mode flag; turning game mode on refreshes mic visibility and state, while
     * turning it off changes no views here.
     */
    @Subscribe("on_game_info")
    public void on(GameInfo info) {
        MenuController controller = menuController;
        controller.isGameMode = info.gameMode;
        if (controller.isGameMode) {
            controller.refreshMenuState();
        }
    }
}
