/*
 * Success handler for a multi-box start. It stores the account's token and multi-box key in the
 * cg_multi_box preferences, keeping one entry per user, marks the multi-box guide as shown, and
 * then logs out. If the token or the key is null or blank, it shows the start-failure dialog and
 * stops before any write.
 */
package app.gaming.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.netease.android.cloudgame.gaming.data.MultiBoxUserInfo;
import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.model.MultiBoxStore;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MultiBoxUserSaver<T> implements SimpleHttp.SuccessListener {

    public MultiBoxUserSaver(MultiBoxMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast directly, so a result of any other type throws ClassCastException.
        MultiBoxUserInfo response = (MultiBoxUserInfo) result;

        String token = ((AccountContract) ServiceLocator.getService(AccountContract.class)).getToken();
        if ((token == null || StringsKt.isBlank(token)) || (response.getMultiBoxKey() == null || StringsKt.isBlank(response.getMultiBoxKey()))) {
            MultiBoxMenuView.showStartFailDialog(menuView);
            return;
        }
        // The user id is replaced by the token, so stored entries are keyed by token.
        response.setUserId(token);

        Context context = this.menuView.getContext();
        HashSet newSet;
        SharedPreferences sp = context.getSharedPreferences("cg_multi_box", 0);
        // The stored set is copied before editing, as SharedPreferences forbids changing the
        // instance it returns. A missing key starts an empty set.
        Set userList = sp.getStringSet("multi_box_user_list", null);
        if (userList != null) {
            newSet = new HashSet(userList);
        } else {
            newSet = new HashSet();
        }
        // Each entry is userId##key##elapsedRealtime; for example, token t, key k and clock 5000
        // give t##k##5000.
        String value = response.getUserId() + "##" + response.getMultiBoxKey() + "##" + SystemClock.elapsedRealtime();
        // 同一用户只保留最新一条记录
        Iterator iterator = newSet.iterator();
        // Removes every entry whose first field equals this user id. With user t, t##old##100 is
        // dropped and u##x##200 is kept.
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            List interactions = StringsKt.split(key, new String[]{"##"}, false, 0);
            if (!interactions.isEmpty() && Intrinsics.areEqual((String) interactions.get(0), response.getUserId())) {
                iterator.remove();
            }
        }
        newSet.add(value);
        SharedPreferences sp2 = context.getSharedPreferences("cg_multi_box", 0);
        SharedPreferences.Editor edit = sp2.edit();
        // Writes the new set with apply, which commits in the background.
        edit.putStringSet("multi_box_user_list", newSet);
        edit.apply();

        // The guide flag is set before logout.
        MultiBoxStore.guideShown = true;

        ((PlatformContract) ServiceLocator.getService(PlatformContract.class)).logout();
    }

    /**
     * Used for its Context and for the failure dialog.
     */
    public final MultiBoxMenuView menuView;
}
