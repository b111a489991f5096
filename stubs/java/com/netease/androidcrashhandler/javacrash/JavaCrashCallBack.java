// Stand-in for the crash SDK's Java crash callback (com.netease.androidcrashhandler.javacrash.JavaCrashCallBack),
// which is not served.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable throwable);
}
