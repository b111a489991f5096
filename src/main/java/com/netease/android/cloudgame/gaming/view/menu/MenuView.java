/*
 * Hosts the in-game menu and ties its MenuHandler to this view's window lifecycle. On attach, the
 * handler is registered on the event bus and prepared. The menu layout is inflated only once, and
 * its info panel, settings switches, net-stats viewer and quality view are wired to handler
 * callbacks. The stats watcher and controller listener are hooked up on every attach. On detach,
 * the handler is unregistered, the watcher stopped, the finish handler run if the activity is
 * finishing, and pending config loading cancelled.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import app.client.cloud.game.common.http.request.HttpRequest;
import app.client.cloud.game.config.ConfigLoader;
import app.event.EventBusImpl;
import app.client.cloud.game.event.Events;
import app.client.cloud.game.gaming.control.GameControllerImpl;
import app.client.cloud.game.gaming.core.GameController;
import app.client.cloud.game.gaming.ui.menu.MenuHandler;
import app.client.cloud.game.gaming.ui.menu.NetStatsListener;
import app.log.Logger;
import app.client.cloud.game.monitor.NetMonitor;
import app.client.cloud.game.stats.NetStatsViewer;

import java.util.Map;

public final class MenuView extends FrameLayout {

    /**
     * Created once per view and reused across every attach and detach cycle.
     */
    @NonNull
    public final MenuHandler menuHandler;

    public MenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        menuHandler = new MenuHandler(this, context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on the bus here and unregistered in onDetachedFromWindow, so the handler gets
        // bus events only while this view is attached.
        MenuHandler handler = menuHandler;
        Logger.info("MenuHandler", "onAttachedToWindow");
        ((EventBusImpl) Events.bus).register(handler);
        handler.prepare();
        // The layout is built only on the first attach; later attaches reuse it and only rewire
        // the stats watcher and controller listener below.
        if (handler.menuLayout == null) {
            View view = LayoutInflater.from(handler.container.getContext()).inflate(R.layout.gaming_view_menu, handler.container, false);
            // Index 0 places the menu beneath any children the container already holds in drawing
            // order.
            handler.container.addView(view, 0);
            handler.menuLayout = handler.container.findViewById(R.id.gaming_view_menu_layout);
            handler.menuLayout.setOnClickListener(v -> handler.onLayoutClick(v));

            MenuHandler.InfoPanel infoPanel = handler.infoPanel;
            View menuLayout = handler.menuLayout;
            if (menuLayout != null) {
                infoPanel.regionText = (TextView) menuLayout.findViewById(R.id.gaming_view_menu_region);
                infoPanel.delayText = (TextView) handler.menuLayout.findViewById(R.id.gaming_view_menu_delay);
                LinearLayout leftLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_left);
                infoPanel.operationView = handler.menuLayout.findViewById(R.id.gaming_view_menu_operation);
                RuntimeRequest request = handler.gameSession.getRuntimeRequest();
                // The region label is set only for a request with a non-empty region name;
                // otherwise the layout's own text stays.
                if (request != null && infoPanel.regionText != null && !TextUtils.isEmpty(request.regionName)) {
                    infoPanel.regionText.setText("\u670d\u52a1\u5668:" + request.regionName);
                }
                TextView delayText = infoPanel.delayText;
                if (delayText != null) {
                    delayText.setText("\u5ef6\u65f6:0ms");
                }
                View exitView = handler.menuLayout.findViewById(R.id.gaming_view_menu_exit);
                exitView.setOnClickListener(v -> infoPanel.onExitClick(v));
                View faqView = handler.menuLayout.findViewById(R.id.gaming_view_menu_faq);
                faqView.setOnClickListener(v -> infoPanel.onFaqClick(faqView, v));
                View debugView1 = handler.menuLayout.findViewById(R.id.gaming_view_menu_debug1);
                View debugView2 = handler.menuLayout.findViewById(R.id.gaming_view_menu_debug2);
                debugView1.setOnClickListener(MenuHandler.InfoPanel::onDebug1Click);
                debugView2.setOnClickListener(MenuHandler.InfoPanel::onDebug2Click);
                // Shift the left panel past a display cutout
                View layout = handler.menuLayout;
                int cutoutInset;
                // DisplayCutout needs API 28, so older devices, or windows without insets or a
                // cutout, get no shift.
                if (Build.VERSION.SDK_INT >= 28 && layout.getRootWindowInsets() != null
                        && layout.getRootWindowInsets().getDisplayCutout() != null) {
                    // Takes the larger of the two safe insets so one value covers a cutout on
                    // either side, e.g. left 0 and right 80 px gives 80.
                    cutoutInset = Math.max(layout.getRootWindowInsets().getDisplayCutout().getSafeInsetLeft(),
                            layout.getRootWindowInsets().getDisplayCutout().getSafeInsetRight());
                } else {
                    cutoutInset = 0;
                }
                // With an 80 px inset, the left panel grows by 80 px and the operation, exit and
                // FAQ views get 80 px left padding, replacing all of their existing padding.
                if (cutoutInset > 0 && leftLayout.getLayoutParams() != null) {
                    ViewGroup.LayoutParams layoutParams = leftLayout.getLayoutParams();
                    layoutParams.width += cutoutInset;
                    leftLayout.setLayoutParams(layoutParams);
                    infoPanel.operationView.setPadding(cutoutInset, 0, 0, 0);
                    exitView.setPadding(cutoutInset, 0, 0, 0);
                    faqView.setPadding(cutoutInset, 0, 0, 0);
                }
            }

            // The switches are looked up and given listeners that forward changes to the
            // SettingsPanel callbacks.
            MenuHandler.SettingsPanel settingsPanel = handler.settingsPanel;
            if (handler.menuLayout != null) {
                settingsPanel.netStatSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_switch_net_stat);
                settingsPanel.netStatSwitch.setOnCheckedChangeListener((button, checked, fromUser) -> settingsPanel.onNetStatChanged(button, checked, fromUser));
                SwitchButton hideBallSwitch = settingsPanel.hideBallSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_hide_ball);
                Context context = handler.container.getContext();
                // The hide-ball switch starts from the hide_floating_ball flag in the
                // gaming_keyboard_shortcut preferences, or unchecked if the context is null.
                hideBallSwitch.setChecked(context == null ? false
                        : context.getSharedPreferences("gaming_keyboard_shortcut", 0)
                        .getBoolean("hide_floating_ball", false));
                settingsPanel.hideBallSwitch.setOnCheckedChangeListener((button, checked, fromUser) -> settingsPanel.onHideBallChanged(button, checked, fromUser));
                settingsPanel.audioLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_layout);
                settingsPanel.audioInputSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_input);
                settingsPanel.audioInputSwitch.setOnCheckedChangeListener((button, checked, fromUser) -> settingsPanel.onAudioInputChanged(button, checked, fromUser));
                settingsPanel.fpsLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_layout);
                settingsPanel.fpsSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_input);
                settingsPanel.fpsSwitch.setOnCheckedChangeListener((button, checked, fromUser) -> settingsPanel.onFpsChanged(button, checked, fromUser));
            }
            View statsLayout = handler.menuLayout;
            if (statsLayout != null) {
                settingsPanel.statsViewer = new NetStatsViewer(statsLayout);
                // The panel is added as a NetMonitor listener here, inside the one-time layout
                // setup, so it is added once per view.
                NetMonitor.instance.addListener(settingsPanel);
                // A refresh starts immediately only if net stats are enabled and the monitor is
                // already running; counter and total are reset first, then the refresh task is
                // scheduled with 1000 ms.
                if (settingsPanel.showNetStat) {
                    settingsPanel.statsViewer.listener = new NetStatsListener(settingsPanel);
                    if (NetMonitor.instance.isRunning()) {
                        NetStatsViewer statsViewer = settingsPanel.statsViewer;
                        statsViewer.counter = 0;
                        statsViewer.total = 0;
                        statsViewer.schedule(1000L, settingsPanel.refreshTask);
                    }
                }
            }

            // The quality view gets the handler so its clicks can hide the menu; the menu then
            // starts hidden, 8 being View.GONE.
            handler.qualityView = (MenuQualityView) handler.menuLayout.findViewById(R.id.gaming_view_menu_quality);
            handler.qualityView.setHandle(handler);
            handler.setMenuVisibility(8);
        }
        // These run on every attach, so a reattached view resumes stats delivery after
        // onDetachedFromWindow stopped the watcher.
        handler.gameSession.getStatsWatcher().watch(handler.gameSession, stats -> handler.onStats(stats));
        GameController controller = handler.gameSession.getController();
        // The next line assigns this listener to the controller's field, replacing any earlier
        // listener.
        GameController.Listener listener = event -> handler.onControllerEvent(event);
        ((GameControllerImpl) controller).listener = listener;
    }

    @Override
    public final void onDetachedFromWindow() {
        // A context that is not an Activity is treated as finishing, so the finish handler runs in
        // that case too.
        boolean currentActivityIsFinishing = getContext() instanceof Activity ? ((Activity) getContext()).isFinishing() : true;
        MenuHandler handler = menuHandler;
        ((EventBusImpl) Events.bus).unregister(handler);
        // Stops the stats watching that onAttachedToWindow started.
        handler.gameSession.getStatsWatcher().stop();
        if (currentActivityIsFinishing) {
            handler.finishHandler.onFinish();
        }
        // Cancels pending config work so no results arrive after detach; the AsyncTask is
        // cancelled with interruption allowed.
        ConfigLoader configLoader = handler.configLoader;
        if (configLoader != null) {
            AsyncTask<Object, Object, Map<String, String>> loadTask = configLoader.loadTask;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            HttpRequest request = configLoader.request;
            if (request != null) {
                request.cancel();
            }
        }
        // The superclass runs last, after the handler's resources are released.
        super.onDetachedFromWindow();
    }
}
