/*
 * Forwards a click on a row's retry layout to the adapter's retry listener, passing the row
 * position captured at bind time; the click does nothing while that listener is null.
 */
package gaming.faq.adapter;

import android.view.View;

import gaming.model.PictureItem;

public final class RetryClickListener implements View.OnClickListener {
    public final PictureAdapter.PictureViewHolder listener;
    public final int position;

    @Override
    public final void onClick(View view) {
        PictureAdapter adapter = this.listener.adapter;
        ItemClickListener it;
        if ((it = adapter.retryListener) != null) {
            it.onItemClick(view, this.position);
        }
    }

    public RetryClickListener(PictureAdapter.PictureViewHolder listener, int position, PictureItem pictureInfo) {
        this.listener = listener;
        this.position = position;
    }
}
