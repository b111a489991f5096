// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls.
package com.netease.ntunisdk.base;

public interface OnContinueListener {
    void continueGame();
}
