package app.cloud.client.core.plugin.account.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One message of the user's push message list, also the body of a "message" push. */
public class PushMessage implements Serializable {
    @SerializedName(value = "id", alternate = {"_id", "msg_id"})
    public String id = "";

    public String title = "";

    public String content = "";

    /** Larger is more important. */
    public int priority;
}
