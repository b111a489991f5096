// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onApplyFriendFinished(boolean ok);

    void onInviteFriendListFinished(List<String> list);

    void onInviterListFinished(List<AccountInfo> list);

    void onIsDarenUpdated(boolean daren);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> list);

    void onQueryFriendListFinished(List<AccountInfo> list);

    void onQueryFriendListInGameFinished(List<AccountInfo> list);

    void onQueryMyAccountFinished(AccountInfo accountInfo);
}
