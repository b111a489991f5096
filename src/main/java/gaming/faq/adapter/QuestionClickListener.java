/*
 * Click handler for one question row: each click reads the holder's current position and passes
 * the Question at that position on.
 */
package gaming.faq.adapter;

import android.view.View;

import com.netease.android.cloudgame.gaming.data.Question;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands the question of the clicked row to the adapter's questionClickListener.
 */
public final class QuestionClickListener implements View.OnClickListener {
    public final QuestionAdapter adapter;
    public final QuestionAdapter.QuestionViewHolder holder;

    public QuestionClickListener(QuestionAdapter adapter, QuestionAdapter.QuestionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getAdapterPosition();
        Function1<? super Question, Unit> listener = adapter.questionClickListener;
        // The position is -1 when the holder is no longer bound, and the list may have shrunk
        // since binding. In either case, or when no listener is set, the click is dropped.
        if (position < 0 || position >= adapter.contentList.size() || listener == null) {
            return;
        }
        // The cast requires every element of contentList to be a Question.
        listener.invoke((Question) adapter.contentList.get(position));
    }
}
