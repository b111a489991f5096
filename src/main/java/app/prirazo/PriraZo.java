/*
 * Sets up crash reporting once per process, either through the crash kit linked directly or, when
 * its Const class cannot be loaded, through reflection on the handler class. init fills project,
 * key and version params, registers CrashCallbackHandler before starting crash hunting, manages
 * the ANR watchdog, and then attaches each plugin in array order. The static callbacks set holds
 * Providers whose maps CrashCallbackHandler merges into each crash report. setUserId adds a "uid"
 * param by the same two routes.
 */
package app.prirazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.collection.ArraySet;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.anr.ANRWatchDog;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;

import app.log.Logger;
import d.a.a.a.util.ProcessUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PriraZo implements PluginHost {

    public static final boolean userAgreed = true;
    public static volatile boolean initStarted, verbose;
    /**
     * Providers consulted on a crash; CrashCallbackHandler reads this set while synchronized on
     * it.
     */
    public static final ArraySet<Provider> callbacks = new ArraySet<>();

    public static final PriraZo instance = new PriraZo();
    public static final Plugin[] plugins = {
            new ComponentRegistry(),
            new ServiceRegistry(),
            new BlockMonitor(),
    };

    /**
     * Sends "uid" by reflection when the SDK is missing, else into the kit's current params if
     * present; failures on the kit path are ignored.
     */
    public final void setUserId(String userId) {
        if (isCrashSdkMissing()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("uid", userId);
            postParams(hashMap);
        } else {
            try {
                ParamsInfo paramsInfo = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo();
                if (paramsInfo != null) {
                    paramsInfo.putParam("uid", userId);
                }
            } catch (Throwable e) {
            }
        }
    }

    public final void init(Context context) {
        // initStarted makes later calls no-ops, even when the first one failed partway.
        if (!initStarted) {
            initStarted = true;
            if (isCrashSdkMissing()) {
                try {
                    String clientVersion = this.getClientVersion();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("project", "YOUR_PROJECT_ID");
                    hashMap.put("appkey", "YOUR_APP_KEY");
                    // The reflection route has no build-info suffix, so "(unknown)" is appended to
                    // the version.
                    hashMap.put("client_v", clientVersion + "(unknown)");
                    postParams(hashMap);
                    startCrashHandle(context);
                } catch (Throwable th) {
                    Logger.logException("PriraZo", th);
                }
            } else {
                try {
                    NTCrashHunterKit.sharedKit().init(context);

                    CGApp app = CGApp.instance;
                    // Only when "protocol_state" has never been stored: the flag is saved as true
                    // and the kit gets "procotol_state" = "0", so this happens once per install.
                    if (!(CGApp.getContext().getSharedPreferences("enhance_sp_privacy", 0).getBoolean("protocol_state", false))) {
                        try {
                            CGApp application = CGApp.instance;
                            SharedPreferences settings = CGApp.getContext().getSharedPreferences("enhance_sp_privacy", 0);
                            settings.edit().putBoolean("protocol_state", true).apply();
                            NTCrashHunterKit.sharedKit().setParam("procotol_state", "0");
                        } catch (Throwable th) {
                            Logger.logException("PriraZo", th);
                        }
                    }
                    NTCrashHunterKit sharedKit = NTCrashHunterKit.sharedKit();
                    Logger.info("PriraZo", "isLastTimeCrash:" + sharedKit.isLastTimeCrash());
                    try {
                        NTCrashHunterKit sharedKit2 = NTCrashHunterKit.sharedKit();
                        Logger.info("PriraZo", "isLastTimeAnr:" + sharedKit2.isLastTimeAnr());
                    } catch (Throwable th2) {
                        Logger.logException("PriraZo", th2);
                    }
                    NTCrashHunterKit.sharedKit().setParam("project", "YOUR_PROJECT_ID");
                    NTCrashHunterKit.sharedKit().setParam("appkey", "YOUR_APP_KEY");

                    NTCrashHunterKit.sharedKit().setParam("info", ExtFunctionsKt.formatDate(CGApp.launchTime, "yyyy-MM-dd'T'HH:mm:ssZ"));

                    NTCrashHunterKit.sharedKit().setParam("engine_version", this.getClientVersion());

                    context.getApplicationContext();
                    NTCrashHunterKit.sharedKit().setParam("res_version", String.valueOf(CGApp.getAppInfo().versionCode));

                    NTCrashHunterKit.sharedKit().setBranch("android-mobile-apk");
                    // The callback is registered before hunting starts, so crashes caught from
                    // then on carry the providers' info.
                    NTCrashHunterKit.sharedKit().setJavaCrashCallBack(CrashCallbackHandler.instance);
                    NTCrashHunterKit.sharedKit().startHuntingCrash();
                    manageAnrWatchDog();
                    Logger.info("PriraZo", "start monitor");
                } catch (Throwable th3) {
                    Logger.logException("PriraZo", th3);
                }
            }
            // Plugins are attached whichever route ran, since both routes catch their own
            // throwables.
            Plugin[] plugins = PriraZo.plugins;
            for (int i = 0; i < plugins.length; i++) {
                plugins[i].attach(context, instance);
            }
        }
    }

    // without the Const class the crash SDK is driven through reflection
    public final boolean isCrashSdkMissing() {
        try {
            Class.forName("com.netease.androidcrashhandler.Const");
            return false;
        } catch (Throwable error) {
            Logger.logException("PriraZo", error);
            return error instanceof ClassNotFoundException;
        }
    }

    /**
     * E.g. commitHash "abc123" and buildId 42 give "mini_qrsj_mini_cn_1_abc123_42"; every call
     * also logs the commit hash.
     */
    public final String getClientVersion() {
        Logger.info("PriraZo", "current cloud game code = qrsj_mini_cn_1, commitHash = " + CGApp.getBuildInfo().commitHash);

        CGApp cgApp = CGApp.instance;
        String commitHash = CGApp.getBuildInfo().commitHash;
        cgApp = CGApp.instance;
        return "mini_qrsj_mini_cn_1_" + commitHash + "_" + CGApp.getBuildInfo().buildId;
    }

    /**
     * Calls the static getInstance() and then startCrashHandle(Context) by reflection; exceptions
     * are printed and swallowed.
     */
    public final void startCrashHandle(Context context) {
        try {
            Class<?> androidCrashHandlerClz = Class.forName("com.netease.androidcrashhandler.AndroidCrashHandler");
            Method instanceMethod = androidCrashHandlerClz.getMethod("getInstance");
            Object invoke = instanceMethod.invoke(null);
            Method startCrashHandleMethod = androidCrashHandlerClz.getMethod("startCrashHandle", Context.class);
            startCrashHandleMethod.invoke(invoke, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows getInstance, then getNetworkUtils, then getDefaultPostEntity, and calls
     * setParam(String, String) for each entry. Entries set before a failure stay set, and HashMap
     * gives no entry order.
     */
    public final void postParams(HashMap<String, String> hashMap) {
        try {
            Class<?> androidCrashHandlerClz = Class.forName("com.netease.androidcrashhandler.AndroidCrashHandler");
            Method instanceMethod = androidCrashHandlerClz.getMethod("getInstance");
            Object invoke = instanceMethod.invoke(null);
            Method netMethod = androidCrashHandlerClz.getMethod("getNetworkUtils");
            Object invoke2 = netMethod.invoke(invoke);
            Method getDefaultPostEntityMethod = invoke2.getClass().getMethod("getDefaultPostEntity");
            Object invoke3 = getDefaultPostEntityMethod.invoke(invoke2);
            Class<?> clz = invoke3.getClass();
            Method setParamMethod = clz.getMethod("setParam", String.class, String.class);
            Iterator<Map.Entry<String, String>> it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                setParamMethod.invoke(invoke3, entry.getKey(), entry.getValue());
            }
        } catch (Throwable th) {
            Logger.logException("PriraZo", th);
        }
    }


    /**
     * In the main process the watchdog is kept; elsewhere every ANRWatchDog thread found is
     * interrupted and logged.
     */
    public final void manageAnrWatchDog() {
        if (ProcessUtil.isMainProcess()) {
            Logger.infoValues("PriraZo", "ui process,keep ANRWatchDog", Process.myPid());
            return;
        }
        for (Thread thread : ExtFunctionsKt.getAllThreads()) {
            if (thread instanceof ANRWatchDog) {
                thread.interrupt();
                Logger.infoValues("PriraZo", "not ui process,stop ANRWatchDog", Process.myPid());
            }
        }
    }

}
