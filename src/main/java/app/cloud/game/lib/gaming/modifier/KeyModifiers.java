package app.cloud.game.lib.gaming.modifier;

import androidx.annotation.Nullable;

import app.gaming.netstats.GamingContext;

/**
 * The modifier keys the on-screen keyboards hold in the cloud game, as bits: 1 caps lock,
 * 2 ctrl, 4 shift, 8 alt, 16 meta (as GamingUtil.toModifierState).
 */
public final class KeyModifiers {

    public static final ModifierState state = new ModifierState();

    private KeyModifiers() {
    }

    public static ModifierState getState() {
        return state;
    }

    public static final class ModifierState {
        public int flags;

        /** Whether a modifier other than caps lock is held. */
        public boolean isActive() {
            return (flags & ~1) != 0;
        }

        /** Sets caps lock; a change presses and releases the CapsLock key in the game. */
        public void setCapsLock(boolean on, @Nullable GamingContext runtime) {
            boolean current = (flags & 1) != 0;
            if (current == on) {
                return;
            }
            flags = on ? flags | 1 : flags & ~1;
            if (runtime != null) {
                runtime.logNow(104, 20, "CapsLock", flags);
                runtime.logNow(105, 20, "CapsLock", flags);
            }
        }

        /** Presses the key with the given modifier bits held. */
        public void sendKey(int keyCode, String name, int modifiers, @Nullable GamingContext runtime) {
            flags = (flags & 1) | (modifiers & ~1);
            if (runtime != null) {
                runtime.logNow(104, keyCode, name, flags);
            }
        }

        /** Forgets the held modifiers (caps lock stays) without telling the game. */
        public void reset(@Nullable GamingContext runtime) {
            flags &= 1;
        }

        /** Releases every held modifier in the game; caps lock stays. */
        public void release(@Nullable GamingContext runtime) {
            int held = flags;
            flags &= 1;
            if (runtime == null) {
                return;
            }
            if ((held & 2) != 0) {
                runtime.logNow(105, 17, "control", flags);
            }
            if ((held & 4) != 0) {
                runtime.logNow(105, 16, "shift", flags);
            }
            if ((held & 8) != 0) {
                runtime.logNow(105, 18, "alt", flags);
            }
            if ((held & 16) != 0) {
                runtime.logNow(105, 91, "meta", flags);
            }
        }
    }
}
