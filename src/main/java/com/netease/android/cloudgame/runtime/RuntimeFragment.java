package com.netease.android.cloudgame.runtime;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.pc.R;

import java.io.Serializable;

import app.log.Logger;
import ui.base.fragment.BaseMiniFragment;

/**
 * Screen of a PC game: the PC input surface with the in-game menu over it. The game's
 * RuntimeRequest comes in the "request" argument; without one the host screen is finished.
 */
public class RuntimeFragment extends BaseMiniFragment {
    private static final String TAG = "RuntimeFragment";

    /** The session request (a RuntimeRequest) from the arguments, or null. */
    @Nullable
    public Serializable request;

    /** Also the fragment tag the in-game menu looks for. */
    @Override
    public String getPageName() {
        return "com.netease.android.cloudgame.pc.RuntimeFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        Bundle arguments = getArguments();
        request = arguments == null ? null : arguments.getSerializable("request");
        if (request == null) {
            getMiniActivity().finish();
        }
        View view = inflater.inflate(R.layout.runtime_fragment, container, false);
        getMiniActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getMiniActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return view;
    }

    @Override
    public void onDestroyView() {
        getMiniActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }
}
