/*
 * Holds an intent and a tag together with a mutable handled flag that starts false.
 */
package app.gaming.launch;

import android.content.Intent;

public class PendingIntentData {
    public boolean handled = false;
    public final Intent intent;
    public final String tag;

    public PendingIntentData(Intent intent2, String str) {
        this.intent = intent2;
        this.tag = str;
    }
}
