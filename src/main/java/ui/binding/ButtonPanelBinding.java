/*
 * Holds the views of a panel with an icon, a title, a message and two round-corner buttons;
 * getRoot returns the round-corner constraint layout that contains them.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

public final class ButtonPanelBinding implements ViewBinding {
    @NonNull
    public final RoundCornerConstraintLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final RoundCornerButton primaryButton;

    @NonNull
    public final RoundCornerButton secondaryButton;

    @NonNull
    public final ImageView iconImage;

    /**
     * The parameter order (primary button, title, line view, secondary button, icon, message)
     * differs from the field order, so callers must pass the arguments in this exact order.
     * lineView is accepted but stored in no field, so the binding gives no handle to it.
     */
    public ButtonPanelBinding(@NonNull RoundCornerConstraintLayout rootLayout,
            @NonNull RoundCornerButton primaryButton, @NonNull TextView titleText,
            @NonNull View lineView, @NonNull RoundCornerButton secondaryButton,
            @NonNull ImageView iconImage, @NonNull TextView messageText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.messageText = messageText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.iconImage = iconImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }
}
