/*
 * A quality picker menu whose five buttons, tagged bluray, high, middle, low and auto, share one
 * click listener that decides how the chosen quality is applied. Auto only marks itself selected
 * and turns the quality loading flag on. Bluray first posts a user-info query, and the answer may
 * lead to a membership prompt instead of a switch. The other tags go straight to requestQuality,
 * which asks the session for the new quality and, on the UI thread, updates the highlight, the
 * request and the saved quality. A stored quality_auto flag makes updateSelection always show the
 * auto button as selected.
 */
package com.netease.android.cloudgame.pc.view.menu;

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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.FpsSupport;
import app.gaming.notify.MenuListeners;
import app.gaming.notify.ClientTypeInfo;
import app.gaming.notify.QuitPrompt;
import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;

import gaming.menu.MenuHandler;
import app.util.StringUtils2;
import gaming.util.GamingUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 清晰度菜单UI
 * 
 *
 */

public final class MenuQualityView extends RelativeLayout {

	/**
	 * Optional. When set, every click hides the menu whatever the outcome.
	 */
	public MenuHandler handle;

	public @Nullable View bluRayButton;
	public @Nullable View highButton;
	public @Nullable View middleButton;
	public @Nullable View lowButton;
	public @Nullable View autoButton;

	public MenuQualityView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.gaming_menu_layout_quality, this);
		// 清晰度选择
		final GamingContext gamingContext = GamingUtil.getRuntime(context);
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final View view = (View) v;
				if (view.getTag() instanceof String) {
					final String quality = (String) view.getTag();
					// Auto sends no request here. The loading flag it sets is cleared only when a
					// requestQuality callback runs.
					if ("auto".equals(quality)) {
						GamingUtil.showToastText(MenuQualityView.this.getContext().getString(R.string.gaming_quality_success));
						FpsSupport.setQualityLoading(true);
						MenuQualityView.this.updateSelection(quality);
						MenuQualityView.this.reportQualityClick(quality);

					} else if ("bluray".equals(quality)) {
						// The callback goes to whatever answers the query and routes the answer to
						// handleQualityResponse.
						final ArrayList<?> blurayQueries = (ArrayList<?>) ((EventBus2) EventBusHolder.bus).post(new MenuListeners.QueryUserInfoEvent(
								userInfoResponse -> handleQualityResponse(gamingContext, quality, userInfoResponse)));
						// 未实现对应接口
						if (blurayQueries.isEmpty()) {
							// An empty result list from post skips the membership check, and
							// bluray is requested directly.
							requestQuality(gamingContext, quality);
						}
					} else {
						requestQuality(gamingContext, quality);
					}
				}
				// Runs for every click, including tags that are not strings, so the menu closes
				// even while a request is pending.
				if (MenuQualityView.this.handle != null) {
					MenuQualityView.this.handle.setMenuVisibility(View.GONE);
				}
			}
		};
		this.bluRayButton = this.findViewById(R.id.gaming_view_menu_check_bul_ray);
		this.bluRayButton.setTag("bluray");
		this.bluRayButton.setOnClickListener(listener);

		this.highButton = this.findViewById(R.id.gaming_view_menu_check_high);
		this.highButton.setTag("high");
		this.highButton.setOnClickListener(listener);

		this.middleButton = this.findViewById(R.id.gaming_view_menu_check_middle);
		this.middleButton.setTag("middle");
		this.middleButton.setOnClickListener(listener);

		this.lowButton = this.findViewById(R.id.gaming_view_menu_check_low);
		this.lowButton.setTag("low");
		this.lowButton.setOnClickListener(listener);

		this.autoButton = this.findViewById(R.id.gaming_view_menu_check_auto);
		this.autoButton.setTag("auto");
		this.autoButton.setOnClickListener(listener);

		// The first highlight comes from the session request when one exists; otherwise nothing is
		// selected at start.
		if (gamingContext.getRequest() != null) {
			this.updateSelection(gamingContext.getRequest().quality);
		}
	}

	public void handleQualityResponse(final GamingContext gamingContext, final String quality, final UserInfoResponse userInfoResponse) {

		// A missing answer is treated like permission, so only a response with bluray false leads
		// to the prompt.
		if (userInfoResponse == null || userInfoResponse.bluray) {
			requestQuality(gamingContext, quality);
		} else {
			final HashMap<String, Object> params = new HashMap<>();
			if (gamingContext.getRequest() != null) {
				params.put("game_type", "pc");
			}
			((ReporterImpl) AppContextHolder.getReporter()).report("quality_pay", params);

			final QuitPrompt.QuitOptions option = new QuitPrompt.QuitOptions();

			option.title = "成为会员即可享受蓝光极致画质。";
			option.sureText = "立即切换";

			// Confirming reports the pay click and posts a ClientTypeInfo whose type string
			// depends on whether the user is a PC VIP.
			option.sureListener = (v) -> {
				((ReporterImpl) AppContextHolder.getReporter()).report("quality_click_pay", params);
				((EventBus2) EventBusHolder.bus).post(new ClientTypeInfo(userInfoResponse.isPcVip() ? "ddl_pc" : "free_pc", false, true));
			};

			option.cancelText = "暂不";

			option.cancelListener = (v) -> ((ReporterImpl) AppContextHolder.getReporter()).report("quality_click_close", params);

			// The quality itself is not changed on this path.
			option.enqueue();

		}
		// Reported after every response, prompt or not. is_vip and game_type are added only when
		// both a request and a response exist.
		final HashMap<String, Object> params = new HashMap<>();
		if (gamingContext.getRequest() != null && userInfoResponse != null) {
			params.put("is_vip", userInfoResponse.isPcVip());
			params.put("game_type", "pc");
		}
		((ReporterImpl) AppContextHolder.getReporter()).report("quality_use_click", params);

	}

	public final void requestQuality(final GamingContext gamingContext, final String quality) {
		// Logs the same click_quality event as reportQualityClick, and does so before sending, so
		// it is recorded whatever the session later answers.
		final HashMap<String, String> params = StringUtils2.createMap("quality", quality);
		((ReporterImpl) AppContextHolder.getReporter()).reportEvent("click_quality", params);

		// The result is handled through this view's post, so the work runs on the UI thread, which
		// updateSelection requires.
		gamingContext.sendQuality(quality, (final Data data) -> MenuQualityView.this.post(new Runnable() {
			@Override
			public void run() {
				// Loading is cleared on both success and failure.
				FpsSupport.setQualityLoading(false);
				// Only a ResultData counts as success and moves the selection. The request's
				// quality and the saved quality are written only on success.
				final boolean success = data instanceof ResultData;
				GamingUtil.showToastString(MenuQualityView.this.getContext().getString(success ? R.string.gaming_quality_success : R.string.gaming_quality_fail), Toast.LENGTH_SHORT);
				if (success) {
					MenuQualityView.this.updateSelection(quality);
					if (gamingContext.getRequest() != null) {
						gamingContext.getRequest().quality = quality;
					}
					FpsSupport.saveQuality(quality);
				}
			}
		}));
	}

	@UiThread
	public final void updateSelection(@Nullable final String quality) {

		// A null or empty quality, or a missing button, leaves every highlight as it was.
		if (this.bluRayButton == null
				|| this.highButton == null
				|| this.middleButton == null
				|| this.lowButton == null
				|| TextUtils.isEmpty(quality)) {
			return;
		}
		final SharedPreferences preferences = AppContextHolder.getAppContext().getSharedPreferences("gaming_common",
				Context.MODE_PRIVATE);
		// When quality_auto is stored true, each comparison below uses auto instead of the
		// argument. With quality high and auto false, only the high button is selected; with auto
		// true, only the auto button is.
		final boolean auto = preferences.getBoolean("quality_auto", false);

		this.bluRayButton.setSelected("bluray".equals(auto ? "auto" : quality));
		// Styling must follow setSelected, because applyTextStyle reads the selected state just
		// written.
		this.applyTextStyle((TextView) this.bluRayButton);

		this.highButton.setSelected("high".equals(auto ? "auto" : quality));
		this.applyTextStyle((TextView) this.highButton);

		this.middleButton.setSelected("middle".equals(auto ? "auto" : quality));
		this.applyTextStyle((TextView) this.middleButton);

		this.lowButton.setSelected("low".equals(auto ? "auto" : quality));
		this.applyTextStyle((TextView) this.lowButton);

		this.autoButton.setSelected("auto".equals(auto ? "auto" : quality));
		this.applyTextStyle((TextView) this.autoButton);

	}

	public final void reportQualityClick(final String quality) {
		final HashMap<String, String> params = StringUtils2.createMap("quality", quality);
		((ReporterImpl) AppContextHolder.getReporter()).reportEvent("click_quality", params);
	}

	/**
	 * Selected text is bold with a 4dp shadow. Unselected text is normal with a zero-radius
	 * shadow, which removes the shadow.
	 */
	public final void applyTextStyle(final TextView view) {
		if (view == null) {
			return;
		}
		if (view.isSelected()) {
			view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			view.setShadowLayer(GamingUtil.dpToPxInt(4), 0f, 0f, Color.parseColor("#0b0a09"));
		} else {
			view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			view.setShadowLayer(0f, 0f, 0f, Color.parseColor("#0b0a09"));
		}
	}

	/**
	 * Optional. Without a handler clicks still work, but the menu stays open.
	 */
	public final void setHandle(final MenuHandler handler) {
		this.handle = handler;
	}
}
