/*
 * Boots the manifest's Application under Robolectric with a local server for each test, then
 * checks the launcher entries and opens each entry screen. The first test confirms the Application
 * class and the speed-test plugin registered in ServiceLocator, and that home, mini and quick are
 * the launcher entries in that order. The other two press the splash screen's VIP button and walk
 * through the quick screen's consent dialog.
 */
package com.netease.android.cloudgame;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.android.cloudgame.libapp.R;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.plugin.ServiceLocator;
import app.plugin.obrevo.ObreVoPlugin;
import gaming.util.l;
import standin.StandInServer;
import ui.contract.SpeedTestContract;

/** The start: the manifest's Application boots, then its entry screens open. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void applicationBootsAndTheLauncherScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CloudGameApplication);
        // Booting registered ObreVoPlugin as the SpeedTestContract implementation.
        assertTrue(ServiceLocator.get(SpeedTestContract.class) instanceof ObreVoPlugin);

        // The package's launch intent targets the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // Each entry screen is a launcher entry, the home screen first.
        java.util.List<String> entries = new java.util.ArrayList<>();
        for (android.content.pm.ResolveInfo entry : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            entries.add(entry.activityInfo.name);
        }
        assertEquals(java.util.Arrays.asList(HomeActivity.class.getName(), MiniActivity.class.getName(), QuickActivity.class.getName()), entries);

        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The home screen opened from that intent has the login button.
        assertNotNull(home.findViewById(R.id.mini_go_login));
    }

    @Test
    public void splashVipButtonOpensTheRechargeDialog() {
        MiniActivity splash = Robolectric.buildActivity(MiniActivity.class).setup().get();

        splash.findViewById(R.id.entry_vip).performClick();

        // The VIP button opens a RechargeDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
    }

    @Test
    public void quickScreenAsksConsentAndAgreeingRecordsIt() {
        // The crash monitor's first init in a process records consent itself; start from none.
        RuntimeEnvironment.getApplication().getSharedPreferences("enhance_sp_privacy", 0).edit().clear().commit();
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class).setup().get();
        // The quick view is attached, and l.v0 is false before the consent dialog is answered.
        assertTrue(quick.quickView.getParent() != null);
        assertFalse(l.v0(quick));

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button and then idling the main looper turns l.v0 true and closes
        // the dialog.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(l.v0(quick));
        assertFalse(consent.isShowing());
    }
}
