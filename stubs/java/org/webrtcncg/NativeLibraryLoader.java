// Stand-in for the WebRTC fork's library loader interface (org.webrtcncg.NativeLibraryLoader), which is not served.
package org.webrtcncg;

public interface NativeLibraryLoader {
    /** Loads the named library; true on success. */
    boolean a(String name);
}
