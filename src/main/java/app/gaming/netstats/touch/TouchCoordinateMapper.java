package app.gaming.netstats.touch;

import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.Nullable;

/** Maps view coordinates to the stream's coordinates; sizes are filled in once the resolution is known. */
public final class TouchCoordinateMapper {
    /** Stream size the view coordinates are scaled to. */
    @Nullable
    public Point scaledSize;
    /** Size sent with the auth message. */
    @Nullable
    public PointF authSize;
    /** Size the resolution was computed from. */
    @Nullable
    public Point screenSize;
    /** Size of the view that takes the touches; screenSize stands in while it is unknown. */
    @Nullable
    public Point displaySize;
    /** Video aspect ratio (width, height) the touch view is kept at; null while unknown. */
    @Nullable
    public PointF aspectRatio;
    public boolean landscape;

    public int mapX(float x) {
        return map(x, scaledSize == null ? 0 : scaledSize.x, viewSize() == null ? 0 : viewSize().x);
    }

    public int mapY(float y) {
        return map(y, scaledSize == null ? 0 : scaledSize.y, viewSize() == null ? 0 : viewSize().y);
    }

    @Nullable
    private Point viewSize() {
        return displaySize != null ? displaySize : screenSize;
    }

    private static int map(float value, int target, int source) {
        // Without both sizes the value is passed through.
        if (target <= 0 || source <= 0) {
            return (int) value;
        }
        return (int) (value * target / source);
    }
}
