/*
 * Click listener for the failed-quit prompt: any click finishes the activity held by the quit
 * request it was built with.
 */
package gaming.mobile;

import android.view.View;

public final class QuitDialogClickListener implements View.OnClickListener {
    public final MobileHangUpQuitRequest quitRequest;
    @Override
    public final void onClick(View v) {
        this.quitRequest.activity.finish();
    }

    public QuitDialogClickListener(MobileHangUpQuitRequest request) {
        this.quitRequest = request;
    }
}
