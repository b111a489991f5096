/*
 * Lets a key view live inside a NorsaVioContainer, be shown or hidden by highlight, and be
 * released again.
 */
package app.norsavio;

import android.view.View;

import androidx.annotation.NonNull;

public interface NorsaVioPart extends KeyItemView {

    void attachTo(NorsaVioContainer parent, boolean highlight);

    @NonNull
    View getView();

    void setHighlighted(boolean highlighted);

    NorsaVioContainer getParentContainer();

    void reset();
}
