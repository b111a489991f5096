/*
 * Click handler that passes a region name from a JSON object to a one-argument function: id 0
 * reads "fastest_region" and id 1 reads "fastest_queue_out_region".
 */
package unnamed;

import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class RegionCallbackListener implements View.OnClickListener {
    public final int id;
    public final Object callback;
    /**
     * Expected to be a JSONObject or null; the function receives null when it is null.
     */
    public final Object regions;

    public RegionCallbackListener(int id, Object callback, Object regions) {
        this.id = id;
        this.callback = callback;
        this.regions = regions;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String queueOutResult = null;
        String fastestResult = null;
        String fastestRegion = null;
        String queueOutRegion = null;
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                Function1 function = (Function1) this.callback;
                JSONObject json = (JSONObject) this.regions;
                // optString does not return null, so this test only takes effect when regions
                // itself is null; the function is invoked in every case.
                if (!(json == null || (queueOutRegion = json.optString("fastest_queue_out_region")) == null)) {
                    queueOutResult = queueOutRegion;
                }
                function.invoke(queueOutResult);
            } else {
                // Ids other than 0 and 1 throw NullPointerException.
                throw null;
            }
        } else {
            Function1 function = (Function1) this.callback;
            JSONObject json = (JSONObject) this.regions;
            if (!(json == null || (fastestRegion = json.optString("fastest_region")) == null)) {
                fastestResult = fastestRegion;
            }
            function.invoke(fastestResult);
        }
    }
}
