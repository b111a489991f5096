/*
 * Holds the account state of the app and reacts to the events that change it. start() builds the
 * key-value store, the push listener, the account service and the login-state module, registers
 * them as services, and hooks this object into database, network and push-socket notifications.
 * When the database opens, initAccountIfNeeded and refreshUserData run, and push results arrive in
 * onResult, which stores values through the key-value store or logs the user out. clearCache sets
 * loggedIn and refresh clears it, each fanning out to a single priority listener and a list of
 * listeners; until start() has run, key reads give null or the default and writes are dropped.
 */
package app.account;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.cloud.push.data.DataTicket;
import com.netease.android.cloud.push.data.ResponseAuth;
import com.netease.android.cloud.push.data.ResponseCancellationByOtherEndpoint;
import com.netease.android.cloud.push.data.ResponseError;
import com.netease.android.cloud.push.data.ResponseMessage;
import com.netease.android.cloud.push.data.ResponsePaymentStatus;
import com.netease.android.cloud.push.data.ResponsePrivateChatSwitch;
import com.netease.android.cloud.push.data.ResponseUserConfigUpdate;
import com.netease.android.cloud.push.data.ResponseUserLevel;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.db.AbstractDataBase;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.R;
import com.netease.android.cloudgame.plugin.export.data.ResponseLiveSetting;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.account.api.AccountService;
import app.account.api.AuthTokenFailListener;
import app.account.api.AuthTokenRequest;
import app.account.api.AuthTokenSuccessListener;
import app.account.api.BindCaptchaFailListener;
import app.account.api.BindCaptchaRequest;
import app.account.api.BindCaptchaSuccessListener;
import app.account.api.LiveSettingFailListener;
import app.account.api.LiveSettingRequest;
import app.account.api.LiveSettingSuccessListener;
import app.account.api.PushMsgCallback;
import app.account.api.PushMsgErrorListener;
import app.account.api.PushMsgRequest;
import app.account.api.UserInfoFailListener;
import app.account.api.UserInfoRequest;
import app.account.api.UserInfoSuccessListener;
import app.account.api.UserSingleConfigCallback;
import app.account.api.UserSingleConfigErrorCallback;
import app.account.api.UserSingleConfigRequest;
import app.database.DatabaseListener;
import app.database.ListenerRegistry;
import app.log.Logger;
import app.network.ApiPaths;
import app.network.NetworkMonitor2;
import app.plugin.ServiceHost;
import app.plugin.ServiceLocator;
import app.core.common.AccountPrefUtil;
import app.push.PushNotifier;
import app.task.TaskExecutor;
import app.util.StringUtils2;
import gaming.util.GamingUtil;
import ui.contract.AccountContract;
import ui.contract.ConnectionListener;
import ui.contract.GameEventContract;
import ui.contract.MiniGameContract;
import ui.contract.ResultListener;
import ui.contract.SocketContract;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class AccountPlugin extends ServiceHost implements AccountContract,
        NetworkMonitor2.Listener, ResultListener,
        DatabaseListener {

    public final String tag2 = "PluginAccount";
    /**
     * Volatile so a change made on one thread is seen by others; clearCache sets it true and
     * refresh sets it false.
     */
    public volatile boolean loggedIn;
    /**
     * True once a non-empty UID has been found in storage; refresh resets it so the next
     * initAccountIfNeeded call checks again.
     */
    public volatile boolean accountInitialized;
    /**
     * Guarded by its own monitor; notification loops iterate copyAccountCallbacks instead, so
     * listeners may add or remove themselves while being notified.
     */
    public final LinkedList<ConnectionListener> accountCallbacks = new LinkedList<>();
    /**
     * Single listener slot, filled by addListener with the flag set; a new registration replaces
     * the old one, and it is notified before the list on login and logout.
     */
    public ConnectionListener accountLogin2;
    public AccountKvStore accountStorage;

    /**
     * refresh removes it from the app handler when it is set.
     */
    public Runnable vipExpireRunnable;
    public AccountModule loginStateHolder;
    public PushNotifyListener pushHandler;
    public AccountService accountService;
    public void onAccountLogin() {

    }

    public void onAccountLogout() {

    }

    @Override
    public void addListener(@NonNull ConnectionListener accountCallback, boolean accountLogin2) {
        if (accountLogin2) {
            this.accountLogin2 = accountCallback;
        } else {
            synchronized (accountCallbacks) {
                if (!accountCallbacks.contains(accountCallback)) {
                    accountCallbacks.add(accountCallback);
                }
                if (loggedIn) {
                    CGApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(tag2, "supply accountLogin for "
                                    + accountCallback);
                            accountCallback.onError(AccountPrefUtil.getInstance().getUid());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void removeListener(
            @NonNull ConnectionListener accountCallback) {
        synchronized (accountCallbacks) {
            accountCallbacks.remove(accountCallback);
        }
    }

    @NonNull
    public final List<ConnectionListener> copyAccountCallbacks() {
        synchronized (accountCallbacks) {
            return new ArrayList<ConnectionListener>(accountCallbacks);
        }
    }

    @Override
    public void onDataBaseCreate(@NonNull AbstractDataBase db) {

    }

    @Override
    public void onDataBaseOpen(@NonNull AbstractDataBase db) {
        Logger.info(tag2, "onDataBaseOpen cache");
        if ("cache".equals("cache")) {
            // 缓存数据好了
            initAccountIfNeeded();
            refreshUserData();
        }
    }

    @Override
    public void onDataBaseUpgrade(@NonNull AbstractDataBase db,
                                  @NonNull Set<String> upgradeTables) {

    }

    @Override
    public void onNetworkChanged() {

        if (loggedIn) {
            Logger.info(tag2, "onNetworkChanged, need check login status");
            ServiceLocator.getService("push", SocketContract.class).connect();
        }
    }

    @Override
    public void onResult(Object data, String message) {
        Logger.info(tag2, "push msg " + message);
        if (data == null) {
            return;
        }

        if (data instanceof ResponseAuth) {
            Logger.info(tag2, "receive ResponseAuth");
            refreshUserData();
            ResponseAuth resp = (ResponseAuth) data;
            // A ticket takes priority, ticketTips is used only when ticket is null, and with both
            // null nothing is shown.
            if (resp.ticket != null) {
                handleQueueSuccess(resp.ticket);
            } else if (resp.ticketTips != null) {
                handleQueueSuccess(resp.ticketTips);
            }
        } else if (data instanceof ResponseError) {
            Logger.info(tag2, "receive ResponseError");

            ResponseError error = (ResponseError) data;
            // Codes other than these two are only logged.
            switch (error.code) {
                case 10002: {
                    refreshUserData();
                    break;
                }

                case 1006: {
                    refresh();
                    GamingUtil.showToastRes(R.string.common_login_token_invalid);
                    break;
                }
            }
        } else if (data instanceof ResponseMessage) {
            Logger.info(tag2, "receive ResponseMessage, unread: "
                    + ((ResponseMessage) data).unreadCount);
            ResponseMessage msg = (ResponseMessage) data;
            // A negative count is ignored, leaving the stored unread value as it was; zero is
            // stored.
            if (msg.unreadCount >= 0) {
                ServiceLocator.getService("account", AccountKvStore.class)
                        .putValue(AccountKey.PUSH_NOTIFY_UNREAD.name(), String.valueOf(msg.unreadCount), false);
            }
        } else if (data instanceof ResponsePrivateChatSwitch) {
            Logger.info(tag2, "private chat switch is_on: "
                    + ((ResponsePrivateChatSwitch) data).isOn());
            ServiceLocator.getService(AccountContract.class)
                    .saveKeyFlag(AccountKey.PRIVATE_CHAT_SWITCH_OPEN, ((ResponsePrivateChatSwitch) data).isOn());
        } else if (data instanceof ResponseUserConfigUpdate) {
            // Only changed keys that match an AccountKey name exactly are saved, as String.valueOf
            // text, so a null value is stored as "null". For {IS_VIP: true, foo: 1}, IS_VIP is
            // saved as "true" and foo is dropped.
            AccountKey[] vals = AccountKey.values();
            List<String> names = new ArrayList<>(vals.length);
            for (AccountKey k : vals) {
                names.add(k.name());
            }
            ResponseUserConfigUpdate resp = (ResponseUserConfigUpdate) data;
            for (String s : resp.getChangedConfig().keySet()) {
                if (names.contains(s)) {
                    AccountContract account = ServiceLocator.getService(AccountContract.class);
                    for (AccountKey k : vals) {
                        if (k.name().equals(s)) {
                            account.saveKeyString(k, String.valueOf(resp.getChangedConfig().get(s)));
                            break;
                        }
                    }
                }
            }
        } else if (data instanceof ResponseUserLevel) {
            Logger.info(tag2, "new level " + ((ResponseUserLevel) data).getUserLevel());
            ResponseUserLevel resp = (ResponseUserLevel) data;
            // Levels of zero or below are not stored.
            if (resp.getUserLevel() > 0) {
                ServiceLocator.getService(AccountContract.class)
                        .saveKeyInt(AccountKey.MY_USER_LEVEL, resp.getUserLevel());
            }
        } else if (data instanceof ResponseCancellationByOtherEndpoint) {
            // account has been cancelled by other device.
            refresh();
            GamingUtil.showToastRes(R.string.common_login_token_invalid);
        } else if (data instanceof ResponsePaymentStatus) {
            ResponsePaymentStatus res = (ResponsePaymentStatus) data;
            // Only the exact status "paid" triggers this call, the same applyDefaults call that
            // refreshUserData makes.
            if ("paid".equals(res.status)) {
                GamingUtil.applyDefaults(this, null, null, 3, null);
            }
        }
    }

    public final void refreshUserData() {
        // Queues independent requests whose replies come back in no set order: live settings, user
        // config for the black-phone keys and the newest push message, plus several settings
        // syncs. Each is queued before any reply arrives, so a failing reply cannot keep the
        // others from being sent.
        AccountService service = ServiceLocator.getService("account", AccountService.class);
        SimpleHttp.SuccessListener<ResponseLiveSetting> listener = new SimpleHttp.SuccessListener<ResponseLiveSetting>() {
            @Override
            public void onSuccess(@NonNull ResponseLiveSetting resp) {
                Logger.info(tag2, "get live setting success,"+resp.getYunxinAppKey());
                // An empty key is not stored, and nothing is stored if storage was never created.
                if (!TextUtils.isEmpty(resp.getYunxinAppKey()) && accountStorage != null) {
                    accountStorage.putValue(AccountKey.YUNXIN_APP_KEY.name(), resp.getYunxinAppKey(), false);
                }
            }
        };
        LiveSettingRequest request = new LiveSettingRequest(ApiPaths.url("/api/v2/live-room/@current/setting"));
        request.responseListener = new LiveSettingSuccessListener<>(listener);
        request.errorListener = new LiveSettingFailListener(service);
        SimpleHttp.Companion.addRequest(request);

        GamingUtil.applyDefaults(this, null, null, 3, null);

        // HashSet order decides the order of the query parameters, for example
        // ?room_black_phone=true&room_chat_black_phone=true, in no fixed sequence.
        final Set<AccountKey> requestKeys = new HashSet<>(blackPhoneKeys);
        Logger.info(tag2, "get user config: " + requestKeys);
        // accountService is set in start(); before that, no config request is sent.
        if (null != accountService) {
            AccountKeyResultCallback resultCallback = new AccountKeyResultCallback(this, requestKeys);
            Uri.Builder builder = Uri.parse(ApiPaths.url("/api/v2/user_single_config")).buildUpon();
            if (!requestKeys.isEmpty()) {
                for (AccountKey key : requestKeys) {
                    builder.appendQueryParameter(key.name(), String.valueOf(true));
                }
                UserSingleConfigRequest configRequest = new UserSingleConfigRequest(builder, builder.toString());
                configRequest.rawResponseListener = new UserSingleConfigCallback(accountService, resultCallback);
                configRequest.errorListener = new UserSingleConfigErrorCallback(accountService);
                SimpleHttp.Companion.addRequest(configRequest);
            }
        }

        AccountService account = ServiceLocator.getService("account", AccountService.class);
        PushMsgRequest pushMsgRequest = new PushMsgRequest(
                ApiPaths.url("/api/v2/push_msgs?count=%d&before_id=%s&after_id=%s", 1, "", ""));
        pushMsgRequest.responseListener = new PushMsgCallback<>(account, null);
        pushMsgRequest.errorListener = PushMsgErrorListener.INSTANCE;
        SimpleHttp.Companion.addRequest(pushMsgRequest);

        CustomizeSettings.INSTANCE.syncSettings("red_packet", "expire_seconds", true, null, null);
        CustomizeSettings.INSTANCE.syncGroup("realname", null, 5000);
        CustomizeSettings.INSTANCE.syncGroup("hardware", null, 5000);
    }

    public final void initAccountIfNeeded() {
        // Returns at once after the first success; while no UID is stored the flag stays false,
        // and every call checks again.
        if (accountInitialized) {
            return;
        }

        accountInitialized = !TextUtils.isEmpty(getToken());
        Logger.info(tag2, "account initialized, " + accountInitialized);
        if (accountInitialized) {
            for (ConnectionListener cb : copyAccountCallbacks()) {
                // Each listener gets onClosed once for each change to initialized.
                cb.onClosed();
            }
        }
    }

    public final void handleQueueSuccess(@NonNull DataTicket ticket) {
        Logger.info(tag2, "handleQueueSuccess, " + ticket.jsonString);
        PushNotifier.showQueueSuccessIfBackground(CGApp.getContext(), ticket);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public boolean isVip() {
        // Reads through the registered AccountContract, not directly through this object's
        // storage, and defaults to false when IS_VIP is missing.
        return ServiceLocator.getService(AccountContract.class)
                .updateKeyFlag(AccountKey.IS_VIP, false);
    }

    @Override
    public boolean isAccountReady() {
        return accountInitialized;
    }

    @Override
    public String getToken() {
        // Returns the stored UID value, or null before start() creates the storage.
        return accountStorage != null ? accountStorage.getValue(AccountKey.UID.name()) : null;
    }

    @Override
    public String readKeyString(AccountKey key) {
        return accountStorage != null ? accountStorage.getValue(key.name()) : null;
    }

    @Override
    public void saveKeyString(AccountKey key, String value) {
        if (accountStorage != null) {
            accountStorage.putValue(key.name(), value, false);
        }
    }
    @Override
    public int readKeyInt(AccountKey key, int defValue) {
        // A missing key or text that is not an int gives defValue, and bad text is logged. "12"
        // gives 12, while "12.5" or "abc" give defValue.
        String value = readKeyString(key);
        int valueInt = defValue;
        if (value != null) {
            try {
                valueInt = Integer.parseInt(value);
            } catch (Exception e) {
                Logger.error(tag2, e);
            }
        }
        return valueInt;
    }
    @Override
    public boolean updateKeyFlag(AccountKey key, boolean defValue) {
        // Boolean.parseBoolean gives true only for "true" in any case and false for any other
        // text, so defValue applies only when the key is missing: "TRUE" gives true, while "yes"
        // gives false even with defValue true.
        String value = readKeyString(key);
        boolean valueFlag = defValue;
        if (value != null) {
            try {
                valueFlag = Boolean.parseBoolean(value);
            } catch (Exception e) {
                Logger.error(tag2, e);
            }
        }
        return valueFlag;
    }
    @Override
    public void saveKeyInt(AccountKey key, int value) {
        // Ints and flags are stored as their decimal or true/false text, which readKeyInt and
        // updateKeyFlag read back.
        saveKeyString(key, String.valueOf(value));
    }
    @Override
    public void saveKeyFlag(AccountKey key, boolean value) {
        saveKeyString(key, String.valueOf(value));
    }

    @Override
    public Long getUserId() {
        // Parses the UID value. Missing or non-numeric text returns null.
        String uidStr = accountStorage != null ? accountStorage.getValue(AccountKey.UID.name()) : null;
        if (uidStr != null) {
            // toLongOrNull also gives null for a number outside the long range.
            return StringsKt.toLongOrNull(uidStr);
        }
        return null;
    }

    @Override
    public Long getExpireTime() {
        // Parses the VIP_EXPIRE_DATE value. Missing or non-numeric text returns null.
        String expireTimeStr = accountStorage != null ? accountStorage.getValue(AccountKey.VIP_EXPIRE_DATE.name()) : null;
        if (expireTimeStr != null) {
            return StringsKt.toLongOrNull(expireTimeStr);
        }
        return null;
    }

    @Override
    public void fetchUserInfo(final SimpleHttp.SuccessListener<UserInfoResponse> successListener, final SimpleHttp.FailListener failListener) {
        AccountService service = ServiceLocator.getService("account", AccountService.class);
        SimpleHttp.SuccessListener listener = new UserInfoCallback<>(this, failListener, successListener);
        UserInfoRequest request = new UserInfoRequest(ApiPaths.url("/api/v2/users/@me"));
        request.responseListener = new UserInfoSuccessListener<>(listener);
        request.errorListener = new UserInfoFailListener(service, failListener);
        SimpleHttp.Companion.addRequest(request);
    }

    @Override
    public void requestToken(String phone, String captcha, final SimpleHttp.SuccessListener<String> successListener) {
        AccountService service = accountService;
        if (service != null) {
            Logger.info(service.tag, "getVerifyCode " + phone);
            if (phone.length() > 0) {
                BindCaptchaRequest request = new BindCaptchaRequest(ApiPaths.url("/api/v2/micro_user_account/bind_captcha"));
                request.params.put("phone", phone);
                request.rawResponseListener = new BindCaptchaSuccessListener(service, successListener);
                request.errorListener = new BindCaptchaFailListener(service);
                SimpleHttp.Companion.addRequest(request);
            }
        }
    }

    @Override
    public void fetchAccountName(@NonNull final TaskExecutor.ResultCallbackItem<String> callback) {
        AccountService service = ServiceLocator.getService("account", AccountService.class);
        SimpleHttp.SuccessListener listener = new AuthTokenCallback<>(callback);
        AuthTokenErrorCallback errorListener = new AuthTokenErrorCallback(callback);
        AuthTokenRequest request = new AuthTokenRequest(ApiPaths.url("/api/v2/auth-token"));
        request.rawResponseListener = new AuthTokenSuccessListener(service, listener, errorListener);
        request.errorListener = new AuthTokenFailListener(errorListener);
        SimpleHttp.Companion.addRequest(request);
    }

    @Override
    public void refresh() {
        Logger.info(tag2, "doLogout");
        if (accountLogin2 != null) {
            accountLogin2.onConnected();
        }
        Logger.info(tag2, "account logout");
        if (loginStateHolder != null) {
            loginStateHolder.dataStore.loginState.setValue(null);
        }
        for (ConnectionListener supplier : copyAccountCallbacks()) {
            supplier.onConnected();
        }
        loggedIn = false;
        accountInitialized = false;

        AccountPrefUtil.getInstance().clear();
        // Cancels any pending VIP expiry task so that it cannot fire for the logged-out user.
        if (null != vipExpireRunnable) {
            CGApp.getHandler().removeCallbacks(vipExpireRunnable);
        }
    }

    @Override
    public void clearCache() {
        String userId = AccountPrefUtil.getInstance().getUid();
        Logger.info(tag2, "doLogin " + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        AccountPrefUtil.getInstance().clear();
        ConnectionListener callback = this.accountLogin2;
        if (callback != null) {
            callback.onError(userId);
        }
        if (!this.loggedIn) {
            Logger.info(this.tag2, "account login");
            this.loggedIn = true;
            for (ConnectionListener supplier : copyAccountCallbacks()) {
                supplier.onError(userId);
            }
        }
    }

    @Override
    public void start() {
        accountStorage = new AccountKvStore();
        pushHandler = new PushNotifyListener();
        accountService = new AccountService();
        loginStateHolder = new AccountModule();

        registerService(AccountService.class, accountService);
        registerService(AccountKvStore.class, accountStorage);
        registerService(PushNotifyListener.class, pushHandler);
        // GameEventContract is served by an EmptyAccountService, and one AccountModule instance
        // serves both MiniGameContract and AccountModule.
        registerService(GameEventContract.class, new EmptyAccountService());
        registerService(MiniGameContract.class, loginStateHolder);
        registerService(AccountModule.class, loginStateHolder);

        ListenerRegistry.INSTANCE.register(accountStorage);
        ListenerRegistry.INSTANCE.register(pushHandler);
        ListenerRegistry.INSTANCE.register(this);
        NetworkMonitor2.INSTANCE.register(this);

        // From here on, push results arrive in onResult.
        ServiceLocator.getService("push", SocketContract.class)
                .addResultListener(this);
    }

    /**
     * Four keys, each sent as a true query flag in the user-config request of refreshUserData.
     */
    public final Set<AccountKey> blackPhoneKeys = StringUtils2.toSet(
            new AccountKey[]{AccountKey.room_chat_black_phone, AccountKey.room_private_chat_black_phone,
                    AccountKey.room_black_phone, AccountKey.group_chat_black_phone});

}
