/*
 * A FlowLayout that inflates five quality buttons (bluray, high, middle, low, auto), tags each
 * with its quality string and gives them one shared click listener. A click leads to a plain
 * quality switch, to the blu-ray path (user info query, game info request, pay dialog) or to the
 * auto-quality sequence, and then hides the menu through menuCallback. Each change is sent with
 * runtime.sendQuality, and the reply is posted back onto this view. On a ResultData reply,
 * updateSelection marks the button and stores lastQuality, and the runtime request's quality is
 * rewritten. Event bus subscriptions run only while the view is attached to a window.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloud.push.data.ResponseAutoQuality;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.notify.MiniDownloadGameHandler;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.netstats.MobileRunningContext;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.FpsSupport;
import app.gaming.menu.MobileMenuHandler2;
import app.gaming.menu.GameInfoRequest;
import app.gaming.menu.QualityViewRequest;
import app.gaming.notify.MenuListeners;
import app.gaming.notify.QuitPrompt;
import app.gaming.websocket.WsManager;
import app.plugin.ServiceLocator;
import ui.contract.DialogContract;
import app.ui.layout.FlowLayout;
import app.mibetix.MiniV1Config;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger;
import app.network.ApiPaths;

import java.util.HashMap;

import gaming.util.GamingUtil;

import kotlin.Unit;

public class MobileMenuQualityView extends FlowLayout {

    // 按照画面质量从高到低排列的画质按钮
    @Nullable
    public IconButton blurayButton;
    @Nullable
    public IconButton highButton;
    @Nullable
    public IconButton middleButton;
    @Nullable
    public IconButton lowButton;
    @Nullable
    public IconButton autoButton;
    /**
     * The button whose compound drawables updateSelection clears on the next change. It stays null
     * until a known quality is first selected, and an unknown quality string leaves it unchanged.
     */
    @Nullable
    public IconButton selectedButton;
    /**
     * Set through setHandle. While it is null, clicks still change quality but the menu is not
     * hidden.
     */
    public MobileMenuHandler2 menuCallback;
    // 自动画质按钮是否可见
    public static boolean autoVisible = false;
    public boolean landscape = false;
    /**
     * Null at construction, so the constructor's updateSelection call saves null and returns
     * before marking any button.
     */
    public String lastQuality = null;
    /**
     * Set by setIsVip and sent as is_vip in the blu-ray click report.
     */
    public boolean isVip = false;

    public MobileMenuQualityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view must come before the findViewById calls below, which look up
        // the buttons in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.gaming_mobile_menu_layout_quality, this);
        setChildSpacing(GamingUtil.dpToPxInt(8));
        // Captured once here and used by every click, while checkAutoQuality looks the runtime up
        // again on each call.
        final GamingContext runtime = GamingUtil.getRuntime(context);
        // A view without a String tag skips step 1 but still closes the menu in step 2.
        OnClickListener listener = v -> {
            // 1.依据点击的按钮设置画质
            if (v.getTag() instanceof String) {
                String quality = (String) v.getTag();
                if ("auto".equals(quality)) {
                    ((ReporterImpl) AppContextHolder.getReporter()).report("click_image_quality_auto");
                    checkAutoQuality(() -> GamingUtil.showToastRes(R.string.gaming_quality_success),
                            () -> GamingUtil.showToastRes(R.string.gaming_quality_fail));
                } else if ("bluray".equals(quality) && !MibeTix.INSTANCE.isBluRayEnabled()) {
                    // 查询用户信息，无人处理时直接切换画质
                    MenuListeners.QueryUserInfoEvent event = new MenuListeners.QueryUserInfoEvent(
                            userInfo -> checkBluRayPermission(runtime, quality, userInfo));
                    // If post returns an empty result, no one will call the callback above, so the
                    // switch happens here and the permission check is skipped.
                    if (((EventBus2) EventBusHolder.instance).post(event).isEmpty()) {
                        switchQuality(runtime, quality);
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    // Without a request the report is still sent, but with an empty map.
                    if (runtime.getRequest() != null) {
                        params.put("is_vip", isVip);
                        params.put("game_type", "mobile");
                    }
                    ((ReporterImpl) AppContextHolder.getReporter()).report("quality_use_click", params);
                } else {
                    switchQuality(runtime, quality);
                }
            }
            // Reads the field once into a local so the null check and the call use the same
            // handler.
            MobileMenuHandler2 handle = menuCallback;
            if (handle != null) {
                // 2.关闭画质二级悬浮窗
                handle.setMenuVisible(GONE);
            }
        };
        // 根据画质顺序依次放入各个按钮并自动添加点击事件
        blurayButton = findViewById(R.id.gaming_mobile_view_menu_check_bul_ray);
        // These tag strings must match the literals compared in the listener, in updateSelection
        // and in its switch.
        blurayButton.setTag("bluray");
        blurayButton.setOnClickListener(listener);
        highButton = findViewById(R.id.gaming_mobile_view_menu_check_high);
        highButton.setTag("high");
        highButton.setOnClickListener(listener);
        middleButton = findViewById(R.id.gaming_mobile_view_menu_check_middle);
        middleButton.setTag("middle");
        middleButton.setOnClickListener(listener);
        lowButton = findViewById(R.id.gaming_mobile_view_menu_check_low);
        lowButton.setTag("low");
        lowButton.setOnClickListener(listener);
        autoButton = findViewById(R.id.gaming_mobile_view_menu_check_auto);
        autoButton.setTag("auto");
        autoButton.setOnClickListener(listener);

        updateSelection(lastQuality); // 第一次被拉起默认根据lastQuality设置画质选项
    }

    /**
     * The switch goes ahead at once if no user info came back or the user has blu-ray rights.
     * Otherwise the game's info is fetched by game code, and the request is handed this view, the
     * runtime, the quality and the user info. With no runtime request there is no game code, so
     * nothing happens: no switch and no dialog.
     */
    public void checkBluRayPermission(GamingContext runtime, String quality, UserInfoResponse userInfo) {
        if (userInfo == null || userInfo.bluray) {
            switchQuality(runtime, quality);
            return;
        }
        if (runtime.getRequest() == null) {
            return;
        }

        SimpleHttp.INSTANCE.enqueue(new GameInfoRequest(this,
                ApiPaths.format("/api/v2/games/%s", runtime.getRequest().gameCode),
                runtime, quality, userInfo));
    }

    /**
     * Reports the click, then needs the hosting activity; if there is none, nothing is shown. When
     * support time is off, a DownloadEvent(true) is posted whose callback posts
     * DownloadEvent(false). When it is on, an alert is shown with null texts and -1.
     */
    public void onPayClick(HashMap<String, Object> params, boolean supportTimeEndable, View view) {
        ((ReporterImpl) AppContextHolder.getReporter()).report("quality_click_pay", params);
        Activity activity = GamingUtil.getViewActivity(this);
        if (activity != null) {
            if (!supportTimeEndable) {
                MiniDownloadGameHandler.DownloadEvent event = new MiniDownloadGameHandler.DownloadEvent(true, () -> {
                    ((EventBus2) EventBusHolder.instance).post(
                            new MiniDownloadGameHandler.DownloadEvent(false, () -> Unit.INSTANCE));
                    return Unit.INSTANCE;
                });
                event.message = ExtFunctionsKt.getResString(R.string.gaming_blu_ray_download_tips);
                event.closeText = ExtFunctionsKt.getResString(R.string.common_close_dialog);
                ((EventBus2) EventBusHolder.instance).post(event);
            } else {
                ServiceLocator locator = ServiceLocator.INSTANCE;
                locator.getService(DialogContract.class).showAlert(activity, null, null, null, -1);
            }
        }
    }

    // 用于外部触发画质自动选择
    public void checkAutoQuality(final Runnable success, final Runnable failed) {
        // If runtime is null, nothing is sent and neither success nor failed ever runs.
        final GamingContext runtime = GamingUtil.getRuntime(getContext());
        // The sequence is: send bluray; on a ResultData reply, call the user-control-request API;
        // on API success, send auto; on a second ResultData reply, run success and select auto.
        // Each websocket reply is posted to the UI thread, and a failure at any step runs failed.
        WsManager.ResponseCallback callback = data -> post(() -> {
            if (data instanceof ResultData) {
                new QualityViewRequest(this, ApiPaths.format("/api/v2/users/@me/media-servers/user-control-request"))
                        .onSuccess(response -> requestQuality(runtime, "auto", data2 -> post(() -> {
                            if (data2 instanceof ResultData) {
                                if (success != null) {
                                    success.run();
                                }
                                // 选中自动画质
                                updateSelection("auto");
                                // As in switchQuality, the request's quality is changed only on
                                // success.
                                if (runtime.getRequest() != null) {
                                    runtime.getRequest().quality = "auto";
                                }
                            } else {
                                if (failed != null) {
                                    failed.run();
                                }
                            }
                        })))
                        .onFail((code, message) -> {
                            Logger.e("MobileMenuQualityView", "check auto quality fail: failCode = " + code + ", failMessage = " + message);
                            if (failed != null) {
                                failed.run();
                            }
                        })
                        .request();
            } else {
                if (failed != null) {
                    failed.run();
                }
            }
        });
        if (runtime != null) {
            runtime.sendQuality("bluray", callback);
        }
    }

    /**
     * Reports quality_pay, then enqueues a prompt whose title depends on the support-time flag.
     * Confirming goes to onPayClick with the same params. Cancelling only reports
     * quality_click_close. The params map is shared by all three reports and holds game_type only
     * when a request exists.
     */
    public final void showPayDialog(GamingContext runtime) {
        final HashMap<String, Object> params = new HashMap<>();
        if (runtime.getRequest() != null) {
            params.put("game_type", "mobile");
        }
        ((ReporterImpl) AppContextHolder.getReporter()).report("quality_pay", params);

        boolean supportTimeEndable = MibeTix.INSTANCE.isSupportTimeEnabled();
        final QuitPrompt.QuitOptions options = new QuitPrompt.QuitOptions();
        options.title = getContext().getString(supportTimeEndable ? R.string.gaming_enjoy_blu_ray_need_vip :  R.string.gaming_enjoy_blu_ray_need_download);
        final boolean supportTimeEndable2 = supportTimeEndable;
        options.sureText = "立即切换";
        options.sureListener = (View view) -> onPayClick(params, supportTimeEndable2, view);
        options.cancelText = "暂不";
        options.cancelListener = (View view) -> {
            ((ReporterImpl) AppContextHolder.getReporter()).report("quality_click_close", params);
        };
        options.enqueue();
    }

    /**
     * userInfo is not passed on; only the runtime reaches showPayDialog.
     */
    public static void accessShowPayDialog(MobileMenuQualityView view, GamingContext runtime, UserInfoResponse userInfo) {
        view.showPayDialog(runtime);
    }

    /**
     * Static forwarder that lets callers holding only the view trigger switchQuality.
     */
    public static void accessSwitchQuality(MobileMenuQualityView view, GamingContext runtime, String quality) {
        view.switchQuality(runtime, quality);
    }

    /**
     * Example: "middle" selects only middleButton, clears the old selected button's drawables and
     * makes middleButton the selected one. An unknown value such as "ultra" deselects every button
     * and clears the old drawables but keeps selectedButton.
     */
    @UiThread
    public final void updateSelection(@Nullable String quality) {
        // Saved before the checks below, so the value is recorded even when the method returns
        // early, for example on null or empty input.
        lastQuality = quality; // 保存最近更新的画质设置
        if (blurayButton == null || highButton == null || middleButton == null
                || lowButton == null || autoButton == null || TextUtils.isEmpty(quality)) {
            return;
        }

        // Visibility is reapplied from the static flag on each call, so a change made in
        // on(ResponseAutoQuality) carries over to later selections.
        autoButton.setVisibility(autoVisible ? VISIBLE : GONE);

        autoButton.setSelected("auto".equals(quality));
        blurayButton.setSelected("bluray".equals(quality));
        highButton.setSelected("high".equals(quality));
        middleButton.setSelected("middle".equals(quality));
        lowButton.setSelected("low".equals(quality));

        // 清除上次选中按钮的图标
        if (selectedButton != null) {
            // All four drawable slots are cleared; no icon is set on the newly selected button
            // here.
            selectedButton.setCompoundDrawables(null, null, null, null);
        }
        switch (quality) {
            case "bluray":
                selectedButton = blurayButton;
                break;
            case "high":
                selectedButton = highButton;
                break;
            case "middle":
                selectedButton = middleButton;
                break;
            case "low":
                selectedButton = lowButton;
                break;
            case "auto":
                selectedButton = autoButton;
                break;
            default:
                break;
        }
    }

    public String getLastQuality() {
        return lastQuality;
    }

    /**
     * The payload is not read. The auto button shows only when the runtime is a
     * MobileRunningContext and MiniV1Config enables auto image quality. The static flag is stored
     * too, so updateSelection keeps the same visibility.
     */
    @Subscribe("auto_quality_show_event")
    public void on(ResponseAutoQuality data) {
        if (getContext() == null || autoButton == null) {
            return;
        }

        boolean supportAutoQuality = GamingUtil.getRuntime(getContext()) instanceof MobileRunningContext
                && MiniV1Config.INSTANCE.isAutoImageQuality();
        autoButton.setVisibility(supportAutoQuality ? VISIBLE : GONE);
        autoVisible = supportAutoQuality;
    }

    /** Posted by the weak-network bar and after a reconnect in auto quality: switch to auto again. */
    @Subscribe("auto_quality_action")
    public void on(ActionPair pair) {
        // a is run as the success action and b as the failed action.
        checkAutoQuality(pair.a, pair.b);
    }

    /**
     * Registering on attach and unregistering on detach limits event delivery to the time the view
     * is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((EventBus2) EventBusHolder.instance).register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((EventBus2) EventBusHolder.instance).unregister(this);
    }

    /**
     * Returns early when the orientation is unchanged; only the field is written.
     */
    public void setOrientation(boolean land) {
        if (this.landscape == land) {
            return;
        }
        this.landscape = land;
    }

    public final void setHandle(MobileMenuHandler2 handle) {
        this.menuCallback = handle;
    }

    // 请求切换选择的画质
    public final void switchQuality(final GamingContext runtime, final String quality) {
        // With no runtime, no quality is sent and no toast appears.
        if (runtime == null) {
            return;
        }
        // The reply may arrive off the UI thread, so it is posted to this view before touching
        // buttons or showing a toast.
        runtime.sendQuality(quality, data -> post(() -> {
            GamingUtil.showToastRes(data instanceof ResultData ? R.string.gaming_quality_success : R.string.gaming_quality_fail);
            // The toast is shown for both results; the button selection, the request's quality and
            // the saved quality change only on success.
            if (data instanceof ResultData) {
                // 更新选中的画质
                updateSelection(quality);
                if (runtime.getRequest() != null) {
                    runtime.getRequest().quality = quality;
                }
                // On success FpsSupport is told the new quality; on failure only its loading state
                // is cleared.
                FpsSupport.onQualityChanged(quality);
            } else {
                FpsSupport.setQualityLoading(false);
            }
        }));
    }

    // 请求切换画质
    public final void requestQuality(final GamingContext runtime, final String quality, final WsManager.ResponseCallback callback) {
        if (runtime == null) {
            return;
        }
        runtime.sendQuality(quality, callback);
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /** Shows the auto button as chosen, or else the level the stream now runs at. */
    @UiThread
    public final void setAutoQuality(boolean auto, @Nullable String level) {
        updateSelection(auto ? "auto" : level);
    }

    /** Posted when auto quality is turned on or off; level is the quality in use when it is off. */
    public static final class AutoQualityEvent {
        public final boolean auto;
        @Nullable
        public final String level;

        public AutoQualityEvent(boolean auto, @Nullable String level) {
            this.auto = auto;
            this.level = level;
        }
    }

    /**
     * Holds the success (a) and failure (b) actions for an auto_quality_action event; either may
     * be null, since checkAutoQuality checks both before running them.
     */
    public static class ActionPair {
        public Runnable a;
        public Runnable b;

        public ActionPair(Runnable success, Runnable failed) {
            a = success;
            b = failed;
        }
    }
}
