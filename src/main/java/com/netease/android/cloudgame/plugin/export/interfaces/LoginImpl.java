package com.netease.android.cloudgame.plugin.export.interfaces;

/**
 * Which sign-in implementation the client runs with: the platform SDK or the pay account.
 */
public enum LoginImpl {
    UNI_SDK,
    M_PAY
}
