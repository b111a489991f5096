/*
 * Reads and edits the multi-box user list, kept as a string set in the cg_multi_box preferences.
 * Each entry joins a user id, a multi-box key and an elapsed realtime with "##". getMultiBoxUsers
 * parses the valid entries into MultiBoxUserInfo objects, and removeUser rewrites the set without
 * the given user's entries.
 */
package gaming.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.gaming.data.MultiBoxUserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MultiBoxStore {
    public static boolean guideShown;

    public static final List<MultiBoxUserInfo> getMultiBoxUsers(Context context) {
        List<MultiBoxUserInfo> users = new ArrayList<>();
        Set<String> stringSet = getPrefs(context).getStringSet("multi_box_user_list", null);
        boolean empty;
        // A missing or empty set returns an empty list.
        if (stringSet != null && !stringSet.isEmpty()) {
            empty = false;
        } else {
            empty = true;
        }

        if (!empty) {
            Iterator<String> iterator = stringSet.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                // 每一项格式: userId##multiBoxKey##elapsedRealtime
                List parts = StringsKt.split(item, new String[]{"##"}, false, 0);
                // An entry needs at least three non-empty parts. "u1##k7##12345" gives user u1,
                // key k7 and time 12345, while "u1##k7" and "u1####5" are skipped, and any fourth
                // part is ignored.
                if (parts.size() > 2 && ((CharSequence) parts.get(0)).length() > 0 && ((CharSequence) parts.get(1)).length() > 0 && ((CharSequence) parts.get(2)).length() > 0) {
                    MultiBoxUserInfo info = new MultiBoxUserInfo();
                    info.setUserId((String) parts.get(0));
                    info.setMultiBoxKey((String) parts.get(1));

                    long elapsedRealtime;
                    try {
                        elapsedRealtime = Long.parseLong((String) parts.get(2));
                    } catch (Exception e) {
                        // A non-numeric time, as in "u1##k7##abc", still yields a user, with time
                        // 0.
                        elapsedRealtime = 0L;
                    }

                    info.setElapsedRealtime(elapsedRealtime);
                    users.add(info);
                }
            }
        }
        return users;
    }

    public static final boolean isGuideClicked(Context context) {
        return getPrefs(context).getBoolean("multi_box_guide_is_clicked", false);
    }

    public static final void removeUser(Context context, String userId) {
        Set<String> old = getPrefs(context).getStringSet("multi_box_user_list", null);
        Set<String> newSet;
        if (old == null) {
            newSet = new HashSet<>();
        } else {
            // The set is copied because the set returned by SharedPreferences must not be modified
            // in place.
            newSet = new HashSet<>(old);
        }

        Iterator<String> iterator = newSet.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            List parts = StringsKt.split(key, new String[]{"##"}, false, 0);
            // Matching is on the first part only, so every entry for that user is removed.
            if (!parts.isEmpty() && Intrinsics.areEqual((String) parts.get(0), userId)) {
                iterator.remove();
            }
        }

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putStringSet("multi_box_user_list", newSet);
        editor.apply();
    }

    public static final SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("cg_multi_box", 0);
    }
}
