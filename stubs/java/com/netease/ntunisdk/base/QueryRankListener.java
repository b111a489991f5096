// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> list);

    void onUpdateAchievement(boolean ok);

    void onUpdateRankFinished(boolean ok);
}
