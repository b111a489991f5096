/*
 * A full-screen overlay for the cloud gaming screen that turns event-bus messages into on-screen
 * notices: quit prompts, toasts, loading and reconnect overlays, network and idle tips, and
 * download banners. Most @Subscribe methods first check that the view is attached, create their
 * helper on first use and hand the event to it. Many of them also skip the event while the quit
 * prompt is showing. onAttachedToWindow registers this view, its MenuListeners, its network
 * listeners and overlays with the bus, the network monitor and the RTC reporter;
 * onDetachedFromWindow undoes those registrations and cancels pending callbacks and animations.
 * Close and error codes go through handleQuitCode, which picks a prompt or action for each code
 * and then reports the code with region details.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloud.push.data.ResponseSupport1080;
import com.netease.android.cloud.push.data.ResponseToast;
import com.netease.android.cloud.push.data.ResponseTopToast;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.AttractFlowUtil;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.gaming.netstats.GamingContext;
import d.a.a.a.a.streamconfig.StreamConfigMarkerA;
import d.a.a.a.a.streamconfig.StreamConfigMarkerN;
import app.gaming.notify.WeakNetController;
import app.gaming.notify.InputStateEvent;
import app.gaming.netstats.QuitClickListener;
import app.gaming.notify.DownloadMonitor;
import app.base.lib.core.gaming.view.notify.FullSpeedLayoutListener;
import app.base.lib.core.gaming.view.notify.FullSpeedFadeListener;
import app.base.lib.core.gaming.view.notify.FullSpeedSureListener;
import app.base.lib.core.gaming.view.notify.FullSpeedCancelListener;
import app.gaming.notify.NetStatOverlay;
import app.gaming.notify.MenuListeners;
import app.gaming.notify.NotifyCenterView;
import app.gaming.notify.ClientTypeInfo;
import app.gaming.notify.GamingInfoRequest;
import app.gaming.notify.ReconnectOverlay;
import app.gaming.notify.PaymentBallRequest;
import app.gaming.notify.MobileMenuHintView;
import app.gaming.notify.QuitPrompt;
import app.gaming.notify.QuitPrompt.QuitHolder;
import app.gaming.notify.QuitPrompt.QuitOptions;
import app.plugin.ServiceLocator;
import ui.popup.config.PopupConfig;
import ui.popup.config.PopupMarker;
import ui.popup.config.IntBoolPair;
import ui.contract.AccountContract;
import ui.contract.DialogContract;
import app.mibetix.MiniV1Config;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger;
import app.network.NetworkMonitor2;
import app.network.ApiPaths;
import gaming.mobile.util.DimensionUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import gaming.util.GamingUtil;

/**
 * Helpers are created lazily by the event handlers and kept in the public nullable fields below,
 * so a null field means that kind of notice has not yet appeared; networkListener is the
 * exception, being set in the constructor.
 */
public final class MobileNotifyView extends FrameLayout {

    @Nullable
    public NetStatOverlay netStatusView;

    @Nullable
    public NotifyCenterView centerToast;

    /**
     * Inflated from gaming_view_notify_quit into this view when the first QuitOptions event
     * arrives; its isShowing() result gates several other handlers.
     */
    @Nullable
    public QuitPrompt quitDialog;

    @Nullable
    public ReconnectOverlay reconnectHandler;

    @Nullable
    public InputStateEvent loadingView;

    @Nullable
    public UploadHandler uploadHandler;

    @Nullable
    public NetPoorHandler netPoorHandler;

    @Nullable
    public FreeTimeLimitHandler freeTimeLimitHandler;

    @Nullable
    public UserIdleTipHandler userIdleTipHandler;

    @Nullable
    public MobileHangUpHandler mobileHangUpHandler;

    @Nullable
    public MiniDownloadGameHandler miniDownloadGameHandler;

    @Nullable
    public LiteVideoTipsHandler liteVideoTipsHandler;

    @Nullable
    public MiniMobileNetworkRemindHandler miniMobileNetworkRemindHandler;

