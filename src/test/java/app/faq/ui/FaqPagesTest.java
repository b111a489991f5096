/*
 * Drives the help and feedback pages opened over MobileActivity, using a fresh test server for
 * each test. openFeedbackForm signs in from a MiniActivity, opens the game screen and its FAQ
 * page, then the feedback form. The picture tests answer the system picker with files in the cache
 * directory and check the server's uploads and feedbacks lists. The FAQ tests list seeded
 * questions by tab and check where the page was opened from. After each test, stop settles pending
 * requests, signs the platform out, refreshes the account and settles again, so no session carries
 * into the next test.
 */
package app.faq.ui;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The help & feedback host opened over the game screen: its FAQ page, feedback and history, reply detail. */
@RunWith(RobolectricTestRunner.class)
public class FaqPagesTest {
    /**
     * A new server per test, so its question, upload and feedback lists start empty each time.
     */
    private StandInServer server;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stop() throws InterruptedException {
        // Order matters: requests still in flight must land before the logout, and the logout and
        // refresh requests must land before the server stops.
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    /**
     * Adds one FAQ entry whose content is the title plus " answer", so "Refund" becomes "Refund
     * answer", as the FAQ page test reads back.
     */
    private static void question(StandInServer server, String id, String title, String type) {
        com.google.gson.JsonObject q = new com.google.gson.JsonObject();
        q.addProperty("question_id", id);
        q.addProperty("title", title);
        q.addProperty("content", title + " answer");
        q.addProperty("question_type", type);
        server.state().questions.add(q);
    }

    private MobileActivity openGame() {
        // Only the game code and gateway URL are set, which is enough for the screen to build; no
        // ticket is issued here.
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.socketUrl = server.gatewayUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /** Signs in, opens the game screen's help host and its feedback form. */
    private MobileActivity openFeedbackForm() throws InterruptedException {
        // The platform login is called with this activity.
        com.netease.android.cloudgame.activity.MiniActivity splash = Robolectric.buildActivity(com.netease.android.cloudgame.activity.MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        // Login finishes asynchronously; the wait makes sure the account is signed in before the
        // game screen and help pages load.
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        MobileActivity game = openGame();
        FaqFragment.showFaqPage(game, false);
        // Each step waits for its view, because the pages are added after the click returns and
        // findViewById gives null until then.
        waitFor(() -> game.findViewById(R.id.gaming_btn_create_faq) != null);
        game.findViewById(R.id.gaming_btn_create_faq).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_desc_input) != null);
        return game;
    }

    /** Taps the form's add-picture button and answers the system picker with file. */
    private static void pickPicture(MobileActivity game, File file) {
        game.findViewById(R.id.gaming_faq_add_picture).performClick();
        // The add button must have started an activity for result with ACTION_PICK; it is then
        // answered with RESULT_OK and the file's URI, in the same way as the system picker.
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void feedbackIsSentAndItsReplyIsReadFromTheHistory() throws InterruptedException {
        MobileActivity game = openFeedbackForm();
        ((TextView) game.findViewById(R.id.gaming_faq_desc_input)).setText("Stutters at night");
        game.findViewById(R.id.gaming_faq_submit).performClick();
        // Both conditions are needed: the server holds the feedback, and the form has closed so
        // that the create button is the one on screen.
        waitFor(() -> server.state().feedbacks.size() == 1 && game.findViewById(R.id.gaming_faq_desc_input) == null);
        // Set on the server's copy so that the history fetch below sees a reply.
        server.state().feedbacks.get(0).addProperty("reply_status", "replied");
        server.state().feedbacks.get(0).addProperty("reply", "Fixed tonight");
        // The create button ignores a tap that follows the last one too closely.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        game.findViewById(R.id.gaming_btn_create_faq).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_history) != null);
        game.findViewById(R.id.gaming_faq_history).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_history_list) != null);
        RecyclerView history = game.findViewById(R.id.gaming_faq_history_list);
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        // Opening the entry shows the server's reply after a fixed customer-service prefix, giving
        // the exact string checked below.
        history.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitFor(() -> game.findViewById(R.id.gaming_fag_detail_reply) != null);
        assertEquals("云游戏官方客服：Fixed tonight", ((TextView) game.findViewById(R.id.gaming_fag_detail_reply)).getText().toString());
        // Reading the reply is reported back to the server, which moves the status from "replied"
        // to "replied-read".
        waitFor(() -> "replied-read".equals(server.state().feedbacks.get(0).get("reply_status").getAsString()));
    }

