package com.netease.android.cloudgame.gaming.view.notify;

import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.gaming.notify.QuitPrompt;
import app.plugin.ServiceLocator;
import gaming.mobile.MobileGameScreenTest;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The game screen's notify overlay driven from the gateway: quit codes (D-25, D-30). */
@RunWith(RobolectricTestRunner.class)
public class MobileNotifyViewTest {
    private StandInServer server;
    private ActivityController<MobileActivity> screen;
    private MobileActivity game;
    private MobileNotifyView notify;

    @Before
    public void openGame() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        MobileGameScreenTest.signIn();
        screen = MobileGameScreenTest.openGame(server);
        game = screen.get();
        notify = game.findViewById(R.id.gaming_mobile_notify_view);
    }

    @After
    public void stop() {
        screen.pause().stop().destroy();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        server.stop();
    }

    private static JsonObject code(String key, int code) {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        return o;
    }

    private QuitPrompt shownPrompt() throws InterruptedException {
        waitFor(() -> notify.quitDialog != null && notify.quitDialog.isShowing());
        return notify.quitDialog;
    }

    @Test
    public void aTimeoutCloseFromTheGatewayAsksToQuitAndSureLeavesTheGame() throws InterruptedException {
        server.gatewaySend("close", code("code", 403));

        QuitPrompt prompt = shownPrompt();
        assertEquals(game.getString(R.string.gaming_quit_reason_timeout), prompt.messageView.getText().toString());
        prompt.sureButton.performClick();
        waitFor(game::isFinishing);
    }
}