    /**
     * Set only in the constructor when the account is ready; attach and detach register and
     * unregister it with the RTC reporter and the bus only when it is non-null.
     */
    @Nullable
    public MobileMenuHintView networkListener;
    /**
     * Replaced on each first-frame event; stopWeakNetController uses it together with
     * weakNetRemindTask to cancel the pending reminder.
     */
    public WeakNetController mobileNotify;
    private Runnable weakNetRemindTask;
    /**
     * Its state flags are reset and its game and payment requests are sent on every attach, and it
     * is released on detach.
     */
    public final MenuListeners gameRoomState = new MenuListeners();
    public final NewWorkChangeHandler networkChangeHandler = new NewWorkChangeHandler();
    /**
     * Counts the 1512 codes handled by this view; this class never resets it, so the limit of
     * three spans the view's lifetime.
     */
    public int retryCount = 0;
    public DownloadMonitor netPoorDownloadView;

    /**
     * Maps a close or error code to a UI response and then reports it. Codes 400 and 402, a
     * non-Activity context, a finishing activity or a detached view end the call with nothing
     * shown or reported. Code 1002 also returns before reporting. Most branches pass an urgent
     * QuitOptions to mobileNotifyView.on, which shows it only when no quit prompt is already
     * showing.
     */
    public final void handleQuitCode(int i, @Nullable Context context, @Nullable MobileNotifyView mobileNotifyView) {
        if (i == 400 || i == 402 || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || !ViewCompat.isAttachedToWindow(mobileNotifyView)) {
            return;
        }
        final GamingContext runtime = GamingUtil.getRuntime(context);
        // Closes the game when clicked; used as the fallback button action for every prompt below.
        final QuitClickListener quitListener = new QuitClickListener(runtime, activity);
        switch (i) {
            // Code 0 shows nothing but still falls through to the report at the end.
            case 0:
                break;
            // Both codes share the same timeout-reason prompt.
            case 403:
            case 1213:
                QuitOptions reasonOptions = new QuitOptions(R.string.gaming_quit_reason_timeout, quitListener);
                reasonOptions.urgent = true;
                mobileNotifyView.on(reasonOptions);
                break;
            // Releases the runtime first and shows the idle quit tip from its callback; returning
            // here skips the report.
            case 1002:
                runtime.releaseAndRun(() -> showIdleQuitTip(quitListener));
                return;
            case 1208:
                // When the attract-flow platform matches, the attract-flow dialog is shown instead
                // of the no-time prompt.
                if (!MibeTix.instance.isAttractFlowPlatformMatched()) {
                    QuitOptions quitOptions = new QuitOptions();
                    quitOptions.title = AppContextHolder.getContext().getString(R.string.gaming_continue_game_no_time);
                    quitOptions.withSure(R.string.gaming_obtain_more_time, view -> {
                        // Without support time, a download-game offer is sent straight to this
                        // view; its callback finishes the host activity unless it is already
                        // finishing. The context was checked to be an Activity at the top of the
                        // method.
                        if (!MibeTix.instance.isSupportTimeEnabled()) {
                            mobileNotifyView.on(new MiniDownloadGameHandler.DownloadGameEvent(true, () -> {
                                Activity hostActivity = (Activity) context;
                                if (hostActivity.isFinishing()) {
                                    return Unit.INSTANCE;
                                }
                                GamingUtil.finishActivity(hostActivity);
                                return Unit.INSTANCE;
                            }));
                            return;
                        }
                        Activity dialogActivity = (Activity) context;
                        if (dialogActivity.isFinishing()) {
                            return;
                        }
                        // Otherwise shows an alert whose second callback runs the normal quit
                        // listener.
                        ServiceLocator.get(DialogContract.class).showAlert(dialogActivity, null, () -> {}, () -> quitListener.onClick(null), -1);
                    });
                    quitOptions.withCancelListener(R.string.common_cancel, quitListener);
                    quitOptions.cancelable = false;
                    quitOptions.urgent = true;
                    mobileNotifyView.on(quitOptions);
                    break;
                } else {
                    AttractFlowUtil.INSTANCE.showAttractFlowDialog(activity);
                    break;
                }
            case 1512:
                // Retry up to three times before giving up and reporting as 1501
                this.retryCount++;
                // The first three 1512 codes only suspend the runtime, and the report below still
                // logs 1512.
                if (this.retryCount <= 3) {
                    runtime.suspend();
                    break;
                }
                // From the fourth 1512 onward, the code is rewritten, so the prompt text and the
                // report both use 1501.
                i = 1501;
                QuitOptions retryOptions = new QuitOptions(context.getString(R.string.gaming_quit_reason_unknown, Integer.valueOf(i)), quitListener);
                retryOptions.urgent = true;
                mobileNotifyView.on(retryOptions);
                break;
            // Posts StreamConfigMarkerN on the bus before showing the switch-reason prompt.
            case 2001:
                ((EventBus2) EventBusHolder.bus).post(new StreamConfigMarkerN());
                QuitOptions reasonOptions2 = new QuitOptions(R.string.gaming_quit_reason_switch, quitListener);
                reasonOptions2.urgent = true;
                mobileNotifyView.on(reasonOptions2);
                break;
            // Built from literal title, confirm, body and cancel texts, with one phrase of the
            // body emphasised by highlightAll; confirm runs onVipEndClick and cancel runs the quit
            // listener.
            case 2005:
                QuitOptions quitOptions2 = new QuitOptions("温馨提示", "马上续费", GamingUtil.highlightAll("您的会员已过期7天以上，已回收云手机\n续费会员可再次获得会员版云手机", "已过期7天以上"), "取消", MobileNotifyView::onVipEndClick, quitListener);
                quitOptions2.urgent = true;
                mobileNotifyView.on(quitOptions2);
                break;
            // Same shape as 2005 without highlighting; confirm runs onFreeLoseClick.
            case 2006:
                QuitOptions quitOptions3 = new QuitOptions("您的云手机体验资格已到期", "成为会员", "签到可领云手机体验资格\n或成为会员获得会员版云手机", "取消", MobileNotifyView::onFreeLoseClick, quitListener);
                quitOptions3.urgent = true;
                mobileNotifyView.on(quitOptions3);
                break;
            case 2008:
                QuitOptions reasonOptions3 = new QuitOptions(R.string.gaming_play_other_game_while_room_close, quitListener);
                reasonOptions3.urgent = true;
                mobileNotifyView.on(reasonOptions3);
                break;
            // Posts PopupMarker and closes the activity at once, with no prompt.
            case 2009:
                ((EventBus2) EventBusHolder.bus).post(new PopupMarker());
                finishActivityOnClick(quitListener.activity, null);
                break;
            // Unknown codes show the generic reason with the numeric code formatted into the
            // string.
            default:
                QuitOptions quitOptions4 = new QuitOptions(context.getString(R.string.gaming_quit_reason_unknown, Integer.valueOf(i)), quitListener);
                quitOptions4.urgent = true;
                mobileNotifyView.on(quitOptions4);
                break;
        }
        // Region, region name and device type are added only when the runtime has a request;
        // otherwise the code is reported with an empty map.
        HashMap hashMap = new HashMap();
        if (runtime.getRequest() != null) {
            hashMap.put("region", runtime.getRequest().region);
            hashMap.put("region_name", runtime.getRequest().regionName);
            hashMap.put("device_type", DevicesUtils.getDeviceType());
        }
        ((ReporterImpl) AppContextHolder.getReporter()).report(i, hashMap);
    }

