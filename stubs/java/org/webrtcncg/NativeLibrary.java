// Stand-in for the WebRTC fork's native library state (org.webrtcncg.NativeLibrary), which is not
// served. The stand-in runs in Java only, so its default loader has nothing to load and succeeds.
package org.webrtcncg;

public class NativeLibrary {
    /** Guards loading. */
    public static final Object a = new Object();
    /** Whether the library counts as loaded. */
    public static boolean b;

    static class DefaultLoader implements NativeLibraryLoader {
        @Override
        public boolean a(String name) {
            Logging.a("NativeLibrary", "No native code to load for " + name + "; the Java stand-in is used.");
            return true;
        }
    }

    static boolean isLoaded() {
        synchronized (a) {
            return b;
        }
    }
}
