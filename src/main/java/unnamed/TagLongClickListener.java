/*
 * Long-click handler that forwards the clicked view's tag, cast to Integer, to the ItemAdapter's
 * long-click listener and returns that listener's answer; ids 0 and 1 run the same code.
 */
package unnamed;

import android.view.View;

import app.core.shared.base.plugin.common.adapter.ItemAdapter;

public final class TagLongClickListener implements View.OnLongClickListener {
    public final int id;
    public final Object adapter;

    public TagLongClickListener(int id, Object adapter) {
        this.id = id;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.id;
        // Defaults to false, so a missing tag, no listener or a null result leaves the long click
        // unconsumed.
        boolean handled = false;
        Boolean result = null;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            Object tag = view.getTag();
            if (tag != null) {
                ItemAdapter.ItemLongClickListener listener = ((ItemAdapter) this.adapter).longClickListener;
                if (listener != null) {
                    // The tag must be an Integer or the cast throws; for example, tag 3 with a
                    // listener returning true makes onLongClick return true.
                    result = listener.onItemLongClick((Integer) tag);
                }
                if (result != null) {
                    handled = result;
                }
            }
            return handled;
        }
        Object tag = view.getTag();
        if (tag != null) {
            ItemAdapter.ItemLongClickListener listener = ((ItemAdapter) this.adapter).longClickListener;
            if (listener != null) {
                result = listener.onItemLongClick((Integer) tag);
            }
            if (result != null) {
                handled = result;
            }
        }
        return handled;
    }
}
