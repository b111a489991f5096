package app.faq.ui;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The help & feedback host (E-11) opened over the game screen: its FAQ page (E-12), feedback and history (E-14), reply detail (E-13). */
@RunWith(RobolectricTestRunner.class)
public class FaqPagesTest {
    private StandInServer server;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stop() {
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        server.stop();
    }

    private static void question(StandInServer server, String id, String title, String type) {
        com.google.gson.JsonObject q = new com.google.gson.JsonObject();
        q.addProperty("question_id", id);
        q.addProperty("title", title);
        q.addProperty("content", title + " answer");
        q.addProperty("question_type", type);
        server.state().questions.add(q);
    }

    private MobileActivity openGame() {
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.socketUrl = server.gatewayUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackIsSentAndItsReplyIsReadFromTheHistory() throws InterruptedException {
        com.netease.android.cloudgame.activity.MiniActivity splash = Robolectric.buildActivity(com.netease.android.cloudgame.activity.MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(splash, result -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        MobileActivity game = openGame();
        FaqFragment.showFaqPage(game, false);
        waitFor(() -> game.findViewById(R.id.gaming_btn_create_faq) != null);
        game.findViewById(R.id.gaming_btn_create_faq).performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_desc_input) != null);
        ((TextView) game.findViewById(R.id.gaming_faq_desc_input)).setText("Stutters at night");
        game.findViewById(R.id.gaming_faq_submit).performClick();
        waitFor(() -> server.state().feedbacks.size() == 1 && game.findViewById(R.id.gaming_faq_desc_input) == null);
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
        history.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitFor(() -> game.findViewById(R.id.gaming_fag_detail_reply) != null);
        assertEquals("云游戏官方客服：Fixed tonight", ((TextView) game.findViewById(R.id.gaming_fag_detail_reply)).getText().toString());
        waitFor(() -> "replied-read".equals(server.state().feedbacks.get(0).get("reply_status").getAsString()));
    }

    @Test
    public void faqPageListsTheGamesQuestionsByTabAndOpensOne() throws InterruptedException {
        question(server, "q1", "Lag", "network");
        question(server, "q2", "Refund", "pay");
        question(server, "q3", "Packet loss", "network");
        MobileActivity game = openGame();

        FaqFragment.showFaqPage(game, false);

        waitFor(() -> game.findViewById(R.id.gaming_rv_tabs) != null);
        RecyclerView tabs = game.findViewById(R.id.gaming_rv_tabs);
        RecyclerView questions = game.findViewById(R.id.gaming_rv_questions);
        waitFor(() -> tabs.getAdapter().getItemCount() == 3);
        assertEquals(3, questions.getAdapter().getItemCount());
        ((gaming.faq.adapter.QuestionTabAdapter) tabs.getAdapter()).tabClickListener.invoke(2, "pay");
        assertEquals(1, questions.getAdapter().getItemCount());

        waitFor(() -> questions.findViewHolderForAdapterPosition(0) != null);
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> game.findViewById(R.id.gaming_faq_question_content) != null);
        assertEquals("Refund answer", ((TextView) game.findViewById(R.id.gaming_faq_question_content)).getText().toString());
    }
}
