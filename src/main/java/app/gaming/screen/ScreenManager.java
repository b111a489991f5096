/*
 * A full-size overlay holds a single-line EditText at the bottom and adds itself to the given
 * parent as soon as it is constructed. setText fills the field, moves the cursor to the end, shows
 * the overlay and asks the input method to open. Every text change reaches afterTextChanged,
 * including the change setText itself causes, and afterTextChanged hands the whole field to the
 * runtime found from the view's context. hide reverses the visibility, the focus and the soft
 * keyboard. Holder.release hides the view and detaches it from its parent.
 */
package app.gaming.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.nio.charset.StandardCharsets;

import app.gaming.netstats.GamingContext;
import gaming.util.GamingUtil;

/**
 * The local soft keyboard of a mobile game (server commands 1 and 2): a text field over the game
 * that shows the game's text and sends each edit back as Base64 text (input 135).
 */
@SuppressLint("ViewConstructor")
public final class ScreenManager extends FrameLayout implements TextWatcher {
    /**
     * Command code passed to the runtime together with each encoded edit.
     */
    public static final int CMD_TEXT = 135;

    /** Keeps the keyboard view of one game view. */
    public static final class Holder {
        public ScreenManager keyboardView;

        public void release() {
            ScreenManager view = keyboardView;
            // The field is cleared before hiding, so a second release finds null and does nothing.
            keyboardView = null;
            if (view != null) {
                view.hide();
                // The view is only detached while it still sits in a ViewGroup; a view already
                // removed is just hidden.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }
    }

    public final EditText editText;

    public ScreenManager(ViewGroup parent) {
        super(parent.getContext());
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // From here on every text change is forwarded, including the ones setText makes.
        editText.addTextChangedListener(this);
        // The view fills the parent and starts visible, so constructing it already places it over
        // the game.
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the keyboard with the game's current text. */
    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character; for "abc" the selection is 3, so typing
        // appends.
        editText.setSelection(editText.getText().length());
        setVisibility(View.VISIBLE);
        // Focus comes before showSoftInput, which acts on the focused field; SHOW_IMPLICIT is a
        // request the system may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // When this context has no runtime, the edit is dropped.
        GamingContext runtime = GamingUtil.getRuntime(getContext());
        if (runtime != null) {
            // The whole field is sent each time, not just the change; NO_WRAP keeps it on one
            // line, so "hi" becomes "aGk=".
            runtime.logNow(CMD_TEXT, Base64.encodeToString(s.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }
}
