/*
 * Static install helpers: disableMergeInstall logs, then stores a true boolean under a fixed
 * MiniLocalStore key. isPackageAllowed returns false for every non-null name and throws on null.
 */
package ui.contract;

import androidx.annotation.AnyThread;

import app.log.Logger;
import app.mibetix.MiniLocalStore;

import kotlin.jvm.internal.Intrinsics;

public final class VaInstallUtil {
    /**
     * Volatile, so a write from one thread is seen by other threads without locking.
     */
    public static volatile boolean mergeInstallDisabled;

    @AnyThread
    public static final boolean isPackageAllowed(String packageName) {
        if (packageName != null) {
            return false;
        }
        Intrinsics.throwNpe("packageName");
        throw null;
    }

    public static final void disableMergeInstall() {
        Logger.log("VAUtil", "disableMergeInstall");
        MiniLocalStore.INSTANCE.saveBoolean("va_2_install_failed", true);
    }
}
