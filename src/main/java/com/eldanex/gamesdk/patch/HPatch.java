/*
 * Loads the native hpatchz library when the class first loads and exposes its patch function.
 */
package com.eldanex.gamesdk.patch;

public class HPatch {
    static {
        System.loadLibrary("hpatchz");
    }

    public static native int patch(String oldFilePath, String newFilePath, String patchFilePath, long sizeType);
}
