/*
 * Popup settings built through constructor overloads that all pass into the eight-argument
 * constructor. The short overloads go through the mask constructor, which swaps in defaults for
 * masked arguments before the null checks run. As a result, a null button text that is masked
 * never reaches its check.
 */
package ui.popup.config;

import android.view.View;

import com.netease.android.cloudgame.plugin.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.mini.game.core.dialog.DialogInfo;

import kotlin.jvm.internal.Intrinsics;

public final class PopupConfig {
    public final CharSequence content;
    public final Object tag;
    /**
     * The only non-final field, so the duration can still be changed after construction.
     */
    public int durationMillis;
    public final String buttonText;
    public final boolean autoDismiss;
    public final int style;
    public final DialogInfo.ButtonClickListener behavior;
    public final View.OnClickListener clickListener;

    public PopupConfig(CharSequence charSequence) {
        // Mask 254 is bits 2 through 128, so every argument after content takes its default: 5000,
        // the common_i_know string, auto-dismiss true, style 1, and null listeners and tag. The
        // null button text passed here is replaced before it is checked.
        this(charSequence, 0, null, false, 0, null, null, null, 254);
    }

    public PopupConfig(CharSequence charSequence, int duration) {
        // Mask 252 is 254 without bit 2, so the caller's duration is kept and all other arguments
        // take their defaults.
        this(charSequence, duration, null, false, 0, null, null, null, 252);
    }

    public PopupConfig(CharSequence charSequence, int duration, String btnText, boolean dismiss) {
        // Mask 240 covers only bits 16 to 128, so duration, button text and dismiss come from the
        // caller; a null button text here throws.
        this(charSequence, duration, btnText, dismiss, 0, null, null, null, 240);
    }

    public PopupConfig(CharSequence charSequence, int duration, String btnText, boolean dismiss, int popupStyle, DialogInfo.ButtonClickListener buttonClickListener, View.OnClickListener onClickListener, Object obj) {
        // The checks run before any field is set, so a null content or button text throws and no
        // partly built object is left.
        if (charSequence == null) {
            Intrinsics.throwNpe("content");
            throw null;
        } else if (btnText == null) {
            Intrinsics.throwNpe("btnText");
            throw null;
        } else {
            this.content = charSequence;
            this.durationMillis = duration;
            this.buttonText = btnText;
            this.autoDismiss = dismiss;
            this.style = popupStyle;
            this.behavior = buttonClickListener;
            this.clickListener = onClickListener;
            this.tag = obj;
        }
    }

    // Each set bit of defaultsMask replaces the matching argument after content with its default.
    public PopupConfig(CharSequence charSequence, int duration, String btnText, boolean dismiss, int popupStyle, DialogInfo.ButtonClickListener buttonClickListener, View.OnClickListener onClickListener, Object obj, int defaultsMask) {
        // Bit 1 is never tested, so content always comes from the caller.
        this(charSequence, (defaultsMask & 2) != 0 ? 5000 : duration, (defaultsMask & 4) != 0 ? ExtFunctionsKt.getString(R.string.common_i_know) : btnText, (defaultsMask & 8) != 0 ? true : dismiss, (defaultsMask & 16) != 0 ? 1 : popupStyle, (defaultsMask & 32) != 0 ? null : buttonClickListener, (defaultsMask & 64) != 0 ? null : onClickListener, (defaultsMask & 128) == 0 ? obj : null);
    }
}
