/*
 * Adds a step to the parent webview activity's teardown so that destroying the activity also ends
 * the app process that runs it.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * 销毁时结束当前进程
 */
public class NgWebviewActivityEx extends NgWebviewActivity {
	private static final String TAG="NgWebviewActivityEx";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NgWebviewLog.d(TAG, "NgWebviewActivityEx killProcess");
		// Runs after super.onDestroy, so the parent's cleanup finishes before the process is
		// killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
