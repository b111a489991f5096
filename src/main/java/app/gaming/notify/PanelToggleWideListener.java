/*
 * Click handler that toggles a MenuListeners panel between collapsed and a wide expanded state,
 * starting collapsed. Each click flips expand, turns the arrow to 180 or 0 degrees, and shows or
 * hides the wide content. It also sets the panel width to 280 dp when expanded or 80 dp when
 * collapsed.
 */
package app.gaming.notify;

import android.view.View;
import android.widget.FrameLayout;

import gaming.util.GamingUtil;

public class PanelToggleWideListener implements View.OnClickListener {
    public final MenuListeners panel;
    public boolean expand;

    public PanelToggleWideListener(MenuListeners panel) {
        this.panel = panel;
        this.expand = false;
    }

    @Override
    public void onClick(View v) {
        expand = !expand;
        if (panel.panelView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.panelView.getLayoutParams();
            panel.arrowView.setRotation(expand ? 180 : 0);
            panel.wideContent.setVisibility(expand ? View.VISIBLE : View.GONE);
            lp.width = GamingUtil.dpToPxInt(expand ? 280 : 80);
            panel.panelView.setLayoutParams(lp);
        }
    }
}
