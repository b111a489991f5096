package patch.applier.impl;

import com.eldanex.gamesdk.patch.HPatch;

/**
 * Shared applier settings: {@link #ready} is set when the native patch library loaded, and stays
 * null when it did not.
 */
public class ApplierConfig {
    public static volatile ApplierConfig instance;

    public Boolean ready;

    public ApplierConfig() {
        try {
            Class.forName(HPatch.class.getName());
            ready = Boolean.TRUE;
        } catch (Throwable e) {
            ready = null;
        }
    }
}
