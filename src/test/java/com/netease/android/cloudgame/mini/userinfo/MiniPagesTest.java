/*
 * Drives three mini pieces directly, each against its own StandInServer. The first is the
 * game-info detail fragment hosted in HomeActivity, with configs fetched from the server. The
 * second is MiniUserInfoSetupFragment, which decides the activity's picture-in-picture host from
 * two saved config values, and the third is AutoCompressTask shrinking a JPEG. The fragments are
 * added with commitNow so their views exist when the assertions run, and the compress test waits
 * for its callback.
 */
package com.netease.android.cloudgame.mini.userinfo;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.mini.R;
import com.netease.android.cloudgame.utils.AutoCompressTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.mibetix.MiniV1Config;
import app.mini.ui.setup.MiniUserInfoSetupFragment;
import d.a.a.a.a.pip.PipServiceImpl;
import kotlin.Unit;
import kotlinx.coroutines.GlobalScope;
import standin.StandInServer;

/** Mini pages nothing opens yet: game-info detail, setup page, image compress. */
@RunWith(RobolectricTestRunner.class)
public class MiniPagesTest {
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
    public void gameInfoDetailShowsTheMiniConfigsGameAndGoesBack() throws Exception {
        server.state().microConfigsV2.put("name", "Cloud Legends");
        // A one-element array lets the lambda flip a flag that the test then polls, since a
        // captured local must stay effectively final.
        boolean[] synced = {false};
        MibeTix.INSTANCE.fetchConfigs("mini", () -> synced[0] = true);
        waitFor(() -> synced[0]);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GameInfoDetailFragment detail = new GameInfoDetailFragment();
        boolean[] back = {false};
        // The back action is a Kotlin function, so the Java lambda has to return Unit.INSTANCE.
        detail.setBackAction(() -> { back[0] = true; return Unit.INSTANCE; });

        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();

        View page = detail.requireView();
        assertEquals("Cloud Legends", ((TextView) page.findViewById(R.id.mini_game_info_name)).getText().toString());
        // The title is the configured name prefixed with About, and the version label is v plus
        // the app's versionName.
        assertEquals("About Cloud Legends", ((TextView) page.findViewById(R.id.mini_user_info_title)).getText().toString());
        assertEquals("v" + CGApp.getAppInfo().versionName, ((TextView) page.findViewById(R.id.mini_game_info_version)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.agreementGroup).getVisibility());
        page.findViewById(R.id.mini_user_info_back).performClick();
        assertTrue(back[0]);
    }

    @Test
    public void setupPageKeepsPipOnlyWhenSwitchedOnAndTheModelIsNotListed() {
        // Picture-in-picture is switched on, but the disable list names this device's Build.MODEL,
        // so the host stays disabled. The second pass drops the model from the list, and a fresh
        // fragment then enables it.
        MiniV1Config.INSTANCE.saveString("mini", "smallplay_switch_apk2", "1");
        MiniV1Config.INSTANCE.saveString("mini", "smallplay_disable_model", "other," + Build.MODEL);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MiniUserInfoSetupFragment setup = new MiniUserInfoSetupFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, setup).commitNow();
        assertFalse(((PipServiceImpl) home.screenAdapter).hostEnabled);

        MiniV1Config.INSTANCE.saveString("mini", "smallplay_disable_model", "other");
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MiniUserInfoSetupFragment()).commitNow();

        assertTrue(((PipServiceImpl) home.screenAdapter).hostEnabled);
        // This reads the first fragment's view, not the second's.
        assertEquals(View.GONE, setup.requireView().findViewById(R.id.mini_user_info_setup_pip_layout).getVisibility());
    }

    /**
     * Native graphics makes the JPEG encode and decode real pixels and real dimensions, which the
     * width check below relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsDownsampledIntoTheImageCache() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File[] result = {null};

        // The task runs on GlobalScope and hands the result file to the callback later, hence the
        // wait. The 200 passed here is the width the check expects.
        new AutoCompressTask(photo.getPath(), 200, file -> { result[0] = file; return Unit.INSTANCE; }, 80).run(GlobalScope.INSTANCE);

        waitFor(() -> result[0] != null);
        // The output keeps the source's file name inside an image_cache directory.
        assertEquals("image_cache/photo.jpg", result[0].getParentFile().getName() + "/" + result[0].getName());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds reads the width without loading pixels: 800 px go in and 200 px
        // come out.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result[0].getPath(), bounds);
        assertEquals(200, bounds.outWidth);
    }
}
