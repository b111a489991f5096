/*
 * Holds one boolean resource identifier, set in the static block rather than inline.
 */
package com.eldanex.gamesdk;

public final class R$bool {
    public static final int mock_ali_logic_runnable;

    static {
        mock_ali_logic_runnable = 2131034117;
    }
}
