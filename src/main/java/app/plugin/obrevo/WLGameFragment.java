/*
 * Hosts a streaming game session around one WLRuntime. onCreateView reads the RuntimeRequest from
 * the PARAM argument and wires the runtime's container, audio and camera helpers and input
 * handlers. It then registers the runtime on the event bus and starts it; without a request it
 * finishes the activity instead. Lifecycle calls forward pause and resume to the SDK and release
 * the runtime on destroy. Touch ends and onShow call pauseIdle.
 */
package app.plugin.obrevo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.obrevo.R;
import com.netease.android.cloudgame.plugin.obrevo.WLRuntime;
import com.eldanex.gamesdk.WLCGConfig;

import java.io.Serializable;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.GamingContextProvider;
import d.a.a.a.a.streamconfig.StreamConfigMarkerC;
import app.gaming.menu.MobileMenuHandler2;
import app.log.Logger;
import app.mibetix.AppLog;
import app.plugin.ServiceLocator;
import app.plugin.base.activity.FragmentCallbacks;
import ui.contract.PlatformContract;
import ui.base.fragment.BaseMiniFragment;
import obrevo.capture.AudioCapture;
import obrevo.capture.CameraEncoder;
import obrevo.capture.PairTable;
import obrevo.input.KeyMouseHandler;

import kotlin.jvm.internal.Intrinsics;

@Route(path = "/obrevo/WLFragment")
public final class WLGameFragment extends BaseMiniFragment implements FragmentCallbacks, GamingContextProvider {
    /**
     * Created with the fragment and also returned by get, so other components reach the same
     * runtime as a GamingContext.
     */
    public final WLRuntime runtime = new WLRuntime();

    @Override
    public final GamingContext get() {
        return runtime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runtime.active = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("ObreVo", "onCreateView");
        // The screen stays on while the view exists; onDestroyView clears the flag.
        getMiniActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both compared values are the same constant, so the PC layout is the one inflated.
        View view = inflater.inflate(Intrinsics.areEqual("pc", "pc") ? R.layout.obrevo_pc_play_layout : R.layout.obrevo_play_layout, container, false);
        FrameLayout frameLayout = view.findViewById(R.id.wl_container_view);
        RuntimeRequest runtimeRequest = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                // A missing or wrongly typed argument leaves runtimeRequest null, and the
                // exception is only logged.
                Serializable serializable = arguments.getSerializable("PARAM");
                if (serializable != null) runtimeRequest = (RuntimeRequest) serializable;
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
        // With no request, the host activity is finished and the inflated view is still returned,
        // so the runtime is not started.
        if (runtimeRequest == null) {
            getMiniActivity().finish();
            return view;
        }
        WLRuntime wlRuntime = runtime;
        wlRuntime.gameContainer = frameLayout;
        // New audio and camera helpers are made on every view creation, while the input converter
        // and handler below are kept if already set.
        wlRuntime.pluginBridge = new AudioCapture(frameLayout);
        wlRuntime.gateState = new CameraEncoder(frameLayout);
        frameLayout.addOnLayoutChangeListener(ViewLayoutListener.instance);
        if (wlRuntime.pcInputConverter == null)
            wlRuntime.pcInputConverter = new PairTable(wlRuntime.cursorOverlay);
        if (wlRuntime.gameSettings == null) wlRuntime.gameSettings = new KeyMouseHandler(wlRuntime);
        ((EventBus2) EventBusHolder.instance).register(wlRuntime);
        AppLog.instance.flush();

        // Started last, once the container, the helpers and the event bus registration are in
        // place.
        runtime.start(runtimeRequest);
        return view;
    }

    @Override
    public void onDestroy() {
        runtime.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        WLCGConfig.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WLCGConfig.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ServiceLocator.locate(PlatformContract.class).preloadSdk(getContext());
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL, so idle handling is paused when a gesture
        // ends. Returning false leaves the event unconsumed.
        if (event.getAction() == 1 || event.getAction() == 3) {
            runtime.pauseIdle();
        }
        super.handleTouchEvent(event);
        return false;
    }

    @Override
    public String getPageName() {
        return "com.netease.android.cloudgame.plugin.obrevo.WLFragment";
    }

    @Override
    public boolean interceptBackPress() {
        // With equal constants this branch is taken, posting StreamConfigMarkerC. Both paths
        // consume the back press by returning true.
        if (Intrinsics.areEqual("pc", "pc")) {
            ((EventBus2) EventBusHolder.instance).post(new StreamConfigMarkerC());
            return true;
        }

        Object backPressEvent = new MobileMenuHandler2.BackPressEvent();
        ((EventBus2) EventBusHolder.instance).post(backPressEvent);
        return true;
    }

    @Override
    public void onShow() {
        runtime.pauseIdle();
    }

    @Override
    public void onDestroyView() {
        getMiniActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }
}