    @Test
    public void pickedPictureIsUploadedAndTheFeedbackCarriesItsUrl() throws Exception {
        MobileActivity game = openFeedbackForm();
        // Granted before the pick so the picker opens at once; the last test covers the tap made
        // without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stutter.png");
        // The bytes are only compared with what the server stored, byte for byte.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        pickPicture(game, png);

        // The upload starts as soon as the picture is picked, before any submit.
        waitFor(() -> server.state().uploads.size() == 1);
        RecyclerView pictures = game.findViewById(R.id.gaming_faq_picture_list);
        // A row shows its image view once its upload has succeeded; the failed-upload test shows
        // the retry layout for a row whose upload failed.
        waitFor(() -> pictures.findViewHolderForAdapterPosition(0) != null
                && pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_iv).getVisibility() == View.VISIBLE);
        // The server stores each upload under a key it picks; with one upload there is exactly one
        // key, and the feedback must carry baseUrl + "/upload/" + key.
        String key = server.state().uploads.keySet().iterator().next();
        assertArrayEquals(Files.readAllBytes(png.toPath()), server.state().uploads.get(key));
        ((TextView) game.findViewById(R.id.gaming_faq_desc_input)).setText("Black screen");
        game.findViewById(R.id.gaming_faq_submit).performClick();
        waitFor(() -> server.state().feedbacks.size() == 1);
        assertEquals(server.baseUrl() + "/upload/" + key, server.state().feedbacks.get(0).getAsJsonArray("images").get(0).getAsString());
    }

    @Test
    public void twoPicturesPickedTogetherShowAsUploadedAndDeletingTheFirstSendsTheSecondsUrlAlone() throws Exception {
        MobileActivity game = openFeedbackForm();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
        Files.write(first.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
        File second = new File(RuntimeEnvironment.getApplication().getCacheDir(), "second.jpg");
        Files.write(second.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 2});

        // Two picks follow each other with no wait between them; both uploads must finish and both
        // rows must show their image.
        pickPicture(game, first);
        pickPicture(game, second);

        RecyclerView pictures = game.findViewById(R.id.gaming_faq_picture_list);
        waitFor(() -> server.state().uploads.size() == 2 && java.util.stream.IntStream.of(0, 1).allMatch(i ->
                pictures.findViewHolderForAdapterPosition(i) != null
                        && pictures.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gaming_faq_item_picture_iv).getVisibility() == View.VISIBLE));
        // Deleting row 0 drops the first picture, so only the second picture's URL should be sent.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_delete).performClick();
        ((TextView) game.findViewById(R.id.gaming_faq_desc_input)).setText("Two shots");
        game.findViewById(R.id.gaming_faq_submit).performClick();
        waitFor(() -> server.state().feedbacks.size() == 1);
        com.google.gson.JsonArray images = server.state().feedbacks.get(0).getAsJsonArray("images");
        assertEquals(1, images.size());
        // The key is the URL with the server's upload prefix cut off; its stored bytes must equal
        // the second file's, which shows the first picture was the one removed.
        String key = images.get(0).getAsString().substring((server.baseUrl() + "/upload/").length());
        assertArrayEquals(Files.readAllBytes(second.toPath()), server.state().uploads.get(key));
    }

    @Test
    public void failedUploadIsRetriedAndOtherPicturesOrNoPermissionAreRefused() throws Exception {
        MobileActivity game = openFeedbackForm();
        // Without the storage permission, the explainer's "not now" leaves the picker closed.
        game.findViewById(R.id.gaming_faq_add_picture).performClick();
        // Without the permission the tap shows an explainer dialog rather than the picker.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), game.getString(R.string.common_permission_no_open));
        assertEquals(game.getString(R.string.common_read_image_no_permission), ShadowToast.getTextOfLatestToast());
        // No activity was started for result, so the picker never opened.
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This file is never written; the form refuses it and shows the support-type toast instead
        // of adding a row.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.gif");
        pickPicture(game, gif);
        // Runs one second of queued main-looper work before the latest toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(game.getString(R.string.general_faq_only_upload_support_type), ShadowToast.getTextOfLatestToast());

        // A picture whose file is gone fails to upload; once it is back, retry uploads it.
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.jpg");
        // later.jpg does not exist yet, so its upload fails and its row shows the retry layout; a
        // count of 1 also shows that the refused gif added no row.
        pickPicture(game, jpg);
        RecyclerView pictures = game.findViewById(R.id.gaming_faq_picture_list);
        waitFor(() -> pictures.findViewHolderForAdapterPosition(0) != null
                && pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_retry_upload_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, pictures.getAdapter().getItemCount());
        // Writing the file before the tap lets the retry upload succeed.
        Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_retry_upload_layout).performClick();
        waitFor(() -> server.state().uploads.size() == 1);
        waitFor(() -> pictures.findViewHolderForAdapterPosition(0) != null
                && pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_iv).getVisibility() == View.VISIBLE);

        // Deleting the uploaded picture drops its URL from the feedback.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gaming_faq_item_picture_delete).performClick();
        // The row is removed at once, with no wait needed.
        assertEquals(0, pictures.getAdapter().getItemCount());
        ((TextView) game.findViewById(R.id.gaming_faq_desc_input)).setText("No pictures");
        game.findViewById(R.id.gaming_faq_submit).performClick();
        waitFor(() -> server.state().feedbacks.size() == 1);
        // The feedback is still sent, with an empty images array.
        assertEquals(0, server.state().feedbacks.get(0).getAsJsonArray("images").size());
    }

    @Test
    public void faqPageListsTheGamesQuestionsByTabAndOpensOne() throws InterruptedException {
        // Three questions of two types: "network" twice and "pay" once.
        question(server, "q1", "Lag", "network");
        question(server, "q2", "Refund", "pay");
        question(server, "q3", "Packet loss", "network");
        MobileActivity game = openGame();

        FaqFragment.showFaqPage(game, false);

        waitFor(() -> game.findViewById(R.id.gaming_rv_tabs) != null);
        RecyclerView tabs = game.findViewById(R.id.gaming_rv_tabs);
        RecyclerView questions = game.findViewById(R.id.gaming_rv_questions);
        // Three tabs appear, and all three questions are listed before any tab is picked.
        waitFor(() -> tabs.getAdapter().getItemCount() == 3);
        assertEquals(3, questions.getAdapter().getItemCount());
        ((gaming.faq.adapter.QuestionTabAdapter) tabs.getAdapter()).tabClickListener.invoke(2, "pay");
        assertEquals(1, questions.getAdapter().getItemCount());

        waitFor(() -> questions.findViewHolderForAdapterPosition(0) != null);
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_question_content) != null);
        assertEquals("Refund answer", ((TextView) game.findViewById(R.id.gaming_faq_question_content)).getText().toString());
    }

    @Test
    public void theHelpPageOpenedFromTheUserCentreIsShownAndKnowsWhereItCameFrom() throws InterruptedException {
        MobileActivity game = openGame();

        // true marks an opening from the user centre, which the fragment keeps in fromUserCenter.
        FaqFragment.showFaqPage(game, true);

        waitFor(() -> game.findViewById(R.id.gaming_rv_tabs) != null);
        // The page is found by its type among the activity's fragments, and the first match is
        // taken.
        FaqFragment faq = (FaqFragment) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FaqFragment).findFirst().get();
        assertEquals(true, faq.fromUserCenter);
    }
}
