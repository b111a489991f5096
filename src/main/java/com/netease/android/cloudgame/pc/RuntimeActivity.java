package com.netease.android.cloudgame.pc;

import android.os.Bundle;

import com.netease.android.cloudgame.libapp.R;
import com.netease.android.cloudgame.runtime.RuntimeFragment;

import d.a.a.a.b.home.ui.BaseActivity;

/**
 * Screen of a PC game when no host shows it as a fragment: RuntimeFragment with the intent's
 * extras (the "request") as its arguments.
 */
public class RuntimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RuntimeFragment fragment = new RuntimeFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
            // Tagged with its page name so the in-game menu can find it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.base_fragment_layout_id, fragment, fragment.getPageName())
                    .commitAllowingStateLoss();
        }
    }
}
