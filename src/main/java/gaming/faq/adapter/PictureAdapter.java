/*
 * Shows a list of picture items in a RecyclerView, where each row has a picture, a delete icon, a
 * retry layout and an uploading layout with a percentage text. Binding first hides those four
 * views, then uses the item's status to pick which ones to show, and only status 2 loads the
 * picture through the shared image loader. Each bind attaches new delete, retry and picture click
 * listeners. These listeners reach back through the view holder to the adapter's three listener
 * fields, which are read when the click happens. updateProgress changes an item in place and
 * rebinds only that row.
 */
package gaming.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import core.kit.shared.app.image.GlideImageLoader;
import core.kit.shared.app.image.ImageLoader;
import core.kit.shared.app.image.ImageLoaderHolder;
import core.kit.shared.app.image.ImageRequest;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import gaming.databinding.GamingFaqItemPictureBinding;
import gaming.model.PictureItem;

import java.util.List;

public final class PictureAdapter extends RecyclerView.Adapter {
    /**
     * getItemCount and onBindViewHolder read this list directly, so its size and contents decide
     * which rows exist.
     */
    public final List<PictureItem> items;
    /**
     * The three listener fields are read when a click happens, not when a row is bound, so they
     * can be set or replaced at any time; a null field makes that kind of click do nothing.
     */
    public ItemClickListener deleteListener;
    public ItemClickListener retryListener;
    public ItemClickListener pictureClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds item views to the parent itself.
        View itemView = inflater.inflate(R.layout.gaming_faq_item_picture, parent, false);
        PictureAdapter.PictureViewHolder viewHolder = new PictureAdapter.PictureViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureAdapter.PictureViewHolder vh = (PictureAdapter.PictureViewHolder) holder;
        PictureItem info = this.items.get(position);
        // The position given to each listener is read here, at bind time, and stays in that
        // listener until the row is bound again.
        int pos = holder.getAdapterPosition();
        GamingFaqItemPictureBinding itemBinding = vh.binding;
        itemBinding.gamingFaqItemPictureDelete.setOnClickListener(new DeleteClickListener(vh, pos, info));
        itemBinding.gamingFaqItemPictureRetryUploadLayout.setOnClickListener(new RetryClickListener(vh, pos, info));
        itemBinding.gamingFaqItemPictureIv.setOnClickListener(new PictureClickListener(vh, pos, info));
        RoundCornerImageView pictureIv = itemBinding.gamingFaqItemPictureIv;
        // All four views start hidden so a recycled holder keeps nothing from the item it showed
        // before; the switch then shows only what the status selects.
        ExtFunctionsKt.hide(pictureIv);
        ImageView deleteIv = itemBinding.gamingFaqItemPictureDelete;
        ExtFunctionsKt.hide(deleteIv);
        LinearLayout layout = itemBinding.gamingFaqItemPictureRetryUploadLayout;
        ExtFunctionsKt.hide(layout);
        LinearLayout uploadingLayout = itemBinding.gamingFaqItemPictureUploadingLayout;
        ExtFunctionsKt.hide(uploadingLayout);
        // Statuses 0 and 1 share one branch; any other unlisted status returns with all four views
        // still hidden.
        switch (info.status) {
            case 0:
            case 1:
                layout = itemBinding.gamingFaqItemPictureUploadingLayout;
                ExtFunctionsKt.show(layout);
                TextView descTv = itemBinding.descTv;
                // Example: progress 45 gives the text "45%".
                descTv.setText(String.valueOf(info.progress) + "%");
                deleteIv = itemBinding.gamingFaqItemPictureDelete;
                ExtFunctionsKt.hide(deleteIv);
                layout = itemBinding.gamingFaqItemPictureRetryUploadLayout;
                ExtFunctionsKt.hide(layout);
                break;
            // Only this branch shows the picture, and it returns early, so it skips the final hide
            // below.
            case 2:
                layout = itemBinding.gamingFaqItemPictureUploadingLayout;
                ExtFunctionsKt.hide(layout);
                deleteIv = itemBinding.gamingFaqItemPictureDelete;
                ExtFunctionsKt.show(deleteIv);
                layout = itemBinding.gamingFaqItemPictureRetryUploadLayout;
                ExtFunctionsKt.hide(layout);
                pictureIv = itemBinding.gamingFaqItemPictureIv;
                ExtFunctionsKt.show(pictureIv);
                // The cast requires the holder's loader to be a GlideImageLoader; any other
                // ImageLoader type throws ClassCastException here.
                ImageLoader imageLoader = ImageLoaderHolder.loader;
                View itemView = vh.itemView;
                Context context = itemView.getContext();
                pictureIv = itemBinding.gamingFaqItemPictureIv;
                String path = info.path;
                ((GlideImageLoader) imageLoader).loadImage(context, pictureIv, new ImageRequest(path));
                return;
            // Status 3 shows the delete icon and the retry layout, and the picture stays hidden.
            case 3:
                layout = itemBinding.gamingFaqItemPictureUploadingLayout;
                ExtFunctionsKt.hide(layout);
                deleteIv = itemBinding.gamingFaqItemPictureDelete;
                ExtFunctionsKt.show(deleteIv);
                layout = itemBinding.gamingFaqItemPictureRetryUploadLayout;
                ExtFunctionsKt.show(layout);
                break;
            default:
                return;
        }

