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

import standin.StandInServer;

/** The help & feedback host (E-11) opened over the game screen, and its FAQ page (E-12). */
@RunWith(RobolectricTestRunner.class)
public class FaqPagesTest {
    private StandInServer server;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stop() {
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

    @Test
    public void faqPageListsTheGamesQuestionsByTabAndOpensOne() throws InterruptedException {
        question(server, "q1", "Lag", "network");
        question(server, "q2", "Refund", "pay");
        question(server, "q3", "Packet loss", "network");
        RuntimeRequest request = RuntimeRequest.create();
        request.gameCode = "qrsj_mini_cn_1";
        request.socketUrl = server.gatewayUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("request", request);
        MobileActivity game = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();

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
