/*
 * Drives the self-upgrade flow against a local server that reports latest version code 2 and
 * serves the download at a rate each test sets. Opening the quick screen shows the upgrade dialog,
 * which awaitDialog finds by owner and title. The dialog's positive button moves through download,
 * pause, resume, retry and install labels; awaitButton waits for a label and click presses a view
 * found by its text. The first test follows a download through WorkService to a finished
 * notification and install intents, then tries the upgrade screen's install button. The second
 * pauses, resumes with a wrong md5, then retries with the right one.
 */
package app.upgrade;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.enhance.upgrade.WorkService;
import com.netease.android.cloudgame.mini.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.dialog.CommonDialog2;
import gaming.util.l;
import standin.StandInServer;
import unnamed.UpgradeClickListener;

/** Self-upgrade: the quick screen's check, its dialog, download, notification, install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<QuickActivity> quick;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0).pointAppHere();
        // Set before any test, so the quick screen's check finds a newer version.
        server.state().latestVersionCode = 2;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreen() throws InterruptedException {
        settle();
        // quick is assigned by openQuickScreen, so every test must call that method before this
        // runs.
        quick.destroy();
    }

    @Test
    public void quickScreenOffersTheUpgradeDownloadsItWithANotificationAndInstalls() {
        server.state().downloadBytesPerSecond = 1000;
        QuickActivity screen = openQuickScreen();
        CommonDialog2 dialog = awaitDialog(screen);
        assertEquals(app.getString(R.string.mini_upgrade_ignore), dialog.negativeText);
        click(dialog, app.getString(R.string.mini_upgrade_sure));
        // The sure button started a service. Its intent is used here to build and start
        // WorkService, which runs the download.
        ServiceController<WorkService> work = Robolectric.buildService(WorkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        awaitButton(dialog, R.string.mini_upgrade_install);
        // The service stops itself once the download is done; the first notification then shows
        // the finished text.
        await(() -> shadowOf(work.get()).isStoppedBySelf());
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.account2_upgrade_download_finished), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        work.destroy();

        click(dialog, app.getString(R.string.mini_upgrade_install));
        // The install intent uses the APK MIME type and a content URI, not a file URI.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        // The upgrade screen installs too; past three presses it opens and copies the link instead.
        UpgradeActivity upgradeScreen = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        View button = upgradeScreen.findViewById(R.id.account2_upgrade_install);
        // Gaining focus starts an animation on the install button.
        button.getOnFocusChangeListener().onFocusChange(button, true);
        assertTrue(button.getAnimation() != null);
        // Each of the first three presses starts the install intent again. The fourth opens the
        // response's download URL and copies it to the clipboard.
        for (int i = 0; i < 3; i++) {
            button.performClick();
            assertEquals(install.getType(), shadowOf(upgradeScreen).getNextStartedActivity().getType());
        }
        button.performClick();
        String link = ((UpgradeManager.ServiceImpl) UpgradeManager.service).response.downloadUrl;
        assertEquals(link, shadowOf(upgradeScreen).getNextStartedActivity().getDataString());
        assertEquals(link, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pauseResumesAndABadChecksumFailsTheDownloadUntilRetried() {
        // 100 bytes per second keeps the download running long enough to be paused.
        server.state().downloadBytesPerSecond = 100;
        CommonDialog2 dialog = awaitDialog(openQuickScreen());
        UpgradeResponse response = (UpgradeResponse) ((UpgradeClickListener) dialog.positiveListener).response;
        String md5 = response.md5;
        // Swap in an md5 that the file will not match; the real one is kept for the retry.
        response.md5 = "0123456789abcdef0123456789abcdef";
        click(dialog, app.getString(R.string.mini_upgrade_sure));
        // Waits until the positive label begins with the prefix used while downloading, then
        // presses it; the resume label that follows shows the press paused.
        await(() -> String.valueOf(dialog.positiveText).startsWith("下载中("));
        click(dialog, dialog.positiveText);
        awaitButton(dialog, R.string.mini_upgrade_resume_download);
        File apk = ((UpgradeManager.ServiceImpl) UpgradeManager.service).getApkFile();
        // The partial file stays on disk after a pause.
        assertTrue(apk.length() > 0);

        server.state().downloadBytesPerSecond = 0;
        click(dialog, app.getString(R.string.mini_upgrade_resume_download));
        // With the wrong md5, the resumed download ends on the retry label and the file is
        // deleted.
        awaitButton(dialog, R.string.mini_upgrade_retry_download);
        assertFalse(apk.exists());
        // The real md5 is restored, so the retry reaches the install label.
        response.md5 = md5;
        click(dialog, app.getString(R.string.mini_upgrade_retry_download));
        awaitButton(dialog, R.string.mini_upgrade_install);
    }

    private QuickActivity openQuickScreen() {
        l.A(app);
        quick = Robolectric.buildActivity(QuickActivity.class).setup();
        return quick.get();
    }

    /** The upgrade dialog of this screen, once shown. */
    public static CommonDialog2 awaitDialog(Activity owner) {
        String title = owner.getString(R.string.mini_upgrade_title);
        CommonDialog2[] shown = new CommonDialog2[1];
        // Walks each shown dialog's context down its wrappers until it reaches the owner or a
        // non-wrapper context. A showing dialog owned by the screen and bearing the upgrade title
        // is kept; if several match, the last one wins.
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context context = dialog.getContext();
                while (context instanceof ContextWrapper && context != owner) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context == owner && dialog.isShowing() && title.equals(String.valueOf(((CommonDialog2) dialog).title))) {
                    shown[0] = (CommonDialog2) dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private void awaitButton(CommonDialog2 dialog, int text) {
        // The positive button text is compared with the resource string, as text.
        await(() -> app.getString(text).equals(String.valueOf(dialog.positiveText)));
    }

    /** Runs the main thread, its clock too (the downloader paces its progress by it), until done. */
    public static void await(BooleanSupplier done) {
        // Gives up after 10 seconds of wall time. Each poll also moves the main looper's clock
        // forward 100 ms, so timed progress updates fire.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void click(Dialog dialog, CharSequence text) {
        // The button must exist and be shown; the main looper is idled after the click so its
        // handlers run.
        View button = find(dialog.getWindow().getDecorView(), text.toString());
        assertTrue("no button " + text, button != null && button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search: the view itself is checked first, then each child in order. Returns
        // the first TextView whose text matches, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
