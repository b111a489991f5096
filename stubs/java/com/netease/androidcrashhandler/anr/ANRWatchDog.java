// Stand-in for the crash SDK's ANR watchdog thread (com.netease.androidcrashhandler.anr.ANRWatchDog),
// which is not served. The app only looks for running instances to interrupt them; none is started here.
package com.netease.androidcrashhandler.anr;

public class ANRWatchDog extends Thread {
}