        // Reached from statuses 0, 1 and 3, so each of them ends with the picture hidden.
        RoundCornerImageView iv = itemBinding.gamingFaqItemPictureIv;
        ExtFunctionsKt.hide(iv);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Indexes outside the list are ignored: with three items, index -1 or 3 changes nothing. Only
     * the row at index is rebound.
     */
    public final void updateProgress(int index, int progress, int status) {
        if (index >= 0 && index <= this.items.size() - 1) {
            PictureItem info = this.items.get(index);
            info.progress = progress;
            info.status = status;
            this.notifyItemChanged(index);
        }
    }

    /**
     * The list is held by reference, and updateProgress writes into its items.
     */
    public PictureAdapter(List<PictureItem> items) {
        this.items = items;
    }

    public final class PictureViewHolder extends RecyclerView.ViewHolder {
        public final GamingFaqItemPictureBinding binding;
        /** The adapter this holder belongs to, read by the item click listeners. */
        final PictureAdapter adapter = PictureAdapter.this;

        /**
         * Looks up the six child views in a fixed order and builds the binding once. id always
         * holds the last ID tried, so when a lookup returns null the exception names that view.
         * Example: if the delete icon is missing, id is still gaming_faq_item_picture_delete when
         * the checks fall through.
         */
        public PictureViewHolder(View itemView) {
            super(itemView);
            // Look up the item's views; a missing one is an error.
            int id = R.id.desc_tv;
            TextView descTv = (TextView) itemView.findViewById(id);
            if (descTv != null) {
                id = R.id.gaming_faq_item_picture_delete;
                ImageView deleteIv = (ImageView) itemView.findViewById(id);
                if (deleteIv != null) {
                    id = R.id.gaming_faq_item_picture_iv;
                    RoundCornerImageView pictureIv = (RoundCornerImageView) itemView.findViewById(id);
                    if (pictureIv != null) {
                        id = R.id.gaming_faq_item_picture_retry_upload_layout;
                        LinearLayout retryUploadLayout = (LinearLayout) itemView.findViewById(id);
                        if (retryUploadLayout != null) {
                            id = R.id.gaming_faq_item_picture_uploading_layout;
                            LinearLayout uploadingLayout = (LinearLayout) itemView.findViewById(id);
                            if (uploadingLayout != null) {
                                id = R.id.progress_bar;
                                ProgressBar progressBar = (ProgressBar) itemView.findViewById(id);
                                if (progressBar != null) {
                                    // The item root must be a ConstraintLayout, or this cast
                                    // throws ClassCastException.
                                    GamingFaqItemPictureBinding itemBinding = new GamingFaqItemPictureBinding((ConstraintLayout) itemView, descTv, deleteIv, pictureIv, retryUploadLayout, uploadingLayout, progressBar);
                                    this.binding = itemBinding;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            String resourceName = itemView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
