/*
 * Maps an upgrade result onto a two-way action listener: hasUpgrade true calls onConfirm, false
 * calls onDecline, and isNewVersion is not consulted.
 */
package app.mini.ui;

public final class UpgradeCallbackAdapter implements UpgradeDialogManager.UpgradeResultListener {
    public final UpgradeDialogManager.UpgradeActionListener listener;

    public UpgradeCallbackAdapter(UpgradeDialogManager.UpgradeActionListener upgradeActionListener) {
        this.listener = upgradeActionListener;
    }

    @Override
    public void onUpgradeResult(boolean isNewVersion, boolean hasUpgrade) {
        if (hasUpgrade) {
            this.listener.onConfirm();
        } else {
            this.listener.onDecline();
        }
    }
}
