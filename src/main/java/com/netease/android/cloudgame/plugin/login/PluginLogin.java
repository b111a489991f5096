/*
 * Publishes this object as the PlatformContract and signs users in through the platform SDK, then
 * through the game API. Each entry point (login, preloadSdk, onApplicationCreate) first calls
 * initSdk, whose body runs once per instance. initSdk sets up SdkMgr, adds a LoginMessageHandler
 * to UniManager's sender list and runs a LoginDisableChecker whose completion lambda sets
 * sdkReady. login installs a UniDelegate before calling ntLogin. The SDK's success starts signIn,
 * which posts the SDK's session properties to gasLogin and saves the returned account.
 */
package com.netease.android.cloudgame.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import app.account.AccountPlugin;
import app.account.model.GasLoginResponse;
import app.callback.LoginMessageHandler;
import app.callback.login.UniLoginBridge;
import app.log.Logger;
import app.mibetix.LoginDisableChecker;
import app.http.HttpRequester;
import app.plugin.ServiceHost;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import ui.contract.ActivityHelper;
import ui.contract.BooleanCallback;
import ui.contract.DialogController;
import ui.contract.PlatformContract;
import uni.callback.GameInitCallback;
import uni.callback.UniDelegate;
import uni.callback.UniManager;

/**
 * The "login" plugin: signs in through the platform SDK and serves it as the PlatformContract.
 */
public final class PluginLogin extends ServiceHost implements PlatformContract {
    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "Uni-PluginLoginUni";
    /** The game code this client is built for. */
    private static final String GAME_ID = "qrsj_mini_cn_1";

    /** Base64 of the SDK's "cloudInit" message, set by app.callback.LoginMessageHandler. */
    public volatile String cloudInitData;
    /**
     * Only setDebug writes this within this class, and nothing here reads it.
     */
    public volatile boolean debug;
    /**
     * Guards initSdk so its body runs at most once for this instance.
     */
    private volatile boolean sdkStarted;
    /**
     * Stays false until the GameInitCallback lambda runs; isLoginSupported reports exactly this
     * value.
     */
    private volatile boolean sdkReady;

    @Override
    public void start() {
        // The instance becomes the PlatformContract implementation registered through ServiceHost.
        registerService(PlatformContract.class, this);
    }

    public void onRegistered() {
        Logger.info(TAG, "registered");
    }

