package app.plugin.base.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hooks a game fragment offers to the activity hosting it: key, touch, back and result events
 * and the screen being shown or left.
 */
public interface FragmentCallbacks {
    boolean handleKeyEvent(KeyEvent keyEvent);

    boolean handleTouchEvent(MotionEvent motionEvent);

    boolean interceptBackPress();

    void handleActivityResult(int requestCode, int resultCode, Intent intent);

    void onShow();

    void onHide();
}
