/*
 * Forwards touches on the game view to the gaming runtime and keeps the view's aspect ratio
 * matched to the screen orientation. The constructor registers itself as the view's touch listener
 * and takes the coordinate mapper from the runtime config. Each pointer position is mapped, then
 * logged to the runtime with an event code and a pointer id. pointerIds tracks which pointers are
 * down, so a cancel can release all of them. updateRotation picks the orientation, and
 * applyAspectRatio rewrites the view's ratio constraint in its ConstraintLayout parent.
 */
package app.gaming.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.touch.TouchCoordinateMapper;
import app.log.Logger;
import gaming.util.GamingUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Android触摸事件处理，转发给云游戏运行时
 *
 */
public final class TouchHandler implements View.OnTouchListener
{
    public final TouchCoordinateMapper coordinateMapper;
    public final GamingContext runtime;
    public final Set<Integer> pointerIds = new LinkedHashSet();
    /**
     * Starts at 0, Configuration.ORIENTATION_UNDEFINED, so the first real orientation always
     * differs and triggers a resize.
     */
    public int orientation = 0;

    public TouchHandler(View view, GamingContext runtime) {
        this.runtime = runtime;
        this.coordinateMapper = runtime.getConfig().getTouchCoordinateMapper();
        view.setOnTouchListener(this);
    }

    public final void applyAspectRatio(View view, int newOrientation) {
        PointF ratio = coordinateMapper.aspectRatio;
        if (ratio != null) {
            // Calls with an unchanged orientation do nothing; the new value is stored even when
            // the parent is not a ConstraintLayout.
            if (orientation != newOrientation) {
                orientation = newOrientation;

                ViewParent parent1 = view.getParent();

                if (!(parent1 instanceof ConstraintLayout)) {
                    parent1 = null;
                }

                ConstraintLayout layout = (ConstraintLayout) parent1;
                if (layout != null) {
                    ConstraintSet set = new ConstraintSet();
                    set.clone(layout);

                    String ratioText;
                    // 2 is Configuration.ORIENTATION_LANDSCAPE. A ratio of (16, 9) gives
                    // "16.0:9.0" in landscape and "9.0:16.0" otherwise.
                    if (orientation == 2) {
                        ratioText = String.format("%s:%s", ratio.x, ratio.y);
                    } else {
                        ratioText = String.format("%s:%s", ratio.y, ratio.x);
                    }

                    set.setDimensionRatio(view.getId(), ratioText);
                    Logger.trace("MobileHandleTouch", "resize", newOrientation, ratioText);
                    set.applyTo(layout);
                }
            }
        }
    }

    public final void updateRotation(View view, @Nullable Configuration config) {
        Logger.trace("MobileHandleTouch", "updateRotation", config != null ? config.orientation : "null");
        if (config != null) {
            applyAspectRatio(view, config.orientation);
        } else {
            Activity activity = GamingUtil.getViewActivity(view);
            Configuration actualConfig = activity != null ? activity.getResources().getConfiguration() : null;
            // With neither a config nor an activity, landscape (2) is assumed.
            int newOrientation = actualConfig == null ? 2 : actualConfig.orientation;
            applyAspectRatio(view, newOrientation);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouch(View view, MotionEvent event) {
        int pointIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointIndex);
        int action = event.getActionMasked();
        int x;
        int y;
        switch (action) {
            // ACTION_DOWN and ACTION_POINTER_DOWN send code 1 and start tracking the pointer.
            case 0:
            case 5:
                x = coordinateMapper.mapX(event.getX(pointIndex));
                y = coordinateMapper.mapY(event.getY(pointIndex));
                runtime.logNow(1, x, y, pointerId);
                pointerIds.add(pointerId);
                break;
            // ACTION_UP, ACTION_OUTSIDE and ACTION_POINTER_UP send code 3 and stop tracking the
            // pointer.
            case 1:
            case 4:
            case 6:
                x = coordinateMapper.mapX(event.getX(pointIndex));
                y = coordinateMapper.mapY(event.getY(pointIndex));
                runtime.logNow(3, x, y, pointerId);
                pointerIds.remove(pointerId);
                break;
            // ACTION_MOVE carries every pointer in one event, so each pointer is sent with code 2.
            case 2:
                for (int i = 0, end = event.getPointerCount(); i < end; i++) {
                    int id = event.getPointerId(i);
                    int px = coordinateMapper.mapX(event.getX(i));
                    int py = coordinateMapper.mapY(event.getY(i));
                    runtime.logNow(2, px, py, id);
                }
                break;
            // For ACTION_CANCEL, the action pointer is removed first so it gets code 4, while
            // every other tracked pointer gets code 3 at the same mapped spot. Example: with
            // pointers 0 and 1 down, a cancel on 0 sends 3 for id 1 and then 4 for id 0.
            case 3:
                x = coordinateMapper.mapX(event.getX(pointIndex));
                y = coordinateMapper.mapY(event.getY(pointIndex));

                pointerIds.remove(pointerId);
                for (int id : pointerIds) {
                    runtime.logNow(3, x, y, id);
                }
                pointerIds.clear();

                runtime.logNow(4, x, y, pointerId);
                break;
            default:
                break;
        }
        // Every event is consumed, whatever its action.
        return true;
    }
}
