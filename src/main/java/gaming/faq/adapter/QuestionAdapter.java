/*
 * Lists questions by title, where the first row can instead be a restart-game entry. setData
 * rebuilds the content list, optionally placing a synthetic Question with checked set to true
 * first, and then redraws every row. During binding only position 0 looks at checked: a checked
 * item there shows the restart tips text and makes the restart view visible. Every other row shows
 * its title and hides the restart view. Each item view gets its click handler once, when its
 * holder is created.
 */
package gaming.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.Question;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.databinding.GamingItemQuestionBinding;

import app.ui.layout.BaseRecyclerAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class QuestionAdapter extends BaseRecyclerAdapter {
    public Function1<? super Question, Unit> questionClickListener;

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.gaming_item_question;
    }

    @Override
    public void onBindContentView(RecyclerView.ViewHolder holder, int position, List payloads) {
        QuestionAdapter.QuestionViewHolder vh = (QuestionAdapter.QuestionViewHolder) holder;
        // Rows after the first ignore checked, so a checked question past position 0 still shows
        // its own title.
        if (position > 0) {
            Object item = this.contentList.get(position);
            Question q = (Question) item;
            GamingItemQuestionBinding binding = vh.binding;
            TextView titleView = binding.textTitle;
            titleView.setText(q.title);
            TextView restartView = binding.restartGame;
            // 8 is View.GONE, so the restart view takes no space in ordinary rows.
            restartView.setVisibility(8);
        } else {
            Object item = this.contentList.get(position);
            Question q = (Question) item;
            GamingItemQuestionBinding binding = vh.binding;

            // With showRestartGame false in setData, position 0 holds the first question from
            // newData, and it is shown as the restart row only if its own checked flag is set.
            if (q.checked) {
                TextView restartView = binding.restartGame;
                // 0 is View.VISIBLE.
                restartView.setVisibility(0);
                TextView titleView = binding.textTitle;
                // The restart row's text comes from a string resource, because setData sets only
                // checked on the synthetic Question.
                titleView.setText(ExtFunctionsKt.getString(R.string.gaming_restart_game_feedback_tips));
            } else {
                TextView titleView = binding.textTitle;
                titleView.setText(q.title);
                TextView restartView = binding.restartGame;
                restartView.setVisibility(8);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context instead of the parent's; attachToRoot is false
        // because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.gaming_item_question, parent, false);
        QuestionAdapter.QuestionViewHolder viewHolder = new QuestionAdapter.QuestionViewHolder(itemView);
        // The handler is attached once per created holder, not on each bind, and it is given this
        // adapter and the holder.
        ExtFunctionsKt.setOnClick(itemView, new QuestionClickListener(this, viewHolder));
        return viewHolder;
    }

    /**
     * Clears the list before adding, so a second call replaces the rows instead of appending.
     * Example: showRestartGame true with three questions gives four rows, with the restart row at
     * 0.
     */
    public final void setData(boolean showRestartGame, List<Question> newData) {
        this.contentList.clear();
        if (showRestartGame) {
            Question restartItem = new Question();
            restartItem.checked = true;
            this.contentList.add(restartItem);
        }

        this.contentList.addAll(newData);
        // A full data-set change redraws every row, since both the count and the order may differ.
        this.notifyDataSetChanged();
    }

    public QuestionAdapter(Context context) {
        super(context);
    }

    public final class QuestionViewHolder extends RecyclerView.ViewHolder {
        public final GamingItemQuestionBinding binding;

        /**
         * Looks up four child views; id tracks the last ID tried, so the exception names the first
         * one missing. The root must be a ConstraintLayout for the cast below.
         */
        public QuestionViewHolder(View itemView) {
            super(itemView);
            // Look up the item's views; a missing one is an error.
            int id = R.id.bottom_divider;
            View bottomDivider = itemView.findViewById(id);
            if (bottomDivider != null) {
                id = R.id.image_enter;
                ImageView imageEnter = (ImageView) itemView.findViewById(id);
                if (imageEnter != null) {
                    id = R.id.restart_game;
                    TextView restartGame = (TextView) itemView.findViewById(id);
                    if (restartGame != null) {
                        id = R.id.text_title;
                        TextView textTitle = (TextView) itemView.findViewById(id);
                        if (textTitle != null) {
                            GamingItemQuestionBinding itemBinding = new GamingItemQuestionBinding((ConstraintLayout) itemView, bottomDivider, imageEnter, restartGame, textTitle);
                            this.binding = itemBinding;
                            return;
                        }
                    }
                }
            }
            String resourceName = itemView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
