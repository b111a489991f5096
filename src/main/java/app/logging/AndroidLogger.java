/*
 * Sends each message unchanged to Android's info-level log under the given tag.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }
}
