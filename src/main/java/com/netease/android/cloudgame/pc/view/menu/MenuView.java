/*
 * Sets up an in-game menu overlay whose state lives entirely in the MenuHandler built in the
 * constructor. When the view is attached, it registers the handler on the event bus and prepares
 * it. On the first attach it also inflates the menu layout and wires the info panel, the settings
 * switches, the ad picture, a network countdown and the quality and key/mouse sub-menus into
 * fields on the handler, then hides the menu. When the view is detached, it unregisters the
 * handler and removes the RTC observer. It then releases the stats reporter only if no runtime
 * fragment remains, and cancels any pending payment load and dialog.
 */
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
import core.kit.shared.app.image.GlideImageLoader;
import core.kit.shared.app.image.ImageLoader;
import core.kit.shared.app.image.ImageLoaderHolder;
import app.log.Logger;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import app.ui.CountdownTimer;
import gaming.menu.CountdownListener;
import gaming.menu.MenuHandler;
import gaming.util.GamingUtil;
import ui.contract.DialogController;

import java.util.Map;

public final class MenuView extends FrameLayout {

  /**
   * Created once per view. The constructor passes this view to the handler, and both lifecycle
   * methods work only through the handler's fields.
   */
  @NonNull
  public final MenuHandler menuHandler;

