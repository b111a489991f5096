package app.mini.ui;

import android.view.View;

import core.kit.shared.app.service.mini.data.DisclaimerInfo;

/**
 * "Continue playing" in the full-package prompt: goes on with the start that the prompt held up.
 */
public final class ContinueGameClick implements View.OnClickListener {
    public final MiniGameLauncher<?> launcher;
    public final DisclaimerInfo disclaimerInfo;

    public ContinueGameClick(MiniGameLauncher<?> launcher, DisclaimerInfo disclaimerInfo) {
        this.launcher = launcher;
        this.disclaimerInfo = disclaimerInfo;
    }

    @Override
    public void onClick(View view) {
        launcher.onComplete.invoke();
    }
}
