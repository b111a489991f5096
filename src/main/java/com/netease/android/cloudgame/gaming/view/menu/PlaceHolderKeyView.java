/*
 * Draws one slot of a key-mapping layout: a label, a centred key icon and a delete icon in the
 * top-end corner. updateItem takes a KeyMappingItem and shows either text or an icon with all
 * three children visible, or hides them all when given null. Taps on the delete icon are passed to
 * the listener set by setOnDeleteListener, with this whole view as the argument.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import shared.app.common.utils.ui.UiUtils;

public class PlaceHolderKeyView extends FrameLayout implements View.OnClickListener {
    public TextView label;
    public AppCompatImageView deleteIcon;
    public AppCompatImageView keyIcon;
    public View.OnClickListener deleteListener;
    /**
     * Key icon size, 18 by 27 dp, converted to pixels once per instance.
     */
    public final int iconWidth = UiUtils.dpToPx(18.0F);

    public final int iconHeight = UiUtils.dpToPx(27.0F);


    /**
     * Children are added in the order label, delete icon, key icon, so the key icon draws on top
     * of the label; set(false) at the end starts the view empty.
     */
    public PlaceHolderKeyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        // The frame itself is not clickable; only the delete icon handles taps.
        setClickable(false);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteIcon = new AppCompatImageView(context);
        deleteIcon.setOnClickListener(this);
        // Inside the 30 dp square, 14 dp padding on the left and bottom and 1 dp on the top and
        // right leave a 15 dp image in the top-right corner, while the whole square stays
        // tappable.
        deleteIcon.setPadding(UiUtils.dpToPx(14.0F), UiUtils.dpToPx(1.0F), UiUtils.dpToPx(1.0F), UiUtils.dpToPx(14.0F));
        deleteIcon.setImageResource(R.drawable.gaming_icon_delete_white_bg);
        addView(deleteIcon, new LayoutParams(UiUtils.dpToPx(30.0F), UiUtils.dpToPx(30.0F), Gravity.TOP | Gravity.END));

        keyIcon = new AppCompatImageView(context);
        addView(keyIcon, new LayoutParams(iconWidth, iconHeight, Gravity.CENTER));

        set(false);
    }

    public void set(@NonNull KeyMappingItem item) {
        updateItem(item);
    }

    /**
     * Clears the view through updateItem(null), hiding all three children.
     */
    public void set(boolean editMode) {
        updateItem(null);
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Null hides all three children; otherwise all three are shown, and the content is either the
     * text or the icon.
     */
    public void updateItem(@Nullable KeyMappingItem item) {
        if (item == null) {
            keyIcon.setVisibility(GONE);
            label.setVisibility(GONE);
            deleteIcon.setVisibility(GONE);
        } else {
            keyIcon.setVisibility(VISIBLE);
            label.setVisibility(VISIBLE);
            deleteIcon.setVisibility(VISIBLE);
            String value;
            int iconRes = 0;
            // Type 10 names have the "button_" prefix stripped and are upper-cased, e.g.
            // "button_a" shows "A"; start and back show no text, only their gamepad icon.
            if (item.type() != 10) {
                // Items of other types show their name unchanged.
                value = item.name;
            } else {
                switch (item.name) {
                    case "button_start":
                        UiUtils.dpToPx(27.0F);
                        UiUtils.dpToPx(18.0F);
                        iconRes = R.drawable.gaming_icon_sj_start;
                        value = "";
                        break;
                    case "button_back":
                        UiUtils.dpToPx(27.0F);
                        UiUtils.dpToPx(18.0F);
                        iconRes = R.drawable.gaming_icon_sj_select;
                        value = "";
                        break;
                    default:
                        value = item.name.replace("button_", "").toUpperCase();
                        break;
                }
            }
            // Non-empty text clears the icon; empty text, as for start and back, shows iconRes
            // instead, which is still 0 when an empty name came from any other case.
            if (!TextUtils.isEmpty(value)) {
                keyIcon.setImageDrawable(null);
                label.setText(value);
            } else {
                keyIcon.setImageResource(iconRes);
                label.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (deleteListener != null) {
            // Passes this view rather than the tapped icon, so one listener can tell the slots
            // apart.
            deleteListener.onClick(this);
        }
    }
}
