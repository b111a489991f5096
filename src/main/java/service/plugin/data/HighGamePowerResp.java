package service.plugin.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Reply of /api/v2/user_values for user_cloud_pc_lock_status: whether high-tier PC power is locked. */
public class HighGamePowerResp extends SimpleHttp.Response {
    @SerializedName("user_cloud_pc_lock_status")
    public boolean locked;

    /** The user lacks the power for high-tier PC games. */
    public boolean isInsufficient() {
        return locked;
    }
}