    /** Starts the SDK once; the guest-login switch comes from the "disable_login" setting. */
    public void initSdk(Context context) {
        // Later calls from login, preloadSdk or onApplicationCreate end here.
        if (sdkStarted) {
            return;
        }
        // The flag is set before any SDK work, so a second call made while setup is still running
        // also returns early.
        sdkStarted = true;
        Logger.info(TAG, "initSdk");
        SdkMgr.init(context);
        // The shared sender list is created lazily. A CopyOnWriteArrayList can be iterated while
        // handlers are being added.
        if (UniManager.uniReceiver.senders == null) {
            UniManager.uniReceiver.senders = new CopyOnWriteArrayList<>();
        }
        // The guard above keeps this to one handler per instance.
        UniManager.uniReceiver.senders.add(new LoginMessageHandler(this));
        // sdkReady only changes when this callback's lambda runs, so login can be attempted before
        // isLoginSupported turns true.
        new LoginDisableChecker(new GameInitCallback(SdkMgr.getInst(), () -> {
            sdkReady = true;
            Logger.info(TAG, "sdk ready");
            // A Kotlin function type returning Unit requires the Java lambda to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        })).run();
    }

    /** With the pay-account login the SDK is started here, once the user has agreed to privacy. */
    public void onApplicationCreate(Context context) {
        initSdk(context);
    }

    @Override
    public ActivityHelper createLifecycleHelper(Activity activity) {
        // Every activity gets the same shared callback object, and the activity argument is not
        // used.
        return UniManager.activityCallback;
    }

    @Override
    public DialogController getBizHandler(BizType bizType) {
        return new UniLoginBridge(bizType);
    }

    @Override
    public String getConfigValue(ConfigKey configKey) {
        // Keys that have no case here return null.
        switch (configKey) {
            case GAME_ID:
                return GAME_ID;
            case APP_CHANNEL:
                return SdkMgr.getInst().getChannel();
            case UNI_UDID:
                return SdkMgr.getInst().getPropStr("DEVICE_ID");
            case CLOUD_INIT:
                // Null until it is set elsewhere, and null again after reset.
                return cloudInitData;
            default:
                return null;
        }
    }

    @Override
    public LoginImpl getLoginImpl() {
        return LoginImpl.UNI_SDK;
    }

    /** Sign-in goes through the SDK once it is ready. */
    @Override
    public boolean isLoginSupported() {
        return sdkReady;
    }

    @Override
    public void login(Context context, BooleanCallback booleanCallback) {
        // The application context keeps the SDK from holding on to the calling activity.
        initSdk(context.getApplicationContext());
        // The delegate is installed before ntLogin, so the SDK's answer reaches this call's
        // booleanCallback.
        UniManager.uniCallback.setUniDelegate(new UniDelegate() {
            @Override
            public void onLoginFailed() {
                booleanCallback.onResult(false);
            }

            @Override
            public void onLoginSucceeded(int code) {
                // The SDK's code is ignored. SDK success only starts the game login, and signIn
                // answers the callback.
                signIn(booleanCallback);
            }
        });
        // This only starts the SDK login. The result arrives through the delegate above.
        SdkMgr.getInst().ntLogin();
    }

    /**
     * Logs the SDK's signed-in user in to the game API; the account it returns is stored and the
     * account service logs in before the callback hears true.
     */
    private void signIn(BooleanCallback booleanCallback) {
        GamerInterface sdk = SdkMgr.getInst();
        HashMap<String, Object> extra = new HashMap<>();
        // This device id comes from DevicesUtils and is separate from the SDK's DEVICE_ID argument
        // below.
        extra.put("device_id", DevicesUtils.getDeviceId());
        // The arguments, in order, are the game id, SAUTH_JSON, DEVICE_ID, UIN, extra, device info
        // and SESSION. The reply is parsed into GasLoginResponse.
        new HttpRequester().gasLogin(GAME_ID, sdk.getPropStr("SAUTH_JSON"), sdk.getPropStr("DEVICE_ID"),
                sdk.getPropStr("UIN"), extra, DevicesUtils.getDeviceInfo(), sdk.getPropStr("SESSION"),
                GasLoginResponse.class, resp -> {
                    // A reply with a null or empty userId or token counts as failure and nothing
                    // is saved.
                    if (TextUtils.isEmpty(resp.userId) || TextUtils.isEmpty(resp.token)) {
                        booleanCallback.onResult(false);
                        return;
                    }
                    AccountPref.getInstance().saveLogin(resp.userId, resp.token, resp.encrypt);
                    // This runs only after the new login is saved, so anything the account service
                    // reloads afterwards sees it.
                    ServiceLocator.get(AccountPlugin.class).clearCache();
                    booleanCallback.onResult(true);
                }, (code, msg) -> {
                    // A failed request logs its code and message, then answers false.
                    Logger.info(TAG, "game login failed, " + code + ", " + msg);
                    booleanCallback.onResult(false);
                });
    }

    @Override
    public void logout() {
        // This only logs out of the SDK. The login saved in AccountPref is not touched here.
        SdkMgr.getInst().ntLogout();
    }

    @Override
    public void preloadSdk(Context context) {
        initSdk(context.getApplicationContext());
    }

    @Override
    public void reset() {
        // Only the cloud-init data is cleared. sdkStarted and sdkReady stay as they are, so the
        // SDK is not set up again.
        cloudInitData = null;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