  public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs, 0);
    menuHandler = new MenuHandler(this, context);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    MenuHandler handler = menuHandler;
    Logger.info("MenuHandler", "onAttachedToWindow");
    ((EventBus2) EventBusHolder.bus).register(handler);
    handler.prepare();
    // Inflation and wiring run only while menuLayout is null, so a re-attach reuses the existing
    // views and listeners. Event bus registration and prepare() still run on every attach.
    if (handler.menuLayout == null) {
      View view = LayoutInflater.from(handler.container.getContext()).inflate(R.layout.gaming_view_menu, handler.container, false);
      // Index 0 places the inflated menu beneath any children the container already has, so it is
      // drawn first.
      handler.container.addView(view, 0);
      handler.menuLayout = handler.container.findViewById(R.id.gaming_view_menu_layout);
      // Taps on the menu background go to onCloseClicked. Child views that set their own listeners
      // below consume their own taps instead.
      handler.menuLayout.setOnClickListener(v -> handler.onCloseClicked(v));

      // Info panel: region, delay, exit and faq entries
      MenuHandler.GuideOverlay infoPanel = handler.guideOverlay;
      if (handler.menuLayout != null) {
        infoPanel.leftView = (TextView) handler.menuLayout.findViewById(R.id.gaming_view_menu_region);
        infoPanel.rightView = (TextView) handler.menuLayout.findViewById(R.id.gaming_view_menu_delay);
        LinearLayout leftLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_left);
        infoPanel.containerView = handler.menuLayout.findViewById(R.id.gaming_view_menu_operation);
        RuntimeRequest request = handler.statsReporter.getRequest();
        // The region label is only set when a request exists and its regionName is non-empty;
        // otherwise it keeps its layout text.
        if (request != null && infoPanel.leftView != null && !TextUtils.isEmpty(request.regionName)) {
          infoPanel.leftView.setText("\u670d\u52a1\u5668:" + request.regionName);
        }
        TextView delayView = infoPanel.rightView;
        if (delayView != null) {
          delayView.setText("\u5ef6\u65f6:0ms");
        }
        View exitView = handler.menuLayout.findViewById(R.id.gaming_view_menu_exit);
        exitView.setOnClickListener(v -> infoPanel.onOkClicked(v));
        View faqView = handler.menuLayout.findViewById(R.id.gaming_view_menu_faq);
        // The FAQ handler receives the FAQ view itself as well as the clicked view.
        faqView.setOnClickListener(v -> infoPanel.onGuideConfirmed(faqView, v));
        View menuLayout = handler.menuLayout;
        // Shift the left column past the display cutout
        int safeInset;
        // Display cutout insets exist only from API 28 (P). On older devices, or without a cutout
        // or root insets, the inset is 0 and no layout change is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && menuLayout.getRootWindowInsets() != null
            && menuLayout.getRootWindowInsets().getDisplayCutout() != null) {
          // The larger side is used because in landscape the cutout can sit on either edge; for
          // example, left 0 and right 80 gives 80.
          safeInset = Math.max(menuLayout.getRootWindowInsets().getDisplayCutout().getSafeInsetLeft(),
              menuLayout.getRootWindowInsets().getDisplayCutout().getSafeInsetRight());
        } else {
          safeInset = 0;
        }
        if (safeInset > 0 && leftLayout.getLayoutParams() != null) {
          ViewGroup.LayoutParams layoutParams = leftLayout.getLayoutParams();
          // Widening the column and padding its children by the same inset keeps the usable width
          // unchanged: a 200px column with an 80px inset becomes 280px with 80px of left padding.
          layoutParams.width += safeInset;
          leftLayout.setLayoutParams(layoutParams);
          infoPanel.containerView.setPadding(safeInset, 0, 0, 0);
          exitView.setPadding(safeInset, 0, 0, 0);
          faqView.setPadding(safeInset, 0, 0, 0);
        }
      }

      // Setting panel: switches, ad picture and sensitivity
      MenuHandler.MenuController settingPanel = handler.menuController;
      if (handler.menuLayout != null) {
        settingPanel.networkSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_switch_net_stat);
        settingPanel.networkSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onNetworkSwitched(button, checked, byUser));
        settingPanel.ballSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_hide_ball);
        Context context = handler.container.getContext();
        // The stored hide_floating_ball preference (default false) is applied before the listener
        // is attached, so this initial setChecked cannot reach onBallSwitched.
        settingPanel.ballSwitch.setChecked(context == null ? false
            : context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
            .getBoolean("hide_floating_ball", false));
        settingPanel.ballSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onBallSwitched(button, checked, byUser));
        settingPanel.micLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_layout);
        settingPanel.micSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_audio_input);
        settingPanel.micSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onMicSwitched(button, checked, byUser));
        LinearLayout fpsLayout = (LinearLayout) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_layout);
        settingPanel.fpsLayout = fpsLayout;
        if (fpsLayout != null) {
          // The high-frame-rate row is shown only when the config enables it; the switch below is
          // wired either way.
          fpsLayout.setVisibility(MiniV1Config.INSTANCE.isHfrAdEnabled() ? View.VISIBLE : View.GONE);
        }
        settingPanel.highFpsSwitch = (SwitchButton) handler.menuLayout.findViewById(R.id.gaming_view_menu_fps_input);
        settingPanel.highFpsSwitch.setOnCheckedChangeListener(
            (button, checked, byUser) -> settingPanel.onHighFpsSwitched(button, checked, byUser));
        settingPanel.avatarImage = (RoundCornerImageView) handler.menuLayout.findViewById(R.id.gaming_view_menu_ad_pic);
        if (settingPanel.avatarImage != null) {
          String adPic = MiniV1Config.INSTANCE.getString("mini", "ad_pic", "");
          String adJumpLink = MiniV1Config.INSTANCE.getString("mini", "ad_jump_link", "");
          // The ad picture is shown only when both the image address and the jump link are
          // non-empty; otherwise it keeps its layout visibility.
          if (!TextUtils.isEmpty(adPic) && !TextUtils.isEmpty(adJumpLink)) {
            settingPanel.avatarImage.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoaderHolder.loader;
            ((GlideImageLoader) imageLoader).load(handler.container.getContext(), settingPanel.avatarImage, adPic, 0);
            ExtFunctionsKt.onClick(settingPanel.avatarImage, v -> settingPanel.onLinkClicked(adJumpLink, v));
          }
        }
        settingPanel.seekBar = (MenuSeekBarView) handler.menuLayout.findViewById(R.id.gaming_view_menu_sensitivity);
        // The sensitivity seek bar is always hidden on this path.
        settingPanel.seekBar.setVisibility(View.GONE);
      }
      if (handler.menuLayout != null) {
        settingPanel.dialogs = new CountdownTimer();
        // The settings panel is registered as a network listener on every first inflation, whether
        // or not cellular reminders are enabled.
        NetworkMonitor2.instance.addListener(settingPanel);
        if (settingPanel.cellularEnabled) {
          settingPanel.dialogs.listener = new CountdownListener(settingPanel);
          if (NetworkMonitor2.instance.isConnected()) {
            CountdownTimer timer = settingPanel.dialogs;
            // Both counter values are reset to 0 before start, so the reminder countdown begins
            // from zero on each inflation.
            timer.currentValue = 0;
            timer.initialValue = 0;
            timer.start(1000L, settingPanel.cellularRemindTime);
          }
        }
      }
      handler.qualityMenu = (MenuQualityView) handler.menuLayout.findViewById(R.id.gaming_view_menu_quality);
      // Each sub-menu gets the handler so it can act on the same shared menu state.
      handler.qualityMenu.setHandle(handler);
      handler.keyMouseMenu = (MenuKeyBoardMouseMode) handler.menuLayout.findViewById(R.id.gaming_view_menu_key_mouse_mode);
      handler.keyMouseMenu.setHandle(handler);
      // The menu starts hidden after inflation.
      handler.setMenuVisibility(View.GONE);
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    // Stays false when the context is not an AppCompatActivity, which makes the stats reporter be
    // released below.
    boolean hasRuntimeFragment = false;
    if (getContext() instanceof AppCompatActivity) {
      GamingContext gamingContext = GamingUtil.getRuntime(getContext());
      // The fragment tag is chosen by the request's isWlGame flag; a missing request falls back to
      // the pc RuntimeFragment tag.
      String runtimeTag = gamingContext.getRequest() != null && gamingContext.getRequest().isWlGame()
          ? "com.netease.android.cloudgame.plugin.obrevo.WLFragment"
          : "com.netease.android.cloudgame.pc.RuntimeFragment";
      hasRuntimeFragment =
          ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(runtimeTag) != null;
    }
    MenuHandler handler = menuHandler;
    ((EventBus2) EventBusHolder.bus).unregister(handler);
    handler.statsReporter.getRtcReporter().removeObserver(handler.guideOverlay);
    // While the runtime fragment is still present, the reporter is kept alive; only the menu's
    // observer was removed.
    if (!hasRuntimeFragment) {
      handler.statsReporter.release();
    }
    PcPaymentHandler paymentHandler = handler.paymentHandler;
    if (paymentHandler != null) {
      AsyncTask<Object, Object, Map<String, String>> loadTask = paymentHandler.payTask;
      if (loadTask != null) {
        // cancel(true) may interrupt a payment load that is still running, not just one that is
        // queued.
        loadTask.cancel(true);
      }
      DialogController dialog = paymentHandler.payment;
      if (dialog != null) {
        dialog.dismiss();
      }
    }
    // The superclass detach runs last, after all handler cleanup.
    super.onDetachedFromWindow();
  }
}
