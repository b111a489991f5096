/*
 * Shows the quality choices of the in-game menu and switches the stream quality when one is
 * tapped. Each of the five option views carries its quality key as its tag, and the constructor
 * wires them all to onQualityClick. A tap either applies auto mode locally, sends bluray through a
 * user-info request into applyQuality, or asks the GameSession to switch directly. Switch results
 * come back through a callback posted to the UI thread, where a ResultData means success and the
 * selection, runtime request and saved quality are updated together. Every click ends by hiding
 * the menu through the MenuHandler given to setHandle.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.client.cloud.game.env.AppEnv;
import app.event.EventBusImpl;
import app.client.cloud.game.event.Events;
import app.client.cloud.game.gaming.core.GameSession;
import app.client.cloud.game.gaming.core.QualitySettings;
import app.client.cloud.game.gaming.ui.dialog.GamingDialog;
import app.client.cloud.game.gaming.ui.dialog.GamingEvents;
import app.client.cloud.game.gaming.ui.dialog.OpenPayEvent;
import app.client.cloud.game.gaming.ui.menu.MenuHandler;

import java.util.ArrayList;
import java.util.HashMap;

import shared.app.common.utils.ui.UiUtils;

public final class MenuQualityView extends RelativeLayout {

    /**
     * Option views from the inflated layout; their tags hold the quality keys that onQualityClick
     * reads and updateSelection compares against.
     */
    @Nullable
    public View bluRayButton, highButton, middleButton, lowButton, autoButton;
    /**
     * Menu owner, used only to hide the menu after a click; it stays null until setHandle is
     * called, and onQualityClick allows for that.
     */
    public MenuHandler handle;

    public MenuQualityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.gaming_menu_layout_quality, this);

        // The click listener below captures this session, so every later switch uses the session
        // resolved here from the context.
        GameSession session = UiUtils.getGameSession(context);

        OnClickListener listener = v -> onQualityClick(session, v);
        bluRayButton = findViewById(R.id.gaming_view_menu_check_bul_ray);
        // The tag is the key passed to switchQuality and saved by QualitySettings, so it must
        // match the strings updateSelection checks.
        bluRayButton.setTag("bluray");
        bluRayButton.setOnClickListener(listener);

        highButton = findViewById(R.id.gaming_view_menu_check_high);
        highButton.setTag("high");
        highButton.setOnClickListener(listener);

        middleButton = findViewById(R.id.gaming_view_menu_check_middle);
        middleButton.setTag("middle");
        middleButton.setOnClickListener(listener);

        lowButton = findViewById(R.id.gaming_view_menu_check_low);
        lowButton.setTag("low");
        lowButton.setOnClickListener(listener);

        autoButton = findViewById(R.id.gaming_view_menu_check_auto);
        autoButton.setTag("auto");
        autoButton.setOnClickListener(listener);

        // Pre-selects the quality already held by the runtime request; without a request, no
        // option starts selected.
        if (session.getRuntimeRequest() != null) {
            updateSelection(session.getRuntimeRequest().quality);
        }
    }

    /**
     * A null response or one with the bluray flag switches as a plain click would; otherwise a
     * membership dialog opens, whose buttons report quality_click_pay or quality_click_close. Both
     * branches then report quality_use_click.
     */
    public void applyQuality(GameSession session, String quality, UserInfoResponse userInfoResponse) {
        if (userInfoResponse == null || userInfoResponse.bluray) {
            reportClick(quality);
            // The callback may not run on the UI thread, so post() moves result handling onto this
            // view's queue, where updateSelection, marked @UiThread, can touch the views.
            session.switchQuality(quality, data -> post(() -> {
                QualitySettings.setAuto(false);
                // Only a ResultData counts as success; any other value, null included, shows the
                // failure toast and leaves the selection, runtime request and saved quality
                // unchanged.
                UiUtils.showToast(getContext().getString(data instanceof ResultData ? R.string.gaming_quality_success : R.string.gaming_quality_fail), 0);
                if (data instanceof ResultData) {
                    updateSelection(quality);
                    if (session.getRuntimeRequest() != null) {
                        session.getRuntimeRequest().quality = quality;
                    }
                    QualitySettings.saveQuality(quality);
                }
            }));
        } else {
            HashMap<String, Object> param = new HashMap<>();
            if (session.getRuntimeRequest() != null) {
                // game_type is added only when a runtime request exists, and the dialog's button
                // reports reuse this same map.
                param.put("game_type", "pc");
            }
            ((ReporterImpl) AppEnv.getReporter()).report(ReportLevel.NORMAL, "quality_pay", param);
            GamingDialog.Builder builder = new GamingDialog.Builder();
            builder.message = "成为会员即可享受蓝光极致画质。";
            builder.confirmText = "立即切换";
            // This branch is reached only with a non-null userInfoResponse, which onPayClick needs
            // when it calls isPcVip.
            builder.confirmListener = v -> onPayClick(param, userInfoResponse, v);
            builder.cancelText = "暂不";
            builder.cancelListener = v -> onCloseClick(param, v);
            builder.show();
        }
        // A second, separate map: is_vip and game_type go in only when both the runtime request
        // and the user info exist.
        HashMap<String, Object> param = new HashMap<>();
        if (session.getRuntimeRequest() != null && userInfoResponse != null) {
            param.put("is_vip", userInfoResponse.isPcVip());
            param.put("game_type", "pc");
        }
        ((ReporterImpl) AppEnv.getReporter()).report(ReportLevel.NORMAL, "quality_use_click", param);
    }

    public static void onCloseClick(HashMap<String, Object> param, View view) {
        ((ReporterImpl) AppEnv.getReporter()).report(ReportLevel.NORMAL, "quality_click_close", param);
    }

    /**
     * Reports the pay click, then posts an OpenPayEvent whose first argument is ddl_pc for PC
     * members and free_pc otherwise.
     */
    public static void onPayClick(HashMap<String, Object> param, UserInfoResponse userInfoResponse, View view) {
        ((ReporterImpl) AppEnv.getReporter()).report(ReportLevel.NORMAL, "quality_click_pay", param);
        ((EventBusImpl) Events.bus).post(new OpenPayEvent(userInfoResponse.isPcVip() ? "ddl_pc" : "free_pc", false, true));
    }

    /**
     * Reads the quality key from the tapped view's tag; a view without a String tag only closes
     * the menu.
     */
    public void onQualityClick(GameSession session, View view) {
        if (view.getTag() instanceof String) {
            String quality = (String) view.getTag();
            // Auto mode never calls the session: it shows the success message, sets the auto flag
            // and redraws the selection.
            if ("auto".equals(quality)) {
                UiUtils.showMessage(getContext().getString(R.string.gaming_quality_success));
                QualitySettings.setAuto(true);
                updateSelection(quality);
                reportClick(quality);
            } else if ("bluray".equals(quality)) {
                // Without a result from the user info request, switch directly
                if (((ArrayList<?>) ((EventBusImpl) Events.bus).post(new GamingEvents.RequestUserInfo(userInfoResponse -> applyQuality(session, quality, userInfoResponse)))).isEmpty()) {
                    // Reached only when the bus post returned an empty list; with a non-empty
                    // list, applyQuality runs later from the RequestUserInfo callback and makes
                    // the decision.
                    reportClick(quality);
                    session.switchQuality(quality, data -> post(() -> {
                        QualitySettings.setAuto(false);
                        UiUtils.showToast(getContext().getString(data instanceof ResultData ? R.string.gaming_quality_success : R.string.gaming_quality_fail), 0);
                        if (data instanceof ResultData) {
                            updateSelection(quality);
                            if (session.getRuntimeRequest() != null) {
                                session.getRuntimeRequest().quality = quality;
                            }
                            QualitySettings.saveQuality(quality);
                        }
                    }));
                }
            } else {
                // high, middle, low and any other tag string go straight to the session.
                reportClick(quality);
                session.switchQuality(quality, data -> post(() -> {
                    QualitySettings.setAuto(false);
                    UiUtils.showToast(getContext().getString(data instanceof ResultData ? R.string.gaming_quality_success : R.string.gaming_quality_fail), 0);
                    if (data instanceof ResultData) {
                        updateSelection(quality);
                        if (session.getRuntimeRequest() != null) {
                            session.getRuntimeRequest().quality = quality;
                        }
                        QualitySettings.saveQuality(quality);
                    }
                }));
            }
        }
        // Runs after every click, even while a switch is still pending, so its result toast
        // appears after the menu is gone.
        if (handle != null) {
            handle.setMenuVisibility(GONE);
        }
    }

    /**
     * Tracks click_quality with the chosen key; it is called before the switch request, so it
     * counts attempts rather than successes.
     */
    public final void reportClick(String quality) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("quality", quality);
        ((ReporterImpl) AppEnv.getReporter()).track(ReportLevel.NORMAL, "click_quality", param);
    }

    @UiThread
    public final void updateSelection(@Nullable String val) {
        // Returns early for an empty or null value, so a request without a quality leaves the
        // previous selection showing.
        if (bluRayButton == null || highButton == null || middleButton == null || lowButton == null || TextUtils.isEmpty(val)) {
            return;
        }
        SharedPreferences localSP = AppEnv.getAppContext().getSharedPreferences("gaming_common", Context.MODE_PRIVATE);
        // A stored auto flag overrides the argument, e.g. val "high" with quality_auto true
        // selects only the auto option.
        if (localSP.getBoolean("quality_auto", false)) {
            val = "auto";
        }

        // Each option is selected only when its key equals val, so a value matching no key leaves
        // all five unselected.
        bluRayButton.setSelected("bluray".equals(val));
        updateTextStyle((TextView) bluRayButton);

        highButton.setSelected("high".equals(val));
        updateTextStyle((TextView) highButton);

        middleButton.setSelected("middle".equals(val));
        updateTextStyle((TextView) middleButton);

        lowButton.setSelected("low".equals(val));
        updateTextStyle((TextView) lowButton);

        autoButton.setSelected("auto".equals(val));
        updateTextStyle((TextView) autoButton);
    }

    /**
     * Selected text is bold with a 4 dp shadow; unselected text is normal with a zero-radius
     * shadow, which removes the shadow layer.
     */
    public final void updateTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        if (textView.isSelected()) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setShadowLayer(UiUtils.toPixels(4), 0, 0, Color.parseColor("#0b0a09"));
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setShadowLayer(0, 0, 0, Color.parseColor("#0b0a09"));
        }
    }

    public final void setHandle(MenuHandler handle) {
        this.handle = handle;
    }
}
