/*
 * Click handler with two shared instances: REPORT_CLICK (id 0) reports
 * "mini_full_package_gamestart_notice_2" at NORMAL level, and NOOP_CLICK (id 1) does nothing.
 */
package unnamed;

import android.view.View;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

import app.context.AppContextHolder;

public final class ReportClickListener implements View.OnClickListener {
    public final int id;
    public static final ReportClickListener REPORT_CLICK = new ReportClickListener(0);
    public static final ReportClickListener NOOP_CLICK = new ReportClickListener(1);

    public ReportClickListener(int id) {
        this.id = id;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.id;
        if (i != 0) {
            if (i != 1) {
                // An instance built with any other id throws NullPointerException when clicked.
                throw null;
            }
            // Id 1 returns without reporting.
            return;
        }
        ((ReporterImpl) AppContextHolder.getReporter()).report(ReportLevel.NORMAL, "mini_full_package_gamestart_notice_2", null);
    }
}
