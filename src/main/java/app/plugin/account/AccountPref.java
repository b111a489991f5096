package app.plugin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;

import java.util.HashMap;

/**
 * The signed-in account's key-value store, kept in the "account" SharedPreferences file. It is
 * read by several processes, so reload() reopens the file to see another process's writes.
 * String values default to "".
 */
public final class AccountPref {
    private static final String NAME = "account";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ENCRYPT = "encrypt";
    private static final String KEY_FULL_ENCRYPT = "full_encrypt";
    private static final String KEY_NEW_API = "new_api";
    private static final String KEY_STATE_GUARD = "state_guard";

    private static volatile AccountPref instance;

    /** Opened by load() (or on first read); needs CGApp's application. */
    public SharedPreferences prefs;

    private AccountPref() {
    }

    public static AccountPref getInstance() {
        AccountPref pref = instance;
        if (pref == null) {
            synchronized (AccountPref.class) {
                if (instance == null) {
                    instance = new AccountPref();
                }
                pref = instance;
            }
        }
        return pref;
    }

    /** Opens the store of the application that is starting (CloudGameApplication calls it). */
    public synchronized void load() {
        prefs = CGApp.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Reopens the store so values written by another process are read again. */
    @SuppressWarnings("deprecation")
    public synchronized void reload() {
        prefs = CGApp.getApplicationContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences sp() {
        if (prefs == null) {
            load();
        }
        return prefs;
    }

    private String read(String key) {
        return sp().getString(key, "");
    }

    public String getUid() {
        return read(KEY_UID);
    }

    /** Same value as getUid(). */
    public String getUserId() {
        return getUid();
    }

    public String getToken() {
        return read(KEY_TOKEN);
    }

    public String getEncrypt() {
        return read(KEY_ENCRYPT);
    }

    public String getFullEncrypt() {
        return read(KEY_FULL_ENCRYPT);
    }

    /** Logged in once both a uid and a token are stored. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid()) && !TextUtils.isEmpty(getToken());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** Whether requests use the v2 API paths; false until stored. */
    public boolean isNewApi() {
        return sp().getBoolean(KEY_NEW_API, false);
    }

    /** Null when none is stored. */
    public String getStateGuard() {
        String value = read(KEY_STATE_GUARD);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** Stores the account a login returned; logout clears the whole store. */
    public void saveLogin(String uid, String token, String encrypt) {
        sp().edit().putString(KEY_UID, uid).putString(KEY_TOKEN, token).putString(KEY_ENCRYPT, encrypt).commit();
    }

    /** Common request parameters that carry no account data. */
    public HashMap<String, String> getBaseParams() {
        return new HashMap<>();
    }

    /** The base parameters plus the stored uid and encrypt, when present. */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = getBaseParams();
        String uid = getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put(KEY_UID, uid);
        }
        String encrypt = getEncrypt();
        if (!TextUtils.isEmpty(encrypt)) {
            params.put(KEY_ENCRYPT, encrypt);
        }
        return params;
    }
}
