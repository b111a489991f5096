package com.netease.android.cloudgame.pc;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.runtime.RuntimeFragment;

import d.a.a.a.b.home.ui.BaseActivity;
import ext.lib.core.util.common.CommonUtils;
import ui.base.fragment.BaseMiniFragment;

/**
 * Screen of a PC game when no host shows it as a fragment: RuntimeFragment, or the fragment of the
 * router path the launcher gave (CommonUtils.FRAGMENT_ROUTE, e.g. the partner SDK's game screen),
 * with the intent's extras (the "request", "PARAM") as its arguments.
 */
public class RuntimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String route = getIntent().getStringExtra(CommonUtils.FRAGMENT_ROUTE);
            BaseMiniFragment fragment;
            if (route != null) {
                fragment = (BaseMiniFragment) ARouter.getInstance().build(route).with(extras).navigation();
            } else {
                fragment = new RuntimeFragment();
                fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
            }
            showFragment(fragment);
        }
    }
}
