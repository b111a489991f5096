/*
 * Shows a reason text with a confirm and a decline button. Either button closes the dialog and
 * then reports which was pressed.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * Tells the user why the identity check is asked for; the user goes on or declines.
 */
public class GuideDialog extends Dialog {
    private GuideDialogClickListener listener;

    public interface GuideDialogClickListener {
        void onClick(boolean isConfirm);
    }

    public GuideDialog(Context context) {
        super(context);
        setContentView(R.layout.gl_identify_dialog_guide);
        // Back and outside taps are ignored, so only the two buttons close it.
        setCancelable(false);
        findViewById(R.id.gl_identify_dialog_confirm).setOnClickListener(v -> click(true));
        findViewById(R.id.gl_identify_dialog_cancel).setOnClickListener(v -> click(false));
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.gl_identify_dialog_message)).setText(content);
    }

    public void setGuideClickListener(GuideDialogClickListener listener) {
        this.listener = listener;
    }

    private void click(boolean isConfirm) {
        // The dialog is closed before the listener runs. With no listener set, the buttons only
        // close it.
        dismiss();
        if (listener != null) {
            listener.onClick(isConfirm);
        }
    }
}