    /**
     * Shows the urgent idle-quit prompt; handleQuitCode calls it for code 1002 from the runtime's
     * releaseAndRun callback.
     */
    public void showIdleQuitTip(View.OnClickListener onClickListener) {
        QuitOptions reasonOptions = new QuitOptions(R.string.gaming_idle_quit_game_tip, onClickListener);
        reasonOptions.urgent = true;
        on(reasonOptions);
    }

    /**
     * Runs on each first frame. It drops any earlier controller and then schedules the new
     * controller's listener registration after weak_net_remind_time seconds from config. With the
     * default of 10, the delay is 10 × 1000 = 10000 ms.
     */
    @Subscribe("first frame reach")
    public void on(StreamConfigMarkerA streamConfigMarkerA) {
        stopWeakNetController();
        this.mobileNotify = new WeakNetController(getContext(), this);
        WeakNetController weakNetController = this.mobileNotify;
        final Context context = getContext();
        // The task captures the local controller, so it registers that instance even if the field
        // is replaced later; the task is kept in a field so stopWeakNetController can remove it.
        this.weakNetRemindTask = () -> weakNetController.registerListener(context);
        weakNetController.handler.postDelayed(this.weakNetRemindTask, MiniV1Config.INSTANCE.getInt("mini", "weak_net_remind_time", 10) * 1000L);
    }

