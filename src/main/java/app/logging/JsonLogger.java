/*
 * Pretty-prints any message that parses as a JSON object or array, using six-space indentation,
 * then writes each resulting line to Android's info log as a separate entry.
 */
package app.logging;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogger implements Logger {

    public static final String lineSeparator = System.getProperty("line.separator");

    @Override
    public void log(String tag, String message) {
        String[] lines = formatLines(message);
        for (String line : lines) {
            Log.i(tag, line);
        }
    }

    public final String[] formatLines(String message) {
        // A null message gives an empty array, so log writes nothing.
        if (message == null) {
            return new String[0];
        }
        try {
            if (message.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(message);
                message = jsonObject.toString(6);
            } else if (message.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(message);
                message = jsonArray.toString(6);
            }
        } catch (JSONException e) {
            //do nothing
        }
        // A message that fails to parse falls through unchanged, and text with no line separator
        // comes back as a one-element array.
        return message.split(lineSeparator);
    }
}
