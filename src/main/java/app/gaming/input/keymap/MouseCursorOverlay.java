/*
 * Draws a locally rendered mouse cursor from the record held in DimensionUtils.cursorInfo. The
 * record is split on spaces: the first item must be "100", the second and third give the hotspot,
 * and the fourth is a Base64 image that Glide loads into cursorView. setCursorVisible records the
 * wanted state and applies it once the view is attached, refreshing the image each time the cursor
 * is shown. A true "mouse draw change" event hides the cursor.
 */
package app.gaming.input.keymap;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

import app.gaming.netstats.BooleanEvent;
import gaming.mobile.util.DimensionUtils;
import app.event.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import gaming.util.GamingUtil;
import app.log.Logger;

public class MouseCursorOverlay {

    @Nullable
    public ImageView cursorView;
    @Nullable
    public String cursorData = null;
    @Nullable
    public String cursorImageKey = null;
    // 默认光标长宽(221x130)
    public float cursorWidth = GamingUtil.dpToPxInt(221);
    public float cursorHeight = GamingUtil.dpToPxInt(130);
    /**
     * Upper bound for the hotspot, and the size that the hotspot's 32-unit values are scaled to.
     */
    public final int maxCursorSize = GamingUtil.dpToPxInt(16);
    /** The cursor view's position in the layout, in pixels. */
    public float cursorX = 0;
    public float cursorY = 0;
    public float hotspotX = 0;
    public float hotspotY = 0;

    /**
     * Volatile, so a write from one thread is seen by reads on others.
     */
    public volatile boolean visible = false;

    public final void updateCursorImage() {
        String newCursorData = DimensionUtils.cursorInfo;
        if (newCursorData != null && newCursorData != cursorData) {
            // The record is stored before it is validated, so a rejected record is not parsed
            // again until cursorInfo changes.
            cursorData = newCursorData;
            String[] cursorItems = newCursorData.split(" ");
            if (cursorItems.length < 4 || !"100".equals(cursorItems[0]) || TextUtils.isEmpty(cursorItems[3])) {
                return;
            }
            if (cursorItems[3].equals(cursorImageKey)) {
                return;
            }
            byte[] decodedBitmap;
            try {
                // A fourth item that is not valid Base64 ends the update, leaving the current
                // image in place.
                decodedBitmap = Base64.decode(cursorItems[3], Base64.DEFAULT);
            } catch (Exception ignore) {
                return;
            }
            // 鼠标热点坐标
            if (cursorView != null && cursorView.getContext() != null) {
                try {
                    // Hotspot items are in 32ths of maxCursorSize; for example, "16" with a 48 px
                    // maxCursorSize gives 24 px. If parsing fails, the previous hotspot values are
                    // kept.
                    hotspotX = Float.parseFloat(cursorItems[1]) / 32f * maxCursorSize;
                    hotspotY = Float.parseFloat(cursorItems[2]) / 32f * maxCursorSize;
                } catch (Exception e) {
                    Logger.error(e);
                    // use default hotspotX/hotspotY
                }
                // Clamped to 0..maxCursorSize, so a value above 32 or below 0 lands on the edge.
                hotspotX = Math.max(0f, Math.min(maxCursorSize, hotspotX));
                hotspotY = Math.max(0f, Math.min(maxCursorSize, hotspotY));

                // If Glide cannot decode the bytes, the default mouse drawable is shown instead.
                RequestBuilder requestBuilder = Glide.with(cursorView.getContext())
                        .load(decodedBitmap)
                        .error(R.drawable.gaming_default_mouse);
                requestBuilder.into(cursorView);
            }
        }
    }

    @Subscribe("mouse draw change")
    public final void on(BooleanEvent event) {
        // A false event leaves the cursor's visibility as it is.
        if (event.value) {
            setCursorVisible(false);
        }
    }

    public final void setCursorVisible(boolean visible) {
        // Returns early only when the stored state, the view's state and the request all agree; a
        // detached or mismatched view falls through.
        if (visible == this.visible && cursorView != null
                && (cursorView.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        // Stored even when the view is detached. In that case nothing is applied, and a repeat
        // call with the same value applies it once the view is attached.
        this.visible = visible;
        if (cursorView != null && ViewCompat.isAttachedToWindow(cursorView)) {
            cursorView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
            if (!this.visible) {
                return;
            }
            // The image is refreshed only when the cursor is being shown, since a hidden cursor
            // does not need it.
            updateCursorImage();
        }
    }
}
