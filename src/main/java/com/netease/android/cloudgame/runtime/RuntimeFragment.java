package com.netease.android.cloudgame.runtime;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.pc.R;

import java.io.Serializable;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.menu.MobileMenuHandler2;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.GamingContextProvider;
import app.gaming.netstats.GamingRuntime;
import app.gaming.netstats.RuntimeOptions;
import app.log.Logger;
import app.rtc.client.RtcClient;
import gaming.mobile.event.FragmentResumeEvent;
import gaming.mobile.event.FragmentStopEvent;
import ui.base.fragment.BaseMiniFragment;

/**
 * Screen of a PC game: the PC input surface with the in-game menu over it. The game's
 * RuntimeRequest comes in the "request" argument and starts the session runtime; without one, or
 * when the runtime refuses it, the host screen is finished.
 */
public class RuntimeFragment extends BaseMiniFragment implements GamingContextProvider, GamingContext.SessionProvider {
    private static final String TAG = "RuntimeFragment";

    /** The session request (a RuntimeRequest) from the arguments, or null. */
    @Nullable
    public Serializable request;
    public final GamingRuntime runtime = new GamingRuntime(new RuntimeOptions());
    @Nullable
    public RtcClient rtcClient;

    /** Also the fragment tag the in-game menu looks for. */
    @Override
    public String getPageName() {
        return "com.netease.android.cloudgame.pc.RuntimeFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EventBus2) EventBusHolder.bus).register(this);
    }

    /** Back goes to the menu as an event: it asks to quit, or a FAQ over the game steps back. */
    @Override
    public boolean interceptBackPress() {
        ((EventBus2) EventBusHolder.bus).post(new MobileMenuHandler2.BackPressEvent());
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        Bundle arguments = getArguments();
        request = arguments == null ? null : arguments.getSerializable("request");
        if (!(request instanceof RuntimeRequest) || !runtime.start((RuntimeRequest) request)) {
            getMiniActivity().finish();
        }
        View view = inflater.inflate(R.layout.runtime_fragment, container, false);
        rtcClient = new RtcClient();
        CGRtcConfig.instance.configRtcPc();
        rtcClient.createRenderView(getMiniActivity(), (ConstraintLayout) view.findViewById(R.id.runtime_video));
        runtime.attachSession(rtcClient);
        getMiniActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getMiniActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return view;
    }

    @NonNull
    @Override
    public GamingContext get() {
        return runtime;
    }

    @Override
    public RtcClient getSession() {
        return rtcClient;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeGaming();
    }

    /** Also while a page over the game (the FAQ) shows. */
    @Subscribe("mobile fragment resume")
    public void on(FragmentResumeEvent event) {
        resumeGaming();
    }

    private void resumeGaming() {
        if (rtcClient != null) {
            rtcClient.resumeAudio();
        }
        runtime.pause();
    }

    @Override
    public void onStop() {
        stopGaming();
        super.onStop();
    }

    @Subscribe("mobile fragment stop")
    public void on(FragmentStopEvent event) {
        stopGaming();
    }

    private void stopGaming() {
        if (rtcClient != null) {
            rtcClient.pauseAudio();
        }
        runtime.scheduleRelease(15000);
    }

    @Override
    public void onDestroy() {
        ((EventBus2) EventBusHolder.bus).unregister(this);
        runtime.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        getMiniActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }
}
