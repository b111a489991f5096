package unnamed;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import app.context.AppContextHolder;
import app.plugin.ServiceLocator;
import ui.contract.PaymentContract;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Click handler whose target type depends on id: for id 0 it is a URL string routed through
 * ARouter to "/link/WebViewActivity", and for id 1 it is an Activity from which the payment
 * service opens a web view before a "mini_aboard_play" report.
 */
public final class WebLinkClickListener implements View.OnClickListener {
    public final int id;
    public final Object target;

    public WebLinkClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                Activity activity = (Activity) this.target;
                ServiceLocator.getService(PaymentContract.class).openWebView(activity, "qrsj_mini_cn_1", "pc", "game_detail_ui");
                ReportLevel reportLevel = ReportLevel.NORMAL;
                ((ReporterImpl) AppContextHolder.getReporter()).report(reportLevel, "mini_aboard_play", null);
                return;
            }
            // Any id other than 0 or 1 throws NullPointerException.
            throw null;
        } else {
            // The URL goes in the "URL" extra with need_notify_destroy set true, and navigation
            // uses the clicked view's context.
            Postcard postcard = ARouter.getInstance().build("/link/WebViewActivity").withString("URL", (String) this.target).withBoolean("need_notify_destroy", true);
            postcard.navigation(view.getContext());
        }
    }
}
