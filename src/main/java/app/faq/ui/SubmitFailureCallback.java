/*
 * Shared failure handler for submitting a question: it shows a fixed failure toast, logs the code
 * and message, and does not close the form.
 */
package app.faq.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;
import gaming.util.GamingUtil;

public final class SubmitFailureCallback implements SimpleHttp.FailListener {
    public static final SubmitFailureCallback instance = new SubmitFailureCallback();

    @Override // com.netease.android.cloudgame.network.SimpleHttp.FailListener
    public final void onFail(int i, String str) {
        GamingUtil.showTextToast("提交失败");
        Logger.error("CreateFaqFragment", "uploadFaq failed, errCode " + i + ", errMsg " + str);
    }
}
