/*
 * Sets up each process of the app in two phases: attachBaseContext fills the shared statics in
 * CGApp, loads the account preferences and, in the plugin process, registers plugin classes with
 * ServiceLocator under string keys. onCreate then fetches some of those plugins by class, so it
 * relies on that registration having run first in the same process. Work is split by the process
 * kind ProcessUtil reports. The main process starts PriraZo and ARouter, the plugin process wires
 * account, login and WebView, and numbered processes set up the crash monitor and its
 * user-agreement step.
 */
package com.netease.android.cloudgame;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.request.target.ViewTarget;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil;
import com.netease.android.cloudgame.plugin.login.PluginLogin;
import com.netease.android.cloudgame.utils.StorageUtil;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.base.ApplicationHandler;
import com.netease.ohminicgos.R;

import app.core.AppCore;
import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import app.account.AccountPlugin;
import app.plugin.analytics.FlerkenPlugin;
import d.a.a.a.b.gift.GiftPlugin;
import app.plugin.account.AccountPref;
import d.a.a.a.b.image.ImagePlugin;
import d.a.a.a.b.link.LinkPlugin;
import d.a.a.a.b.pay.PayPlugin;
import d.a.a.a.base.BaseApplication;
import d.a.a.a.base.MainHolder;
import app.prirazo.PriraZo;
import app.context.AppContextHolder;
import d.a.a.a.env.PermissionPlugin;
import gaming.mobile.GamingPlugin;
import app.log.Logger;
import d.a.a.a.protocol.ProtocolPlugin;
import d.a.a.a.util.CompatUtil;
import d.a.a.a.util.ProcessUtil;
import app.push.PushModule;

import gaming.util.l;

public class CloudGameApplication extends BaseApplication {

    private static final String TAG = "CloudGameApplication";
    public volatile MainHolder mainHolder = null;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The CGApp statics are assigned before anything else, so they are already set when
        // CGApp.postTask is used further down.
        CGApp.application = this;
        CGApp.mainHandler = new Handler(Looper.getMainLooper());
        AppContextHolder.init(this);
        // Loaded at attach time so that onCreate in the same process can read login state and the
        // user id from AccountPref.
        AccountPref.getInstance().load();
        Logger.infoWith(TAG, "attach", ProcessUtil.getProcessName());
        // Only the main process on Android below 8.0 (API 26) hands CompatUtil.apply to
        // CGApp.postTask.
        if (ProcessUtil.isMainProcess() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CGApp.postTask(CompatUtil::apply);
        }

        if (ProcessUtil.isPluginProcess()) {
            // Each plugin class is registered under a string key. onCreate later looks up
            // AccountPlugin and PluginLogin by class, so it relies on these lines having run.
            ServiceLocator.register("push", PushModule.class);
            ServiceLocator.register("account", AccountPlugin.class);
            ServiceLocator.register("gaming", GamingPlugin.class);
            ServiceLocator.register("image", ImagePlugin.class);
            ServiceLocator.register("flerken", FlerkenPlugin.class);
            ServiceLocator.register("permission", PermissionPlugin.class);
            ServiceLocator.register("link", LinkPlugin.class);
            ServiceLocator.register("pay", PayPlugin.class);
            ServiceLocator.register("login", PluginLogin.class);
            ServiceLocator.register("protocol", ProtocolPlugin.class);
            ServiceLocator.register("gift", GiftPlugin.class);

            PluginLogin pl = ServiceLocator.get(PluginLogin.class);
            Logger.debug("Uni-PluginLoginUni", "applicationAttachBaseContext");
            // The application is passed as both arguments, and this happens only after every
            // plugin above, PluginLogin included, is registered.
            ApplicationHandler.handleOnApplicationAttachBaseContext(this, this);

            // 按类名加载可选插件
            try {
                // If the class is not on the classpath, Class.forName throws
                // ClassNotFoundException, which is logged and swallowed so startup goes on without
                // this plugin.
                ServiceLocator.register("obrevo", Class.forName("app.plugin.obrevo.ObreVoPlugin"));
            } catch (Exception e1) {
                Logger.error(e1);
            }
        }

