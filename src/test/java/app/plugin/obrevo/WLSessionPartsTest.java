/*
 * Each test calls startSession, then plays the game's side through game.info with a numeric code
 * and a JSON body, game.gameData, the key handler or touches on a view, and checks how the session
 * answers. Most checks read game.calls, where each SDK call is kept as one string of the form
 * name:[args], so an assertion matches an exact argument list. Other checks read Robolectric's
 * shadows for dialogs, toasts, permissions and broadcasts, and static state such as WLCGConfig and
 * DimensionUtils. Most of this work runs off the test thread, so results are awaited with waitFor,
 * which idles the main looper between polls.
 */
package app.plugin.obrevo;

import static com.netease.android.cloudgame.gaming.core.launcher.GameStartTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.plugin.obrevo.view.WLPlayView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.cloud.gaming.core.game.keyboard.KeyboardHelper;
import app.gaming.input.KeyEventHandler;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.module.impl.StorageAccessor;
import com.eldanex.gamesdk.WLCGConfig;
import com.google.gson.JsonParser;
import app.mibetix.AppLog;
import gaming.mobile.util.DimensionUtils;
import obrevo.capture.CameraEncoder;

/**
 * The running session's capture and input pieces: the mic upstream and its prompt,
 * screenshot save, the official-biz bridge, the key/touch handler, the plain
 * play view, the container's geometry, the camera stub and the container's decoder
 * whitelist.
 */
