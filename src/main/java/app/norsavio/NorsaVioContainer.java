package app.norsavio;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * A key view that holds NorsaVioParts. Parts report back through onPartSelected when they become
 * visible.
 */
public interface NorsaVioContainer extends KeyItemView {

    boolean isEditable();

    boolean isDragging();

    void addPart(NorsaVioPart part);

    @NonNull
    View getView();

    void onPartMoved(NorsaVioPart part, int x, int y);

    void onPartSelected(NorsaVioPart part);

    void onPositionChanged(float screenX, float screenY);

    void removePart(NorsaVioPart part);

    void setCreated(boolean created);

    boolean isLocked();

    void setPartChecked(NorsaVioPart part, boolean checked);

    @NonNull
    Collection<NorsaVioPart> getNorsaVioPartAbles();
}
