package app.core.common;

import android.text.TextUtils;

import app.plugin.account.AccountPref;

/**
 * Account store accessor for callers of this name; every read and write goes to
 * {@link AccountPref}, so both see the same values.
 */
public final class AccountPrefUtil {
    private static final AccountPrefUtil INSTANCE = new AccountPrefUtil();

    private AccountPrefUtil() {
    }

    public static AccountPrefUtil getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return AccountPref.getInstance().getUid();
    }

    public String getUserId() {
        return AccountPref.getInstance().getUserId();
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(AccountPref.getInstance().getToken());
    }

    public boolean isLoggedIn() {
        return AccountPref.getInstance().isLoggedIn();
    }

    public boolean isLogin() {
        return AccountPref.getInstance().isLogin();
    }

    /**
     * Drops the cached copy of the store so the next reads see the values the login or logout just
     * wrote; the stored values stay (logout wipes them itself, in AppCore).
     */
    public void clear() {
        AccountPref.getInstance().reload();
    }
}
