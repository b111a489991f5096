/*
 * Forwards a click on a row's picture to the adapter's picture click listener, passing the row
 * position captured at bind time; the click does nothing while that listener is null.
 */
package gaming.faq.adapter;

import android.view.View;

import gaming.model.PictureItem;

public final class PictureClickListener implements View.OnClickListener {
    public final PictureAdapter.PictureViewHolder listener;
    public final int position;

    @Override
    public final void onClick(View view) {
        PictureAdapter adapter = this.listener.adapter;
        ItemClickListener it;
        if ((it = adapter.pictureClickListener) != null) {
            it.onItemClick(view, this.position);
        }
    }

    public PictureClickListener(PictureAdapter.PictureViewHolder listener, int position, PictureItem pictureInfo) {
        this.listener = listener;
        this.position = position;
    }
}
