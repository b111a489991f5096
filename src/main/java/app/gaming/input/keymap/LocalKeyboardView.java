/*
 * Shows a text field that takes input from the device's soft keyboard and sends each edit to the
 * gaming session. Deleted characters become repeated Backspace keys, a lone newline becomes Enter,
 * and any other inserted text is sent Base64-encoded. The field is kept seeded with one character,
 * so a delete on a field that looks empty still changes the text. While attached, the view follows
 * soft keyboard visibility: it lifts its bottom container above the keyboard when it opens, and
 * hides itself when it closes. The listener hears about virtual-keyboard and quit clicks through a
 * cast to VirtualKeyBoardCallback.
 */
package app.gaming.input.keymap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.pc.input.VirtualSimpleKeyBoardView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.netstats.GamingContext;
import app.gaming.client.core.keyboard.KeyboardVisibilityHelper;
import app.event.EventBus2;
import app.event.EventBusHolder;

import gaming.util.GamingUtil;
import app.log.Logger;

@SuppressLint("ViewConstructor")
public final class LocalKeyboardView extends FrameLayout implements TextWatcher, KeyboardVisibilityHelper.Listener {

    public interface LocalKeyboardListener {
        void onHide();

        void onShow();
    }

    /**
     * Resolved from the context at construction; sendKey and onTextChanged send every key and text
     * event through it.
     */
    public final GamingContext session = GamingUtil.getRuntime(getContext());
    public LocalKeyboardListener keyboardListener;
    public EditText inputField;
    public View bottomContainer;
    public View virtualButton;

    public LocalKeyboardView(@NonNull ViewGroup parent) {
        super(parent.getContext());
        // The layout must be inflated into this view before any of the findViewById lookups below
        // can find their children.
        inflate(getContext(), R.layout.gaming_view_keyborad_local, this);
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        inputField = findViewById(R.id.gaming_view_keyboard_local_input);
        bottomContainer = findViewById(R.id.gaming_view_keyboard_local_bottom_container);
        virtualButton = findViewById(R.id.gaming_view_keyboard_local_use_virtual);

        inputField.addTextChangedListener(this);
        // resetInputText detaches and re-attaches the watcher, so seeding the field here sends
        // nothing to the session.
        resetInputText();
        ExtFunctionsKt.onClick(virtualButton, v -> {
            // Clicks do nothing until setOnLocalKeyboardListener has supplied a listener.
            if (keyboardListener != null) {
                ((VirtualKeyBoardCallback) keyboardListener).onShow();
            }
        });
        ExtFunctionsKt.onClick(findViewById(R.id.gaming_view_keyboard_local_quit), v -> {
            hide();
            if (keyboardListener != null) {
                ((VirtualKeyBoardCallback) keyboardListener).onHide();
            }
        });

        // The view adds itself to the parent, filling it, so a caller only constructs it.
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyBoardVisible, int keyBoardHeight) {
        boolean isVisible = getVisibility() == View.VISIBLE;
        Logger.debug("LocalSoftKeyboardView",
                "view visible:" + isVisible + ", keyboard show: " + keyBoardVisible + ", keyBoardHeight:" + keyBoardHeight);
        // Keyboard changes are ignored while this view is hidden, so the keyboard used by other
        // screens neither moves nor hides it.
        if (!isVisible) {
            return;
        }
        if (keyBoardVisible) {
            // This fallback lifts the container by the reported keyboard height; it is used when
            // no activity is found or the view has not been measured yet.
            int configAdjust = -keyBoardHeight;
            Activity activity = GamingUtil.getViewActivity(this);
            if (activity != null && getHeight() > 0) {
                Rect rect = new Rect();
                Window window = activity.getWindow();
                View dView = window.getDecorView();
                dView.getWindowVisibleDisplayFrame(rect);
                // The offset is the visible frame height minus this view's height; for example, a
                // 1400 px visible frame over a 2000 px view gives -600, moving the container up
                // 600 px.
                configAdjust = (new Point(rect.width(), rect.height())).y - getHeight();
            }
            bottomContainer.setTranslationY(configAdjust);
            return;
        }
        // hide local keyboard
        hide();
        // The keyboard closed while this view was shown, so the callback's keyboard view is also
        // told to quit, passing a null view.
        if (keyboardListener != null) {
            ((VirtualKeyBoardCallback) keyboardListener).keyBoardView.onQuitClick(null);
        }
    }

    public void hide() {
        if (getVisibility() == View.GONE) {
            // do hidden twice
            return;
        }
        // Re-seeding first, with the watcher off, keeps the hidden field ready; the translation is
        // cleared so the next show starts with no offset.
        resetInputText();
        setVisibility(View.GONE);
        inputField.clearFocus();
        KeyboardVisibilityHelper.hideKeyboard(inputField);
        bottomContainer.setTranslationY(0f);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cursor is kept at the end, so new characters land after the seed and deletes remove
        // from the end.
        inputField.setSelection(inputField.getText().length());
        // Deleting the seed leaves the field empty; onTextChanged has already sent the Backspace,
        // and re-seeding restores "1" without sending anything.
        if (TextUtils.isEmpty(s)) {
            resetInputText();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Swaps the field's contents for the single seed character with the watcher removed, so
     * clearing and appending do not reach onTextChanged.
     */
    public final void resetInputText() {
        inputField.removeTextChangedListener(this);
        inputField.getText().clear();
        inputField.getText().append("1");
        inputField.setSelection(inputField.getText().length());
        inputField.addTextChangedListener(this);
    }

    /**
     * Logs code 104 and then code 105 with the same key code and name.
     */
    public final void sendKey(int kc, String unicode) {
        session.logNow(104, kc, unicode, 0);
        session.logNow(105, kc, unicode, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((EventBus2) EventBusHolder.bus).register(this);
        KeyboardVisibilityHelper.register(GamingUtil.getViewActivity(this), this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((EventBus2) EventBusHolder.bus).unregister(this);
        KeyboardVisibilityHelper.unregister(GamingUtil.getViewActivity(this), this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One Backspace is sent per removed character; for example, an edit that replaces 3
        // characters with 4 sends 3 Backspaces and then the 4 new characters as text.
        if (before > 0) {
            for (int i = 0; i < before; i++) {
                sendKey(8, "Backspace");
            }
        }
        // Only the inserted range is read, and only when it lies inside the current text.
        if (count > 0 && start >= 0 && start + count <= s.length()) {
            String input = s.subSequence(start, start + count).toString();
            // Enter is sent only when the insertion is exactly one newline; a newline inside a
            // longer insertion is sent as part of the Base64 text.
            if ("\n".equals(input)) {
                sendKey(13, "Enter");
                return;
            }
            // The text is encoded as UTF-8 bytes, Android's default charset, and NO_WRAP keeps the
            // Base64 on one line.
            session.logNow(135, android.util.Base64.encodeToString(input.getBytes(), Base64.NO_WRAP));
        }
    }

    public void setOnLocalKeyboardListener(LocalKeyboardListener onLocalKeyboardListener) {
        this.keyboardListener = onLocalKeyboardListener;
    }
}
