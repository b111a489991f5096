package app.queue;

import com.google.gson.annotations.SerializedName;

public class HostInfo {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    /**
     * Gson maps each snake_case key to its field only through these annotations.
     */
    @SerializedName("external_ip")
    public String externalIp;
}
