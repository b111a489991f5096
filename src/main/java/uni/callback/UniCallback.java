/*
 * Receives SDK results through many listener interfaces and relays most of them to the cloud game
 * client or to a UniDelegate set with setUniDelegate. Login and logout codes become delegate
 * calls, and init codes 0 and 2 fire the dismiss callback kept in GlobalState. onExtendFuncCall
 * carries the most logic: it forwards the JSON, may issue a gasLogin request that refreshes the
 * stored real-name flag, and stores a ticket in local preferences. The remaining listeners only
 * log their arguments.
 */
package uni.callback;

import app.core.common.AccountPrefUtil;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.cloudgame_client.CloudGameClient;

import app.plugin.account.AccountPref;
import app.account.model.GasLoginResponse;
import app.gaming.launch.PrestartPrefs;
import app.http.HttpRequester;
import app.log.Logger;
import app.mibetix.MiniLocalStore;
import app.plugin.ServiceLocator;
import kotlin.jvm.internal.Intrinsics;
import ui.contract.DismissCallback;
import ui.contract.GlobalState;
import ui.contract.PlatformContract;
import app.util.StringUtils2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class UniCallback implements OnLoginDoneListener, OnLogoutDoneListener, OnOrderCheckListener, OnFinishInitListener, OnContinueListener, OnExitListener, QueryFriendListener, QueryRankListener, OnProtocolFinishListener, OnExtendFuncListener, OnCodeScannerListener, OnWebViewListener {
    /**
     * Stays null until setUniDelegate is called; every use checks for null, so early SDK callbacks
     * just skip the delegate.
     */
    public UniDelegate delegate;
    public final String TAG = "Uni-UniCallback";

    /**
     * Rejects null with an exception, so this method can set the delegate but never clear it.
     */
    public final void setUniDelegate(UniDelegate uniDelegate) {
        if (uniDelegate != null) {
            this.delegate = uniDelegate;
        } else {
            Intrinsics.throwNpe("delegate");
            throw null;
        }
    }

    @Override
    public void OnWebViewNativeCall(String str, String str2) {
        Logger.infoArgs(this.TAG, "OnWebViewNativeCall", str, str2);
        // Relays both strings of the web view call to the cloud game client as received.
        CloudGameClient.getInst().notifyOnWebViewNativeCall(str, str2);
    }

    @Override
    public void onExtendFuncCall(String str) {
        AccountPref accountPref = AccountPref.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(accountPref, "AccountPrefUtil.getInstance()");
        // Defaults to false when never stored, so the first leave event always starts the refresh
        // below.
        boolean isRealName = accountPref.prefs.getBoolean("HAS_REAL_NAME", false);
        Logger.info(this.TAG, "onExtendFuncCall, json:" + str + ", isRealName:" + isRealName);
        // Forwarded before parsing, so the client gets the raw JSON even when it is not valid and
        // the parse below throws.
        CloudGameClient.getInst().notifyOnExtendFuncCall(str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // Leaving the SDK without a known real-name status: log in again to refresh it
            if (jSONObject.optString("methodId", "").equals("callbackLeaveSdk") && !isRealName) {
                // Failure only logs; the stored flag keeps its old value.
                SimpleHttp.FailListener failListener = new SimpleHttp.FailListener() {
                    @Override
                    public final void onFail(int i, String str2) {
                        StringUtils2.logJoin("gas login failed, ", i, ", ", str2, UniCallback.this.TAG);
                    }
                };
                SimpleHttp.SuccessListener<GasLoginResponse> successListener = new SimpleHttp.SuccessListener<GasLoginResponse>() {
                    public void onSuccess(GasLoginResponse gasLoginResponse) {
                        GasLoginResponse gasLoginResponse2 = gasLoginResponse;
                        if (gasLoginResponse2 == null) {
                            Intrinsics.throwNpe("resp");
                            throw null;
                        }
                        Logger.info(UniCallback.this.TAG, "gas login success, " + gasLoginResponse2);
                        AccountPref accountPref = AccountPref.getInstance();
                        // Status 2 stores true; any other status, such as 1, stores false.
                        Boolean valueOf = Boolean.valueOf(gasLoginResponse2.realNameStatus == 2);
                        // commit writes synchronously, so the flag is on disk when this listener
                        // returns.
                        accountPref.prefs.edit().putBoolean("HAS_REAL_NAME", valueOf.booleanValue()).commit();
                    }
                };
                // 1 when the SDK holds a non-empty original guest uid, else 0; only with 1 is
                // origin_sdkuid sent.
                int hasOriginGuest = !TextUtils.isEmpty(SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID")) ? 1 : 0;
                HttpRequester requester = new HttpRequester();
                String gameId = ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.GAME_ID);
                String sauthJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
                String sdkDeviceId = SdkMgr.getInst().getPropStr("DEVICE_ID");
                String uin = SdkMgr.getInst().getPropStr("UIN");
                // Extra login fields: the optional ones are added only when present, the rest
                // every time.
                HashMap<String, Object> map = new HashMap<>();
                if (hasOriginGuest != 0) {
                    String originGuestUid = SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID");
                    Intrinsics.checkExpressionValueIsNotNull(originGuestUid, "SdkMgr.getInst().getProp\u2026nstProp.ORIGIN_GUEST_UID)");
                    map.put("origin_sdkuid", originGuestUid);
                }
                CharSequence prestartId = PrestartPrefs.getPrestartId();
                // Skips both a null and an empty prestart id.
                if (prestartId != null && prestartId.length() != 0) {
                    map.put("prestart_id", prestartId);
                }
                String deviceId = DevicesUtils.getDeviceId();
                Intrinsics.checkExpressionValueIsNotNull(deviceId, "DevicesUtils.getDeviceId()");
                map.put("device_id", deviceId);
                // Fixed flags sent with every refresh request.
                map.put("fresh_ntlogin", "1");
                map.put("is_easebar", Boolean.FALSE);
                // The result arrives through the two listeners above, which either log the failure
                // or store the real-name flag.
                requester.gasLogin(gameId, sauthJson, sdkDeviceId, uin, map, DevicesUtils.getDeviceInfo(), SdkMgr.getInst().getPropStr("SESSION"), GasLoginResponse.class, successListener, failListener);
            }
            // Checked independently of the branch above, though one methodId value can match only
            // one of them.
            if (jSONObject.optString("methodId", "").equals("getUserTicket")) {
                // A missing result stores an empty string, replacing any older ticket.
                String optString = jSONObject.optString("result", "");
                Intrinsics.checkExpressionValueIsNotNull(optString, "ticket");
                // Creates the shared preferences handle on first use and caches it in
                // MiniLocalStore for later callers.
                SharedPreferences sp = MiniLocalStore.cachedPrefs;
                if (sp == null) {
                    sp = CGApp.getContext().getSharedPreferences("cg_mini_local", 0);
                    MiniLocalStore.cachedPrefs = sp;
                    Intrinsics.checkExpressionValueIsNotNull(sp, "sp");
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mpay_ticket", optString);
                // apply writes in the background, unlike the commit used for the real-name flag.
                editor.apply();
            }
        } catch (Exception e) {
            Logger.error(this.TAG, "onExtendFuncCall error, " + e);
        }
    }

    @Override
    public void codeScannerFinish(int i, String str) {
        Logger.infoArgs(this.TAG, "codeScannerFinish", Integer.valueOf(i), str);
        CloudGameClient.getInst().notifyCodeScannerDone(i, str);
    }

    @Override
    public void continueGame() {
        // Continue and exit requests are only logged; no game or app state changes here.
        Logger.info(this.TAG, "continueGame");
    }

    @Override
    public void exitApp() {
        Logger.info(this.TAG, "exitApp");
    }

    @Override
    public void finishInit(int i) {
        Logger.infoArgs(this.TAG, "finishInit", Integer.valueOf(i));
        // Codes 0 and 2 set GlobalState.shown and fire the dismiss callback once; other codes,
        // such as 1, change nothing.
        if (i == 0 || i == 2) {
            GlobalState.shown = true;
            DismissCallback dismissCallback = GlobalState.dismissCallback;
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
            // Cleared so a later init result cannot fire the same callback again.
            GlobalState.dismissCallback = null;
        }
    }

    @Override
    public void loginDone(int i) {
        Logger.info(this.TAG, "loginDone " + i + ", " + this.delegate);
        // The client is notified for every code, before the delegate is told.
        CloudGameClient.getInst().notifyLoginDone(i);
        // Code 0 means success, so the delegate always receives 0 here.
        if (i == 0) {
            UniDelegate uniDelegate = this.delegate;
            if (uniDelegate != null) {
                uniDelegate.onLoginSucceeded(i);
                return;
            }
            return;
        }
        // Any non-zero code logs out on the platform before the delegate hears of the failure; for
        // example, code 1 first logs out, then calls onLoginFailed.
        ServiceLocator.get(PlatformContract.class).logout();
        UniDelegate uniDelegate2 = this.delegate;
        if (uniDelegate2 != null) {
            uniDelegate2.onLoginFailed();
        }
    }

    @Override
    public void logoutDone(int i) {
        Logger.infoArgs(this.TAG, "onLogoutDone", Integer.valueOf(i));
        CloudGameClient.getInst().notifyLogoutDone(i);
        // Codes 0 and 3 both call onLoginFailed on the delegate; any other code, such as 1, is
        // only relayed to the client above.
        if (i != 0) {
            if (i == 3) {
                UniDelegate uniDelegate = this.delegate;
                if (uniDelegate != null) {
                    uniDelegate.onLoginFailed();
                    return;
                }
                return;
            }
            return;
        }
        UniDelegate uniDelegate2 = this.delegate;
        if (uniDelegate2 != null) {
            uniDelegate2.onLoginFailed();
        }
    }

    @Override
    public void orderCheckDone(OrderInfo orderInfo) {
        // Order results are only logged; nothing here consumes or verifies them.
        Logger.infoArgs(this.TAG, "orderCheckDone", orderInfo);
    }

    @Override
    public void orderConsumeDone(OrderInfo orderInfo) {
        Logger.infoArgs(this.TAG, "orderConsumeDone", orderInfo);
    }

    @Override
    public void onApplyFriendFinished(boolean z) {
        Logger.infoArgs(this.TAG, "onApplyFriendFinished", Boolean.valueOf(z));
    }

    @Override
    public void onInviteFriendListFinished(List<String> list) {
        Logger.infoArgs(this.TAG, "onInviteFriendListFinished", list);
    }

    @Override
    public void onInviterListFinished(List<AccountInfo> list) {
        Logger.infoArgs(this.TAG, "onInviterListFinished", list);
    }

    @Override
    public void onIsDarenUpdated(boolean z) {
        Logger.infoArgs(this.TAG, "onIsDarenUpdated", Boolean.valueOf(z));
    }

    @Override
    public void onOpenExitViewFailed() {
        Logger.info(this.TAG, "onOpenExitViewFailed");
    }

    @Override
    public void onProtocolFinish(int i) {
        Logger.infoArgs(this.TAG, "onProtocolFinish", Integer.valueOf(i));
        // Relays the protocol result code to the cloud game client unchanged.
        CloudGameClient.getInst().notifyProtocolFinish(i);
    }

    @Override
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> list) {
        Logger.infoArgs(this.TAG, "onQueryAvailablesInviteesFinished", list);
    }

    @Override
    public void onQueryFriendListFinished(List<AccountInfo> list) {
        Logger.infoArgs(this.TAG, "onQueryFriendListFinished", list);
    }

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> list) {
        Logger.infoArgs(this.TAG, "onQueryFriendListInGameFinished", list);
    }

    @Override
    public void onQueryMyAccountFinished(AccountInfo accountInfo) {
        Logger.infoArgs(this.TAG, "onQueryMyAccountFinished", accountInfo);
    }

    @Override
    public void onQueryRankFinished(List<AccountInfo> list) {
        Logger.infoArgs(this.TAG, "onQueryRankFinished", list);
    }

    @Override
    public void onUpdateAchievement(boolean z) {
        Logger.infoArgs(this.TAG, "onUpdateAchievement", Boolean.valueOf(z));
    }

    @Override
    public void onUpdateRankFinished(boolean z) {
        Logger.infoArgs(this.TAG, "onUpdateRankFinished", Boolean.valueOf(z));
    }
}