    /**
     * Order: bus registration, MenuListeners reset and requests, the network monitor listener, the
     * optional network hint listener, the net status overlay, and finally a visible loading status
     * passed to this view's own handler.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((EventBus2) EventBusHolder.bus).register(this);
        MenuListeners menuListeners = this.gameRoomState;
        menuListeners.notifyView = this;
        GamingContext gamingContext = GamingUtil.getRuntime(getContext());
        menuListeners.gamingContext = gamingContext;
        MenuListeners.State state = menuListeners.state;
        state.started = false;
        state.requested = false;
        state.prompted = false;
        state.finished = false;
        state.notified = false;
        // Game info is only fetched or refreshed when the runtime has a request with a non-empty
        // token; shouldFetchGame decides between a network fetch and a deferred refreshState.
        if (gamingContext != null && gamingContext.getRequest() != null && !TextUtils.isEmpty(menuListeners.gamingContext.getRequest().token)) {
            if (menuListeners.shouldFetchGame()) {
                SimpleHttp.instance.send(new GamingInfoRequest(menuListeners, ApiPaths.format("/api/v2/games/%s", menuListeners.gamingContext.getRequest().gameCode)));
            } else {
                menuListeners.postWhenReady(() -> menuListeners.refreshState());
            }
        }
        ((EventBus2) EventBusHolder.bus).register(menuListeners);
        // Sent on every attach, whether or not a token exists.
        SimpleHttp.instance.send(new PaymentBallRequest(menuListeners, ApiPaths.format("/api/v2/user_values?need_keys=%s", "user_queue_privilege_dict")));
        NewWorkChangeHandler newWorkChangeHandler = this.networkChangeHandler;
        NetworkMonitor2.instance.addListener(newWorkChangeHandler);
        MobileMenuHintView mobileMenuHintView = this.networkListener;
        if (mobileMenuHintView != null) {
            GamingUtil.getRuntime(getContext()).getRtcReporter().addObserver(mobileMenuHintView);
            ((EventBus2) EventBusHolder.bus).register(mobileMenuHintView);
        }
        NetStatOverlay netStatOverlay = this.netStatusView;
        // Only an overlay already created by a net-status event is re-registered here.
        if (netStatOverlay != null) {
            netStatOverlay.registerListener(getContext());
        }
        // Shows the loading overlay on attach by calling the handler directly; visible=true also
        // clears DimensionUtils.cachedValue.
        on(new InputStateEvent.LoadingStatus(true));
    }

    /** Drops the weak-net controller's pending reminder and its stats observer. */
    private void stopWeakNetController() {
        WeakNetController weakNetController = this.mobileNotify;
        // Does nothing before the first frame, when no controller exists.
        if (weakNetController != null) {
            weakNetController.handler.removeCallbacks(this.weakNetRemindTask);
            GamingUtil.getRuntime(getContext()).getRtcReporter().removeObserver(weakNetController);
        }
    }

    /**
     * Reverses onAttachedToWindow. Unregistering from the bus first stops new events from reaching
     * this view before its helpers are torn down. It then removes observers and listeners and
     * cancels the reconnect hide, the upload timeout task, the weak-net reminder and the banner
     * fade. The MenuListeners are released before super is called.
     */
    @Override
    public void onDetachedFromWindow() {
        ((EventBus2) EventBusHolder.bus).unregister(this);
        MobileMenuHintView mobileMenuHintView = this.networkListener;
        if (mobileMenuHintView != null) {
            GamingUtil.getRuntime(getContext()).getRtcReporter().removeObserver(mobileMenuHintView);
            ((EventBus2) EventBusHolder.bus).unregister(mobileMenuHintView);
        }
        NetStatOverlay netStatOverlay = this.netStatusView;
        if (netStatOverlay != null) {
            netStatOverlay.unregisterListener(getContext());
        }
        ReconnectOverlay reconnectOverlay = this.reconnectHandler;
        if (reconnectOverlay != null) {
            reconnectOverlay.cancelHide();
        }
        UploadHandler uploadHandler = this.uploadHandler;
        if (uploadHandler != null) {
            uploadHandler.mainHandler.removeCallbacks(uploadHandler.timeoutTask);
        }
        this.gameRoomState.release();
        NewWorkChangeHandler newWorkChangeHandler = this.networkChangeHandler;
        NetworkMonitor2.instance.removeListener(newWorkChangeHandler);
        stopWeakNetController();
        DownloadMonitor downloadMonitor = this.netPoorDownloadView;
        if (downloadMonitor != null) {
            LinearLayout layout = downloadMonitor.layout;
            if (layout != null) {
                layout.animate().cancel();
            }
        }
        super.onDetachedFromWindow();
    }

