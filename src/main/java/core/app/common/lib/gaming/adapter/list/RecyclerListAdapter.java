/*
 * A base RecyclerView adapter whose rows come from the bound presenter's data list; with no
 * presenter it shows no rows. Subclasses create and bind the view holders.
 */
package core.app.common.lib.gaming.adapter.list;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are the data list of the presenter bound to it.
 */
public abstract class RecyclerListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final Context context;
    @Nullable
    public RefreshLoadListDataPresenter presenter;

    public RecyclerListAdapter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final List<Object> getItems() {
        return presenter == null ? Collections.emptyList() : presenter.getDataList();
    }

    @Nullable
    public final Object getItem(int position) {
        List<Object> items = getItems();
        // Out-of-range positions, such as NO_POSITION (-1) for a holder being removed, give null
        // instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // The count is read from the list each time; nothing here tells RecyclerView when the
        // presenter's list changes.
        return getItems().size();
    }
}
