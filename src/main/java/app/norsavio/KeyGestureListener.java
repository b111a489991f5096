/*
 * Reacts to single taps on the view a NorsaVioDragger is dragging and ignores every other gesture.
 * A tap on a container reports the dragger's stored touch point to it, and a tap on a key view
 * moves the layout's menu anchor to that view.
 */
package app.norsavio;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.gaming.keymapping.menu.BaseMenu;
import app.gaming.input.keymap.KeyMappingLayout;

public class KeyGestureListener implements GestureDetector.OnGestureListener {

    public final NorsaVioDragger keyView;

    public KeyGestureListener(NorsaVioDragger keyViewWheel) {
        this.keyView = keyViewWheel;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Acts only when the dragger has a callback and the target is not a part inside a container;
     * the callback must be a KeyMappingLayout or the cast fails. Every container is also a
     * KeyItemView, so a tapped container gets both updates.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        View dragTarget = keyView.draggedView;
        if (dragTarget != null) {
            // a part held by a wheel does not react to taps
            if (keyView.callback != null && (dragTarget instanceof NorsaVioPart && ((NorsaVioPart) dragTarget).getParentContainer() != null ? 0 : 1) != 0){
                KeyMappingLayout layout = (KeyMappingLayout) keyView.callback;
                float touchX = keyView.touchX;
                float touchY = keyView.touchY;
                if (dragTarget instanceof NorsaVioContainer) {
                    ((NorsaVioContainer) dragTarget).onPositionChanged(touchX, touchY);
                }
                if (dragTarget instanceof KeyItemView) {
                    BaseMenu menu = layout.stateListener;
                    if (menu != null) {
                        menu.updateAnchor(dragTarget);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }
}
