/*
 * Keeps at most one loading dialog in a static field. Each show first clears the previous dialog.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The one loading dialog the identity screens show while a request runs.
 */
public class DialogMaker {
    private static Dialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        // Showing twice in a row leaves one visible dialog, not two stacked.
        dismissProgressDialog();
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;
    }

    public static void dismissProgressDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The reference is dropped even when the dialog was already hidden.
            loadingDialog = null;
        }
    }
}
