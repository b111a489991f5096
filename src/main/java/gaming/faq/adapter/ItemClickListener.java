/*
 * Callback that receives the clicked view and the row's adapter position.
 */
package gaming.faq.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
