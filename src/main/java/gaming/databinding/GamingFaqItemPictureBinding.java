/*
 * Holds the views of one picture item: the picture, a delete button, a description text, a
 * progress bar, and the layouts for uploading and for retrying the upload. The class does no
 * inflating or lookup itself, so the caller builds the layout and passes each view in.
 */
package gaming.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

/** Views of layout gaming_faq_item_picture. */
public final class GamingFaqItemPictureBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextView descTv;
    public final ImageView gamingFaqItemPictureDelete;
    public final RoundCornerImageView gamingFaqItemPictureIv;
    public final LinearLayout gamingFaqItemPictureRetryUploadLayout;
    public final LinearLayout gamingFaqItemPictureUploadingLayout;
    public final ProgressBar progressBar;

    /**
     * Only stores the references it is given; none are checked for null, so a missing view turns
     * up later as a null field.
     */
    public GamingFaqItemPictureBinding(ConstraintLayout rootView, TextView descTv, ImageView gamingFaqItemPictureDelete,
            RoundCornerImageView gamingFaqItemPictureIv, LinearLayout gamingFaqItemPictureRetryUploadLayout,
            LinearLayout gamingFaqItemPictureUploadingLayout, ProgressBar progressBar) {
        this.rootView = rootView;
        this.descTv = descTv;
        this.gamingFaqItemPictureDelete = gamingFaqItemPictureDelete;
        this.gamingFaqItemPictureIv = gamingFaqItemPictureIv;
        this.gamingFaqItemPictureRetryUploadLayout = gamingFaqItemPictureRetryUploadLayout;
        this.gamingFaqItemPictureUploadingLayout = gamingFaqItemPictureUploadingLayout;
        this.progressBar = progressBar;
    }

    /**
     * Returns the ConstraintLayout passed in as rootView, which is the view a list or parent
     * attaches.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
