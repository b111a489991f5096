// Stand-in for the WebRTC fork's application context holder (org.webrtcncg.ContextUtils), which is not served.
package org.webrtcncg;

import android.content.Context;

public class ContextUtils {
    /** The application context given at initialization. */
    public static Context a;
}
