/*
 * Drives the identity SDK from its public entry against a local server whose state each test sets
 * first. That state covers the start check's code, the strategy, a real-name record, the valid
 * token, SMS codes, forbidden phones, and the liveness and face-match verdicts. startFlow launches
 * the check from a plain activity and builds the flow screen from the intent it starts. The tests
 * then click through dialogs and forms and read result codes, result intents, toasts and the
 * callback's recorded results. The server also collects telemetry, read back as event or
 * event:status strings.
 */
package com.netease.gl.glidentify;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.gl.glidentify.activity.FaceDetectActivity;
import com.netease.gl.glidentify.activity.FillUserProfileActivity;
import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.activity.ParentSmsVerifyActivity;
import com.netease.gl.glidentify.activity.viewmodel.FaceDetectViewModel;
import com.netease.gl.glidentify.activity.viewmodel.LoopUploadViewModel;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * From the identity SDK's own entry: the start checks, the flow screen and its
 * result codes, the guardian SMS screen, the face liveness backend and the telemetry.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyFlowTest {
    private StandInServer server;
    /**
     * Each callback result as {code, pass as 1 or 0}, in call order, so a test running several
     * flows reads them by index.
     */
    private final List<int[]> results = new ArrayList<>();

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        // Set before GLIdentifySdk.init, so the server's base URL is in place when the SDK
        // initialises.
        System.setProperty("cloudgame.hosts", server.baseUrl());
        GLIdentifySdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        server.stop();
    }

    private static IdentifyData.Builder data() {
        // A builder with every field the start checks need, so a test can break exactly one of
        // them.
        return new IdentifyData.Builder().setToken("login-token").setAccount("acc1").setAppKey("game1")
                .setTimestamp(1700000000L).setBusinessType(BusinessType.LOGIN_LIMIT).setSource(Source.GAME_SDK);
    }

    /** Starts the check from a game screen and opens the flow screen it asks for. */
    private ActivityController<IdentifySdkEntryActivity> startFlow() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7; the cast selects the callback interface for the lambda, which records
        // every result.
        GLIdentifySdk.startIdentify(game, data().build(),
                (GLIdentifyProfile.IdentifyResultCallBack) (code, pass) -> results.add(new int[]{code, pass ? 1 : 0}), 7);
        // startIdentify opens the flow screen for a result from the game activity; that intent is
        // replayed into a built entry activity.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IdentifySdkEntryActivity.class, intent).setup();
    }

    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        // Waits until the latest dialog is of the given type and showing, since an earlier dialog
        // can still be the latest one.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (JsonObject e : server.state().identifyLogs) {
            // An event with ext.status becomes, for example, result_identity_auth_initial:1; one
            // without a status keeps its bare name.
            names.add(e.get("event").getAsString() + (e.has("ext") && e.getAsJsonObject("ext").has("status")
                    ? ":" + e.getAsJsonObject("ext").get("status").getAsString() : ""));
        }
        return names;
    }

    @Test
    public void theCheckGoesFromTheGuideToTheRealNameFormAndItsResultComesBack() throws Exception {
        ActivityController<IdentifySdkEntryActivity> entry = startFlow();

        Dialog guide = awaitDialog(com.netease.gl.glidentify.dialog.GuideDialog.class);
        // The guide shows the message the server sends for LOGIN_LIMIT, and by this point the SDK
        // token has been set.
        assertEquals("Stand-in guide for LOGIN_LIMIT", ((TextView) guide.findViewById(R.id.gl_identify_dialog_message)).getText().toString());
        assertNotNull(GLIdentifyProfile.getSDKToken());
        guide.findViewById(R.id.gl_identify_dialog_confirm).performClick();
        waitFor(() -> shadowOf(entry.get()).peekNextStartedActivityForResult() != null);
        Intent form = shadowOf(entry.get()).getNextStartedActivityForResult().intent;
        assertEquals(FillUserProfileActivity.class.getName(), form.getComponent().getClassName());
        // With no real-name record on the server the form gets no idNumMask extra, unlike the
        // masked case in a later test.
        assertFalse(form.hasExtra("idNumMask"));

        // The form's result code 2 passes through to the callback as code 2 with pass true, and to
        // the entry's own result.
        shadowOf(entry.get()).receiveResult(form, 2, new Intent());

        assertEquals(2, results.get(0)[0]);
        assertEquals(1, results.get(0)[1]);
        assertEquals(2, shadowOf(entry.get()).getResultCode());
        assertTrue(shadowOf(entry.get()).getResultIntent().getBooleanExtra("gl_identify_result_pass", false));
        waitFor(() -> events().contains("result_identity_auth_black_list:1"));
    }

    @Test
    public void theStartRefusesMissingParametersWithAToast() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each builder breaks one field, and toasts[i] is the message expected for bad[i]; no flow
        // screen is started for any of them.
        IdentifyData[] bad = {data().setToken("").build(), data().setTimestamp(0).build(), data().setAppKey(null).build(),
                data().setChannel(null).build(), data().setAccount("").build(), data().setBusinessType(null).build(),
                data().setSource(null).build()};
        String[] toasts = {"请传入正确的token", "请传入正确的时间戳", "请传入正确的AppKey", "请传入正确的渠道",
                "请传入正确的account", "请传入正确的businessType", "请传入正确的source"};
        for (int i = 0; i < bad.length; i++) {
            GLIdentifySdk.startIdentify(game, bad[i], (GLIdentifyProfile.IdentifyResultCallBack) (c, p) -> { }, 7);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Null data with a null callback gives the general parameter toast.
        GLIdentifySdk.startIdentify(game, null, null, 7);
        assertEquals("请传入正确的初始化参数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void serverRefusalsStrategyAndDeclinedGuideMapToTheSdkCodes() throws Exception {
        // Pairs of server code and SDK result code, for example 906 ending the flow with 8; each
        // flow adds one entry to results.
        int[][] codes = {{906, 8}, {908, 16}, {910, 3}, {920, 9}, {900, 1}, {500, 5}};
        for (int[] code : codes) {
            server.state().identifyAwardCode = code[0];
            ActivityController<IdentifySdkEntryActivity> entry = startFlow();
            waitFor(() -> entry.get().isFinishing());
            assertEquals(code[1], shadowOf(entry.get()).getResultCode());
        }
        // results.get(4) is the fifth flow's callback, for server code 900, and it reports pass.
        assertEquals(1, results.get(4)[1]);
        waitFor(() -> events().contains("result_identity_auth_black_list:0"));

        // Code 200 with STRATEGY_1 ends with 15 and echoes the strategy inside the JSON result
        // extra.
        server.state().identifyAwardCode = 200;
        server.state().identifyStrategy = "STRATEGY_1";
        ActivityController<IdentifySdkEntryActivity> other = startFlow();
        waitFor(() -> other.get().isFinishing());
        assertEquals(15, shadowOf(other.get()).getResultCode());
        assertEquals("STRATEGY_1", new JSONObject(shadowOf(other.get()).getResultIntent()
                .getStringExtra("gl_identify_result_ext")).getString("gl_identify_strategy"));

        server.state().identifyStrategy = "STRATEGY_2";
        // With STRATEGY_2 the guide is shown, and cancelling it ends the flow with 4.
        ActivityController<IdentifySdkEntryActivity> declined = startFlow();
        awaitDialog(com.netease.gl.glidentify.dialog.GuideDialog.class).findViewById(R.id.gl_identify_dialog_cancel).performClick();
        assertEquals(4, shadowOf(declined.get()).getResultCode());
    }

    @Test
    public void aRealNameRecordOpensTheFormWithItsMasksAndAMinorGoesToTheGuardianCheck() throws Exception {
        // A record with masks and gte14 false: the form shows the masked id, and its next button
        // leads to the guardian SMS screen rather than the face check.
        server.state().identifyRealName = com.google.gson.JsonParser.parseString(
                "{\"nameMask\":\"*an\",\"idNumMask\":\"1****8\",\"gte14\":false}").getAsJsonObject();
        ActivityController<IdentifySdkEntryActivity> entry = startFlow();
        awaitDialog(com.netease.gl.glidentify.dialog.GuideDialog.class).findViewById(R.id.gl_identify_dialog_confirm).performClick();
        waitFor(() -> shadowOf(entry.get()).peekNextStartedActivityForResult() != null);
        Intent formIntent = shadowOf(entry.get()).getNextStartedActivityForResult().intent;

        FillUserProfileActivity form = Robolectric.buildActivity(FillUserProfileActivity.class, formIntent).setup().get();
        assertEquals("1****8", ((EditText) form.findViewById(R.id.et_id_num)).getText().toString());
        form.findViewById(R.id.tv_next).performClick();
        assertEquals(ParentSmsVerifyActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theBlankFormHasTheIdVerifiedAndSendsAnAdultToTheFaceCheck() throws Exception {
        // The server accepts only the token it was given, so the SDK is set to the same value; a
        // different one is refused with 401 in a later test.
        server.state().identifyToken = "sdk-t";
        GLIdentifyProfile.setSDKToken("sdk-t");
        FillUserProfileActivity form = Robolectric.buildActivity(FillUserProfileActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.et_id_num)).setText("12345");
        // A five-digit id fails the server's check, so an error text appears and nothing is
        // started.
        form.findViewById(R.id.tv_next).performClick();
        waitFor(() -> ((TextView) form.findViewById(R.id.tv_error)).length() > 0);
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        ((EditText) form.findViewById(R.id.et_id_num)).setText("110101199001011234");
        // An 18-character id passes, and the face check is opened with that id as an extra.
        form.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        Intent face = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(FaceDetectActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("110101199001011234", face.getStringExtra("id"));

        FaceDetectActivity detect = Robolectric.buildActivity(FaceDetectActivity.class, face).setup().get();
        waitFor(detect::isFinishing);
        // With no real capture in the test, the face screen finishes with 5 and logs video_record
        // with status 0.
        assertEquals(5, shadowOf(detect).getResultCode());
        waitFor(() -> events().contains("result_identity_auth_video_record:0"));
    }

    /**
     * Opens the guardian SMS screen for a minor's id with a valid token and fills in the
     * guardian's name and phone; callers set any other server state first.
     */
    private ParentSmsVerifyActivity guardianScreen() {
        server.state().identifyToken = "sdk-t";
        GLIdentifyProfile.setSDKToken("sdk-t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentSmsVerifyActivity.class)
                .putExtra("id", "110101201501011234").putExtra("name", "Kid");
        ParentSmsVerifyActivity sms = Robolectric.buildActivity(ParentSmsVerifyActivity.class, intent).setup().get();
        ((EditText) sms.findViewById(R.id.et_name)).setText("Mum");
        ((EditText) sms.findViewById(R.id.et_phone)).setText("13800000001");
        return sms;
    }

    @Test
    public void theGuardiansSmsCodeIsSentCountedDownAndVerifiedBeforeTheFaceCheck() throws Exception {
        ParentSmsVerifyActivity sms = guardianScreen();
        TextView getCode = sms.findViewById(R.id.tv_code);
        getCode.performClick();
        // The get-code button is disabled once the code is sent, while its countdown runs.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());

        ((EditText) sms.findViewById(R.id.et_sms_code)).setText("000");
        // Any entered code enables the next button; a wrong one brings back the server's error
        // toast.
        assertTrue(sms.findViewById(R.id.tv_next).isEnabled());
        sms.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) sms.findViewById(R.id.et_sms_code)).setText(server.state().identifySmsCodes.get("13800000001"));
        sms.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shadowOf(sms).peekNextStartedActivityForResult() != null);
        Intent face = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(FaceDetectActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("Kid", face.getStringExtra("name"));

        // After 300 ms of looper time the get-code button shows only digits and is still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(getCode.getText().toString().matches("\\d+"));
        assertFalse(getCode.isEnabled());
        waitFor(() -> events().contains("result_identity_auth_guardian_get_code:1")
                && events().contains("result_identity_auth_guardian_identified:1"));
    }

    @Test
    public void aForbiddenGuardianPhoneEndsTheScreenThroughTheForbiddenDialog() throws Exception {
        // The phone is put on the server's forbidden list before the screen sends a code request.
        server.state().identifyForbiddenPhones.add("13800000001");
        ParentSmsVerifyActivity sms = guardianScreen();
        sms.findViewById(R.id.tv_code).performClick();

        Dialog forbidden = awaitDialog(com.netease.gl.glidentify.dialog.CommonDialog.class);
        forbidden.findViewById(R.id.gl_identify_dialog_confirm).performClick();
        // Confirming the forbidden dialog ends the screen with 10.
        assertEquals(10, shadowOf(sms).getResultCode());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void theLivenessBackendGivesTheSessionAndJudgesTheVideoAndTheFaceMatch() throws Exception {
        server.state().identifyToken = "sdk-t";
        GLIdentifyProfile.setSDKToken("sdk-t");
        FaceDetectViewModel face = new FaceDetectViewModel();
        AtomicReference<Object> init = new AtomicReference<>();
        // init reports through the callback once the server replies; the view model then holds the
        // session token, colour items and face parameters.
        face.init(init::set);
        waitFor(() -> init.get() != null);
        assertNotNull(face.getToken());
        // The server's reply gives two colour items, the first with red 255, and face action 1.
        assertEquals(2, face.getRgbItemList().size());
        assertEquals(255, face.getRgbItemList().get(0).r);
        assertEquals(1, face.getFaceParam().currentFaceAction);

        LoopUploadViewModel upload = new LoopUploadViewModel();
        List<Boolean> live = new ArrayList<>();
        // check passes liveness back through getSpecific: true at first, then false once the
        // server's identifyLive is cleared.
        upload.check("bucket", "video-1", "face-1", "id", "Ann", r -> live.add(r.getSpecific()));
        waitFor(() -> live.size() == 1);
        server.state().identifyLive = false;
        upload.check("bucket", "video-2", "face-1", "id", "Ann", r -> live.add(r.getSpecific()));
        waitFor(() -> live.size() == 2);
        assertEquals(List.of(true, false), live);

        server.state().identifyFaceMatch = false;
        AtomicReference<GLResult<ServerVerifyResult>> match = new AtomicReference<>();
        upload.match("id", "Ann", "video-1", "face-1", match::set);
        waitFor(() -> match.get() != null);
        assertFalse(match.get().getSpecific().valid);

        // A token the server does not know is refused, and the 401 arrives in the result's code
        // rather than as an exception.
        GLIdentifyProfile.setSDKToken("stale");
        AtomicReference<GLResult<Boolean>> refused = new AtomicReference<>();
        upload.check("bucket", "video-3", "face-1", null, null, refused::set);
        waitFor(() -> refused.get() != null);
        assertEquals(401, refused.get().getResult().getCode());
        waitFor(() -> events().contains("result_identity_auth_initial:1") && events().contains("result_identity_auth_bio_detect:1")
                && events().contains("result_identity_auth_bio_detect:0"));
    }

    /** Replies come on the SDK's HTTP thread and are handed to the main looper: run both until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles before each check so already-posted work is seen at once, and throws after 500
        // rounds of 10 ms instead of asserting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
