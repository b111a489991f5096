package com.netease.android.cloudgame.pc.view.menu;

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
import androidx.appcompat.app.AppCompatActivity;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.bridge.PcPaymentHandler;
import app.gaming.netstats.GamingContext;
import app.image.GlideImageLoader;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.log.Logger;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import app.timer.CountdownTimer;
import gaming.menu.CountdownListener;
import gaming.menu.MenuHandler;
import gaming.util.GamingUtil;
import ui.contract.DialogController;

import java.util.Map;

/**
 * Hosts the in-game menu. All state lives in menuHandler, which is created once per view and kept
 * across detach and re-attach.
 */
public final class MenuView extends FrameLayout {

  @NonNull
  public final MenuHandler menuHandler;

  public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs, 0);
    menuHandler = new MenuHandler(this, context);
  }

  /**
   * Every attach registers the handler and re-subscribes to stats and quality data. The layout is
   * inflated and wired only while handler.menuLayout is null, so a later re-attach reuses the
   * existing views.
   */
  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    MenuHandler handler = menuHandler;
    Logger.info("MenuHandler", "onAttachedToWindow");
    ((EventBus2) EventBusHolder.bus).register(handler);
    // prepare runs before the inflation check, so it runs on every attach, not only the first.
    handler.prepare();
    if (handler.menuLayout == null) {
      View view = LayoutInflater.from(handler.container.getContext()).inflate(R.layout.gaming_view_menu, handler.container, false);
      // Index 0 places the menu beneath any children already in the container.
      handler.container.addView(view, 0);
      handler.menuLayout = handler.container.findViewById(R.id.gaming_view_menu_layout);
      handler.menuLayout.setOnClickListener(v -> handler.onMenuLayoutClick(v));

      // Info panel: region, delay, exit and faq entries
      MenuHandler.InfoPanel infoPanel = handler.infoPanel;
      if (handler.menuLayout != null) {
        infoPanel.regionView = (TextView) handler.menuLayout.findViewById(R.id.gaming_view_menu_region);
        infoPanel.delayView = (TextView) handler.menuLayout.findViewById(R.id.gaming_view_menu_delay);
        LinearLayout leftLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_left);
        infoPanel.operationView = handler.menuLayout.findViewById(R.id.gaming_view_menu_operation);
        RuntimeRequest request = handler.gamingContext.getRequest();
        // The region text is set only when a request exists and has a non-empty region name.
        // Otherwise the layout's own text stays.
        if (request != null && infoPanel.regionView != null && !TextUtils.isEmpty(request.regionName)) {
          infoPanel.regionView.setText("\u670d\u52a1\u5668:" + request.regionName);
        }
        TextView delayView = infoPanel.delayView;
        if (delayView != null) {
          delayView.setText("\u5ef6\u65f6:0ms");
        }
        View exitView = handler.menuLayout.findViewById(R.id.gaming_view_menu_exit);
        exitView.setOnClickListener(v -> infoPanel.onExitClick(v));
        View faqView = handler.menuLayout.findViewById(R.id.gaming_view_menu_faq);
        faqView.setOnClickListener(v -> infoPanel.onFaqClick(faqView, v));
        View menuLayout = handler.menuLayout;
        // Shift the left column past the display cutout
        int safeInset;
        // Display cutout insets exist only from API 28 (P), and the insets or cutout can be null.
        // The larger side is used so the column clears a cutout on either edge. For example, left
        // 0 and right 96 gives an inset of 96.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && menuLayout.getRootWindowInsets() != null
            && menuLayout.getRootWindowInsets().getDisplayCutout() != null) {
          safeInset = Math.max(menuLayout.getRootWindowInsets().getDisplayCutout().getSafeInsetLeft(),
              menuLayout.getRootWindowInsets().getDisplayCutout().getSafeInsetRight());
        } else {
          safeInset = 0;
        }
        // The width grows by the inset, and the operation, exit and faq entries get the same left
        // padding. With an inset of 96 and a width of 200, the width becomes 296. This runs once
        // per inflation, so it does not accumulate across re-attaches.
        if (safeInset > 0 && leftLayout.getLayoutParams() != null) {
          ViewGroup.LayoutParams layoutParams = leftLayout.getLayoutParams();
          layoutParams.width += safeInset;
          leftLayout.setLayoutParams(layoutParams);
          infoPanel.operationView.setPadding(safeInset, 0, 0, 0);
          exitView.setPadding(safeInset, 0, 0, 0);
          faqView.setPadding(safeInset, 0, 0, 0);
        }
      }

      // Setting panel: switches, ad picture and sensitivity
      MenuHandler.SettingPanel settingPanel = handler.settingPanel;
      if (handler.menuLayout != null) {
        settingPanel.netStatSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_switch_net_stat);
        settingPanel.netStatSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onNetStatChecked(button, checked, byUser));
        settingPanel.hideBallSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_hide_ball);
        Context context = handler.container.getContext();
        // A null context leaves the switch unchecked. The state is restored before the listener is
        // attached, so restoring it does not call onHideBallChecked.
        settingPanel.hideBallSwitch.setChecked(context == null ? false
            : context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
            .getBoolean("hide_floating_ball", false));
        settingPanel.hideBallSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onHideBallChecked(button, checked, byUser));
        settingPanel.audioLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_layout);
        settingPanel.audioInputSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_input);
        settingPanel.audioInputSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onAudioInputChecked(button, checked, byUser));
        LinearLayout fpsLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_layout);
        settingPanel.fpsLayout = fpsLayout;
        if (fpsLayout != null) {
          // Whether the fps row is shown comes from MiniV1Config, not from user settings.
          fpsLayout.setVisibility(MiniV1Config.instance.isFpsVisible() ? View.VISIBLE : View.GONE);
        }
        settingPanel.fpsSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_input);
        settingPanel.fpsSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onFpsChecked(button, checked, byUser));
        settingPanel.adPicView = (RoundCornerImageView) handler.menuLayout.findViewById(R.id.gaming_view_menu_ad_pic);
        if (settingPanel.adPicView != null) {
          String adPic = MiniV1Config.instance.getString("mini", "ad_pic", "");
          String adJumpLink = MiniV1Config.instance.getString("mini", "ad_jump_link", "");
          // The ad is shown and clickable only when both the picture and the jump link are
          // non-empty. Otherwise it keeps its layout visibility.
          if (!TextUtils.isEmpty(adPic) && !TextUtils.isEmpty(adJumpLink)) {
            settingPanel.adPicView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoaderHolder.loader;
            ((GlideImageLoader) imageLoader).load(handler.container.getContext(), settingPanel.adPicView, adPic);
            ExtFunctionsKt.onClick(settingPanel.adPicView, v -> settingPanel.onAdClick(adJumpLink, v));
          }
        }
        settingPanel.sensitivityView = (MenuSeekBarView) handler.menuLayout.findViewById(R.id.gaming_view_menu_sensitivity);
        // The sensitivity control is always hidden by this setup.
        settingPanel.sensitivityView.setVisibility(View.GONE);
      }
      if (handler.menuLayout != null) {
        settingPanel.countdownTimer = new CountdownTimer(handler.menuLayout);
        NetworkMonitor2.instance.addListener(settingPanel);
        if (settingPanel.showCountdown) {
          settingPanel.countdownTimer.listener = new CountdownListener(settingPanel);
          // The countdown starts only when showCountdown is set and the network is connected at
          // inflation time. The count and elapsed fields are reset so the timer starts from zero.
          if (NetworkMonitor2.instance.isConnected()) {
            CountdownTimer timer = settingPanel.countdownTimer;
            timer.count = 0;
            timer.elapsed = 0;
            timer.start(1000L, settingPanel.countdownTotal);
          }
        }
      }
      handler.qualityView = (MenuQualityView) handler.menuLayout.findViewById(R.id.gaming_view_menu_quality);
      handler.qualityView.setHandle(handler);
      // The menu is built hidden.
      handler.setMenuVisibility(View.GONE);
    }
    // These observers are added on every attach. Stats observers are cleared again on detach.
    handler.gamingContext.getStatsData().observe(handler.gamingContext, stats -> handler.onStatsChanged(stats));
    handler.gamingContext.getQualityData().observe(quality -> handler.onQualityChanged(quality));
  }

  /**
   * If the runtime fragment is still in the activity, the view is being detached while the game
   * runs, and runtimeHolder is kept. Otherwise it is released.
   */
  @Override
  public final void onDetachedFromWindow() {
    // A context that is not an AppCompatActivity leaves this false, so the runtime is always
    // released.
    boolean hasRuntimeFragment = false;
    if (getContext() instanceof AppCompatActivity) {
      GamingContext gamingContext = GamingUtil.getRuntime(getContext());
      // The tag to look up depends on whether the request is a WL game. A null request selects
      // RuntimeFragment.
      String runtimeTag = gamingContext.getRequest() != null && gamingContext.getRequest().isWlGame()
          ? "com.netease.android.cloudgame.plugin.obrevo.WLFragment"
          : "com.netease.android.cloudgame.pc.RuntimeFragment";
      hasRuntimeFragment =
          ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(runtimeTag) != null;
    }
    MenuHandler handler = menuHandler;
    ((EventBus2) EventBusHolder.bus).unregister(handler);
    handler.gamingContext.getStatsData().clearObservers();
    if (!hasRuntimeFragment) {
      handler.runtimeHolder.release();
    }
    // Cancels any pending payment load with interruption and dismisses its dialog, so neither
    // outlives the view.
    PcPaymentHandler paymentHandler = handler.paymentHandler;
    if (paymentHandler != null) {
      AsyncTask<Object, Object, Map<String, String>> loadTask = paymentHandler.loadTask;
      if (loadTask != null) {
        loadTask.cancel(true);
      }
      DialogController dialog = paymentHandler.dialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    }
    // The superclass call comes last, after the handler's cleanup.
    super.onDetachedFromWindow();
  }
}
