package gaming.welfare.view;

import android.view.View;

/**
 * Plays the "my gift" tip fade again when its icon is tapped.
 */
public final class MyGiftTipClickListener implements View.OnClickListener {
    public final WelfareView view;

    public MyGiftTipClickListener(WelfareView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.tipAnimator.isRunning()) {
            view.tipAnimator.cancel();
        }
        view.tipAnimator.start();
        view.markTipsShown();
    }
}
