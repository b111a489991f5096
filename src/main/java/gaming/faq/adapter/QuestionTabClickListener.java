/*
 * Click handler for one tab row. The selection state lives in the adapter, which this listener
 * updates before telling the caller.
 */
package gaming.faq.adapter;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Selects the clicked tab, redraws the tabs and hands its index and name to tabClickListener.
 */
public final class QuestionTabClickListener implements View.OnClickListener {
    public final QuestionTabAdapter adapter;
    public final QuestionTabAdapter.QuestionTabViewHolder holder;

    public QuestionTabClickListener(QuestionTabAdapter adapter, QuestionTabAdapter.QuestionTabViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getAdapterPosition();
        // A -1 position (holder unbound) or a position past a shrunk list ends the click without
        // changing the selection.
        if (position < 0 || position >= adapter.contentList.size()) {
            return;
        }
        // selectedIndex is set before the redraw so that rebound rows see the new tab; the caller
        // hears of the click only after that.
        adapter.selectedIndex = position;
        adapter.notifyDataSetChanged();
        Function2<? super Integer, ? super String, Unit> listener = adapter.tabClickListener;
        if (listener != null) {
            listener.invoke(position, (String) adapter.contentList.get(position));
        }
    }
}
