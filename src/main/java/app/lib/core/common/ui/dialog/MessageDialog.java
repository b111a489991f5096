package app.lib.core.common.ui.dialog;

import android.app.Activity;
import android.view.View;

import app.ui.dialog.CommonDialog2;

/**
 * A message and up to two buttons, set from string resources; see {@link CommonDialog2}.
 */
public class MessageDialog extends CommonDialog2 {

    public MessageDialog(Activity activity) {
        super(activity);
    }

    public void setPositive(int textResId, View.OnClickListener listener) {
        setPositiveButton(textResId, listener);
    }

    public void setNegative(int textResId, View.OnClickListener listener) {
        setNegativeButton(textResId, listener);
    }
}
