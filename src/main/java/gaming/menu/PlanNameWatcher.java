/*
 * Text watcher on the plan name field of PlanSelectorView; only afterTextChanged acts.
 */
package gaming.menu;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the plan name dialog's hint once the name is edited.
 */
public final class PlanNameWatcher implements TextWatcher {
    public final PlanSelectorView selector;

    public PlanNameWatcher(PlanSelectorView selector) {
        this.selector = selector;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Undoes the error state that onDialogConfirmed sets for an empty name. It runs on every
        // edit, including one that empties the field again.
        selector.nameEdit.setSelected(false);
        selector.dialogInfo.setSelected(false);
        selector.dialogInfo.setText("");
    }
}
