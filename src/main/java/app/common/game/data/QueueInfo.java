package app.common.game.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The user's queue privilege, as /api/v2/user_values?need_keys=user_queue_privilege_dict answers it. */
public class QueueInfo extends SimpleHttp.Response {
    @SerializedName("user_queue_privilege_dict")
    @Nullable
    public QueuePrivilege privilege;

    /** Queue jumps left, how long each lasts (hours) and when they expire (epoch seconds). */
    public static final class QueuePrivilege {
        @SerializedName("count")
        public long count;
        @SerializedName("duration")
        public double durationHours;
        @SerializedName("expire_time")
        public long expireTime;
    }
}
