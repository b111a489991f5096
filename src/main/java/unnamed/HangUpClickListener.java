/*
 * Click handler whose behaviour is chosen by id: 0 posts a ClientTypeInfo for "menu_mobile" on the
 * event bus, and both 0 and 1 report their button's click and then dismiss the dialog.
 */
package unnamed;

import android.view.View;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import app.context.AppContextHolder;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.notify.ClientTypeInfo;
import com.netease.android.cloudgame.common.dialog.BaseDialog2;

public final class HangUpClickListener implements View.OnClickListener {
    public final int id;
    /**
     * Must be a BaseDialog2, since both branches cast it on click.
     */
    public final Object dialog;

    public HangUpClickListener(int id, Object dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Id 1 reports the button1 event and id 0 the button2 event.
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.NORMAL, "hang_up_function_failure_button1_click", null);
                ((BaseDialog2) this.dialog).dismiss();
            } else {
                // Any id other than 0 or 1 throws a NullPointerException when clicked.
                throw null;
            }
        } else {
            ((EventBus2) EventBusHolder.bus).post(new ClientTypeInfo("menu_mobile", true, false));
            ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.NORMAL, "hang_up_function_failure_button2_click", null);
            ((BaseDialog2) this.dialog).dismiss();
        }
    }
}
