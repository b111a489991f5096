/*
 * Fail listener for starting a multi-box session: it logs the error code and message under the
 * MobileMenuMultiBoxView tag, then shows the start-failure dialog for the stored menu view.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.util.StringUtils2;

/**
* 启动多开失败监听
* */
public final class MultiBoxStartFailListener implements SimpleHttp.FailListener {
    public final MultiBoxMenuView menuView;

    public MultiBoxStartFailListener(MultiBoxMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public final void onFail(int errorCode, String msg) {
        StringUtils2.log("start multi box fail, errorCode = ", errorCode, ", errorMsg = ", msg, "MobileMenuMultiBoxView");
        MultiBoxMenuView.showStartFailDialog(this.menuView);
    }
}
