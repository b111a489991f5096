package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * A message dialog of the identity screens.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.gl_identify_dialog_common);
    }

    /** A message with one confirm button, and a cancel button that closes it when showCancel. */
    public CommonDialog buildAsAlerter(String msg, String confirmText, boolean showCancel, View.OnClickListener onConfirm) {
        ((TextView) findViewById(R.id.gl_identify_dialog_message)).setText(msg);
        TextView confirm = findViewById(R.id.gl_identify_dialog_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(onConfirm);
        View cancel = findViewById(R.id.gl_identify_dialog_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> dismiss());
        return this;
    }
}
