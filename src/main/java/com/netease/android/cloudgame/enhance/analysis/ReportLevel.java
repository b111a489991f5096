package com.netease.android.cloudgame.enhance.analysis;

/**
 * Urgency of an analytics event: NORMAL events wait in the reporter's queue for the next batch,
 * URGENT events flush the queue at once.
 */
public enum ReportLevel {
    NORMAL,
    URGENT
}
