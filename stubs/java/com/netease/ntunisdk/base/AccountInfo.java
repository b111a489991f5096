// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls.
package com.netease.ntunisdk.base;

/** An account entry in friend and rank results; the app only logs it. */
public class AccountInfo {
}
