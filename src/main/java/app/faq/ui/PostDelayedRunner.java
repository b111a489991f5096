/*
 * A Runnable that, when run, schedules the unsupported-type tip to show 500 ms later on the main
 * handler; both classes are stateless singletons used through their instance fields.
 */
package app.faq.ui;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import gaming.util.GamingUtil;

public final class PostDelayedRunner implements Runnable {
    public static final PostDelayedRunner instance = new PostDelayedRunner();

    @Override // java.lang.Runnable
    public final void run() {
        CGApp cgApp = CGApp.INSTANCE;
        // The delay is in milliseconds.
        CGApp.getMainHandler().postDelayed(SupportTypeToast.instance, 500L);
    }

    public static final class SupportTypeToast implements Runnable {
        public static final SupportTypeToast instance = new SupportTypeToast();

        @Override // java.lang.Runnable
        public final void run() {
            GamingUtil.showTip(R.string.general_faq_only_upload_support_type);
        }
    }
}
