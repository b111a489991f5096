package com.netease.android.cloudgame.gaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.event.StartGameEvent;

import app.event.EventBusHolder;
import app.event.EventBusImpl;
import d.a.a.a.b.home.ui.BaseActivity;

/**
 * Screen of a mobile game when no host shows it as a fragment: MobileFragment with the request.
 */
public class MobileActivity extends BaseActivity {

    /**
     * Offers the game to a fragment host first (StartGameEvent); starts this screen when none
     * takes it. noAnimation drops the window transition of that start.
     */
    public static void start(Activity activity, RuntimeRequest request, boolean noAnimation) {
        Intent intent = new Intent(activity, MobileActivity.class);
        intent.putExtra("request", request);
        StartGameEvent event = new StartGameEvent(intent, null);
        ((EventBusImpl) EventBusHolder.bus).post(event);
        if (event.handled) {
            return;
        }
        activity.startActivity(intent);
        if (noAnimation) {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // By class name, so this screen does not depend on the game screen at compile time.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), "gaming.mobile.MobileFragment");
            Bundle arguments = new Bundle();
            arguments.putSerializable("request", getIntent().getSerializableExtra("request"));
            fragment.setArguments(arguments);
            showFragment(fragment);
        }
    }
}
