package com.netease.android.cloudgame.gaming.net;

/** Stream resolutions as the servers name them ("width*height"). */
public enum ResolutionType {
    P720("1280*720"),
    P1080("1920*1080"),
    P1081("1920*1081");

    private final String res;

    ResolutionType(String res) {
        this.res = res;
    }

    public String getRes() {
        return res;
    }

    /** The type named res; P720 for null or unknown names. */
    public static ResolutionType of(String res) {
        for (ResolutionType type : values()) {
            if (type.res.equals(res)) {
                return type;
            }
        }
        return P720;
    }
}
