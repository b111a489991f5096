/*
 * Listens for drag moves of a JoyPadWheelView, never intercepting a move, and after each move asks
 * the owner's wheel helper, when one exists, to update its layout position.
 */
package app.norsavio;

import android.view.View;

import androidx.annotation.NonNull;

public class KeyEventCallback implements NorsaVioDragger.MoveListener {

    public final JoyPadWheelView owner;

    public KeyEventCallback(JoyPadWheelView owner) {
        this.owner = owner;
    }

    @Override
    public boolean interceptMove(@NonNull View v, float xDelta, float yDelta) {
        return false;
    }

    @Override
    public void onMoved(@NonNull View v, float x, float y) {
        if (owner.wheelHelper != null) {
            owner.wheelHelper.updateLayoutPosition();
        }
    }
}
