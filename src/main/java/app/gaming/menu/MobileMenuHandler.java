/*
 * Drives the in-game mobile menu: it binds views, switches the right-hand content between tabs,
 * shows server and delay stats, and fills the VIP and paid-time panels. The constructor only
 * stores collaborators, so bindView must run before the other methods can do anything useful;
 * until then every view field stays null. The current tab lives in the shared
 * menuState.selectedTab. selectTab is the only method here that changes it, and refreshContent
 * then shows the matching panel in rightLayout. Announcements are fetched during binding, and
 * handleAnnouncements applies the result through runOnUiThread. showUserInfo fills the payment
 * panels and syncs the quality selection on menuController.
 */
package app.gaming.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.IconTextView;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.dialog.AnnouncementDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.MicroAnnouncements;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.faq.ui.FaqFragment;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.StatsReporter;
import app.gaming.notify.MenuListeners;
import app.mibetix.MiniV1Config;
import app.mibetix.UserCenterViewStore;
import app.plugin.ServiceLocator;
import gaming.mobile.event.FragmentStopEvent;
import app.plugin.account.AccountPref;
import com.eldanex.storage.GsonUtils;
import core.kit.shared.app.util.ReleaseUtil;
import app.component.ComponentRegistry;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.log.Logger;
import app.network.ApiPaths;
import app.util.StringUtils2;
import gaming.welfare.view.WelfareView;
import gaming.util.GamingUtil;
import ui.contract.DialogContract;
import ui.contract.PlatformContract;
import ui.contract.RetryCallback;

import java.net.URLEncoder;

/**
* 菜单处理，提供服务器，延迟，页面切换等信息
* */
public class MobileMenuHandler implements StatsReporter.StatsListener {
    /**
     * Shared tab state. getSelectedView and getContentView read selectedTab; within this class
     * only selectTab writes it.
     */
    public final MobileMenuHandler2.MenuState menuState;
    public final FrameLayout container;
    public View rootView;
    public final MobileMenuHandler2 menuController;
    public final GamingContext gamingSession;
    public final BallView.FloatingHandler floatingHandler;
    public TextView regionText;
    public TextView delayText;

    public View operationView;
    public View operationScrollLayout;
    public View operationLayout;
    public View leftLayout;
    //多开入口
    public View multiBoxView;
    public View multiBoxPanel; // MultiBoxMenuView
    //福利入口
    public View welfareLayout;
    public View welfareView; // WelfareView
    public View welfareRedDot;
    //公告列表
    public View announcementLayout;
    public View announcementRedDot;

    public FrameLayout rightLayout;
    public Button chargeButton;
    public View miniVipTimeLayout;
    public View miniVipLayout;
    public View menuBackground;
    public TextView noVipTip;
    public TextView miniVipTimeExpireText;
    public TextView miniFreeTimeName;
    public TextView miniFreeTimeExpireText;
    public TextView vipExpireText;
    public TextView miniVipName;
    public TextView miniVipTimeName;
    public View paymentLayout;
    public TextView payVipButton;
    public TextView payVipTimeButton;

    /**
     * When true, bindView skips the announcement request and does not hide the entry either. This
     * class only reads the flag.
     */
    public boolean announcementLoading = false;

    /**
     * Set from the last response passed to showUserInfo; false until then.
     */
    public boolean isVip = false;

    /**
     * Tab ids compared with menuState.selectedTab; any other value makes getSelectedView and
     * getContentView return null.
     */
    private static final int TAB_OPERATION = 0;
    private static final int TAB_MULTI_BOX = 1;
    private static final int TAB_WELFARE = 2;

