/*
 * Gives each of two job services its own enum id.
 */
package com.netease.android.cloudgame.plugin.export;

public enum JobServiceId {
    Awake_Push_Service, Check_Process_Service
}
