package app.cloud.gaming.core.game.keyboard;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.gaming.netstats.GamingContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keyboard state shared by the key handlers: the modifier keys held down and the id of the state
 * that key events carry.
 */
public final class KeyboardHelper {
    public static final KeyMouseState DEFAULT = new KeyMouseState();

    public static final class KeyMouseState {
        public final Set<KeyMappingItem> pressedKeys = new LinkedHashSet<>();
        public int id;

        /** A changed modifier set starts a new state: later events carry the next id. */
        public void flush() {
            id++;
        }

        /** Sends one input command with its four values to the game. */
        public void send(GamingContext sender, int command, int a, int b, int c, int d) {
            sender.logNow(command, a, b, c, d);
        }
    }
}
