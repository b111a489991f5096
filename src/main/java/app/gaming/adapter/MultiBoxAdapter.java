/*
 * Adapter for the multi-box account list: each item is either a ListItem wrapping a view type and
 * data, or a bare object treated as content. Divider rows inflate the title layout, all others the
 * account layout, and binding fills the single text view from the unwrapped data.
 */
package app.gaming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.MultiBoxUserInfo;

import core.app.common.lib.gaming.adapter.list.RecyclerListAdapter;
import core.app.common.lib.ui.list.ListItem;

/**
 * Rows of the multi-box account list: section titles (String data) and accounts
 * (MultiBoxUserInfo data, shown by their pay user name).
 */
public final class MultiBoxAdapter extends RecyclerListAdapter<MultiBoxAdapter.Holder> {
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_DIVIDER = 2;

    public final boolean fromMine;

    public MultiBoxAdapter(Context context, boolean fromMine) {
        super(context);
        this.fromMine = fromMine;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A bare item without a ListItem wrapper is always an account row.
        return item instanceof ListItem ? ((ListItem) item).type : TYPE_CONTENT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_DIVIDER, unknown ones included, gets the account layout.
        int layout = viewType == TYPE_DIVIDER ? R.layout.gaming_multi_box_title_item : R.layout.gaming_multi_box_account_item;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = getItem(position);
        Object data = item instanceof ListItem ? ((ListItem) item).data : item;
        if (data instanceof MultiBoxUserInfo) {
            holder.text.setText(((MultiBoxUserInfo) data).mPayUserName);
            // The row's selected state follows the account's multiBoxing flag.
            holder.itemView.setSelected(((MultiBoxUserInfo) data).multiBoxing);
        } else {
            // Titles and any other data show their toString; null data shows an empty row.
            holder.text.setText(data == null ? "" : data.toString());
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.gaming_multi_box_item_text);
        }
    }
}
