/*
 * Forwards a click on a picture row's delete icon to the adapter's delete listener, passing the
 * row position captured when this listener was built; the click does nothing while that listener
 * is null.
 */
package gaming.faq.adapter;

import android.view.View;

import gaming.model.PictureItem;

public final class DeleteClickListener implements View.OnClickListener {
    public final PictureAdapter.PictureViewHolder listener;
    public final int position;

    @Override
    public final void onClick(View view) {
        PictureAdapter adapter = this.listener.adapter;
        ItemClickListener it;
        if ((it = adapter.deleteListener) != null) {
            it.onItemClick(view, this.position);
        }
    }

    public DeleteClickListener(PictureAdapter.PictureViewHolder listener, int position, PictureItem pictureInfo) {
        this.listener = listener;
        this.position = position;
    }
}
