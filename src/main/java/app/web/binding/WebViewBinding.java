package app.web.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * A view holder class for the web view layout. Provides the instance for {@link #getRoot} and a
 * direct access to its children.
 */
public final class WebViewBinding
        implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final WebView webView;

    /**
     * Holds the three views passed in. The fields are final, so they never change after
     * construction.
     */
    public WebViewBinding(@NonNull ConstraintLayout rootView,
                          @NonNull ProgressBar progressBar,
                          @NonNull WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    /**
     * The root is the ConstraintLayout given to the constructor.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
