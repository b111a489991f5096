package app.core.web;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A help panel over the game: shows a piece of HTML text centred on a dimmed background; a tap
 * anywhere hides it until the next {@link #loadHtml}.
 */
public final class HtmlView extends FrameLayout {
    @NonNull
    public final TextView textView;

    public HtmlView(@NonNull Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xFF1E2A3A);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> setVisibility(View.GONE));
    }

    public void loadHtml(@NonNull String html) {
        textView.setText(Html.fromHtml(html));
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
