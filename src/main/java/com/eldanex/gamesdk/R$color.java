/*
 * Holds a single integer identifier for a color resource.
 */
package com.eldanex.gamesdk;

public final class R$color {
    public static final int obrevo_game_mouse_btn_text_selector = 2131100063;
}
