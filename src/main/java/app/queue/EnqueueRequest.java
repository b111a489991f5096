/*
 * Enqueue request for a game: the constructor fixes game code, region, encoder list and size, and
 * toString builds the JSON to send, reading device and platform config at that moment. queueInfo
 * is the one field set later, and it is read only when toString runs.
 */
package app.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.plugin.ServiceLocator;
import app.plugin.request.ComponentRegistry;
import app.lib.core.common.plugin.api.model.QueueParams;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl;
import com.netease.android.cloudgame.utils.DevicesUtils;

import ui.contract.PlatformContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnqueueRequest extends ComponentRegistry {

    public final String region;
    public final String gameCode;
    public final String encoders;
    public final int width;
    public final int height;

    // 排队相关信息
    @Nullable
    public QueueParams queueInfo;

    @NonNull
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            object.put("id", id);
            object.put("op", op);
            dataObj.put("game_code", gameCode);
            dataObj.put("region", region);
            dataObj.put("encoders", encoders);
            dataObj.put("width", width);
            dataObj.put("height", height);
            dataObj.put("apk_decoder", DevicesUtils.getApkDecoder());
            // encoders is a comma-separated list and must be non-null, as must region below; "a,b"
            // is sent as the array ["a","b"] beside the raw string.
            JSONArray codecArr = new JSONArray(encoders.split(","));
            dataObj.put("codecs", codecArr);

            JSONObject extraObj = new JSONObject();
            extraObj.put("app_channel", ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.APP_CHANNEL));
            extraObj.put("uni_udid", ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.UNI_UDID));
            // cloud_init is sent only under UNI_SDK login, and dpi and resolution only for regions
            // whose name starts with "ali".
            if (ServiceLocator.get(PlatformContract.class).getLoginImpl() == LoginImpl.UNI_SDK) {
                extraObj.put("cloud_init", ServiceLocator.get(PlatformContract.class).getConfigValue(ConfigKey.CLOUD_INIT));
            }
            if (region.startsWith("ali")) {
                extraObj.put("dpi", DevicesUtils.getDpi(CGApp.getContext()));
                extraObj.put("resolution", DevicesUtils.getResolution(CGApp.getContext()));
            }
            // The queue index is added only when both queueInfo and its queueIndex are set.
            if (queueInfo != null && queueInfo.queueIndex != null) {
                extraObj.put("queue_p_index", queueInfo.queueIndex);
            }


            dataObj.put("extra", extraObj);
            object.put("data", dataObj);
        } catch (JSONException e) {
        }
        // A JSONException midway is swallowed, so the returned JSON may lack "extra" or "data".
        return object.toString();
    }

    public EnqueueRequest(String gameCode, String region, String encoders, int width, int height) {
        super("enqueue");
        this.gameCode = gameCode;
        this.region = region;
        this.encoders = encoders;
        this.width = width;
        this.height = height;
    }
}
