package app.mini.game.core.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Clickable text inside a popup's message. */
public final class DialogInfo {

    /** Reacts to a tap on the clickable part of a popup. */
    public interface ButtonClickListener {
        void onClick(View view);
    }

    private DialogInfo() {
    }

    /**
     * Makes the button text a clickable span of the view's text, in the given colour: the first
     * place it stands in the text, or appended at the end when the text does not hold it.
     */
    public static void setClickableSpan(@NonNull TextView textView, String buttonText, boolean underline, int color,
                                        @NonNull ButtonClickListener listener) {
        if (TextUtils.isEmpty(buttonText)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        int start = text.toString().indexOf(buttonText);
        if (start < 0) {
            start = text.length();
            text.append(buttonText);
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, start + buttonText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
