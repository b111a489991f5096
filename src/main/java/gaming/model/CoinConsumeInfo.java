package gaming.model;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏消费游戏币等信息
 */
public final class CoinConsumeInfo {

    /**
     * 原始消费数量
     */
    @SerializedName("oriCoinsConsume")
    public int oriCoinsConsume;
    /**
     * 现在消费数量
     */
    @SerializedName("coinsConsume")
    public int coinsConsume;
    /**
     * 是否是每日免费
     */
    @SerializedName("isDailyFree")
    public boolean isDailyFree;

    /**
     * 免费开始时间
     */
    @SerializedName("freeBeginTime")
    public long freeBeginTime;

    /**
     * 免费结束时间
     */
    @SerializedName("freeEndTime")
    public long freeEndTime;

    /**
     * 是否是限时
     */
    @SerializedName("isLimitTime")
    public boolean isLimitTime;
}
