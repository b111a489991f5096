/*
 * Click listener that passes a QuitTask built for the stored activity to the gaming context's
 * releaseAndRun.
 */
package app.gaming.netstats;

import android.app.Activity;
import android.view.View;

public final class QuitClickListener implements View.OnClickListener {
    public final GamingContext r;
    public final Activity activity;

    @Override
    public final void onClick(View view) {
        r.releaseAndRun(new QuitTask(activity));
    }

    public QuitClickListener(GamingContext r, Activity activity) {
        this.r = r;
        this.activity = activity;
    }
}
