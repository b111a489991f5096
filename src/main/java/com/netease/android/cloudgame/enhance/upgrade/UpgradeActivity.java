/*
 * Shows the tips of the upgrade response held by the upgrade service and wires up an install
 * button. The screen closes at once when no response is held.
 */
package com.netease.android.cloudgame.enhance.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.enhance.R;

import app.upgrade.FocusAnimator;
import app.upgrade.UpgradeClickListener;
import app.upgrade.UpgradeManager;

/** Full-screen upgrade prompt for the update being downloaded: its tips and an install button. */
public class UpgradeActivity extends Activity {
    public UpgradeResponse upgradeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this screen to that one service implementation; any other implementation
        // would throw a ClassCastException.
        upgradeResponse = ((UpgradeManager.ServiceImpl) UpgradeManager.service).response;
        if (upgradeResponse == null) {
            finish();
            return;
        }
        setContentView(R.layout.account2_upgrade_activity);
        ((TextView) findViewById(R.id.account2_upgrade_tips)).setText(upgradeResponse.tips);
        View install = findViewById(R.id.account2_upgrade_install);
        install.setOnClickListener(new UpgradeClickListener(this));
        FocusAnimator.setupFocusAnimation(install);
        // Focus starts on the install button, so key navigation and its focus animation begin
        // there.
        install.requestFocus();
    }
}
