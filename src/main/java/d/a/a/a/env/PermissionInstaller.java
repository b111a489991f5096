/*
 * createInstaller builds one Outcome for the permission. If the permission is already granted, the
 * ready callback fires at once. Otherwise the caller's load callback decides: confirm starts the
 * system request, and cancel reports the outcome still ungranted. Outcome asks the system through
 * a one-off result-registry entry, then unregisters it and reports back. The never-ask flags sit
 * in a private preferences file keyed by permission name.
 */
package d.a.a.a.env;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.netease.android.cloudgame.application.CGApp;

import java.util.concurrent.atomic.AtomicInteger;

import app.util.ActionCallback;
import ui.contract.ControllerReadyCallback;
import ui.contract.FeatureController;
import ui.contract.InstallContract;
import ui.contract.LoadCallback;

/**
 * The permission requests of the in-game commands (camera, microphone, location, storage): a
 * permission not yet granted is first explained through the caller's prompt, then asked of the
 * system; the caller gets the outcome as a {@link FeatureController} that runs once granted.
 * {@link #uninstall} remembers that the user asked not to be asked again, {@link #isEnabled} reads it.
 */
public final class PermissionInstaller implements InstallContract {
    /**
     * Shared by every Outcome, so each registry key is unique within the process and two pending
     * requests never share a key.
     */
    private static final AtomicInteger requests = new AtomicInteger();

    @Override
    public FeatureController createInstaller(String permission, LoadCallback loadCallback,
            ControllerReadyCallback readyCallback, Activity activity) {
        Outcome outcome = new Outcome(permission, readyCallback, activity);
        if (outcome.isRunning()) {
            readyCallback.onControllerReady(outcome);
            return outcome;
        }
        loadCallback.onLoaded(new ActionCallback() {
            @Override
            public void onConfirm(Object result) {
                outcome.start();
            }

            @Override
            public void onCancel(Object reason) {
                readyCallback.onControllerReady(outcome);
            }
        });
        return outcome;
    }

    @Override
    public boolean isEnabled(String permission) {
        // Defaults to false, so a permission never passed to uninstall reads as not flagged.
        return prefs().getBoolean(permission, false);
    }

    @Override
    public boolean isInstalled(String permission) {
        return ContextCompat.checkSelfPermission(CGApp.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void uninstall(String permission) {
        prefs().edit().putBoolean(permission, true).apply();
    }

    private SharedPreferences prefs() {
        return CGApp.getApplicationContext().getSharedPreferences("permission_never_ask", Context.MODE_PRIVATE);
    }

    private final class Outcome implements FeatureController {
        private final String permission;
        private final ControllerReadyCallback readyCallback;
        private Activity activity;
        private boolean asked;

        Outcome(String permission, ControllerReadyCallback readyCallback, Activity activity) {
            this.permission = permission;
            this.readyCallback = readyCallback;
            this.activity = activity;
        }

        @Override
        public boolean isAvailable() {
            return activity != null;
        }

        /** Refused for good: the system will no longer ask. */
        @Override
        public boolean isReady() {
            // asked is set only in the result callback, so before any system request this stays
            // false, whatever the rationale check would say.
            return asked && !isRunning() && activity != null
                    && !activity.shouldShowRequestPermissionRationale(permission);
        }

        @Override
        public boolean isRunning() {
            return isInstalled(permission);
        }

        @Override
        public void init(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void start() {
            // Without a ComponentActivity there is no result registry to use, so the outcome is
            // reported as it stands, just as when the permission is already granted.
            if (!(activity instanceof ComponentActivity) || isRunning()) {
                readyCallback.onControllerReady(this);
                return;
            }
            // A one-slot array lets the result lambda reach the launcher it is being registered
            // with; a plain local could not be used there, because it is not yet assigned.
            ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "permission#" + requests.incrementAndGet(), new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        asked = true;
                        // Unregistering after the single answer frees the key; a later start
                        // registers a new entry under the next number.
                        launcher[0].unregister();
                        readyCallback.onControllerReady(this);
                    });
            launcher[0].launch(permission);
        }
    }
}
