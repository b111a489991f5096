/*
 * Extends MiniBaseContract as a platform entry point. It hands out an ActivityHelper for each
 * Activity, a DialogController chosen by BizType, config strings by ConfigKey and the LoginImpl.
 * It also offers login, logout and SDK setup calls. login reports through a BooleanCallback, whose
 * boxed Boolean can be null.
 */
package ui.contract;

import android.app.Activity;
import android.content.Context;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;

import app.plugin.MiniBaseContract;

public interface PlatformContract extends MiniBaseContract {
    ActivityHelper createLifecycleHelper(Activity activity);

    DialogController getBizHandler(BizType bizType);

    String getConfigValue(ConfigKey configKey);

    LoginImpl getLoginImpl();

    boolean isLoginSupported();

    void login(Context context, BooleanCallback booleanCallback);

    void logout();

    void preloadSdk(Context context);

    void reset();

    void setDebug(boolean debug);
}
