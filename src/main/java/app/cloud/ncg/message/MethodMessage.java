package app.cloud.ncg.message;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A message the game sends through its data channel: its ncg_type and, for content, its Base64
 * "data" decoded as UTF-8 text.
 */
public final class MethodMessage {
    public final int type;
    public String content;

    public MethodMessage(int type) {
        this.type = type;
    }

    public void parse(JSONObject json) {
        String data = json.optString("data", "");
        content = new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
