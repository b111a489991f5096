/*
 * Parses an audio settings JSON string into the enable, sampleRate, format and channel fields.
 */
package obrevo.message;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioConfig {
    public boolean enable;
    public int sampleRate;
    public int format;
    public int channel;

    public AudioConfig(String jsonStr) {
        // Missing keys give false or 0 through optBoolean and optInt. Invalid JSON leaves every
        // field at its default and only prints the stack trace.
        try {
            final JSONObject obj = new JSONObject(jsonStr);
            String pkg = obj.optString("pkg");
            enable = obj.optBoolean("enable");
            int audioSource = obj.optInt("audioSource");
            sampleRate = obj.optInt("sampleRate");
            channel = obj.optInt("channel");
            format = obj.optInt("format");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
