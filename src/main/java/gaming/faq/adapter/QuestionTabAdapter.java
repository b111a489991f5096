/*
 * Shows a row of question tabs, where each item in the content list is a plain title string. At
 * most one tab is marked selected and drawn bold: the one whose position equals selectedIndex.
 * Each item view gets its click handler once, when its holder is created, and the handler is given
 * this adapter and that holder. Because binding reads selectedIndex, a change to it shows only
 * after the affected rows are rebound.
 */
package gaming.faq.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.databinding.GamingItemQuestionTabBinding;

import app.ui.layout.BaseRecyclerAdapter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class QuestionTabAdapter extends BaseRecyclerAdapter {
    public Function2<? super Integer, ? super String, Unit> tabClickListener;
    /**
     * -1 matches no position, so no tab is selected until a caller sets an index.
     */
    public int selectedIndex = -1;

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.gaming_item_question_tab;
    }

    @Override
    public void onBindContentView(RecyclerView.ViewHolder holder, int position, List payloads) {
        QuestionTabAdapter.QuestionTabViewHolder vh = (QuestionTabAdapter.QuestionTabViewHolder) holder;
        Object item = this.contentList.get(position);
        String s = (String) item;
        boolean selected = this.selectedIndex == position;
        GamingItemQuestionTabBinding binding = vh.binding;
        TextView tabView = binding.textQuestionTab;
        tabView.setSelected(selected);
        // The typeface follows the selected state set just above. Example: selectedIndex 2 makes
        // only the third tab bold.
        Typeface typeface = tabView.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        tabView.setTypeface(typeface);
        tabView.setText(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.gaming_item_question_tab, parent, false);
        QuestionTabAdapter.QuestionTabViewHolder viewHolder = new QuestionTabAdapter.QuestionTabViewHolder(itemView);
        ExtFunctionsKt.setOnClick(itemView, new QuestionTabClickListener(this, viewHolder));
        return viewHolder;
    }

    public QuestionTabAdapter(Context context) {
        super(context);
    }

    public final class QuestionTabViewHolder extends RecyclerView.ViewHolder {
        public final GamingItemQuestionTabBinding binding;

        /**
         * The layout's root is the tab TextView itself, so any other root type makes this cast
         * throw. The same view is passed as both the binding root and the tab.
         */
        public QuestionTabViewHolder(View itemView) {
            super(itemView);
            TextView textQuestionTab = (TextView) itemView;
            GamingItemQuestionTabBinding itemBinding = new GamingItemQuestionTabBinding(textQuestionTab, textQuestionTab);
            this.binding = itemBinding;
        }
    }
}
