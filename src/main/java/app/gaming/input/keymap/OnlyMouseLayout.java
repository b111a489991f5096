/*
 * Plain full-screen background layer that serves as the mouse surface when only-mouse input is
 * selected. While attached, it listens for applied input settings and shows itself only for the
 * ONLY_MOUSE keyboard type. On the first settings event, it binds the key mapping presenter with
 * the IDLE selector status and clears the loaded flag. getMouseView returns the layer itself.
 */
package app.gaming.input.keymap;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.netstats.GamingContext;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import gaming.mobile.util.DimensionUtils;

import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeySelectorViewStatus;

import gaming.util.GamingUtil;

@SuppressLint("ViewConstructor")
public final class OnlyMouseLayout extends FrameLayout {

    /**
     * Set on the first settings event, whatever type is applied, so the binding and the
     * loaded-flag reset happen once per instance.
     */
    public boolean initialized;

    public OnlyMouseLayout(@NonNull ViewGroup viewGroup) {
        super(viewGroup.getContext());
        initialized = false;
        setBackgroundResource(R.drawable.gaming_hardware_bg);
        // -1 makes the layer fill its parent in both directions.
        viewGroup.addView(this, new LayoutParams(-1, -1));
    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputSettingsHolder keyBoardState){
        setVisibility(KeyBoardType.ONLY_MOUSE.equals(keyBoardState.inputConfig.keyboardType) ? VISIBLE : GONE);
        if(!initialized){
            initialized = true;
            GamingContext gamingContext = GamingUtil.getRuntime(getContext());
            gamingContext.getStats().bindRequest(KeySelectorViewStatus.IDLE, gamingContext);
            KeyMappingSelectPresenter keyMappingSelectPresenter = gamingContext.getStats();
            DimensionUtils.keyMappingLoaded = false;
            RuntimeRequest request = keyMappingSelectPresenter.request;
        }
    }

    public final View getMouseView() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        // Registering on attach and unregistering on detach mean the settings handler runs only
        // while the view is in a window.
        super.onAttachedToWindow();
        EventBus eventBus = EventBusHolder.eventBus;
        ((EventBus2) eventBus).register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus bus = EventBusHolder.eventBus;
        ((EventBus2) bus).unregister(this);
        super.onDetachedFromWindow();
    }
}
