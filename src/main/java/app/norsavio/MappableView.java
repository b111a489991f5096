/*
 * Contract for views tied to a mapping item that expose their View, take half-screen touch events
 * and can be released.
 */
package app.norsavio;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public interface MappableView {

    @NonNull
    View getView();

    KeyMappingItem get();

    void onHalfScreenTouch(MotionEvent event);

    void release();
}
