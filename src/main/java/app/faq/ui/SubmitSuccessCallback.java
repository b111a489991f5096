/*
 * Success handler for submitting a question: it logs the result, toasts only when
 * AppConfig.toastEnabled is set, then flags the form as submitted and closes it.
 */
package app.faq.ui;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.config.AppConfig;
import app.log.Logger;
import gaming.util.GamingUtil;

public final class SubmitSuccessCallback<T> implements SimpleHttp.SuccessListener {
    public final CreateFaqFragment fragment;

    public SubmitSuccessCallback(CreateFaqFragment createFaqFragment) {
        this.fragment = createFaqFragment;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.SuccessListener
    public void onSuccess(Object obj) {
        if (((SimpleHttp.Response) obj) == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("it");
            throw null;
        }
        Logger.info("CreateFaqFragment", "uploadFaq success");
        AppConfig appConfig = AppConfig.INSTANCE;
        if (AppConfig.toastEnabled) {
            CGApp cgApp = CGApp.INSTANCE;
            GamingUtil.makeToast(CGApp.getContext(), "提交成功", 0, true).show();
        }
        CreateFaqFragment createFaqFragment = this.fragment;
        // The flag is set before close runs.
        createFaqFragment.submitted = true;
        CreateFaqFragment.close(createFaqFragment);
    }
}
