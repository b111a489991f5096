/*
 * Copies the fields of a UserInfoResponse into an AccountKvStore, one synchronous put per
 * AccountKey name, with each value converted to a string. Since put refuses writes until the store
 * is logged in, every write is dropped before that. The IM account pair is written only when
 * present, and the chat-room colour only when it is non-empty and parses.
 */
package app.account;

import android.graphics.Color;
import android.text.TextUtils;

import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;

public final class UserInfoSyncTask implements Runnable {
    public final UserInfoResponse response;
    public final AccountKvStore store;

    public UserInfoSyncTask(AccountKvStore store, UserInfoResponse response) {
        this.store = store;
        this.response = response;
    }

    @Override
    public final void run() {
        UserInfoResponse resp = response;
        // Avatar falls back to the empty string, so a missing avatar is stored as "" rather than
        // null. Nickname and uid are passed through as given.
        String str = "";
        // Each put writes through to the dao on this thread, so while a dao is attached every key
        // costs one query and one write.
        store.put(AccountKey.UID.name(), resp.userId);
        store.put(AccountKey.NICK.name(), resp.nickname);
        AccountKvStore store2 = store;
        String str2 = resp.avatar;
        if (str2 != null) {
            str = str2;
        }
        store2.put(AccountKey.AVATAR.name(), str);
        store.put(AccountKey.MY_USER_LEVEL.name(), String.valueOf(resp.userLevel));
        store.put(AccountKey.IS_VIP.name(), String.valueOf(resp.isVip()));
        store.put(AccountKey.IS_PC_VIP.name(), String.valueOf(resp.isPcVip()));
        store.put(AccountKey.MOBILE_FREE_USER_TIME_LEFT.name(), String.valueOf(resp.getMobileFreeTime()));
        store.put(AccountKey.MOBILE_FREE_TIME_LEFT.name(), String.valueOf(resp.free_time_left));
        store.put(AccountKey.IS_MINI_VIP.name(), String.valueOf(resp.isMiniVip()));
        // toString is called on these objects directly, so a null account, menu VIP info or growth
        // value throws and skips the remaining puts.
        store.put(AccountKey.ACCOUNT_NAME.name(), resp.getAccount().toString());
        store.put(AccountKey.VIP_EXPIRE_DATE.name(), resp.getMenuVipInfoMobile().toString());
        store.put(AccountKey.PC_FREE_TIME_LEFT.name(), String.valueOf(resp.pcFreeTimeLeft));
        store.put(AccountKey.MY_GROWTH_VALUE.name(), resp.growthValue.toString());
        store.put(AccountKey.HAS_REALNAME.name(), String.valueOf(resp.isRealNamed));
        // Unboxing isAdult and isDebug likewise throws when either is null.
        store.put(AccountKey.IS_ADULT.name(), String.valueOf(resp.isAdult.booleanValue()));
        store.put(AccountKey.DEBUG.name(), String.valueOf(resp.isDebug.booleanValue()));
        store.put(AccountKey.CREATE_TIME.name(), String.valueOf(resp.createTime));
        store.put(AccountKey.DAILY_AWARD_FREE_TIME.name(), String.valueOf(resp.dailyAwardFreeTime));
        UserInfoResponse.YunXinIMAccount yunXinAccount = resp.yunXinIMAccount;
        if (yunXinAccount != null) {
            store.put(AccountKey.YUNXIN_IM_ACCOUNT.name(), yunXinAccount.account);
            store.put(AccountKey.YUNXIN_IM_TOKEN.name(), yunXinAccount.token);
        }
        if (!TextUtils.isEmpty(resp.chatRoomTextColor)) {
            try {
                // formatColor normalises the text, parseColor turns it into a colour int, and the
                // decimal form is stored. For example, "#FF0000" becomes -65536. On a parse
                // failure the error is logged under the store's tag and only this key is skipped.
                store.put(AccountKey.CHAT_ROOM_TEXT_COLOR.name(), String.valueOf(Color.parseColor(
                        ExtFunctionsKt.formatColor(resp.chatRoomTextColor))));
            } catch (Exception e) {
                Logger.exception(store.tag, e);
            }
        }
    }
}
