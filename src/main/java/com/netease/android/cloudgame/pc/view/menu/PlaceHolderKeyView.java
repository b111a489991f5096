/*
 * Shows one key-mapping placeholder cell made of three stacked children: a full-size centered name
 * label, a 30dp delete image at the top-end corner, and a centered 18x27dp icon. updateItem shows
 * all three and derives the label from the item, while a null item hides them; the constructor
 * starts the cell in that hidden state. Taps on the delete image are forwarded to the registered
 * listener with this whole view as the argument.
 */
package com.netease.android.cloudgame.pc.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.util.GamingUtil;

public class PlaceHolderKeyView extends FrameLayout implements View.OnClickListener {

  public AppCompatImageView iconView;
  public TextView nameView;
  public AppCompatImageView deleteView;
  public View.OnClickListener deleteListener;

  /**
   * The icon size is converted from dp once, at construction.
   */
  public final int iconWidth = GamingUtil.dpToPxApp(18.0F);
  public final int iconHeight = GamingUtil.dpToPxApp(27.0F);

  public PlaceHolderKeyView(@NonNull Context context, @Nullable AttributeSet attr) {
    super(context, attr, 0);
    // The frame itself does not take clicks; only the delete image has a click listener.
    setClickable(false);
    {
      nameView = new TextView(context);
      nameView.setTextColor(Color.WHITE);
      nameView.setGravity(Gravity.CENTER);
      addView(nameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    {
      deleteView = new AppCompatImageView(context);
      deleteView.setOnClickListener(this);
      // With 14dp padding on the start and bottom and 1dp on the other sides, the glyph draws in
      // the top-end 15x15dp of the box (30 - 14 - 1 = 15), while the whole 30dp square stays
      // tappable.
      deleteView.setPadding(GamingUtil.dpToPxApp(14.0F), GamingUtil.dpToPxApp(1.0F), GamingUtil.dpToPxApp(1.0F), GamingUtil.dpToPxApp(14.0F));
      deleteView.setImageResource(R.drawable.gaming_icon_delete_white_bg);
      addView(deleteView, new FrameLayout.LayoutParams(GamingUtil.dpToPxApp(30.0F), GamingUtil.dpToPxApp(30.0F), Gravity.END | Gravity.TOP));
    }
    {
      iconView = new AppCompatImageView(context);
      addView(iconView, new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.CENTER));
    }
    set(false);
  }

  public void updateItem(@Nullable KeyMappingItem item) {
    if (item != null) {
      iconView.setVisibility(View.VISIBLE);
      nameView.setVisibility(View.VISIBLE);
      deleteView.setVisibility(View.VISIBLE);
      String text = null;
      // Items of any type other than 10 show their name as it is; type-10 names are mapped below.
      if (item.type() != 10) {
        text = item.name;
      } else {
        switch (item.name) {
          // button_start and button_back get empty text, so the label is cleared.
          case "button_start":
          case "button_back": {
            int iconHeight = GamingUtil.dpToPxApp(27.0F);
            int iconWidth = GamingUtil.dpToPxApp(18.0F);
            text = "";
            break;
          }
          default:
            // Other names have every "button_" removed and are upper-cased; for example,
            // "button_a" becomes "A".
            text = item.name.replace("button_", "").toUpperCase();
        }
      }
      // Both branches clear the icon drawable. Non-empty text fills the label, and empty or null
      // text clears it.
      if (!TextUtils.isEmpty(text)) {
        iconView.setImageDrawable(null);
        nameView.setText(text);
      } else {
        iconView.setImageDrawable(null);
        nameView.setText("");
      }
    } else {
      // A null item hides all three children.
      iconView.setVisibility(View.GONE);
      nameView.setVisibility(View.GONE);
      deleteView.setVisibility(View.GONE);
    }
  }

  public void set(boolean edit) {
    updateItem(null);
  }

  public void set(@NonNull KeyMappingItem item) {
    updateItem(item);
  }

  public void setOnDeleteListener(OnClickListener listener) {
    deleteListener = listener;
  }

  @Override
  public void onClick(View v) {
    if (deleteListener != null) {
      // The listener receives the placeholder, not the delete image, so a shared listener can tell
      // which cell was tapped.
      deleteListener.onClick(this);
    }
  }
}