    @Override
    public final void onStatsUpdated(StatsReporter.OverlayView overlayView) {
        // Stats are written only when both text views exist and are attached, the menu view is
        // VISIBLE, and the container is attached. A null menuView counts as GONE, so an unbuilt
        // menu skips the update.
        boolean visible = delayText != null && regionText != null
            && ViewCompat.isAttachedToWindow(delayText) && ViewCompat.isAttachedToWindow(regionText)
            && (menuController.menuView == null ? View.GONE : menuController.menuView.getVisibility()) == View.VISIBLE
            && ViewCompat.isAttachedToWindow(container);
        if (!visible) {
            return;
        }

        // The overlay writes server info and delay directly into the bound text views, using the
        // current session request.
        overlayView.showServerInfo(gamingSession.getRequest(), regionText);
        overlayView.showDelay(gamingSession.getRequest(), delayText);
    }

    /**
     * A null rootView returns at once and keeps any earlier root and views. Views are looked up
     * again on each call, and isFirstEnter only decides whether the operation tab starts out
     * selected.
     */
    public void bindView(boolean isFirstEnter, View rootView) {
        if (rootView != null) {
            this.rootView = rootView;
        } else {
            return;
        }

        this.regionText = this.rootView.findViewById(R.id.gaming_mobile_view_menu_region);
        this.delayText = this.rootView.findViewById(R.id.gaming_mobile_view_menu_delay);

        this.operationLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_operation_layout);
        this.chargeButton = this.rootView.findViewById(R.id.gaming_mobile_view_menu_charge);
        this.leftLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_left);
        this.operationScrollLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_operation_scroll_layout);
        this.rightLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_right);
        this.menuBackground = this.rootView.findViewById(R.id.gaming_mobile_view_menu_bg);

        this.operationView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_operation);
        if (this.operationView != null) {
            // On later binds the selected flag is left as is; the text style below is still
            // updated from that flag.
            if (isFirstEnter) {
                this.operationView.setSelected(true);
            }

            if (this.operationView instanceof TextView) {
                ExtFunctionsKt.updateSelectedStyle(((TextView) this.operationView), this.operationView.isSelected());
            }

            // selectTab returns false for the tab already shown, so a repeat click does not
            // refresh.
            this.operationView.setOnClickListener(v -> {
                if (selectTab(TAB_OPERATION)) {
                    refreshContent();
                }
            });
        }

        // The activity may be null and is still passed to the region check. The multi-box entry
        // also needs a non-null activity and the remote flag, which defaults to false, so by
        // default it stays unset and its tab has no entry view.
        Activity activity = GamingUtil.getViewActivity(this.container);
        boolean isCHLocale = ComponentRegistry.isChinaRegion(activity);
        if (activity != null && isCHLocale) {
            boolean multiBoxing = MiniV1Config.INSTANCE.getBoolean("mini", "support_multiboxing_switch", false);
            if (multiBoxing) {
                this.multiBoxView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_multi_box);
                if (this.multiBoxView != null) {
                    ExtFunctionsKt.setClickListener(this.multiBoxView, v -> {
                        if (selectTab(TAB_MULTI_BOX)) {
                            refreshContent();
                        }
                    });
                    ExtFunctionsKt.setVisible(this.multiBoxView, true);
                }
            }
        }

        // 福利：仅中文圈可见
        if (isCHLocale) {
            // The welfare entry is only looked up in the China region; elsewhere welfareLayout and
            // welfareRedDot stay null.
            this.welfareLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_welfare_layout);
            this.welfareRedDot = this.rootView.findViewById(R.id.gaming_mobile_view_menu_welfare_red);
            if (this.welfareLayout != null) {
                ExtFunctionsKt.setClickListener(this.welfareLayout, v -> onWelfareClicked());
                ExtFunctionsKt.setVisible(this.welfareLayout, true);
            }
            // 预加载福利页
            if (this.welfareView == null) {
                // Preloads the welfare page once and adds it to rightLayout. If rightLayout is
                // null, the view is still created but never attached, and getContentView returns
                // null anyway.
                welfareView = new WelfareView(container.getContext());
                if (this.rightLayout != null) {
                    this.rightLayout.addView((View) welfareView);
                }
                // About 500 ms later the preloaded view is asked to load through onRetry, if it
                // implements RetryCallback.
                CGApp.getMainHandler().postDelayed(() -> {
                    View v = welfareView;
                    if (v instanceof RetryCallback) {
                        ((RetryCallback) v).onRetry();
                    }
                }, 500L);
            }
        }

        // 显示当前选中页
        this.refreshContent();

        ((IconTextView) this.rootView.findViewById(R.id.gaming_mobile_view_menu_exit)).setOnClickListener((v) -> {
            // The menu is hidden before the quit dialog is shown.
            menuController.setMenuVisible(View.GONE);
            menuController.showQuitDialog();
        });

        RuntimeRequest request = gamingSession.getRequest();
        // The region label is written only when the request has a non-empty region name; otherwise
        // the layout's own text stays.
        if (request != null && this.regionText != null && !TextUtils.isEmpty(request.regionName)) {
            this.regionText.setText(StringUtils2.builder("服务器:").append(request.regionName).toString());
        }

        if (this.delayText != null) {
            // Placeholder shown until onStatsUpdated writes the measured delay.
            this.delayText.setText("延时:0ms");
        }
        View faqView = this.rootView.findViewById(R.id.gaming_mobile_view_menu_faq);

        // A FragmentStopEvent is posted before the FAQ page opens, and the menu is hidden after
        // it.
        faqView.setOnClickListener(v -> {
            ((EventBus2) EventBusHolder.eventBus).post(new FragmentStopEvent());
            FaqFragment.showFaqPage(faqView.getContext(), false);
            menuController.setMenuVisible(View.GONE);
        });
        // 公告：仅中文圈可见
        if (isCHLocale) {
            // The announcement entry is wired only in the China region; whether it is visible is
            // decided later by handleAnnouncements or by the else branch at the end.
            this.announcementLayout = this.rootView.findViewById(R.id.gaming_mobile_view_menu_anno_layout);
            this.announcementRedDot = this.rootView.findViewById(R.id.gaming_mobile_view_menu_announcement_red);
            if (this.announcementLayout != null) {
                ExtFunctionsKt.setClickListener(this.announcementLayout, v -> {
                    // The menu is hidden first; false marks this dialog as opened by the user
                    // rather than as an automatic popup.
                    menuController.setMenuVisible(View.GONE);
                    showAnnouncementDialog(false);
                });
            }
        }
        // The payment views are looked up in every region; showUserInfo returns without changes if
        // any view it needs is missing.
        this.noVipTip = rootView.findViewById(R.id.gaming_mobile_view_menu_no_vip_tip);

        this.paymentLayout = rootView.findViewById(R.id.gaming_mobile_view_menu_payment_layout);
        this.miniVipTimeLayout = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_layout);
        this.miniVipTimeName = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_name);
        this.payVipTimeButton = rootView.findViewById(R.id.gaming_mobile_view_menu_pay_vip_time_btn);
        this.miniVipTimeExpireText = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_expire_text);

        this.miniFreeTimeName = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_free_time_name);
        this.miniFreeTimeExpireText = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_free_time_expire_text);

        this.miniVipLayout = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_layout);
        this.miniVipName = rootView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_name);
        this.vipExpireText = rootView.findViewById(R.id.gaming_mobile_view_menu_vip_expire_text);
        this.payVipButton = rootView.findViewById(R.id.gaming_mobile_view_menu_pay_vip_btn);
        if (this.chargeButton != null) {
            // Reports the click, then, only when an activity exists, shows an alert whose callback
            // posts a ChargeEvent carrying menuController::on.
            this.chargeButton.setOnClickListener(v -> {
                ((ReporterImpl) AppContextHolder.getReporter()).report("mini_menu_get_time", null);
                if (activity != null) {
                    DialogContract dialogContract = ServiceLocator.getService(DialogContract.class);
                    dialogContract.showAlert(activity, null, () -> {
                        ((EventBus2) EventBusHolder.eventBus).post(new MenuListeners.ChargeEvent(menuController::on));
                    }, null, -1);
                }
            });
            // The charge entry is hidden when time support is disabled.
            if (!MibeTix.INSTANCE.isSupportTimeEnabled()) {
                this.chargeButton.setVisibility(View.GONE);
            }
        }

        // In the free model the payment layout and the charge button are hidden, even if the steps
        // above made them visible.
        if (MiniV1Config.INSTANCE.isFreeModel()) {
            if (this.paymentLayout != null) {
                ExtFunctionsKt.invisible(this.paymentLayout);
            }
            if (this.chargeButton != null) {
                this.chargeButton.setVisibility(View.GONE);
            }
        }

        // The announcement flag defaults to false. If URL encoding fails, the error is logged and
        // the raw game id is used, because gameId keeps its old value.
        boolean showAnnouncement = MiniV1Config.INSTANCE.getBoolean("mini", "announcement_switch", false);
        if (showAnnouncement && !announcementLoading) {
            String gameId = ServiceLocator.getService(PlatformContract.class).getConfigValue(ConfigKey.GAME_ID);

            try {
                gameId = URLEncoder.encode(gameId, "UTF-8");
            } catch (Exception e) {
                Logger.error("MobileMenuHandler-Category", e);
            }
            // Asks for page 0 with 20 items per page.
            SimpleHttp.Request<String> request2 = new MicroAnnouncementRequest(this, ApiPaths.buildUrl("/api/v2/micro_announcements?game_id=%s&page=%d&per_page=%d", gameId, 0, 20));
            // On success the raw body goes to handleAnnouncements. On failure the error is only
            // logged, and the entry keeps its current visibility.
            request2.successListener = (response) -> {
                handleAnnouncements(response);
            };
            request2.failListener = (code, msg) -> {
                Logger.warn("MobileMenuHandler-Category", "getMicroAnnouncements", code, msg);
            };
            SimpleHttp.GroupRequest.enqueue(request2);
        } else if (this.announcementLayout != null) {
            // Reached when the flag is off or a load is flagged; the entry is hidden only if it
            // was bound.
            this.announcementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The JSON is parsed and each item is checked for a per-account read flag. Any exception is
     * logged, and no view is changed. The red dot shows if any item is unread; a popup opens if an
     * unread item has auto popup on. The loop stops at the first unread item with popup. Example:
     * items A (read), B (unread, no popup), C (unread, popup) set the red dot at B and the popup
     * at C, and then the loop breaks.
     */
    public void handleAnnouncements(String response) {
        try {
            final MicroAnnouncements announcements = GsonUtils.fromJson(response, MicroAnnouncements.class);

            boolean showRedDot = false;
            boolean autoPopup = false;
            if (announcements != null && announcements.getItems() != null && !announcements.getItems().isEmpty()) {
                for (MicroAnnouncements.Announcement announcement : announcements.getItems()) {
                    // 使用公告id记录用户是否已读，分账号
                    final String annoId = announcement.announcementId;
                    // The current account id is read again for every item.
                    String userId = AccountPref.getInstance().getUserId();
                    final boolean hasRead;
                    // An item without an id can't be marked read, so it always counts as unread.
                    if (annoId != null) {
                        // Read state is stored per account and per announcement under
                        // KEY_MINI_ANNO_HAS_READ_<userId>_<annoId>.
                        hasRead = UserCenterViewStore.getBoolean("KEY_MINI_ANNO_HAS_READ_" + userId + "_" + annoId, false);
                    } else {
                        hasRead = false;
                    }
                    // 存在未读公告则显示红点
                    if (!hasRead) {
                        showRedDot = true;
                        if (announcement.autoPopupSwitch) {
                            autoPopup = true;
                        }
                    }
                    // 发现一条未读公告，且弹窗开启，则终止遍历
                    if (showRedDot && autoPopup) {
                        break;
                    }
                }
            }

            final boolean finalShowRedDot = showRedDot;
            final boolean finalAutoPopup = autoPopup;

            // The view changes are posted with runOnUiThread, because this can run from a network
            // callback.
            CGApp.runOnUiThread(() -> {
                if (announcementLayout != null) {
                    // Entry visibility follows the reported total, not the size of the item list;
                    // a total of 0 hides it even if items were parsed.
                    announcementLayout.setVisibility((announcements != null && announcements.getTotal() > 0) ? View.VISIBLE : View.GONE);
                }
                if (announcementRedDot != null) {
                    announcementRedDot.setVisibility(finalShowRedDot ? View.VISIBLE : View.GONE);
                }
                if (finalAutoPopup) {
                    showAnnouncementDialog(true);
                }
            });

        } catch (Exception e) {
            Logger.error("MobileMenuHandler-Category", e);
        }
    }

    /**
     * Returns without any change, including the quality sync, if a required view is unbound. A
     * null response also skips everything, because both blocks below need it.
     */
    public void showUserInfo(UserInfoResponse userInfoResp) {
        if (this.miniVipLayout == null || this.miniVipTimeLayout == null) {
            return;
        }

        if (this.miniVipTimeExpireText == null) {
            return;
        }
        if (this.miniFreeTimeName == null || this.miniFreeTimeExpireText == null) {
            return;
        }

        if (this.vipExpireText == null) {
            return;
        }
        if (this.miniVipName == null) {
            return;
        }
        if (this.miniVipTimeName == null) {
            return;
        }

        if (userInfoResp != null) {
            this.miniVipTimeName.setText(MibeTix.INSTANCE.getFeeTimeName());
            this.miniFreeTimeName.setText(MibeTix.INSTANCE.getFreeTimeName());
            this.miniVipName.setText(MibeTix.INSTANCE.getVipTimeName());
            // Free time is formatted with the Chinese format array when the activity's language is
            // Chinese; otherwise the English array is used.
            this.miniFreeTimeExpireText.setText(ReleaseUtil.INSTANCE.formatTime(userInfoResp.free_time_left, ComponentRegistry.isChineseLanguage(GamingUtil.getViewActivity(this.container)) ? R.array.time_count_format_array : R.array.time_count_format_array_eng));
            if (this.noVipTip != null) {
                ExtFunctionsKt.gone(this.noVipTip);
            }
            this.isVip = userInfoResp.isVip();
            // The VIP panel shows when time support and VIP subscription are both enabled, or when
            // the user is already a VIP. The buy button is hidden if either feature is off.
            // Example: a VIP with subscription disabled sees the status but no button.
            if ((MibeTix.INSTANCE.isSupportTimeEnabled() && MiniV1Config.INSTANCE.isVipSubscriptionEnabled()) || this.isVip) {
                ExtFunctionsKt.visible(this.miniVipLayout);
                if (!MibeTix.INSTANCE.isSupportTimeEnabled() || !MiniV1Config.INSTANCE.isVipSubscriptionEnabled()) {
                    if (this.payVipButton != null) {
                        ExtFunctionsKt.gone(this.payVipButton);
                    }
                }

                // The selected state marks an active VIP.
                this.miniVipLayout.setSelected(this.isVip);

                if (this.isVip) {
                    // Chinese uses the longer VIP info text; other languages use the short form.
                    this.vipExpireText.setText(ComponentRegistry.isChineseLanguage(GamingUtil.getViewActivity(this.container)) ? userInfoResp.getMenuVipInfoMobile() : userInfoResp.getMenuVipShortInfoMobile());
                    if (this.payVipButton != null) {
                        this.payVipButton.setText(R.string.general_mobile_menu_renew_vip);
                    }
                } else {
                    this.vipExpireText.setText(ExtFunctionsKt.getStringRes(R.string.general_mobile_menu_not_open_vip));
                    if (this.payVipButton != null) {
                        this.payVipButton.setText(R.string.general_mobile_menu_open_vip);
                    }
                }

                Activity activity = GamingUtil.getViewActivity(this.container);
                if (activity != null) {
                    if (this.payVipButton != null) {
                        // The touch area is enlarged by dp values converted to pixels. The click
                        // listener is set only when an activity is available.
                        ExtFunctionsKt.expandTouchArea(this.payVipButton, GamingUtil.dpToPxInt(30), GamingUtil.dpToPxInt(4), 0, GamingUtil.dpToPxInt(4));
                        this.payVipButton.setOnClickListener(v -> {
                            ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("click_mini_member_btn");
                            DialogContract dialogContract = ServiceLocator.getService(DialogContract.class);
                            // The VIP button passes 1 as the last alert argument; the paid-time
                            // button below passes 0.
                            dialogContract.showAlert(activity, null, null, null, 1);
                        });
                    }
                }
            } else {
                ExtFunctionsKt.gone(this.miniVipLayout);
            }
            // Same rule for paid time: the panel shows when time support and MPay time are both
            // enabled, or when m_pay_time is above 0. Example: with m_pay_time 0 and MPay
            // disabled, it is hidden.
            if ((MibeTix.INSTANCE.isSupportTimeEnabled() && MiniV1Config.INSTANCE.isMPayTimeEnabled()) || userInfoResp.m_pay_time > 0) {
                ExtFunctionsKt.visible(this.miniVipTimeLayout);
                if (!MibeTix.INSTANCE.isSupportTimeEnabled() || !MiniV1Config.INSTANCE.isMPayTimeEnabled()) {
                    if (this.payVipTimeButton != null) {
                        ExtFunctionsKt.gone(this.payVipTimeButton);
                    }
                }

                // Selected only while paid time remains.
                this.miniVipTimeLayout.setSelected(userInfoResp.m_pay_time > 0);
                Activity activity = GamingUtil.getViewActivity(this.container);
                // The activity may be null here; it is still used for the language check.
                this.miniVipTimeExpireText.setText(ReleaseUtil.INSTANCE.formatTime(userInfoResp.m_pay_time, ComponentRegistry.isChineseLanguage((activity)) ? R.array.time_count_format_array : R.array.time_count_format_array_eng));
                if (activity != null) {
                    if (this.payVipTimeButton != null) {
                        this.payVipTimeButton.setText(ExtFunctionsKt.getStringRes(R.string.general_mobile_menu_open_vip_time));
                        ExtFunctionsKt.expandTouchArea(this.payVipTimeButton, GamingUtil.dpToPxInt(30), GamingUtil.dpToPxInt(4), 0, GamingUtil.dpToPxInt(4));
                        this.payVipTimeButton.setOnClickListener(v -> {
                            ((ReporterImpl) AppContextHolder.getReporter()).reportEvent("click_mini_vip_time_btn");
                            DialogContract dialogContract = ServiceLocator.getService(DialogContract.class);
                            dialogContract.showAlert(activity, null, null, null, 0);
                        });
                    }
                }
            } else {
                ExtFunctionsKt.gone(this.miniVipTimeLayout);
            }
            // The current game code is reported through the session's RTC reporter when the
            // response names a game being played.
            if (userInfoResp.GamePlaying != null && !TextUtils.isEmpty(userInfoResp.GamePlaying.gameCode)) {
                gamingSession.getRtcReporter().reportEvent(userInfoResp.GamePlaying.gameCode);
            }
        }

        // Syncs the quality picker with the current request's quality. Both the request and the
        // response must be present.
        if (this.gamingSession.getRequest() != null && userInfoResp != null) {
            if (this.menuController.qualityView != null) {
                this.menuController.qualityView.updateSelection(
                    this.gamingSession.getRequest().quality);
            }
        }
    }

    // 公告弹窗
    public final void showAnnouncementDialog(boolean autoPopup) {
        // Shows nothing unless the container's activity is a FragmentActivity. SHOW_POPUP carries
        // autoPopup. The dialog's read callback hides the red dot once all are read and shows it
        // otherwise.
        Activity activity = GamingUtil.getViewActivity(container);
        if (activity instanceof FragmentActivity) {
            AnnouncementDialog dialog = new AnnouncementDialog();
            Bundle b = new Bundle();
            b.putBoolean("SHOW_POPUP", autoPopup);
            dialog.setArguments(b);
            dialog.readStateListener = haveRead -> {
                if (announcementRedDot != null) {
                    announcementRedDot.setVisibility(haveRead ? View.GONE : View.VISIBLE);
                }
            };
            ExtFunctionsKt.showSafely(dialog, ((FragmentActivity) activity).getSupportFragmentManager(), AnnouncementDialog.class.getName());
        }
    }

    /**
     * Only stores references; all view fields stay null until bindView runs.
     */
    public MobileMenuHandler(View rootView, FrameLayout container, GamingContext gamingSession, MobileMenuHandler2.MenuState menuState, MobileMenuHandler2 menuController, BallView.FloatingHandler floatingHandler) {
        this.rootView = rootView;
        this.gamingSession = gamingSession;
        this.menuState = menuState;
        this.container = container;
        this.menuController = menuController;
        this.floatingHandler = floatingHandler;
    }

    @Nullable
    public final View getSelectedView() {
        // Maps the current tab to its entry view. The result is null when that entry was never
        // bound, for example multi-box when its flag is off.
        switch (menuState.selectedTab) {
            case TAB_OPERATION:
                return operationView;
            case TAB_MULTI_BOX:
                return multiBoxView;
            case TAB_WELFARE:
                return welfareLayout;
            default:
                return null;
        }
    }

    @Nullable
    public View getContentView() {
        Context context = this.container.getContext();
        // Returns null until the container has a context and both rootView and rightLayout are
        // bound.
        if (context == null || rootView == null || this.rightLayout == null) {
            return null;
        }
        switch (menuState.selectedTab) {
            case TAB_OPERATION:
                return this.operationScrollLayout;
            case TAB_MULTI_BOX:
                // Created on first use and added to rightLayout once; later calls reuse the same
                // panel.
                if (this.multiBoxPanel == null) {
                    this.multiBoxPanel = new MultiBoxMenuView(this.container.getContext());
                    rightLayout.addView(multiBoxPanel);
                }
                return this.multiBoxPanel;
            case TAB_WELFARE:
                // May already exist from the preload in bindView, so it is not added twice.
                if (this.welfareView == null) {
                    welfareView = new WelfareView(container.getContext());
                    rightLayout.addView((View) welfareView);
                }
                return this.welfareView;
            default:
                return null;
        }
    }

    public void onWelfareClicked() {
        // Only acts when the tab actually changes; a click while welfare is already shown does
        // nothing.
        if (selectTab(TAB_WELFARE)) {
            // 用户主动进入福利，隐藏红点
            if (this.welfareRedDot != null) {
                ExtFunctionsKt.gone(this.welfareRedDot);
            }
            // 进入页面即视为已读
            View v = this.welfareView;
            // Opening the page counts as reading it, so its gifts are marked read.
            if (v instanceof WelfareView) {
                ((WelfareView) v).markGiftsRead();
            }
            // 同步关闭悬浮球红点
            this.floatingHandler.setRedDotVisible(false);
            refreshContent();
        }
    }

    /**
     * Returns false and changes nothing when the tab is already selected. The old view must be
     * fetched before selectedTab is assigned, because getSelectedView reads that field; otherwise
     * the old entry would stay selected.
     */
    public final boolean selectTab(int tabId) {
        if (menuState.selectedTab == tabId) {
            return false;
        }

        View unselectedView = getSelectedView();
        if (unselectedView != null) {
            unselectedView.setSelected(false);
        }
        menuState.selectedTab = tabId;
        View selectedView = getSelectedView();
        if (selectedView != null) {
            selectedView.setSelected(true);
        }
        return true;
    }

    public final void refreshContent() {
        // A null content view leaves rightLayout unchanged.
        View contentView = getContentView();
        if (contentView != null) {
            if (this.rightLayout != null) {
                ExtFunctionsKt.showChild(this.rightLayout, contentView);
            }
        }
        // Every refresh calls onRetry on a content view that implements RetryCallback, so each tab
        // switch reloads it.
        if (contentView instanceof RetryCallback) {
            ((RetryCallback) contentView).onRetry();
        }
    }
}
