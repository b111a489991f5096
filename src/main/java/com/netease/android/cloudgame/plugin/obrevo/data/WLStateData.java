/*
 * Gson-mapped snapshot of streaming statistics: bitrate, frame rates, packet loss, delay and
 * bandwidth. Two helpers turn the raw bandWidth count into display values cut down to two
 * decimals.
 */
package com.netease.android.cloudgame.plugin.obrevo.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * 统计数据
 */
public class WLStateData extends SimpleHttp.Response {
    /**
     * 当前码率
     */
    @SerializedName("bitrate")
    public long bitrate;

    /**
     * 服务端实时帧率
     */
    @SerializedName("serverFps")
    public long serverFps;

    /**
     * 网络带宽每符号(8bit) bandWidth/1024: kB/s; bandWidth/1024/1024: MB/s;
     */
    @SerializedName("bandWidth")
    public long bandWidth;

    @SerializedName("packetLossTime")
    public long packetLossTime;

    /**
     * 丢包率
     */
    @SerializedName("packetLossRate")
    public double packetLossRate;

    /**
     * 丢包次数
     */
    @SerializedName("packetLossCont")
    public long packetLossCont;

    /**
     * 当前时间
     */
    @SerializedName("nowTime")
    public long nowTime;

    @SerializedName("decodecTime")
    public long decodecTime;

    /**
     * 当前fps
     */
    @SerializedName("fps")
    public int fps;

    /**
     * 当前fps，默认-1
     */
    @SerializedName("decodeFps")
    public int decodeFps = -1;

    /**
     * 当前fps，默认-1
     */
    @SerializedName("renderFps")
    public int renderFps = -1;

    /**
     * 当前网络延迟 udp
     */
    @SerializedName("netWorkDelayUDP")
    public long netWorkDelayUDP;

    /**
     * 错误信息
     */
    @SerializedName("errorMsg")
    public String errorMsg;

    /**
     * Divides by 1024, then truncates to two decimals by scaling by 100 and casting to int. For
     * example, bandWidth 100000 gives 9765.625, which becomes 9765 and then 97.65.
     */
    public double getKBytePreSecond() {
        return ((int) (bandWidth * 100 / 1024.0)) / 100.0;
    }

    /**
     * Multiplies by 8 before the two float divisions by 1024, then truncates to two decimals. For
     * example, 1048576 gives 838860800 / 1048576 = 800, which becomes 8.0. The int cast caps very
     * large values at Integer.MAX_VALUE.
     */
    public double getMBps() {
        return ((int) (bandWidth * 100 * 8 / 1024f / 1024f)) / 100f;
    }
}
