/*
 * Forwards physical keyboard events from Android to the running game. dispatchKeyEvent keeps only
 * first presses and releases, maps the Android key code to a Windows virtual-key code with
 * toVirtualKey, and builds the key text with keyText. It then sends one command through
 * GamingContext.logNow, with the modifier bits from GamingUtil.toModifierState. Its boolean result
 * tells the caller whether the event was consumed; false leaves the event to the system.
 */
package gaming.mobile.registry;

import android.view.KeyEvent;

import app.gaming.netstats.GamingContext;
import gaming.util.GamingUtil;

/**
 * Forwards the keys of a physical keyboard to the game: 104 for a press and 105 for a release,
 * each with the Windows virtual-key code, the key text and the modifier state, the same commands
 * the local soft keyboard sends. Auto-repeated presses are consumed without sending.
 */
public final class ComponentRegistry {

    /**
     * Returns false for a null argument, for any action other than down or up, and for keys with
     * no virtual-key code, so the system still handles them. Returns true once a command is sent
     * or a repeat is swallowed.
     */
    public boolean dispatchKeyEvent(GamingContext context, KeyEvent event) {
        if (context == null || event == null) {
            return false;
        }
        int command;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A repeat count above zero comes from a held key. Consuming it here gives the game
            // one key-down per physical press, and the system does not act on the repeat either.
            if (event.getRepeatCount() > 0) {
                return true;
            }
            command = 104;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            command = 105;
        } else {
            return false;
        }
        // toVirtualKey returns 0 for keys outside its table, so this test lets those keys pass
        // back to the system without sending anything.
        int keyCode = toVirtualKey(event.getKeyCode());
        if (keyCode <= 0) {
            return false;
        }
        // Arguments go in the order command, virtual key, key text, modifier bits. The meta state
        // is read from this same event, so each press or release carries the modifiers active at
        // that moment.
        context.logNow(command, keyCode, keyText(event, keyCode), GamingUtil.toModifierState(event.getMetaState()));
        return true;
    }

    /** Android key code to Windows virtual-key code; 0 for keys the game is not sent. */
    public static int toVirtualKey(int keyCode) {
        // The three ranges rely on Android numbering A..Z, 0..9 and F1..F12 consecutively, as
        // Windows does. For example, KEYCODE_C is KEYCODE_A + 2, which gives 65 + 2 = 67, the code
        // for C.
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return 65 + keyCode - KeyEvent.KEYCODE_A;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 48 + keyCode - KeyEvent.KEYCODE_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            // For example, F5 is KEYCODE_F1 + 4, which gives 112 + 4 = 116.
            return 112 + keyCode - KeyEvent.KEYCODE_F1;
        }
        // Left and right Shift, Ctrl and Alt collapse to the generic codes 16, 17 and 18, so the
        // game cannot tell the two sides apart.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                return 8;
            case KeyEvent.KEYCODE_TAB:
                return 9;
            case KeyEvent.KEYCODE_ENTER:
                return 13;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return 16;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return 17;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return 18;
            case KeyEvent.KEYCODE_ESCAPE:
                return 27;
            case KeyEvent.KEYCODE_SPACE:
                return 32;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 37;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 38;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 39;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 40;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return 46;
            default:
                return 0;
        }
    }

    /** The typed character for printable keys, else the key's name as the soft keyboard sends it. */
    private static String keyText(KeyEvent event, int virtualKey) {
        // getUnicodeChar is given the event's own meta state, so the text is the character that
        // the current modifiers produce. Anything at or below 32 (0 for a key without a character,
        // control characters, and space) falls through to the name table.
        int unicode = event.getUnicodeChar(event.getMetaState());
        if (unicode > 32) {
            return String.valueOf((char) unicode);
        }
        switch (virtualKey) {
            case 8:
                return "Backspace";
            case 9:
                return "Tab";
            case 13:
                return "Enter";
            case 16:
                return "Shift";
            case 17:
                return "Control";
            case 18:
                return "Alt";
            case 27:
                return "Escape";
            case 32:
                return " ";
            case 37:
                return "ArrowLeft";
            case 38:
                return "ArrowUp";
            case 39:
                return "ArrowRight";
            case 40:
                return "ArrowDown";
            case 46:
                return "Delete";
            default:
                // Codes 112..123 become "F1".."F12"; for example, 116 - 111 gives "F5". Any other
                // key whose character is not above 32 gets an empty text.
                return virtualKey >= 112 && virtualKey <= 123 ? "F" + (virtualKey - 111) : "";
        }
    }
}
