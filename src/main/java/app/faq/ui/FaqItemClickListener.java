/*
 * Single-choice selection in the create form's type list: a click moves the adapter's
 * selectedPosition to the clicked row and redraws only the old row and the new one.
 */
package app.faq.ui;

import android.view.View;

import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;

public final class FaqItemClickListener implements View.OnClickListener {
    public final CreateFaqFragment.TypeAdapter adapter;
    public final CreateFaqFragment.TypeViewHolder holder;

    public FaqItemClickListener(CreateFaqFragment.TypeAdapter typeAdapter, CreateFaqFragment.TypeViewHolder viewHolder) {
        this.adapter = typeAdapter;
        this.holder = viewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The position is read at click time rather than at bind time. Example: with row 2
        // selected, a click on row 5 rebinds rows 2 and 5 and sets selectedPosition to 5, while a
        // second click on 5 does nothing.
        int adapterPosition = this.holder.getAdapterPosition();
        CreateFaqFragment.TypeAdapter typeAdapter = this.adapter;
        int previousPosition = typeAdapter.selectedPosition;
        if (adapterPosition != previousPosition) {
            typeAdapter.notifyItemChanged(previousPosition);
            CreateFaqFragment.TypeAdapter selectedAdapter = this.adapter;
            selectedAdapter.selectedPosition = adapterPosition;
            selectedAdapter.notifyItemChanged(adapterPosition);
        }
    }
}
