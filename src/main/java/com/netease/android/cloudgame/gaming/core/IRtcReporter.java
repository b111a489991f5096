/*
 * Contract for reporting RTC session properties and events and for subscribing to network stats.
 * RtcProp names the measured values, such as lag counts, render time and FPS, that reportProp
 * stores and getPropValue reads back.
 */
package com.netease.android.cloudgame.gaming.core;

import androidx.annotation.UiThread;

import app.gaming.netstats.StatsReporter;

/**
 * 1. 属性的上报和获取
 * 2. 事件（日志）上报
 * 3. 网络状态回调
 */
public interface IRtcReporter {

    /**
     * 属性
     */
    enum RtcProp {
        /**
         * 下载进度
         */
        download_progress,

        /**
         * 上次下载进度
         */
        last_download_progress,

        /**
         * 上次下载时间
         */
        last_download_time,

        /**
         * Air RTT
         */
        air_rtt,

        /**
         * 渲染耗时
         */
        render_ms,

        /**
         * 小卡顿次数
         */
        little_lags_count,

        /**
         * 大卡顿次数
         */
        big_lags_count,

        /**
         * 小卡顿时长
         */
        little_lags_time,

        /**
         * 大卡顿时长
         */
        big_lags_time,

        /**
         * 卡顿积分
         */
        current_lags_score,

        /**
         * 是否严重卡顿
         */
        is_serious_lags,

        /**
         * 展示FPS
         */
        fps_displayed,

        /**
         * 卡顿帧数
         */
        jank_count,

        /**
         * 服务端生成FPS
         */
        server_generate_fps,
    }

    /**
     * Must be called on the UI thread, as must the two property methods below.
     */
    @UiThread
    void reportEvent(String event);
    @UiThread
    void reportProp(RtcProp p, Object value);
    /**
     * Reads a property back as a Long, whatever Object type it was reported with.
     */
    @UiThread
    Long getPropValue(RtcProp p);
    /**
     * The listener receives StatsReporter stats callbacks until it is passed to removeObserver.
     */
    void addObserver(StatsReporter.StatsListener listener);
    void removeObserver(StatsReporter.StatsListener listener);
}
