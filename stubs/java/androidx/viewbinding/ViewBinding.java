package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for the ViewBinding library interface (androidx.databinding:viewbinding is not served
 * by the registry): a generated binding hands out the root view of its layout.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
