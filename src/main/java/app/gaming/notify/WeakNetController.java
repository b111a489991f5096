/*
 * Drives the weak-network banner at the top of the game screen from RTC statistics. The
 * constructor reads thresholds and two switches from remote config, inflates the banner into the
 * container, places it below the status bar after the first layout, and wires the auto-quality
 * button to post a quality-change request on the event bus. After registerListener subscribes it
 * to the runtime's RTC reporter, onStatsUpdated either forces the banner on for serious lags or
 * runs a rate-limited threshold check. Threshold banners hide via hideRunnable after 5000 ms, and
 * visibility changes are passed on through notifyNetworkDialog.
 */
package app.gaming.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.netstats.FpsSupport;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.MobileRunningContext;
import app.gaming.netstats.StatsReporter;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import app.context.AppContextHolder;
import app.rtc.monitor.StatsSnapshot;
import core.kit.shared.app.ui.ScreenUtils;
import ui.contract.AccountContract;

import java.util.ArrayList;
import java.util.List;

import gaming.util.GamingUtil;

/**
 * 弱网提示控制器（显示在屏幕顶部的弱网提示）
 */
public final class WeakNetController implements StatsReporter.StatsListener {
    // 弱网提示控件
    @Nullable
    public final FrameLayout weakNetLayout;
    /**
     * Like the other tip and prompt views, this may be null if the layout lacks the id, and every
     * use checks it first.
     */
    @Nullable
    public final TextView tipsText;
    @Nullable
    public final View autoQualityLayout;
    @Nullable
    public final TextView autoQualityText;
    @Nullable
    public final TextView strongTipsText;

    /**
     * Obtained from the session; used only to fetch common settings in notifyNetworkDialog.
     */
    public final FpsSupport qualityManager;

    // 弱网提示间隔时长（分钟）
    public final int continueMinutes = MiniV1Config.INSTANCE.getInt("mini", "weak_net_normal_continue_time", 5);
    // 延迟阈值
    public final int delayThreshold = MiniV1Config.INSTANCE.getInt("mini", "weak_net_normal_delay_time", 65);
    // 丢包率阈值
    public final int lossThreshold = MiniV1Config.INSTANCE.getInt("mini", "weak_net_normal_loss_size", 5);
    // 自动弱网提示
    public final boolean autoQualitySwitchEnabled;
    // 画质提升
    public final boolean increaseSwitchEnabled;

    // 上一次弱网显示时间
    public long lastShowTime = 0;
    // 正在显示弱网
    public boolean showing = false;
    /**
     * Main-looper handler, so hideRunnable and the settings fetch run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hides the banner, clears autoSwitching and reports the hidden state; it serves both as the
     * 5000 ms timeout and as the delayed close after a successful switch.
     */
    public final Runnable hideRunnable;
    // 正在进行自动弱网切换
    public boolean autoSwitching = false;

    /**
     * Only a MobileRunningContext session gets the auto-quality prompt in refreshAutoQualityView.
     */
    public final GamingContext gameSession;

