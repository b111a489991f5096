package app.push;

import android.view.View;

/** Click listener that does nothing; the dialog closes on its own after a button click. */
public final class NoOpListener implements View.OnClickListener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    private NoOpListener() {
    }

    @Override
    public void onClick(View view) {
    }
}
