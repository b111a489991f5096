package core.kit.shared.app.service.mini.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Reply of the micro info request: the free-time help shown beside the time rows.
 */
public class MicroInfo extends SimpleHttp.Response {
    @SerializedName("name")
    public String name;
    @SerializedName("help_text")
    public String helpText;
}