public class WLSessionPartsTest extends WLSessionTestBase {
    /**
     * Counts the recorded calls whose string starts with prefix. A prefix that ends at the colon
     * counts every call of that method whatever its arguments. A longer one, such as
     * sendAudioPCMDataToGame:[512], counts only the calls with that first argument.
     */
    private long count(String prefix) {
        return game.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void theGameAsksForTheMicAndItsPcmIsSentOnceAllowed() throws Exception {
        startSession();
        // The device's mic: 512 samples every 10 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero samples instead of throwing, so a capture
                    // thread stopped mid-sleep ends its read quietly.
                    return 0;
                }
                return size;
            }
        });

        // Code 6085 with enable true is the game's request for the mic. The sampleRate and channel
        // values come back later as the arguments of switchAudioChannel.
        game.info(6085, "{\"enable\":true,\"sampleRate\":48000,\"channel\":1,\"format\":2}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // RECORD_AUDIO is not granted yet, so the session shows its own prompt first. Its
        // go-to-open button leads to the system request that is checked next.
        assertTrue(click(prompt.getWindow().getDecorView(), home.getString(R.string.common_permission_go_to_open)));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // While the permission is still pending, no PCM may go out.
        assertEquals(0, count("sendAudioPCMDataToGame"));

        // The grant is made in the shadow and then reported through onRequestPermissionsResult
        // with the same request code, as the system would answer the request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Waiting for more than two chunks shows that the stream keeps running rather than sending
        // once.
        waitFor(() -> count("sendAudioPCMDataToGame:[512]") > 2);
        assertTrue(called("switchAudioChannel:[true, 48000, 1]"));

        // Switched off by the game: the channel closes and no more PCM goes out.
        game.info(6085, "{\"enable\":false}");
        waitFor(() -> called("switchAudioChannel:[false, 48000, 1]"));
        // The 50 ms pause lets a read already in progress finish. The count taken after it must
        // then stay the same over the next 100 ms, about ten reads at 10 ms each.
        Thread.sleep(50);
        long sent = count("sendAudioPCMDataToGame");
        Thread.sleep(100);
        assertEquals(sent, count("sendAudioPCMDataToGame"));
    }

    /** The SDK container's decoder whitelist from the settings host is kept, handed to the game and picks the codec. */
    @Test
    public void decoderWhitelistIsKeptHandedToTheGameAndPicksTheCodec() throws Exception {
        // The device decodes HEVC, which the API check would pick (21); its model is listed for H.264.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.hevc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // The H264 list holds one entry whose m is this device's Build.MODEL, so the device
        // matches that list.
        server.state().decoderWhitelist.add("H264", JsonParser.parseString("[{\"m\":\"" + Build.MODEL + "\"}]"));
        startSession();

        // The whitelist match wins over the HEVC decoder: the type is 18, not the 21 that the API
        // check gives.
        assertEquals(18, WLCGConfig.getMediaCodecType());
        assertTrue(called("setPluginDecoderWhiteList"));
        // The list is also written to the app's storage under device_decode_white_list, and this
        // device's model is in it.
        assertTrue(((StorageAccessor) ServiceRegistry.get(StorageProvider.class)).getStorage(home)
                .getString("device_decode_white_list", "").contains(Build.MODEL));
    }

    @Test
    public void aScreenshotOfTheGameIsSavedToDownloadsOnceConfirmed() throws Exception {
        startSession();
        AppLog.screenShotGameCodeList.add(screen.runtime.runtimeRequest.gameCode);
        // Write access is granted before the shot arrives, so the only dialog shown is the save
        // confirmation.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = new File(home.getCacheDir(), "shot.jpg");
        // Three known bytes let the saved copy be compared byte for byte.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});

        // Code 6078 with a cachePath hands the game's cached image file to the session.
        game.info(6078, new JSONObject().put("cachePath", cached.getPath()).toString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm button is the one labelled gaming_quit_sure.
        assertTrue(click(ask.getWindow().getDecorView(), home.getString(R.string.gaming_quit_sure)));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The media-scanner broadcast is awaited before Downloads is listed, so the file is looked
        // for only after the save has announced it.
        waitFor(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())));
        // Only files with the screenshot name prefix and a .jpg ending are taken, and exactly one
        // must be there.
        File[] saved = downloads.listFiles((d, n) -> n.startsWith("NetEase-CG-Screenshots-") && n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
        assertEquals(home.getString(com.netease.android.cloudgame.plugin.obrevo.R.string.gaming_screen_shot_save_success), ShadowToast.getTextOfLatestToast());

        // The answer is kept: a failed shot asks no more and tells why.
        game.info(6078, "{\"errorMsg\":\"disk full\",\"errorCode\":3}");
        // A failure message carries errorMsg, and the toast ends with ": " followed by that text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(": disk full"));
        // The latest dialog is still the same object, so the second shot opened no new
        // confirmation.
        assertTrue(ShadowDialog.getLatestDialog() == ask);
    }

    @Test
    public void theGamesOfficialMessagesReachThePlatformSdkAndItsReplyGoesBack() throws Exception {
        startSession();
        String request = new JSONObject().put("m", "sendUniReq").put("p1", "{\"methodId\":\"cloudLogin\"}").toString();
        // The request goes out as ncg_type -1, with the method JSON encoded as UTF-8 and then as
        // Base64 NO_WRAP in data.
        game.gameData(new JSONObject().put("ncg_type", -1)
                .put("data", Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString());

        AtomicReference<String> reply = new AtomicReference<>();
        // The latest sendDataToGame call is kept on each poll, because reduce keeps the last
        // element. Polling stops only once that call carries ncg_type -1, so earlier
        // sendDataToGame traffic is skipped.
        waitFor(() -> {
            game.calls.stream().filter(c -> c.startsWith("sendDataToGame:")).reduce((a, b) -> b).ifPresent(reply::set);
            return reply.get() != null && reply.get().contains("\"ncg_type\":-1");
        });
        String call = reply.get();
        // Stripping the leading "sendDataToGame:[" and the closing "]" leaves the JSON argument
        // that was passed.
        JSONObject sent = new JSONObject(call.substring("sendDataToGame:[".length(), call.length() - 1));
        JSONObject answer = new JSONObject(new String(Base64.decode(sent.getString("data"), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("onReceiveUniResp", answer.getString("m"));
        // The reply's p1 carries the same methodId as the request, cloudLogin.
        assertEquals("cloudLogin", new JSONObject(answer.getString("p1")).getString("methodId"));
        // One bridge for the session: it stays for the next message.
        assertNotNull(screen.runtime.messageApi);
    }

    @Test
    public void keysTouchesAndMouseButtonsOfTheKeyViewsGoToTheSdk() throws Exception {
        startSession();
        // The runtime plugin is the KeyEventHandler that the key views call.
        KeyEventHandler keys = screen.runtime.getRuntimePlugin();

        // Each handler returns true when the session took the input for the SDK.
        assertTrue(keys.onKeyDown(new KeyMappingItem("a"), 0, 0));
        assertTrue(keys.onKeyUp(new KeyMappingItem("a"), 0, 0));
        // Key "a" is sent as 29, Android's KEYCODE_A. One of the two events is expected after the
        // press and the other after the release.
        assertTrue(called("onKeyBoardEvent:[29, 8211]"));
        assertTrue(called("onKeyBoardEvent:[29, 8210]"));
        keys.onKeyDown(new KeyMappingItem("mouse_left"), 10f, 20f);
        // The mouse_left press is sent with button 1 at 0.0, 0.0, not at the 10, 20 passed in.
        assertTrue(called("onMouseEvent:[8194, 1, 0.0, 0.0]"));
        assertTrue(keys.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // The touch goes out as onCustomTouchEvent with 0, MotionEvent.ACTION_DOWN.
        assertTrue(called("onCustomTouchEvent:[0]"));
        // A touch axis goes out 16 ms later, as the right button's device.
        keys.onTouchAxis(2, 0, 0f, 0f, 4f, 4f);
        // Advancing the main looper clock by 16 ms runs the delayed post that sends the axis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(called("onMouseEvent:[8195, 0, 0.0, 0.0]"));

        // Only a partner SDK game takes them.
        screen.runtime.runtimeRequest.region = "cn";
        // Clearing the recorded calls means the isEmpty check sees only calls made after the
        // region changed to cn.
        game.calls.clear();
        assertFalse(keys.onKeyDown(new KeyMappingItem("a"), 0, 0));
        assertFalse(keys.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(game.calls.isEmpty());
    }

    @Test
    public void aModifierKeyIsDownFromItsPressUntilItsRelease() throws Exception {
        startSession();
        KeyEventHandler keys = screen.runtime.getRuntimePlugin();
        KeyMappingItem shift = new KeyMappingItem("shift");

        keys.onKeyDown(shift, 0, 0);
        assertTrue(called("onKeyBoardEvent:[59, 8210]"));
        assertFalse(called("onKeyBoardEvent:[59, 8211]"));
        // The shared KeyboardHelper.DEFAULT keeps the held shift in pressedKeys between the press
        // and the release.
        assertTrue(KeyboardHelper.DEFAULT.pressedKeys.contains(shift));
        keys.onKeyUp(shift, 0, 0);
        assertTrue(called("onKeyBoardEvent:[59, 8211]"));
        assertFalse(KeyboardHelper.DEFAULT.pressedKeys.contains(shift));
    }

    @Test
    public void thePlainPlayViewChecksTheNetworkOnOperatingTouches() throws Exception {
        startSession();
        // The 200 by 200 view has one clickable child in its top-left 100 by 100 corner. A touch
        // at 150, 150 misses the child, and a touch at 50, 50 hits it.
        WLPlayView play = new WLPlayView(home, null);
        View button = new View(home);
        button.setClickable(true);
        play.addView(button, 100, 100);
        play.layout(0, 0, 200, 200);
        button.layout(0, 0, 100, 100);
        AtomicReference<Boolean> online = new AtomicReference<>();
        // The callback records the result of each network check, so null means no check ran.
        screen.runtime.getNetChecker().setCallback(online::set);
        // Two seconds of main-looper time pass before the first touch, more than the one-second
        // gap between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A touch nothing takes is no operation of the game.
        touch(play, 150);
        Thread.sleep(100);
        assertNull(online.get());
        // This touch lands on the clickable child, so it counts as operating the game and a check
        // runs, which reports online.
        touch(play, 50);
        waitFor(() -> online.get() != null);
        assertTrue(online.get());

        // One check a second, unless other input came between.
        online.set(null);
        // A second tap within the same second starts no check.
        touch(play, 50);
        Thread.sleep(100);
        assertNull(online.get());
        // A key event between the taps lets the next tap check again straight away.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        touch(play, 50);
        waitFor(() -> online.get() != null);
    }

    @Test
    public void theContainerKeepsItsGeometryAndAWaitingCameraOpensOnItsConfigOnce() throws Exception {
        startSession();
        View container = screen.getView().findViewById(com.netease.android.cloudgame.plugin.obrevo.R.id.wl_container_view);
        // The layout at 10, 20, 650, 380 gives left 10 and top 20, width 650 - 10 = 640 and height
        // 380 - 20 = 360.
        container.layout(10, 20, 650, 380);
        assertEquals(10, DimensionUtils.left);
        assertEquals(20, DimensionUtils.top);
        assertEquals(640, DimensionUtils.width);
        assertEquals(360, DimensionUtils.height);

        CameraEncoder camera = screen.runtime.gateState;
        int[] opened = {0};
        // The callback counts how many times the camera is opened.
        camera.callback = () -> opened[0]++;
        // Only a camera marked waiting is opened when the config arrives.
        camera.waiting = true;
        game.info(6623, "{\"cameraId\":0}");
        waitFor(() -> opened[0] == 1);
        // The second config comes after waiting has been cleared. Idling the looper runs anything
        // it posted, and the count must stay at one.
        game.info(6623, "{\"cameraId\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened[0]);
        assertFalse(camera.waiting);
    }

    /**
     * Sends a full tap at (at, at): a down and then an up at the same point.
     */
    private static void touch(View view, float at) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at, at, 0));
    }
}
