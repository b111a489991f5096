/*
 * Builds the key editor's toolbar and a per-key panel in code, and turns each tap into a Delegate
 * call. The constructor fills a top-centered bar with five buttons and a hidden panel with replace
 * and delete. setAnchor records the tapped key and moves the panel just below it, or hides the
 * panel for null. Taps do nothing while no delegate is set, and the panel's buttons act on
 * whatever anchor is current when they are tapped.
 */
package app.gaming.keymapping.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.mobile.util.DimensionUtils;

/**
 * The key editor's bar: add a key or a combo key, reset, save and back for the whole layout, and for the key last
 * tapped (the anchor) a small panel to replace or delete it. Every button goes to the delegate.
 */
public final class KeyboardMenuView extends FrameLayout {

    /** What the editor's buttons ask of the menu that owns the key layout. */
    public interface Delegate {
        void onKeyMappingChanged(@NonNull KeyMappingItem item, String oldKeyText);

        void showKeySelector(View anchor);

        void dispatchClick(View anchor);

        boolean canHandle(boolean macroMode);

        void changeLayout(boolean isLandscape);

        void markEdited();

        void onReset();

        void onBackPressed();

        void onSaveClick();
    }

    @Nullable
    public Delegate delegate;
    public boolean multiPlan;
    @Nullable
    public KeyBoardType keyboardType;
    @Nullable
    public View anchor;
    public final LinearLayout bar;
    public final LinearLayout anchorPanel;

    public KeyboardMenuView(@NonNull Context context) {
        super(context);
        bar = new LinearLayout(context);
        bar.setId(R.id.gaming_keyboard_edit_bar);
        bar.setBackgroundColor(0xCC1E2530);
        // The plain add passes false to changeLayout and the combo add passes true; changeLayout
        // carries no other argument.
        addButton(bar, R.id.gaming_keyboard_edit_add, R.string.gaming_keyboard_edit_add, v -> {
            if (delegate != null) {
                delegate.changeLayout(false);
            }
        });
        addButton(bar, R.id.gaming_keyboard_edit_add_combine, R.string.gaming_key_selector_btn_combine, v -> {
            if (delegate != null) {
                delegate.changeLayout(true);
            }
        });
        addButton(bar, R.id.gaming_keyboard_edit_reset, R.string.gaming_keyboard_edit_reset, v -> {
            if (delegate != null) {
                delegate.onReset();
            }
        });
        addButton(bar, R.id.gaming_keyboard_edit_save, R.string.gaming_keyboard_edit_save, v -> {
            if (delegate != null) {
                delegate.onSaveClick();
            }
        });
        addButton(bar, R.id.gaming_keyboard_edit_back, R.string.gaming_keyboard_edit_back, v -> {
            if (delegate != null) {
                delegate.onBackPressed();
            }
        });
        // Pinned top and center; the panel below gets no gravity, so setAnchor's margins measure
        // from the top-left corner.
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        anchorPanel = new LinearLayout(context);
        anchorPanel.setBackgroundColor(0xCC1E2530);
        addButton(anchorPanel, R.id.gaming_keyboard_edit_replace, R.string.gaming_keyboard_edit_replace, v -> {
            // Needs both a delegate and an anchor; with the panel visible the anchor is normally
            // set, but a stale tap after setAnchor(null) is ignored.
            if (delegate != null && anchor != null) {
                delegate.showKeySelector(anchor);
            }
        });
        addButton(anchorPanel, R.id.gaming_keyboard_edit_delete, R.string.gaming_keyboard_edit_delete, v -> {
            // The anchor is copied first because setAnchor(null) clears the field; the panel hides
            // before the delegate acts, and the delete reaches the delegate as a click on that
            // key, followed by markEdited.
            View target = anchor;
            setAnchor(null);
            if (delegate != null && target != null) {
                delegate.dispatchClick(target);
                delegate.markEdited();
            }
        });
        // Stays hidden until setAnchor is given a key.
        anchorPanel.setVisibility(GONE);
        addView(anchorPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void addButton(LinearLayout parent, int id, int text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // 8 dp becomes pixels for the screen density and is used as padding on all four sides.
        int padding = DimensionUtils.dpToPx(8);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    public void setDelegate(@Nullable Delegate delegate) {
        this.delegate = delegate;
    }

    public void setMultiPlan(boolean multiPlan) {
        this.multiPlan = multiPlan;
    }

    public void setKeyboardType(@Nullable KeyBoardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    /** Shows the replace/delete panel under the tapped key, or hides it for null. */
    public void setAnchor(@Nullable View anchor) {
        this.anchor = anchor;
        if (anchor == null) {
            anchorPanel.setVisibility(GONE);
            return;
        }
        // Reuses the FrameLayout params set when the panel was added, so only the margins change.
        // Example: a key at x=120, y=300 with height 60 gives leftMargin 120 and topMargin 360,
        // with fractions dropped by the int casts.
        LayoutParams lp = (LayoutParams) anchorPanel.getLayoutParams();
        lp.leftMargin = (int) anchor.getX();
        lp.topMargin = (int) (anchor.getY() + anchor.getHeight());
        anchorPanel.setLayoutParams(lp);
        // Shown only after the new position is set, so the panel does not appear at the old spot.
        anchorPanel.setVisibility(VISIBLE);
    }
}
