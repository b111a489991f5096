/*
 * Integer resource identifiers for ten animations, in enter and exit pairs. Each field has a
 * literal initializer, so the compiler copies its value into any code that reads it.
 */
package com.eldanex.gamesdk;

public final class R$anim {
    public static final int bottom_top_enter_anim = 2130771980;
    public static final int bottom_top_exit_anim = 2130771981;
    public static final int center_enter_anim = 2130771994;
    public static final int center_exit_anim = 2130771995;
    public static final int left_right_enter_anim = 2130772003;
    public static final int left_right_exit_anim = 2130772004;
    public static final int right_left_enter_anim = 2130772010;
    public static final int right_left_exit_anim = 2130772011;
    public static final int top_bottom_enter_anim = 2130772012;
    public static final int top_bottom_exit_anim = 2130772013;
}
