package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

/**
 * Quality switch request: {"id":..,"op":"quality","data":{"quality":..}}. Its id is the creation
 * time in milliseconds, so the reply can be matched.
 */
public class QualityData extends Data {
    public final String quality;

    public QualityData(String quality) {
        super(String.valueOf(System.currentTimeMillis()));
        this.quality = quality;
    }

    @Override
    public String getOperate() {
        return "quality";
    }

    @Override
    @NonNull
    public String toString() {
        return getObject("quality", quality).toString();
    }
}
