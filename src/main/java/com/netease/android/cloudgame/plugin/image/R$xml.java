/*
 * Maps XML resource names to fixed integer identifiers, letting other code refer to each resource
 * by one constant value.
 */
package com.netease.android.cloudgame.plugin.image;

public final class R$xml {
    /**
     * These are compile-time constants, so Java inlines them into referencing classes, which must
     * be recompiled if a value changes.
     */
    public static final int file_provider = 0x7f110000;
    public static final int filepaths = 0x7f110001;
    public static final int standalone_badge = 0x7f110003;
    public static final int standalone_badge_gravity_bottom_end = 0x7f110004;
    public static final int standalone_badge_gravity_bottom_start = 0x7f110005;
    public static final int standalone_badge_gravity_top_start = 0x7f110006;
    public static final int standalone_badge_offset = 0x7f110007;
}
