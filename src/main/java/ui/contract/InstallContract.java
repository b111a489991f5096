/*
 * Hands out a FeatureController for a package name, wired to a LoadCallback and a
 * ControllerReadyCallback; the other methods query or remove a package by name.
 */
package ui.contract;

import android.app.Activity;

import app.plugin.MiniBaseContract;

public interface InstallContract extends MiniBaseContract {
    FeatureController createInstaller(String packageName, LoadCallback loadCallback, ControllerReadyCallback controllerReadyCallback, Activity activity);

    boolean isEnabled(String packageName);

    boolean isInstalled(String packageName);

    void uninstall(String packageName);
}
