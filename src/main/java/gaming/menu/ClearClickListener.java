/*
 * Sure-button action for the clear-all prompt that KeyboardPanel.onClearClick queues: it empties
 * the combined key list, then redraws the slots and save button.
 */
package gaming.menu;

import android.view.View;

public final class ClearClickListener implements View.OnClickListener {
  public final KeySelectorView.KeyboardPanel keyboardPanel;

  @Override public final void onClick(View view) {
    keyboardPanel.combinedItems.clear();
    keyboardPanel.refreshButtons();
  }

  public ClearClickListener(KeySelectorView.KeyboardPanel keyboardPanel) {
    this.keyboardPanel = keyboardPanel;
  }
}
