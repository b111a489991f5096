/*
 * Click listener that, on every click, asks the DialogContract service from ServiceLocator to show
 * an alert for the held activity, passing three nulls and -1.
 */
package app.gaming.netstats;

import android.app.Activity;
import android.view.View;

import app.plugin.ServiceLocator;
import ui.contract.DialogContract;

public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;

    public ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ServiceLocator.get(DialogContract.class).showAlert(this.activity, null, null, null, -1);
    }
}
