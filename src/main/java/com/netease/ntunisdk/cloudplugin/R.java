package com.netease.ntunisdk.cloudplugin;

public final class R {
    private R() {
    }
}
