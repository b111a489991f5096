/*
 * Extends MiniBaseContract with one call that shows an alert on an Activity, with a message, two
 * DialogAction choices and a nullable Integer style.
 */
package ui.contract;

import android.app.Activity;

import app.mini.game.core.common.DialogAction;
import app.plugin.MiniBaseContract;

public interface DialogContract extends MiniBaseContract {
    void showAlert(Activity activity, String message, DialogAction firstAction, DialogAction secondAction, Integer style);
}
