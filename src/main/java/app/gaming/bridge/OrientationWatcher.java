/*
 * Orientation sensor listener that ignores the reported angle and has its OrientationPadding
 * re-read the display rotation on each event.
 */
package app.gaming.bridge;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 屏幕方向变化时更新内边距
 */
public class OrientationWatcher extends OrientationEventListener {
    public final OrientationPadding owner;

    public OrientationWatcher(OrientationPadding owner, Context context, int samplingPeriodUs) {
        super(context, samplingPeriodUs);
        this.owner = owner;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        owner.updatePadding();
    }
}
