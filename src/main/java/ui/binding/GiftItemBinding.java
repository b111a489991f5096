/*
 * Holds the views of one gift row: icon, title, subtitle, count, arrow and a round-corner action
 * button; getRoot returns the row's round-corner layout.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class GiftItemBinding implements ViewBinding {
    @NonNull
    public final RoundCornerConstraintLayout rootLayout;

    @NonNull
    public final RoundCornerButton actionButton;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final TextView countText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * The parameters come in a different order from the fields: countText comes second and
     * titleText last. Because countText and subtitleText are both TextViews, and arrowImage and
     * iconImage are both ImageViews, swapped arguments would still compile, so callers must follow
     * this order.
     */
    public GiftItemBinding(@NonNull RoundCornerConstraintLayout rootLayout,
            @NonNull TextView countText, @NonNull RoundCornerButton actionButton,
            @NonNull ImageView arrowImage, @NonNull TextView subtitleText,
            @NonNull ImageView iconImage, @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.arrowImage = arrowImage;
        this.countText = countText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }
}
