/*
 * Runnable that starts the host MiniTopToast's animator field when it runs.
 */
package app.mini.ui;

public final class AnimatorStarter implements Runnable {
    public final MiniTopToast host;

    public AnimatorStarter(MiniTopToast miniTopToast) {
        this.host = miniTopToast;
    }

    @Override
    public final void run() {
        this.host.animator.start();
    }
}
