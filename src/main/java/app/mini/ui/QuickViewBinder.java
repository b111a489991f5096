/*
 * Applies a successful disclaimer response to a MiniQuickView. It loads a device-specific
 * background into the view's bg image when the response has one, resets payment state when the
 * response asks for it, and prompts sharing for a logged-out user. Last, it hands the whole
 * response to MiniQuickView.updateDisclaimer. The background step is skipped silently when the
 * view's views holder or bg image is null.
 */
package app.mini.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.netease.android.cloudgame.mini.MiniQuickView;
import com.netease.android.cloudgame.mini.R;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.plugin.ServiceLocator;
import app.core.common.AccountPrefUtil;
import core.kit.shared.app.service.mini.data.DisclaimerInfo;
import ui.contract.PaymentContract;
import core.kit.shared.app.image.GlideImageLoader;
import core.kit.shared.app.image.ImageLoader;
import core.kit.shared.app.image.ImageLoaderHolder;
import app.mini.ui.view.MiniViews;

import kotlin.jvm.internal.Intrinsics;

public final class QuickViewBinder<T> implements SimpleHttp.SuccessListener<T> {
    public final MiniQuickView quickView;

    public QuickViewBinder(MiniQuickView miniQuickView) {
        this.quickView = miniQuickView;
    }

    @Override
    public void onSuccess(T obj) {
        String imageUrl;
        DisclaimerInfo disclaimerInfo = (DisclaimerInfo) obj;
        if (disclaimerInfo == null) {
            Intrinsics.throwNpe("resp");
            throw null;
        }
        Boolean isPad = DevicesUtils.isPad();
        Intrinsics.checkExpressionValueIsNotNull(isPad, "DevicesUtils.isPad()");
        // Pad devices look only at the pad background and phones only at the phone one. For
        // example, a phone whose response has only a pad background gets no image load.
        if (isPad.booleanValue() ? disclaimerInfo.hasPadBg() : disclaimerInfo.hasPhoneBg()) {
            Boolean isPadAgain = DevicesUtils.isPad();
            Intrinsics.checkExpressionValueIsNotNull(isPadAgain, "DevicesUtils.isPad()");
            if (isPadAgain.booleanValue()) {
                // A null url here throws NullPointerException instead of skipping the load.
                imageUrl = disclaimerInfo.padBg;
                if (imageUrl == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                imageUrl = disclaimerInfo.phoneBg;
                if (imageUrl == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            MiniViews miniViews = this.quickView.views;
            if (miniViews != null) {
                ImageView imageView = miniViews.bg;
                if (imageView != null) {
                    ImageLoader imageLoader = ImageLoaderHolder.loader;
                    Intrinsics.checkExpressionValueIsNotNull(imageView, "bg");
                    Context context = imageView.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "bg.context");
                    // mini_bg is the placeholder drawable handed to the loader, unless the quick
                    // view uses its pad layout; then its padBackgroundId is used.
                    int placeholder = R.drawable.mini_bg;
                    MiniQuickView miniQuickView = this.quickView;
                    if (miniQuickView.isPadLayout) {
                        placeholder = miniQuickView.padBackgroundId;
                    }
                    ((GlideImageLoader) imageLoader).load(context, imageView, imageUrl, placeholder);
                }
            }
        }
        // The reset runs whether or not a background was loaded.
        if (disclaimerInfo.resetState) {
            ServiceLocator.get(PaymentContract.class).resetState();
        }
        AccountPrefUtil accountPrefUtil = AccountPrefUtil.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(accountPrefUtil, "AccountPrefUtil.getInstance()");
        if (!accountPrefUtil.isLogin()) {
            // The share prompt needs an activity for the quick view; without one it is skipped.
            Activity activity = ExtFunctionsKt.getActivity(this.quickView);
            if (activity != null) {
                ServiceLocator.get(PaymentContract.class).showShare(activity, "qrsj_mini_cn_1", "pc");
            }
        }
        // Runs last, whether or not the background, reset and share steps ran.
        MiniQuickView.Companion.updateDisclaimer(this.quickView, disclaimerInfo);
    }
}