        PatchUtil.isPatchFunctionDisabled();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // In the main process the crash monitor is initialised only once the user has agreed,
        // while ARouter is initialised either way.
        if (ProcessUtil.isMainProcess()) {
            PriraZo monitor = PriraZo.instance;
            if (PriraZo.userAgreed) {
                monitor.init(this);
            }
            // 初始化 ARouter
            ARouter.init(this);
        }
        if (ProcessUtil.isPluginProcess()) {
            try {
                // Once set, the tag id can no longer change; the exception is caught at once, so
                // onCreate goes on with the earlier id.
                ViewTarget.setTagId(R.id.image_tag_id);
            } catch (IllegalArgumentException ignored) {
            }
            // Fetched by class from the registrations made in attachBaseContext, then
            // AppCore.INSTANCE is added as an account listener.
            AccountPlugin accountPlugin = ServiceLocator.get(AccountPlugin.class);
            accountPlugin.addListener(AppCore.INSTANCE, true);
            PluginLogin loginPlugin = ServiceLocator.get(PluginLogin.class);
            // The login SDK is initialised unless LoginImpl.UNI_SDK equals LoginImpl.M_PAY.
            if (LoginImpl.UNI_SDK != LoginImpl.M_PAY) {
                loginPlugin.initSdk(this);
            }
            // AppCore is told of privacy agreement when l.v0 returns true or an account is already
            // logged in.
            if (l.v0(this) || AccountPref.getInstance().isLoggedIn()) {
                AppCore.INSTANCE.onPrivacyAgreed();
            }
            // 清理存储缓存
            StorageUtil.INSTANCE.clearCache();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android 9 and later each process that uses WebView needs its own data
                // directory, and the suffix must be set before the first WebView in the process is
                // created, which is why it sits here in onCreate.
                WebView.setDataDirectorySuffix("cgwebview");
            }
        }
        //在安卓 9（API 级别 28）及更高版本上可以通过调用 disableWebView() 静态方法来禁用整个进程的 WebView。禁用后，在该进程的任何 WebView 上调用任何方法都会导致 RuntimeException。
        // 只有在有其他进程为 WebView 渲染时才应执行此操作（例如，在 onCreate() 中使用进程名称检查
        if (ProcessUtil.isNoWebViewProcess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.disableWebView();
        }

        MiniV1Config.getApkPackage();
        // Worked out by ProcessUtil, which caches it once the process name is known. For example,
        // suffix "p3" counts as numbered and "push" does not, because "ush" is not all digits.
        boolean numberedProcess = ProcessUtil.isNumberedProcess();
        if (numberedProcess) {
            PriraZo monitor = PriraZo.instance;
            // Same agreement check as in the main process, so a numbered process also gets its own
            // monitor init.
            if (PriraZo.userAgreed) {
                monitor.init(this);
            }
            // The user id is set after init, once the crash monitor holds its parameters.
            PriraZo.instance.setUserId(AccountPref.getInstance().getUserId());
            // 用户已同意协议时，通知崩溃收集
            if (l.v0(this) && !PriraZo.verbose) {
                // The static flag is set before the work below, so this block does not run again
                // while the flag stays true.
                PriraZo.verbose = true;
                if (PriraZo.userAgreed) {
                    // Without the crash SDK its handler is started instead of notifying the kit.
                    if (PriraZo.instance.isCrashSdkMissing()) {
                        PriraZo.instance.startCrashHandle(this);
                    } else {
                        try {
                            NTCrashHunterKit.sharedKit().throughUserAgreement();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Logged whether or not the user agreed, with the agreement value as the extra
                // field.
                Logger.infoWith("PriraZo", "throughUserAgreementSync", PriraZo.userAgreed);
            }
        }
    }
}
