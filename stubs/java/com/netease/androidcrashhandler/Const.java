// Stand-in for the crash SDK's constants class (com.netease.androidcrashhandler.Const), which is not
// served. The app only looks the class up by name to learn whether the SDK is present.
package com.netease.androidcrashhandler;

public final class Const {
    private Const() {
    }
}
