/*
 * Stores the OAID reported by the identifier SDK and answers callbacks with it. Once notifyOaid
 * has run, callers get the stored value at once; earlier callers wait in pendingCallbacks and are
 * answered together when the value arrives. The lock guards the handoff between that list and the
 * ready flag, and callbacks run outside it.
 */
package app.oaid;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.WorkerThread;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

// Holds the OAID reported by the identifier SDK and hands it to waiting callbacks.
@SuppressLint("StaticFieldLeak")
@WorkerThread
public final class OaidManager {
    public static final OaidManager INSTANCE = new OaidManager();
    public static boolean supported = false;
    public static boolean loadAttempted = false;
    public static final Object lock = new Object();
    public static final List<StringCallback> pendingCallbacks = new ArrayList<>();
    public static Context appContext;
    public static volatile boolean oaidReady;
    public static String oaid;
    public static final OaidManager.OaidListener listener = new OaidManager.OaidListener();

    @WorkerThread
    public final void getOaid(StringCallback callback) {
        // While supported is false the callback gets null at once and is never queued.
        if (!supported) {
            callback.onResult((String) null);
        } else if (oaidReady) {
            callback.onResult(oaid);
        } else {
            boolean doReady;
            synchronized (lock) {
                doReady = oaidReady;
                // The recheck under the lock closes the gap with notifyOaid: a callback added here
                // is sure to be in its snapshot, and one that finds the flag set must not be
                // queued, as the list is not drained again.
                if (!doReady) {
                    pendingCallbacks.add(callback);
                }
            }

            if (doReady) {
                callback.onResult(oaid);
            }

        }
    }

    public static final class OaidListener implements IIdentifierListener {

        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            String finalOaid = null;
            if (isSupport && idSupplier.isSupported()) {
                String value = idSupplier.getOAID();
                if (value != null && !StringsKt.isBlank(value)) {
                    finalOaid = value;
                }
            }

            notifyOaid(finalOaid);
        }

        public final void notifyOaid(String oaidValue) {
            List callbacks;
            synchronized (lock) {
                // The value is written before the volatile flag, so a reader that sees oaidReady
                // true on the lock-free path also sees this value.
                oaid = oaidValue;
                oaidReady = true;
                // Copying then clearing lets callbacks run after the lock is released; a later
                // call only replaces the stored value, since nothing is queued once the flag is
                // set.
                callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
            }

            Iterator iterator = ((Iterable) callbacks).iterator();

            while (iterator.hasNext()) {
                StringCallback callback = (StringCallback) iterator.next();
                callback.onResult(oaidValue);
            }
        }
    }
}
