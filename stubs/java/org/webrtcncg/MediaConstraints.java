// Stand-in for the WebRTC fork's constraint list (org.webrtcncg.MediaConstraints), which is not served.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    /** Mandatory constraints. */
    public final List<KeyValuePair> a = new ArrayList<>();

    @Override
    public String toString() {
        return "mandatory: " + a;
    }
}
