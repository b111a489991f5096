package app.pay.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The pay client used while a cloud game runs; its replies go to the game over the channel. */
public final class CloudMPay {
    public final CloudMPayClient client = new CloudMPayClient();

    /** Answers getAbility. */
    public void reportAbility(String ability) {
        Map<String, Object> map = new HashMap<>();
        map.put("m", "onGetAbility");
        map.put("p1", ability);
        client.sendMessage(new JSONObject(map));
    }

    /** Answers a general message asked for under key. */
    public void sendValue(String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put("m", "onGeneralMessage");
        map.put("p1", key);
        map.put("p2", value);
        client.sendMessage(new JSONObject(map));
    }
}
