/*
 * End-to-end tests of the mobile game screen against a local server that answers both the HTTP
 * calls and the game gateway. Each test signs in first, opens MobileActivity with a ticket-backed
 * RuntimeRequest, and waits until the gateway answers command 99. The test then drives the session
 * from the gateway side with numbered text commands sent by gatewayInput. It checks what the app
 * sends back in gatewayInputs, uploads and stats batches. Teardown closes a still-open screen and
 * clears the static stats hook on PeerConnection, then logs out before the server stops.
 */
package gaming.mobile;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.Input.MobileInputView;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.webrtcncg.PeerConnection;
import org.webrtcncg.StatsReport;

import android.media.AudioManager;

import org.webrtcncg.NetworkMonitor;

import android.os.Build;

import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.utils.DevicesUtils;

import org.robolectric.util.ReflectionHelpers;

import android.app.AppOpsManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;

import d.a.a.a.a.pip.PipServiceImpl;

import app.gaming.menu.MobileMenuView;
import app.mibetix.UserCenterViewStore;
import com.netease.android.cloudgame.db.AccountKey;
import core.kit.shared.app.util.ReleaseUtil;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.screen.ScreenManager;
import app.rtc.monitor.NetworkChangeHandler;
import com.netease.android.cloudgame.gaming.view.notify.MobileNotifyView;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import app.rtc.client.RtcClient;
import app.gaming.netstats.MobileRunningContext;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.ServerState;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/**
 * The mobile game screen opened with its ticket: the session over the gateway and RTC, game-info switches and accelerometer, and its input view: server
 * commands from the gateway, touches and input-time probes back to it; the mic command asks the
 * permission first.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileGameScreenTest {
    private StandInServer server;
    /**
     * Kept so teardown can close the screen. Tests that close it themselves set it to null so
     * teardown skips it.
     */
    private org.robolectric.android.controller.ActivityController<MobileActivity> screen;
    private MobileActivity game;
    /**
     * The game's input view; its command handler reacts to gateway commands and its reporters send
     * input back.
     */
    private MobileInputView input;

    @Before
    public void start() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        // Every test starts signed in, and several tests read the account right at their start.
        signIn();
    }

    /** Signs in the app's way: the platform SDK's login, then the game login at the stand-in. */
    public static void signIn() throws InterruptedException {
        MiniActivity splash = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // Login runs from a splash activity with its result ignored; the wait polls the account
        // pref instead.
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
    }

    /**
     * Caches the activity and its input view for the instance tests.
     */
    private void openGame() throws InterruptedException {
        screen = openGame(server);
        game = screen.get();
        input = game.findViewById(R.id.gaming_mobile_input_view);
    }

    /** Opens the game screen with a ticket, as the launcher does, and waits for its gateway sign-in. */
    public static org.robolectric.android.controller.ActivityController<MobileActivity> openGame(StandInServer server) throws InterruptedException {
        // The request travels as the intent's "request" extra, the way the launcher passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request(server));
        org.robolectric.android.controller.ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        // Resends command 99 until the server reports a count above zero, which the tests take as
        // the screen being connected to the gateway.
        waitFor(() -> server.gatewayInput("99") > 0);
        return screen;
    }

    private static RuntimeRequest request(StandInServer server) {
        // The server issues the ticket whose id forms the socket path below. Its game code and
        // 1280x720 size match the request fields.
        ServerState.Ticket ticket = server.state().issueTicket("qrsj_mini_cn_1", null, 1280, 720);
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.userId = server.state().userId;
        request.token = server.state().token;
        // The gateway URL with the ticket id appended is the socket the screen connects to.
        request.socketUrl = server.gatewayUrl() + "/" + ticket.id;
        request.quality = "high";
        request.width = 1280;
        request.height = 720;
        return request;
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        // Clears the stats hook, which is static, so a hook set by one test cannot feed the next.
        PeerConnection.statsForTest = null;
        // Null when the test never opened the game or already closed it itself.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ServiceLocator.get(PlatformContract.class).logout();
        // Refreshing after logout brings the account service's cached state in line with the
        // signed-out account.
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    @Test
    public void sessionSignsInAtTheGatewayAndAnswersItsOffer() throws InterruptedException {
        openGame();

        // The screen's answer to the gateway's offer is SDP text, which starts with v=0. The
        // server also records the game being played.
        waitFor(() -> server.state().gatewayAnswer != null);
        assertTrue(server.state().gatewayAnswer.startsWith("v=0"));
        assertEquals("qrsj_mini_cn_1", server.state().playing.gameCode);
    }

    @Test
    public void aSignedInPlayerWithFreeTimeBackOnANewDayHasTheLoginToastLookedUpWhenTheGameOpens() throws InterruptedException {
        // The test relies on the signed-in account starting with free time left.
        assertTrue(ServiceLocator.get(AccountContract.class).readKeyInt(AccountKey.MOBILE_FREE_TIME_LEFT, 0) > 0);
        // The last-login date is stored under a per-token key.
        String lastLogin = "SP_MINI_LAST_LOGIN_DATE" + ServiceLocator.get(AccountContract.class).getToken();
        // Storing yesterday's date, 86,400,000 ms or one day earlier, makes today's open a new
        // day.
        UserCenterViewStore.putString(lastLogin, ReleaseUtil.dateFormat.format(new Date(System.currentTimeMillis() - 86_400_000L)));

        openGame();

        // Opening the game rewrites the stored date to today, which shows the login check ran.
        assertEquals(ReleaseUtil.dateFormat.format(new Date()), UserCenterViewStore.getString(lastLogin, ""));
    }

    @Test
    public void anAccountCreatedTodayGetsTheNewPlayerToastWhenItsGameFirstOpens() throws InterruptedException {
        // The server's config counts one new user and supplies the toast text that the test waits
        // for.
        server.state().microConfigsV1.put("new_user_count", "1");
        server.state().microConfigsV1.put("new_user_toast", "Welcome, new player");
        String token = ServiceLocator.get(AccountContract.class).getToken();
        // The splash's user panel that signed in took the account's first-login flag; here the game is its first screen.
        UserCenterViewStore.putBoolean("SP_MINI_FIRST_LOGIN" + token, true);
        // Last login is already today, so the toast can only come from the new-player path.
        UserCenterViewStore.putString("SP_MINI_LAST_LOGIN_DATE" + token, ReleaseUtil.dateFormat.format(new Date()));
        java.util.List<CharSequence> toasts = new java.util.ArrayList<>();
        ((EventBus2) EventBusHolder.bus).register(new Object() {
            @app.event.Subscribe("mini top toast")
            public void on(ui.popup.config.PopupConfig config) {
                toasts.add(config.content);
            }
        });

        openGame();

        // contentEquals compares the text of any CharSequence, so styled toast content still
        // matches.
        waitFor(() -> toasts.stream().anyMatch("Welcome, new player"::contentEquals));
    }

    @Test
    public void gameThatTakesTheAccelerometerGetsItsMotion() throws Exception {
        // The server marks the game as using shake, so a shake handler appears once the fragment
        // gets game info.
        server.state().gameShake = true;
        openGame();
        MobileFragment fragment = (MobileFragment) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MobileFragment).findFirst().get();
        waitFor(() -> fragment.getShakeHandler() != null);

        // One reading goes straight into the handler with axis values 1, 2 and 3 and timestamp 7.
        fragment.getShakeHandler().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{1f, 2f, 3f}).setTimestamp(7L).build());

        // The gateway gets command 26 with the three axis values as floats, followed by fields the
        // test does not check.
        waitFor(() -> server.state().gatewayInputs.stream().anyMatch(c -> c.startsWith("26 1.0 2.0 3.0 ")));
    }

    @Test
    public void theAccelerometerTakenByAGameInfoReplyAfterTheScreenStoppedIsReleasedWhenTheScreenCloses() throws Exception {
        openGame();
        MobileFragment fragment = (MobileFragment) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MobileFragment).findFirst().get();
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) game.getSystemService(android.content.Context.SENSOR_SERVICE);
        // Adds an accelerometer to the shadow sensor manager so registration has a sensor to
        // attach to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The screen is stopped first, so the game info below arrives while it is in the
        // background.
        screen.pause().stop();
        app.lib.core.common.plugin.api.model.GameInfo info = new app.lib.core.common.plugin.api.model.GameInfo();
        info.shakeEnabled = true;

        // A late reply with shake on still registers the listener on the stopped screen.
        // Destroying the screen must then remove it.
        new GameInfoCallback(fragment, "").onGameInfoLoaded(info);
        assertTrue(shadowOf(sensors).hasListener(fragment.getShakeHandler()));
        screen.destroy();
        screen = null;

        assertFalse(shadowOf(sensors).hasListener(fragment.getShakeHandler()));
    }

    @Test
    public void imeCommandsShowTheGamesTextAndHideIt() throws InterruptedException {
        openGame();
        // Command 1 with the text hello opens the game's keyboard, filled with that text and
        // visible.
        server.gatewayInput("1 0 hello");
        waitFor(() -> input.commandHandler.keyboardHolder != null && input.commandHandler.keyboardHolder.keyboardView != null);
        ScreenManager keyboard = input.commandHandler.keyboardHolder.keyboardView;
        assertEquals("hello", keyboard.editText.getText().toString());
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // Editing the field sends command 135 to the gateway with the field's full new text in
        // encoded form.
        keyboard.editText.append("!");
        waitFor(() -> server.state().gatewayInputs.contains("135 aGVsbG8h"));

        // Command 2 hides the keyboard view again.
        server.gatewayInput("2");
        waitFor(() -> keyboard.getVisibility() == View.GONE);
    }

    @Test
    public void aTapOnTheGameOutsideTheGamesTextFieldHidesTheKeyboard() throws InterruptedException {
        openGame();
        server.gatewayInput("1 0 hello");
        waitFor(() -> input.commandHandler.keyboardHolder != null && input.commandHandler.keyboardHolder.keyboardView != null);
        android.view.inputmethod.InputMethodManager ime = game.getSystemService(android.view.inputmethod.InputMethodManager.class);
        assertTrue(shadowOf(ime).isSoftInputVisible());

        long now = SystemClock.uptimeMillis();
        // Robolectric's activity answers getCurrentFocus only with what a test sets.
        shadowOf(game).setCurrentFocus(input.commandHandler.keyboardHolder.keyboardView.editText);
        // A down event at (5,5) on the root view, away from the focused text field, must hide the
        // soft input.
        game.findViewById(R.id.root_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        assertFalse(shadowOf(ime).isSoftInputVisible());
    }

    @Test
    public void uploadCommandOpensTheImagePickerAndThePickedImageGoesToTheGame() throws Exception {
        openGame();

        // Command 16 asks for an upload, and the screen opens a content picker for a result.
        server.gatewayInput("16");

        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // The picked image is uploaded to the file store, its URL goes to the game and the prompt
        // shows the success.
        File qr = new File(game.getCacheDir(), "qr.png");
        Files.write(qr.toPath(), new byte[]{1, 2, 3});
        // Returning the picked file starts the upload. The server stores it under a key, and
        // command 18 with that file's URL goes to the game.
        shadowOf(game).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(qr)));
        waitFor(() -> server.state().uploads.size() == 1);
        String key = server.state().uploads.keySet().iterator().next();
        waitFor(() -> server.state().gatewayInputs.contains("18 " + server.baseUrl() + "/upload/" + key));
        // The prompt title must be the success text, and its layout stays visible.
        assertEquals("上传成功", input.commandHandler.uploadHandler.titleView.getText().toString());
        assertEquals(View.VISIBLE, input.commandHandler.uploadHandler.uploadLayout.getVisibility());
    }

    @Test
    public void anOpenUploadPromptStaysUntilThePlayerAnswersIt() throws Exception {
        openGame();
        server.gatewayInput("16");
        waitFor(() -> input.commandHandler.uploadHandler != null);
        UploadHandler prompt = input.commandHandler.uploadHandler;
        // An OPEN event of the camera-scan type is posted while the prompt already exists.
        UploadHandler.UploadEvent open = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.OPEN);
        open.openType = UploadHandler.OpenType.CAMERA_SCAN;

        input.commandHandler.inputMapper.postUploadEvent(open);

        // The prompt stays visible with the scan message, and only the cancel button hides it.
        assertEquals(View.VISIBLE, prompt.uploadLayout.getVisibility());
        assertEquals("请上传二维码截图完成扫码", prompt.messageView.getText().toString());
        prompt.cancelButton.performClick();
        assertEquals(View.GONE, prompt.uploadLayout.getVisibility());
    }

    @Test
    public void anUploadWithoutNewsFor30SecondsFailsAndItsLateResultIsDropped() throws Exception {
        openGame();
        server.gatewayInput("16");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        File qr = new File(game.getCacheDir(), "qr.png");
        Files.write(qr.toPath(), new byte[]{1, 2, 3});
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(qr)));
        // Right after the pick, the prompt shows the in-progress title.
        assertEquals("上传中...", input.commandHandler.uploadHandler.titleView.getText().toString());

        // Advancing the main looper's clock 30 s with no news from the upload switches the title
        // to failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("上传失败", input.commandHandler.uploadHandler.titleView.getText().toString());
        waitFor(() -> server.state().uploads.size() == 1);
        // Half a second of real time and an idle let the late upload result run. The title must
        // still read failed and no command 18 may have gone out.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传失败", input.commandHandler.uploadHandler.titleView.getText().toString());
        assertFalse(server.state().gatewayInputs.stream().anyMatch(c -> c.startsWith("18 ")));
    }

    @Test
    public void faceDetectionCommandRaisesTheBrightnessAndAnyOtherRestoresIt() throws InterruptedException {
        openGame();
        // Command 23 naming the face-detect activity sets full window brightness. Any other
        // argument sets it below zero, the window's value for using the default brightness.
        server.gatewayInput("23 com.netease.gl.glidentify.activity.FaceDetectActivity");
        waitFor(() -> game.getWindow().getAttributes().screenBrightness == 1.0f);

        server.gatewayInput("23 done");
        waitFor(() -> game.getWindow().getAttributes().screenBrightness < 0f);
    }

    @Test
    public void touchesGoToTheGameWithAProbeWhoseEchoGivesTheRoundTrip() throws InterruptedException {
        openGame();
        // Gives the view 1280x720 bounds so the touch at (640,360) falls at its centre.
        input.layout(0, 0, 1280, 720);
        // The probe waits 2 s from the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 360, 0);
        input.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 640, 360, 0);
        input.dispatchTouchEvent(up);

        // Command 1 carries the down and 3 the up.
        waitFor(() -> server.state().gatewayInputs.stream().anyMatch(c -> c.startsWith("1 ")));
        waitFor(() -> server.state().gatewayInputs.stream().anyMatch(c -> c.startsWith("3 ")));
        // Command 0 is the probe, stamped with the current uptime. The clock has not moved since
        // now was read, so the stamp equals now.
        waitFor(() -> server.state().gatewayInputs.contains("0 " + now));
        // Only one probe within its 2 s interval.
        assertEquals(1, server.state().gatewayInputs.stream().filter(c -> c.startsWith("0 ")).count());

        // With the reporter ready, echoing the probe back makes it consume the echo and clear
        // ready, completing the round trip.
        input.rttReporter.ready = true;
        server.gatewayInput("0 " + now);
        waitFor(() -> !input.rttReporter.ready);
    }

    @Test
    public void micCommandAsksThePermissionAndUnmutesOnceGranted() throws InterruptedException {
        openGame();
        RtcClient rtc = ((MobileRunningContext) input.gameContext).rtcClient;

        // Command 10 turns on the mic. Without the permission, a dialog asks before the system
        // request.
        server.gatewayInput("10");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), game.getString(R.string.common_permission_go_to_open)));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The microphone stays muted while the permission request is pending.
        assertTrue(rtc.mMicrophoneMuted);

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted, then the result is delivered by hand. Idling the looper runs
        // the follow-up that unmutes.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(rtc.mMicrophoneMuted);
    }

    @Test
    public void shareCommandDownloadsTheVideoForTheShareManagerOrReturnsItsPathToTheGame() throws Exception {
        openGame();
        // Write access lets the downloaded video be saved for sharing.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.state().uploads.put("videos/clip.mp4", new byte[] {1, 2, 3});
        // The share JSON is left open so each command below can close it, with or without a
        // shareChannel field, before Base64 encoding.
        String video = "{\"type\":\"TYPE_VIDEO\",\"videoUrl\":\"" + server.baseUrl() + "/upload/videos/clip.mp4\",\"videoSize\":3";

        // Command 20 share with channel 302 downloads the video and passes it to the share
        // manager. The share manager logs one channel under ShareLauncher.
        server.gatewayInput("20 share " + Base64.encodeToString((video + ",\"shareChannel\":302}").getBytes(), Base64.NO_WRAP));
        waitFor(() -> ShadowLog.getLogsForTag("ShareLauncher").stream().anyMatch(l -> l.msg.contains("\"channel\":[\"DouYin\"]")));
        String shared = ShadowLog.getLogsForTag("ShareLauncher").get(0).msg;
        // Cuts the file path from the logged JSON. The 9 skips the 9 characters of "video":" and
        // the 4 keeps the .mp4 suffix.
        File file = new File(shared.substring(shared.indexOf("\"video\":\"") + 9, shared.indexOf(".mp4") + 4));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));

        // The downloader takes one request a second (wall clock); without a channel the path goes back.
        Thread.sleep(1100);
        server.gatewayInput("20 share " + Base64.encodeToString((video + "}").getBytes(), Base64.NO_WRAP));
        // Without a channel, the HandleBusiness log names the same file, whose path goes back to
        // the game.
        waitFor(() -> ShadowLog.getLogsForTag("HandleBusiness").stream().anyMatch(l -> l.msg.contains(file.getName())));
    }

    @Test
    public void screenshotOnceConfirmedAndLiteVideoCommandsSaveTheirFilesToDownloads() throws Exception {
        openGame();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.state().uploads.put("shots/shot.jpg", new byte[] {1, 2, 3});
        server.state().uploads.put("videos/clip.mp4", new byte[] {4, 5});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Command 17 offers a screenshot URL, and the confirm dialog must be accepted before it
        // saves.
        server.gatewayInput("17 " + server.baseUrl() + "/upload/shots/shot.jpg");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), game.getString(R.string.gaming_quit_sure)));
        // A saved file is whole once it is handed to the media scanner; it shows in Downloads before that.
        waitFor(() -> scanned("ncg_image_"));
        waitFor(() -> downloads.listFiles((d, n) -> n.startsWith("ncg_image_")).length == 1);
        File[] shots = downloads.listFiles((d, n) -> n.startsWith("ncg_image_"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(shots[0].toPath()));

        // Command 19 with a video URL saves the lite video without a dialog, under the ncg_video_
        // prefix.
        server.gatewayInput("19 " + server.baseUrl() + "/upload/videos/clip.mp4 2");
        waitFor(() -> scanned("ncg_video_"));
        waitFor(() -> downloads.listFiles((d, n) -> n.startsWith("ncg_video_")).length == 1);
        File[] videos = downloads.listFiles((d, n) -> n.startsWith("ncg_video_"));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(videos[0].toPath()));
    }

    /**
     * True once a media-scanner broadcast was sent for a file whose name starts with the given
     * prefix.
     */
    private boolean scanned(String prefix) {
        return shadowOf(game.getApplication()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && i.getData().getLastPathSegment().startsWith(prefix));
    }

    /**
     * Builds a report from alternating name and value strings. The pair count rounds down, so five
     * strings give two pairs and the odd name is dropped.
     */
    private static StatsReport report(String type, String... values) {
        StatsReport.Value[] pairs = new StatsReport.Value[values.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new StatsReport.Value(values[2 * i], values[2 * i + 1]);
        }
        // The id is the type plus "_1", and the timestamp is the wall clock.
        return new StatsReport(type + "_1", type, System.currentTimeMillis(), pairs);
    }

    @Test
    public void sessionStatsFeedTheOverlayFireTheFirstFrameAndReachTheMetricsHost() throws InterruptedException {
        AtomicLong bytes = new AtomicLong();
        // Each poll returns a video report whose bytesReceived grows by 262,144 (1 << 18) per
        // call, plus an active candidate pair with googRtt 45.
        PeerConnection.statsForTest = () -> new StatsReport[] {
                report("ssrc", "mediaType", "video", "bytesReceived", String.valueOf(bytes.addAndGet(1 << 18)),
                        "googFrameRateReceived", "30", "googFrameWidthReceived", "1280", "googFrameHeightReceived", "720"),
                report("googCandidatePair", "googActiveConnection", "true", "googRtt", "45")};
        openGame();
        MobileRunningContext session = (MobileRunningContext) input.gameContext;
        MobileNotifyView notify = game.findViewById(R.id.gaming_mobile_notify_view);
        ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(true));

        // Each round advances the looper half a second so the stats timer fires, until the data
        // monitor has queued a report.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !session.dataMonitor.pendingReports.isEmpty();
        });
        assertFalse(session.firstFrame);
        // The network status overlay shows the 45 from googRtt in its delay text.
        assertTrue(notify.netStatusView.delayText.getText().toString().contains("45"));

        // Closing the screen must deliver a stats batch to the server with latency 45 and the game
        // code.
        screen.pause().stop().destroy();
        screen = null;
        waitFor(() -> server.state().statsBatches.stream().anyMatch(b -> b.contains("\"latency\":45") && b.contains("qrsj_mini_cn_1")));
    }

    @Test
    public void theGamesSoundStopsInTheBackgroundReturnsWithTheAudioFocusAndLeavingReleasesTheConnection() throws InterruptedException {
        openGame();
        MobileRunningContext session = (MobileRunningContext) input.gameContext;
        RtcClient rtc = session.rtcClient;
        waitFor(() -> rtc.adm != null);
        org.robolectric.shadows.ShadowAudioManager audio = shadowOf(game.getSystemService(AudioManager.class));

        // Backgrounding mutes the speaker and abandons audio focus with the client's own listener.
        screen.pause().stop();
        assertTrue(rtc.mSpeakerMuted);
        assertEquals(rtc.audioFocusHandler.focusChangeListener, audio.getLastAbandonedAudioFocusListener());
        // Returning unmutes the speaker and requests focus again with AUDIOFOCUS_GAIN.
        screen.start().resume();
        assertFalse(rtc.mSpeakerMuted);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);

        // The stats poller watches the network while the session runs.
        waitFor(() -> NetworkMonitor.getInstance().c.contains(new NetworkChangeHandler(session.dataMonitor.netState, null)));

        screen.pause().stop().destroy();
        screen = null;
        // contains with a new handler works only because handlers built on the same net state
        // compare equal. This checks the registered handler was removed on destroy.
        assertFalse(NetworkMonitor.getInstance().c.contains(new NetworkChangeHandler(session.dataMonitor.netState, null)));
        // Release ends with no peer connection and with the factory's field a at 0L.
        waitFor(() -> rtc.peerConnection == null && rtc.peerConnectionFactory.a == 0L);
    }

    @Test
    public void belowAndroidMTheGameFetchesTheRtcBlacklistAndItsCpuEntryTurnsH265Off() throws InterruptedException {
        // The blacklist lists this device's CPU after another entry, so the match must look past
        // the first comma-separated item.
        String cpu = DevicesUtils.getCpuModel(RuntimeEnvironment.getApplication());
        server.state().setting("gaming_rtc_android", "blacklist", "{\"disableH265Cpu\":\"other," + cpu + "\"}");
        // SDK_INT is forced to 22, below M, for the open; the finally block sets it back whether
        // or not the wait succeeds.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            openGame();
            waitFor(() -> CGRtcConfig.instance.disableH265Cpu);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // With H.265 off for this CPU, shouldUseEgl(true) must answer true.
        assertTrue(CGRtcConfig.instance.shouldUseEgl(true));
    }

    @Test
    public void pictureInPictureFromTheGamesMenuAsksForTheRefusedPermissionElseFloatsTheGameWithoutOverlays() throws InterruptedException {
        // the launcher: its quick view signs in and offers the start, and the game it starts is hosted by the home screen
        org.robolectric.android.controller.ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        // The home screen shows a game-start confirm dialog on its own. Confirming it puts a
        // MobileFragment in the base layout.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.gaming_confirm_start)));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(com.netease.android.cloudgame.libapp.R.id.base_fragment_layout_id) instanceof MobileFragment);
        // Same gateway wait as openGame, because this game was started by the home screen.
        waitFor(() -> server.gatewayInput("99") > 0);
        MobileFragment fragment = (MobileFragment) home.getSupportFragmentManager().findFragmentById(com.netease.android.cloudgame.libapp.R.id.base_fragment_layout_id);
        ViewGroup root = fragment.getView().findViewById(R.id.root_view);
        MobileMenuView menu = root.findViewById(R.id.gaming_mobile_view_menu_host);
        // The device reports picture-in-picture support, but the app-op for this app is set to
        // errored.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        org.robolectric.shadows.ShadowAppOpsManager appOps = shadowOf(home.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);

        // With the app-op refused, entering PiP shows a dialog. Its settings button opens the
        // system PiP settings, and the activity stays out of PiP.
        menu.menuHandler.eventListener.enterPip();
        assertTrue(GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.gaming_go_setting)));
        assertEquals("android.settings.PICTURE_IN_PICTURE_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(home.isInPictureInPictureMode());

        appOps.setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the app-op is allowed, the same menu call puts the activity in picture-in-picture
        // mode.
        menu.menuHandler.eventListener.enterPip();
        assertTrue(home.isInPictureInPictureMode());
        // The PiP view setup and the mode-change callback hide the menu and leave root's first
        // child visible. The activity is not finishing.
        PipServiceImpl.setupPipView(root);
        home.onPictureInPictureModeChanged(true, home.getResources().getConfiguration());
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(home.isFinishing());
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void theBackKeyAndBackPressStayInTheGameAndAskToQuit() throws InterruptedException {
        openGame();
        // A full back-key press, down then up, opens the quit dialog, and cancelling it keeps the
        // game.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(GameStartTest.click(asked.getWindow().getDecorView(), game.getString(R.string.common_cancel)));

        game.onBackPressed();
        // onBackPressed opens a new dialog instance, and the activity still is not finishing.
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }
}
