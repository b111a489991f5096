/*
 * Supplies the current GamingContext; get() is declared never to return null.
 */
package app.gaming.netstats;

import androidx.annotation.NonNull;

public interface GamingContextProvider {
    @NonNull
    GamingContext get();
}
