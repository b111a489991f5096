/*
 * Exercises a "wl_" game session that WLSessionTestBase's startSession opens, and checks what the
 * game object records in game.calls and what the screen posts, read back with posted.last. Each
 * test starts its own session. game.error and game.info feed the host's status codes and events
 * in, while screen.runtime.logNow and logDelayed feed input commands. Assertions go by the
 * recorded call strings, the home activity's window flags and orientation, and the prompt or event
 * objects posted.
 */
package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import com.eldanex.gameplugin.GamePluginStandIn;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.obrevo.handler.WLUserIdleHandler;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.gaming.notify.QuitPrompt;
import d.a.a.a.a.streamconfig.FlagPair;
import d.a.a.a.a.streamconfig.StreamConfigMarkerC;

/**
 * A "wl_" game from the launcher to the partner SDK's game screen and its session: stream start, exit, the host's status codes and events, input.
 */
public class WLGameTest extends WLSessionTestBase {
    @Test
    public void wlGameFromTheLauncherOpensTheSdkScreenAndStartsTheStream() throws Exception {
        startSession();

        RuntimeRequest request = screen.runtime.runtimeRequest;
        assertEquals("wl_local", request.region);
        assertEquals("qrsj_mini_cn_1", request.gameCode);
        assertTrue(screen.runtime.playingId.length() > 0);
        // The stream is shown in the screen's container, resumed, with the ticket's quality applied.
        assertNotNull(screen.getView().findViewById(com.netease.android.cloudgame.plugin.obrevo.R.id.wl_container_view)
                .findViewWithTag(GamePluginStandIn.NAME));
        // Either bitrate call counts as the ticket's quality being applied.
        waitFor(() -> called("onResume") && game.calls.stream().anyMatch(c -> c.startsWith("setBitrateRange")
                || c.startsWith("autoBitrateAdjust")));
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Back opens the stream menu.
        assertTrue(screen.interceptBackPress());
        // Intercepting back posts a StreamConfigMarkerC event, and that post is what the test
        // takes as the stream menu opening.
        assertNotNull(posted.last(StreamConfigMarkerC.class));

        // Leaving: the quit request ends the play at the server, then the SDK exits.
        boolean[] done = {false};
        // A one-element array lets the lambda set a flag the test can poll. releaseAndRun runs the
        // lambda once the release is done.
        screen.runtime.releaseAndRun(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(called("exitGame"));
    }

    @Test
    public void statusCodesFromTheGameHostShowTheirPrompts() throws Exception {
        startSession();

        game.error(1010, "", "switched");
        waitFor(() -> posted.last(QuitPrompt.QuitOptions.class) != null);
        QuitPrompt.QuitOptions device = posted.last(QuitPrompt.QuitOptions.class);
        assertTrue(device.title.toString().contains("1010"));
        device.sureListener.onClick(screen.getView());
        // Confirming the 1010 prompt both exits the game and finishes the home activity.
        assertTrue(called("exitGame"));
        assertTrue(home.isFinishing());

        game.error(6041, "", "net lost");
        // Each new prompt is told apart from the last by identity, which is why the waits compare
        // against device and lost.
        waitFor(() -> posted.last(QuitPrompt.QuitOptions.class) != device);
        QuitPrompt.QuitOptions lost = posted.last(QuitPrompt.QuitOptions.class);
        assertTrue(lost.title.toString().contains("6041"));
        lost.sureListener.onClick(screen.getView());
        // Confirming the 6041 prompt reconnects rather than exits.
        assertTrue(called("reconnectServer"));

        game.error(1018, "", "kicked");
        waitFor(() -> posted.last(QuitPrompt.QuitOptions.class) != lost);
        // The 1018 prompt's title is exactly the kicked string resource, not a text that contains
        // the code.
        assertEquals(home.getString(R.string.gaming_quit_reason_kicked), posted.last(QuitPrompt.QuitOptions.class).title.toString());

        game.error(1020, "", "idle");
        waitFor(() -> posted.last(WLUserIdleHandler.IdleEvent.class) != null);
        WLUserIdleHandler.IdleEvent idleQuit = posted.last(WLUserIdleHandler.IdleEvent.class);
        assertTrue(idleQuit.quit);
        // Clearing the calls lets the exitGame check below see only what happened after the idle
        // callback.
        game.calls.clear();
        // Answering the idle prompt with false is expected to exit the game and clear the play
        // from the server's state.
        idleQuit.callback.invoke(false);
        waitFor(() -> called("exitGame"));
        assertNull(server.state().playing);
    }

    @Test
    public void gameHostEventsTurnTheScreenOpenLinksAndShowTheIdleTip() throws Exception {
        startSession();

        game.info(6083, "landscape");
        // 6 and 7 are Android's sensor-landscape and sensor-portrait orientation constants.
        waitFor(() -> home.getRequestedOrientation() == 6);
        // The game is a mobile one, so portrait is taken too.
        game.info(6083, "portrait");
        waitFor(() -> home.getRequestedOrientation() == 7);

        // A 6079 link is both copied to the clipboard and opened with ACTION_VIEW.
        game.info(6079, "https://example.test/page");
        waitFor(() -> {
            ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
            return clip.hasPrimaryClip() && "https://example.test/page".contentEquals(clip.getPrimaryClip().getItemAt(0).getText());
        });
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        // 540 of 600 seconds without input leaves 60 seconds, which is the 60000 ms countdown
        // asserted below.
        game.info(6066, "{\"noInputTime\":540,\"noInputTotal\":600}");
        waitFor(() -> posted.last(WLUserIdleHandler.IdleEvent.class) != null);
        WLUserIdleHandler.IdleEvent tip = posted.last(WLUserIdleHandler.IdleEvent.class);
        assertTrue(tip.show);
        assertEquals(60000L, tip.countdownMs);
        // Touching the game again hides it.
        screen.onShow();
        assertTrue(!posted.last(WLUserIdleHandler.IdleEvent.class).show);

        // The frame size with the h264 codec decides the high frame rate switch.
        game.info(6117, "1280x720");
        // Only that a FlagPair was posted is checked, not its value.
        waitFor(() -> posted.last(FlagPair.class) != null);
    }

    @Test
    public void inputCommandsAreConvertedToTheSdksInput() throws Exception {
        startSession();

        // Key down and up of 'A' (65) go out as the SDK's key code 29.
        screen.runtime.logNow(105, 65);
        screen.runtime.logNow(104, "65 a");
        assertTrue(called("onKeyBoardEvent:[29, 8211]"));
        assertTrue(called("onKeyBoardEvent:[29, 8210]"));
        // An unmapped key sends nothing.
        int before = game.calls.size();
        // Key 3 has no mapping, so the call count stays the same.
        screen.runtime.logNow(105, 3);
        assertEquals(before, game.calls.size());
        // Paste, frame rate and mouse moves.
        screen.runtime.logNow(135, Base64.encodeToString("hi".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        assertTrue(called("sendMSGToGame:[hi]"));
        screen.runtime.logNow(132, 45);
        screen.runtime.logNow(132, 60);
        // Two frame-rate commands give one setFps call, carrying 60, so the 45 is not passed on.
        assertEquals(1, game.calls.stream().filter(c -> c.startsWith("setFps")).count());
        assertTrue(called("setFps:[60]"));
        screen.runtime.logDelayed("obrevo", 1, 8213, 3f, 4f, 0f, 0f);
        // The same move of (3, 4), sent twice, is expected to arrive as a single call with (6, 8):
        // the two moves added together.
        screen.runtime.logDelayed("obrevo", 1, 8213, 3f, 4f, 0f, 0f);
        // Each command is handed on 16 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(called("onMouseEvent:[1, 8213, 6.0, 8.0]"));
    }

    @Test
    public void theDeleteKeyGoesOutAsForwardDelete() throws Exception {
        startSession();

        screen.runtime.logNow(105, 46);
        // 112 is Android's KEYCODE_FORWARD_DEL.
        assertTrue(called("onKeyBoardEvent:[112, 8211]"));
    }
}
