/*
 * Holds a keyboard type and a mouse type, both final, plus a mouseLocked flag that stays writable
 * after construction. The two-argument constructor starts the lock at false; the three-argument
 * one takes it explicitly.
 */
package d.a.a.a.a.streamconfig;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;

public class InputConfig {
    public final KeyBoardType keyboardType;
    public final MouseType mouseType;
    public boolean mouseLocked;

    public InputConfig(KeyBoardType keyboardType, MouseType mouseType) {
        this.keyboardType = keyboardType;
        this.mouseType = mouseType;
        this.mouseLocked = false;
    }

    public InputConfig(KeyBoardType keyboardType, MouseType mouseType, boolean mouseLocked) {
        this.keyboardType = keyboardType;
        this.mouseType = mouseType;
        this.mouseLocked = mouseLocked;
    }
}
