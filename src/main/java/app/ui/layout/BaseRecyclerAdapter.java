package app.ui.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter over a plain content list. Subclasses create and bind the rows; header and footer rows
 * are not used by them, so isHeader and isFooter are false for every position.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public final Context context;
    public final List<T> contentList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Layout of a row of the given type; 0 for rows built in code. */
    public int getItemLayoutId(int viewType) {
        return 0;
    }

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindContentView(VH holder, int position, List<Object> payloads);

    /** Replaces the content; callers notify the change themselves. */
    public void setList(List<? extends T> list) {
        contentList.clear();
        contentList.addAll(list);
    }

    public boolean isHeader(int position) {
        return false;
    }

    public boolean isFooter(int position) {
        return false;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateContentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindContentView(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        onBindContentView(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }
}