    public WeakNetController(Context context, FrameLayout container) {
        // Each switch is on only when the config value is exactly 1; a missing value (null) or any
        // other number leaves it off.
        Integer autoSwitch = MiniV1Config.INSTANCE.getIntegerOrNull("mini", "weak_net_auto_quality_switch");
        autoQualitySwitchEnabled = autoSwitch != null && autoSwitch == 1;
        Integer increase = MiniV1Config.INSTANCE.getIntegerOrNull("mini", "weak_net_increase_switch");
        increaseSwitchEnabled = increase != null && increase == 1;

        View view = LayoutInflater.from(context).inflate(R.layout.gaming_weak_net_layout, container, false);
        view.setClickable(false);
        view.setLongClickable(false);
        // Inflated without attaching, then added at index 0, so the FrameLayout draws it beneath
        // the container's existing children.
        container.addView(view, 0);

        weakNetLayout = container.findViewById(R.id.gaming_weak_net_layout);
        tipsText = container.findViewById(R.id.gaming_weak_net_tips_text);
        autoQualityLayout = container.findViewById(R.id.gaming_weak_select_auto_quality_layout);
        autoQualityText = container.findViewById(R.id.gaming_weak_select_auto_quality_layout_text);
        strongTipsText = container.findViewById(R.id.gaming_weak_net_strong_tips);
        View autoQualityButton = container.findViewById(R.id.gaming_weak_select_auto_quality_layout_button);

        gameSession = GamingUtil.getRuntime(context);
        qualityManager = gameSession.getQualityMonitor();

        // One-shot listener: it removes itself on the first layout, so the top margin is computed
        // once. The margin is 30 dp, plus the status bar height when ExtFunctionsKt.o returns true
        // and the screen has a notch; e.g. at density 3 with a 75 px status bar, 90 + 75 = 165 px.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Activity activity = GamingUtil.getViewActivity(weakNetLayout);
                if (activity != null) {
                    int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
                    if (weakNetLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) weakNetLayout.getLayoutParams()).topMargin = (ExtFunctionsKt.o(activity) && ScreenUtils.hasNotch(activity)) ? (GamingUtil.dpToPxInt(30) + statusBarHeight) : GamingUtil.dpToPxInt(30);
                    }
                }
            }
        });

        hideRunnable = () -> {
            if (weakNetLayout != null) {
                weakNetLayout.setVisibility(View.GONE);
            }
            autoSwitching = false;
            notifyNetworkDialog(false);
        };

        if (autoQualityButton != null) {
            // The click reports the event and posts an ActionPair; the first callback shows the
            // success text and schedules the close, and the second shows a failure toast.
            ExtFunctionsKt.P(autoQualityButton, v -> {
                if (weakNetLayout != null) {
                    ExtFunctionsKt.j(weakNetLayout);
                }
                ((ReporterImpl) AppContextHolder.reporter()).reportEvent("click_weak_net_change");
                ((EventBus2) EventBusHolder.bus).post(new MobileMenuQualityView.ActionPair(() -> {
                    if (weakNetLayout != null) {
                        ExtFunctionsKt.b0(weakNetLayout);
                    }
                    if (tipsText != null) {
                        ExtFunctionsKt.j(tipsText);
                    }
                    if (autoQualityLayout != null) {
                        ExtFunctionsKt.j(autoQualityLayout);
                    }
                    if (strongTipsText != null) {
                        strongTipsText.setText(Html.fromHtml(ExtFunctionsKt.J(R.string.gaming_weak_select_auto_quality_success_text)));
                        ExtFunctionsKt.b0(strongTipsText);
                    }
                    ((ReporterImpl) AppContextHolder.reporter()).reportEvent("weak_net_change_toast");
                    // Removing before reposting leaves a single pending hide and restarts the 5000
                    // ms from the moment of success.
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 5000);
                    // Both outcomes clear autoSwitching, so setWeakNetShown may show and refresh
                    // the banner again.
                    autoSwitching = false;
                }, () -> {
                    GamingUtil.showToastRes(R.string.gaming_quality_fail);
                    autoSwitching = false;
                }));
            });
        }
        weakNetLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onStatsUpdated(StatsReporter.OverlayView stats) {
        // Renderer stats carry the owner's RTC props; a true is_serious_lags forces the banner on
        // and skips the threshold check. Otherwise any lag banner is cleared first, then the
        // thresholds are tested.
        if (stats instanceof StatsReporter.OverlayRenderer) {
            StatsReporter owner = ((StatsReporter.OverlayRenderer) stats).owner;
            StatsSnapshot runtime = ((StatsReporter.OverlayRenderer) stats).stats;
            long delay = runtime.latencyMs;
            long loss = runtime.packetLossPercent;
            Object obj = owner.rtcProps.get(IRtcReporter.RtcProp.is_serious_lags);
            if ((obj instanceof Boolean) && (Boolean) obj) {
                // 严重卡顿时显示弱网提示
                setWeakNetShown(true);
                return;
            }
            // This only hides a banner raised by the lag path, because showing is set nowhere
            // else; banners from checkWeakNet are left to hideRunnable.
            setWeakNetShown(false);
            checkWeakNet(delay, loss);
        } else {
            // 其他时候检查是否弱网
            checkWeakNet(stats.getDelay(), stats.getPacketLoss());
        }
    }

    /**
     * Bad network means loss above lossThreshold or delay above delayThreshold, both strict: with
     * the defaults 65 and 5, a delay of 66 qualifies but a loss of 5 does not.
     */
    public final void checkWeakNet(long delay, long loss) {
        boolean isBadNet = (loss > lossThreshold || delay > delayThreshold);
        if (isBadNet && weakNetLayout != null) {
            long now = System.currentTimeMillis();
            // Rate limit: continueMinutes is converted to milliseconds (the default 5 gives
            // 300000), so after one banner the next needs a bad sample more than that much later.
            // lastShowTime starts at 0, so the first bad sample always shows.
            if (now > lastShowTime + (long) (continueMinutes * 60 * 1000L)) {
                lastShowTime = now;
                if (weakNetLayout != null) {
                    weakNetLayout.setVisibility(View.VISIBLE);

                    refreshAutoQualityView();
                    notifyNetworkDialog(true);
                    handler.postDelayed(hideRunnable, 5000);
                }
            }
        }
    }

    /**
     * Chooses the banner contents. A mobile session with both MiniLocalStore.localFlagExtra and
     * the auto switch on gets showBadNetTips(true) when already on auto quality, or the
     * auto-quality prompt otherwise; other mobile sessions get showBadNetTips(false).
     */
    public final void refreshAutoQualityView() {
        if (gameSession instanceof MobileRunningContext) {
            if (MiniLocalStore.localFlagExtra && autoQualitySwitchEnabled) {
                if ((gameSession.getRequest() != null) && "auto".equals(gameSession.getRequest().quality)) {
                    // 自动画质时显示文字
                    showBadNetTips(true);
                } else {
                    // 显示自动提示
                    if (strongTipsText != null) {
                        ExtFunctionsKt.j(strongTipsText);
                    }

                    if (autoQualityLayout != null) {
                        if (autoQualityText != null) {
                            String autoTips = MiniV1Config.INSTANCE.getString("mini", "weak_net_auto_quality_text", "");
                            // Config text is split on '#': the first item is the message, and
                            // later non-blank items are trimmed highlight words. E.g. "Try auto
                            // quality#auto quality" gives one highlight; an empty config yields
                            // [""] and falls back to the string resource.
                            String[] items = autoTips.split("#");
                            Spanned msg;

                            if ((items.length > 0) && !items[0].trim().isEmpty()) {
                                List<String> highlights = new ArrayList<>();

                                for (int i = 1; i < items.length; i++) {
                                    if (!items[i].trim().isEmpty()) {
                                        highlights.add(items[i].trim());
                                    }
                                }
                                msg = GamingUtil.highlightAll(items[0], highlights.toArray(new String[]{}));
                            } else {
                                msg = Html.fromHtml(ExtFunctionsKt.J(R.string.gaming_weak_select_auto_quality_layout_text));
                            }
                            autoQualityText.setText(msg);
                        }

                        ((ReporterImpl) AppContextHolder.reporter()).reportEvent("weak_net_change");
                        ExtFunctionsKt.b0(autoQualityLayout);
                        // Set only when the prompt is shown; while it is true, setWeakNetShown
                        // leaves the banner alone until hideRunnable or a button outcome clears
                        // it.
                        autoSwitching = true;
                    }

                    if (tipsText != null) {
                        ExtFunctionsKt.j(tipsText);
                    }
                }
            } else {
                showBadNetTips(false);
            }
        } else {
            // 其他模式不显示任何按钮
            if (autoQualityLayout != null) {
                ExtFunctionsKt.j(autoQualityLayout);
            }
            if (strongTipsText != null) {
                ExtFunctionsKt.j(strongTipsText);
            }
            if (tipsText != null) {
                ExtFunctionsKt.b0(tipsText);
            }
        }
    }

    /**
     * There is no subscription without a context, or when the stored flag keyed by
     * "coop_stage_finish_pre_login" plus the account token is true; the flag defaults to false, so
     * a missing key subscribes.
     */
    public void registerListener(Context ct) {
        if (ct == null) {
            // 无context
            return;
        }

        AccountContract accountService = ServiceLocator.get(AccountContract.class);
        String token = accountService.getToken();

        if (MiniLocalStore.INSTANCE.getBooleanWithDefault(
                "coop_stage_finish_pre_login" + token, false)) {
            return;
        }

        // 开启弱网检测
        GamingUtil.getRuntime(ct).getRtcReporter().addObserver(this);
    }

    /**
     * Posts to the main handler and fetches common settings; only when showNetwork is false does
     * it post a NetStateEvent carrying public_network, and with showNetwork true nothing is
     * posted.
     */
    public final void notifyNetworkDialog(boolean public_network) {
        handler.post(() -> qualityManager.fetchCommonSetting(gameSession, commonSettingResponse -> {
            if (!commonSettingResponse.showNetwork && public_network) {
                ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(true));
            } else if (!commonSettingResponse.showNetwork) {
                ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(false));
            }
        }));
    }

    /**
     * With show, showing is set and the dialog told on every call, but the banner is redrawn only
     * when no auto switch is in progress; hiding acts only when showing is set, so repeated false
     * calls do nothing.
     */
    public final void setWeakNetShown(boolean show) {
        if (weakNetLayout == null) {
            return;
        }
        if (show) {
            showing = true;
            if (!autoSwitching) {
                weakNetLayout.setVisibility(View.VISIBLE);
                refreshAutoQualityView();
            }
            notifyNetworkDialog(true);
        } else if (showing) {
            showing = false;
            weakNetLayout.setVisibility(View.GONE);
            notifyNetworkDialog(false);
        }
    }

    /**
     * With increaseSwitchEnabled, the message goes into strongTipsText, using the auto-quality
     * variant when isAuto is true; without it, strongTipsText gets no new text and the plain
     * tipsText path applies.
     */
    public final void showBadNetTips(boolean isAuto) {
        if (autoQualityLayout != null) {
            ExtFunctionsKt.j(autoQualityLayout);
        }
        if (increaseSwitchEnabled) {
            if (strongTipsText != null) {
                ExtFunctionsKt.b0(strongTipsText);
                strongTipsText.setText(isAuto ? R.string.general_bad_net_stat_tips_when_auto_quality : R.string.gaming_bad_net_stat_tips);
            }
            if (tipsText != null) {
                ExtFunctionsKt.j(tipsText);
            }
        } else {
            if (strongTipsText != null) {

                ExtFunctionsKt.j(strongTipsText);
            }
            if (tipsText != null) {
                ExtFunctionsKt.b0(tipsText);
            }
        }
    }
}