    @Subscribe("net poor full speed download")
    public void on(DownloadMonitor.FullSpeedDownloadEvent event) {
        if (TextUtils.isEmpty(event.message) || event.durationMs <= 0L) {
            return;
        }
        if (this.netPoorDownloadView == null) {
            this.netPoorDownloadView = new DownloadMonitor();
        }
        DownloadMonitor downloadMonitor = this.netPoorDownloadView;
        if (!ViewCompat.isAttachedToWindow(this) || TextUtils.isEmpty(event.message)) {
            return;
        }
        // Inflated only once: the orientation at that moment picks the portrait or landscape
        // layout, and later events reuse it.
        if (downloadMonitor.layout == null) {
            Context context = getContext();
            Resources resources;
            Configuration configuration;
            boolean portrait = context != null && (resources = context.getResources()) != null
                    && (configuration = resources.getConfiguration()) != null
                    && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            int layoutRes = portrait ? R.layout.gaming_notify_net_poor_full_speed_download_port
                    : R.layout.gaming_notify_net_poor_full_speed_download;
            View view = LayoutInflater.from(getContext()).inflate(layoutRes, this);
            downloadMonitor.layout = (LinearLayout) view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_layout);
            downloadMonitor.textView = (TextView) view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_text);
            downloadMonitor.sureButton = (Button) view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_sure_btn);
            downloadMonitor.cancelButton = (Button) view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_cancel_btn);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new FullSpeedLayoutListener(view));
        }
        // Fade out during the last two seconds of the display time
        long startDelay = Math.max(0L, event.durationMs - 2000L);
        if (downloadMonitor.textView != null) {
            downloadMonitor.textView.setText(event.message);
        }
        downloadMonitor.layout.setVisibility(View.VISIBLE);
        downloadMonitor.layout.setAlpha(1.0F);
        downloadMonitor.textView.setFocusable(false);
        downloadMonitor.textView.setClickable(false);
        // Example: durationMs 5000 gives startDelay 3000, so the banner stays fully visible for 3
        // s and is gone at 5 s. durationMs 1500 gives 0, so fading starts at once and lasts 2 s.
        downloadMonitor.layout.animate().alpha(0.0F).setDuration(2000L).setStartDelay(startDelay)
                .setListener(new FullSpeedFadeListener(downloadMonitor)).start();
        // The button listeners are set again on every event, against the same reused buttons.
        downloadMonitor.sureButton.setOnClickListener(FullSpeedSureListener.INSTANCE);
        downloadMonitor.cancelButton.setOnClickListener(new FullSpeedCancelListener(downloadMonitor));
    }

    @Subscribe("on_dialog_cancel")
    public void on(QuitHolder quitHolder) {
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt != null) {
            QuitOptions options = quitHolder.options;
            if (quitPrompt.quitLayout != null) {
                quitPrompt.pendingQueue.remove(options);
                QuitOptions current = quitPrompt.currentItem;
                if (current != null && current == options) {
                    quitPrompt.dismiss();
                }
            }
        }
    }

    @Subscribe("on_upload_event")
    public void on(UploadHandler.UploadEvent uploadEvent) {
        if (this.uploadHandler == null) {
            this.uploadHandler = new UploadHandler(this, GamingUtil.getRuntime(getContext()).getSessionInfo(), 0);
        }
        this.uploadHandler.updateStatus(uploadEvent);
    }

    @Subscribe("on_user_idle_tip")
    public void on(UserIdleTipHandler.IdleTipEvent event) {
        QuitPrompt quitPrompt = this.quitDialog;
        boolean dialogShowing = quitPrompt != null && quitPrompt.isShowing();
        boolean shouldShow = ViewCompat.isAttachedToWindow(this) && (!event.skipWhenDialogShowing || !dialogShowing);
        if (shouldShow) {
            if (this.userIdleTipHandler == null) {
                this.userIdleTipHandler = new UserIdleTipHandler(this);
            }
            this.userIdleTipHandler.show(event);
            // quitGame also runs the 1002 path, which releases the runtime and shows the idle quit
            // prompt if no quit prompt is showing.
            if (event.quitGame) {
                handleQuitCode(1002, getContext(), this);
            }
        }
        Function1<Boolean, Unit> function1 = event.callback;
        if (function1 != null) {
            function1.invoke(Boolean.valueOf(shouldShow));
        }
    }

    @Subscribe("on_lite_video_save_event")
    public void on(IntBoolPair intBoolPair) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt == null || !quitPrompt.isShowing()) {
            if (this.liteVideoTipsHandler == null) {
                this.liteVideoTipsHandler = new LiteVideoTipsHandler(this);
            }
            LiteVideoTipsHandler tipsHandler = this.liteVideoTipsHandler;
            if (!intBoolPair.enabled) {
                tipsHandler.showing = false;
                tipsHandler.binding.getRoot().setVisibility(View.GONE);
            } else {
                // The showing flag keeps visibility from being set again on every progress update.
                if (!tipsHandler.showing) {
                    View root = tipsHandler.binding.getRoot();
                    int visibility = root.getVisibility();
                    if (visibility == View.INVISIBLE || visibility == View.GONE) {
                        root.setVisibility(View.VISIBLE);
                    }
                }
                tipsHandler.showing = true;
                int progress = intBoolPair.code;
                TextView progressText = tipsHandler.binding.gamingMobileSaveLiteVideosText;
                progressText.setText(CGApp.getApp().getString(R.string.gaming_lite_video_save_progress, Integer.valueOf(progress)));
            }
        }
    }

    /**
     * Callers pass an Activity as the context; it is finished through GamingUtil unless already
     * finishing. The View argument is not used.
     */
    public static void finishActivityOnClick(Context context, View view) {
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        GamingUtil.finishActivity(activity);
    }

    @Subscribe("logic center toast in game")
    public void on(ResponseSupport1080 responseSupport1080) {
        if (TextUtils.isEmpty(responseSupport1080.getMsg()) || responseSupport1080.getDurationMs() <= 0) {
            return;
        }
        if (responseSupport1080.isToastInGame() || responseSupport1080.isToastInApp()) {
            on(new NotifyCenterView.NotifyMessage(responseSupport1080.getMsg(), responseSupport1080.getDurationMs()));
        }
    }

    @Subscribe("logic toast in game")
    public void on(ResponseToast responseToast) {
        if (TextUtils.isEmpty(responseToast.getMsg()) || !ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (responseToast.isToastInGame()) {
            GamingUtil.showToastText(responseToast.getMsg());
        }
    }

    @Subscribe("logic top toast in game")
    public void on(ResponseTopToast responseTopToast) {
        if (TextUtils.isEmpty(responseTopToast.getMsg()) || responseTopToast.getDurationMs() <= 0) {
            return;
        }
        if (responseTopToast.isToastInGame() || responseTopToast.isToastInApp()) {
            if ((!MiniV1Config.INSTANCE.isFreeGuidedPayToastEnabled() || responseTopToast.getBusinessType() != 4 || responseTopToast.getBusinessExhaustedType() != 1) && ((!MiniV1Config.INSTANCE.isViptimeGuidedPayToastEnabled() || responseTopToast.getBusinessType() != 4 || responseTopToast.getBusinessExhaustedType() != 3) && (!MiniV1Config.INSTANCE.isMemberGuidedPayToastEnabled() || responseTopToast.getBusinessType() != 3 || responseTopToast.getBusinessExhaustedType() != 2))) {
                ((EventBus2) EventBusHolder.bus).post(new PopupConfig(responseTopToast.getMsg(), responseTopToast.getDurationMs()));
            }
        }
    }

    @Subscribe("on_free_time_limit")
    public void on(FreeTimeLimitHandler.FreeTimeLimitEvent event) {
        if (this.freeTimeLimitHandler == null) {
            this.freeTimeLimitHandler = new FreeTimeLimitHandler(this);
        }
        this.freeTimeLimitHandler.handle(event);
    }

    @Subscribe("on_mini_download_game_event")
    public void on(MiniDownloadGameHandler.DownloadGameEvent event) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt != null && quitPrompt.isShowing()) {
            return;
        }
        if (this.miniDownloadGameHandler == null) {
            this.miniDownloadGameHandler = new MiniDownloadGameHandler(this);
        }
        this.miniDownloadGameHandler.handle(event);
    }

    @Subscribe("on_mini_mobile_network_remind_event")
    public void on(MiniMobileNetworkRemindHandler.RemindEvent event) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt != null && quitPrompt.isShowing()) {
            return;
        }
        if (this.miniMobileNetworkRemindHandler == null) {
            this.miniMobileNetworkRemindHandler = new MiniMobileNetworkRemindHandler(this);
        }
        this.miniMobileNetworkRemindHandler.handle(event);
    }

    @Subscribe("on_mobile_hang_out_event")
    public void on(MobileHangUpHandler.HangUpEvent event) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt != null && quitPrompt.isShowing()) {
            return;
        }
        if (this.mobileHangUpHandler == null) {
            this.mobileHangUpHandler = new MobileHangUpHandler(this);
        }
        this.mobileHangUpHandler.handle(event);
    }

    @Subscribe("on_net_poor")
    public void on(DownloadMonitor.NetPoorEvent event) {
        if (this.netPoorHandler == null) {
            this.netPoorHandler = new NetPoorHandler(this);
        }
        this.netPoorHandler.handle(event);
    }

    @Subscribe("net_status_change")
    public void on(NotifyDialogView.NetStateEvent event) {
        if (this.netStatusView == null) {
            this.netStatusView = new NetStatOverlay(getContext(), this);
            this.netStatusView.registerListener(getContext());
        }
        this.netStatusView.setVisible(event.open);
    }

    @Subscribe("on_close")
    public void on(CloseData closeData) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if ((quitPrompt == null || !quitPrompt.isShowing()) && (this.reconnectHandler == null || !this.reconnectHandler.isShowing())) {
            if (closeData.code == 0 && (getContext() instanceof Activity)) {
                Activity activity = (Activity) getContext();
                if (activity.isFinishing()) {
                    return;
                }
                GamingUtil.finishActivity(activity);
                return;
            }
            handleQuitCode(closeData.code, getContext(), this);
            return;
        }
        Logger.info("skipping close code:", Integer.valueOf(closeData.code));
    }

    @Subscribe("on_error")
    public void on(ErrorData errorData) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        handleQuitCode(errorData.code, getContext(), this);
    }

    @Subscribe("on_loading_status_change")
    public void on(InputStateEvent.LoadingStatus loadingStatus) {
        if (loadingStatus.visible) {
            DimensionUtils.cachedValue = null;
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (this.loadingView == null) {
            this.loadingView = new InputStateEvent();
        }
        this.loadingView.update(this, loadingStatus);
    }

    @Subscribe("on_center_toast")
    public void on(NotifyCenterView.NotifyMessage notifyMessage) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (this.centerToast == null) {
            this.centerToast = new NotifyCenterView();
        }
        this.centerToast.show(notifyMessage, this);
    }

    @Subscribe("on_change")
    public void on(ClientTypeInfo clientTypeInfo) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        Activity viewActivity = GamingUtil.getViewActivity(this);
        if (viewActivity != null) {
            ServiceLocator.get(DialogContract.class).showAlert(viewActivity, null, null, null, -1);
            if (clientTypeInfo.flag) {
                GamingUtil.finishActivity(viewActivity);
            }
        }
    }

    @Subscribe("reconnect_status_change")
    public void on(ReconnectOverlay.ReconnectState reconnectState) {
        if (this.reconnectHandler == null) {
            this.reconnectHandler = new ReconnectOverlay();
        }
        this.reconnectHandler.show(this, reconnectState);
    }

    @Subscribe("on_quit_event")
    public void on(QuitOptions quitOptions) {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        QuitPrompt quitPrompt = this.quitDialog;
        if (quitPrompt == null || !quitPrompt.isShowing()) {
            if (this.quitDialog == null) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.gaming_view_notify_quit, this);
                QuitPrompt quitPrompt2 = new QuitPrompt(inflate);
                this.quitDialog = quitPrompt2;
            }
            this.quitDialog.show(quitOptions);
        }
    }

    /**
     * Confirm action of the 2005 prompt; posts a ClientTypeInfo that this view's
     * on(ClientTypeInfo) handles.
     */
    public static void onVipEndClick(View view) {
        ((EventBus2) EventBusHolder.bus).post(new ClientTypeInfo("mobile_vipend", true, true));
    }

    /**
     * Confirm action of the 2006 prompt, posting a ClientTypeInfo in the same way.
     */
    public static void onFreeLoseClick(View view) {
        ((EventBus2) EventBusHolder.bus).post(new ClientTypeInfo("mobile_freelose", true, true));
    }

    /**
     * The network hint view exists only if the account is ready at construction time; otherwise
     * networkListener stays null for the view's lifetime.
     */
    public MobileNotifyView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        if (ServiceLocator.get(AccountContract.class).isAccountReady()) {
            this.networkListener = new MobileMenuHintView(getContext(), this);
        }
    }
}
