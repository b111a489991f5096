package app.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Colours the links of a text view's text (the URL spans an HTML text leaves) and hands their
 * clicks to a listener in place of opening them.
 */
public final class TextHighlighter {
    public static final TextHighlighter DEFAULT = new TextHighlighter(false);
    public static final Companion Companion = new Companion();

    /** Whether the links keep their underline. */
    public final boolean underline;

    public TextHighlighter(boolean underline) {
        this.underline = underline;
    }

    public interface LinkListener {
        void onLinkClick(String url);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Recolours every link of the view's text with color; when clickable, a click goes to
         * listener with the link's URL. tag and flags are kept for the caller's form and unused.
         */
        public void apply(@NonNull TextHighlighter style, @NonNull TextView view, boolean clickable, int color,
                          @Nullable LinkListener listener, @Nullable Object tag, int flags) {
            SpannableString text = new SpannableString(view.getText());
            for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                text.removeSpan(link);
                String url = link.getURL();
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (clickable && listener != null) {
                            listener.onLinkClick(url);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint paint) {
                        paint.setColor(color);
                        paint.setUnderlineText(style.underline);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            if (clickable) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
