package gaming.welfare.view;

import android.view.View;

/**
 * Selects one tab of the welfare panel: 0 for the welfare gifts, 1 for the user's own gifts.
 */
public final class WelfareTabClickListener implements View.OnClickListener {
    public final WelfareView view;
    public final int index;

    public WelfareTabClickListener(WelfareView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        view.setTabSelected(index);
    }
}
