/*
 * Checks the multi-box account list that MultiBoxStore keeps in shared preferences under
 * multi_box_user_list, and what MiniActivity shows for it after sign-in. Each test starts a
 * StandInServer, saves the multi-boxing switch as on and only then builds the activity, so the
 * activity is created with that config. Entries are written with store before signing in. Teardown
 * lets pending work settle, logs out, refreshes the account state, settles again and stops the
 * server, in that order so the logout's work runs while the server still answers.
 */
package com.netease.android.cloudgame.mini;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.mini.view.dialog.MiniMultiBoxInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import app.mibetix.MiniV1Config;
import app.plugin.ServiceLocator;
import gaming.model.MultiBoxStore;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The multi-box store: accounts kept in cg_multi_box and the launcher's multi-box entry they open. */
@RunWith(RobolectricTestRunner.class)
public class MultiBoxStoreTest {
    private StandInServer server;
    private MiniActivity splash;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        gaming.util.l.A(RuntimeEnvironment.getApplication());
        // An earlier start brought the config that switches multi-boxing on.
        MiniV1Config.INSTANCE.saveBoolean("mini", "support_multiboxing_switch", true);
        splash = Robolectric.buildActivity(MiniActivity.class).setup().get();
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    /**
     * Replaces the whole stored set with the given entries, so each test starts from only what it
     * writes. Duplicates collapse in the HashSet, and commit writes the change synchronously
     * before the next read.
     */
    private void store(String... entries) {
        MultiBoxStore.getPrefs(splash).edit().putStringSet("multi_box_user_list", new HashSet<>(Arrays.asList(entries))).commit();
    }

    /**
     * The info view is looked up before login starts. The login callback is ignored, and the view
     * turning visible is what marks sign-in as done.
     */
    private void signIn() throws InterruptedException {
        View info = splash.findViewById(R.id.mini_user_info_layout);
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        waitFor(() -> info.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherStoredAccountShowsTheGuideThenTheMultiBoxEntry() throws InterruptedException {
        store("other##box-other##100");
        signIn();
        View guide = splash.findViewById(R.id.mini_user_info_multi_boxing_guide_layout);
        View entry = splash.findViewById(R.id.mini_multi_boxing);
        // The stored account belongs to a user named other rather than the server's signed-in
        // user, so after sign-in the guide appears while the entry stays hidden until the guide is
        // clicked.
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, entry.getVisibility());

        guide.performClick();

        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MiniMultiBoxInfoDialog);
    }

    @Test
    public void ownAndBrokenEntriesAreNotCountedAndRemovingDropsEveryMatch() throws InterruptedException {
        // Of these four entries getMultiBoxUsers yields three. removeUser with gone then drops
        // both entries that start with it, not just the first, leaving one.
        store(server.state().userId + "##box-own##5", "broken##", "gone##k1##x", "gone##k2##7");
        Context context = splash;
        assertEquals(3, MultiBoxStore.getMultiBoxUsers(context).size());
        MultiBoxStore.removeUser(context, "gone");
        assertEquals(1, MultiBoxStore.getMultiBoxUsers(context).size());

        signIn();

        // After sign-in, the one remaining entry raises neither the guide nor the multi-box entry.
        assertEquals(View.GONE, splash.findViewById(R.id.mini_user_info_multi_boxing_guide_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.mini_multi_boxing).getVisibility());
    }
}
