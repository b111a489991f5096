/*
 * Robolectric tests of sign-in and the account session, run against a StandInServer that the app
 * is pointed at. Every test begins signed in: signIn logs in through the platform contract and
 * waits until the account service is ready. stopServer then settles pending work, logs out,
 * refreshes the account and stops the server. waitFor polls a condition while draining the main
 * looper, because replies arrive off the main thread.
 */
package app.account;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.core.AppCore;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** Sign-in and the account session: the platform login, the account service, its store and push handler. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The login callback and isAccountReady are both awaited, so no test asserts before the
        // session is fully set up.
        ServiceLocator.get(PlatformContract.class).login(activity, result::set);
        waitFor(() -> result.get() != null && account().isAccountReady());
        assertTrue(result.get());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Settling first lets work the test started finish before the account is torn down and the
        // server goes away.
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        account().refresh();
        settle();
        server.stop();
    }

    private static AccountContract account() {
        return ServiceLocator.get(AccountContract.class);
    }

    @Test
    public void platformLoginStartsTheSessionAndLogoutEndsIt() {
        assertTrue(account().isLoggedIn());
        // Sign-in stores the server's user id in prefs, sets its token on grouped requests, and
        // creates a files directory named after the user id.
        assertEquals(server.state().userId, AccountPref.getInstance().getUid());
        assertEquals(server.state().token, SimpleHttp.GroupRequest.token);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), server.state().userId).isDirectory());

        ServiceLocator.get(PlatformContract.class).logout();
        account().refresh();

        // After logout the token becomes null, while the stored uid becomes the empty string
        // rather than null.
        assertFalse(account().isLoggedIn());
        assertNull(SimpleHttp.GroupRequest.token);
        assertEquals("", AccountPref.getInstance().getUid());
    }

    @Test
    public void userInfoFromTheServerFillsTheAccountStore() throws Exception {
        // The fetches the sign-in started land first, with their copies into the store: one answered
        // or copied late would bring back the old values.
        settle();
        // The worker's private pool is read by reflection so the test can wait until no copy task
        // is running or queued.
        java.lang.reflect.Field pool = app.task.TaskExecutor.Worker.class.getDeclaredField("pool");
        pool.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor copies = (java.util.concurrent.ThreadPoolExecutor) pool.get(app.task.TaskExecutor.INSTANCE);
        waitFor(() -> copies.getActiveCount() == 0 && copies.getQueue().isEmpty());
        // Settles again for anything the finished copies handed to the main looper.
        settle();
        // An expiry one hour (3600 s) after the current time in seconds makes isVip true once the
        // fetched info is stored.
        server.state().vipExpire = System.currentTimeMillis() / 1000 + 3600;
        server.state().nickname = "Ann";

        account().fetchUserInfo(resp -> { }, (code, msg) -> { });
        MutableLiveData<UserInfoResponse> shown = ServiceLocator.get(AccountModule.class).dataStore.liveData;
        // The key store and the LiveData are filled separately, so both are awaited before
        // asserting.
        waitFor(() -> "Ann".equals(account().readKeyString(AccountKey.NICK))
                && shown.getValue() != null && "Ann".equals(shown.getValue().nickname));

        assertTrue(account().isVip());
        assertEquals(Long.valueOf(server.state().userId), account().getUserId());
        assertEquals("Ann", shown.getValue().nickname);
    }

    @Test
    public void crashReportsCarryTheSignedInUser() {
        assertEquals(server.state().userId, AppCore.INSTANCE.collectInfo().get("USER_ID"));
        assertEquals(true, AppCore.INSTANCE.collectInfo().get("IS_LOGIN"));
    }

    @Test
    public void openingTheAccountDatabaseRefreshesTheLiveRoomKey() throws InterruptedException {
        waitFor(() -> account().readKeyString(AccountKey.YUNXIN_APP_KEY) != null);

        assertEquals("standin-app-key", account().readKeyString(AccountKey.YUNXIN_APP_KEY));
    }

    @Test
    public void anInvalidTokenPushLogsOutWithAToast() {
        // An error push with errcode 1006 counts as an invalid token: it signs the user out and
        // shows the token-invalid toast.
        ServiceLocator.get(AccountPlugin.class).onResult(
                Response.from("{\"op\":\"error\",\"data\":{\"errcode\":1006,\"errmsg\":\"token invalid\"}}"), "error");

        assertFalse(account().isLoggedIn());
        assertEquals(activity.getString(com.netease.android.cloudgame.plugin.account.R.string.common_login_token_invalid),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindCaptchaAndAuthTokenAnswerFromTheServer() throws InterruptedException {
        AtomicReference<String> captcha = new AtomicReference<>();
        AtomicReference<String> name = new AtomicReference<>();

        // The captcha reply contains the phone number and the account-name reply contains the
        // token, which shows that both requests reached the server.
        account().requestToken("13800000000", "", captcha::set);
        account().fetchAccountName(name::set);
        waitFor(() -> captcha.get() != null && name.get() != null);

        assertTrue(captcha.get().contains("13800000000"));
        assertTrue(name.get().contains(server.state().token));
    }

    @Test
    public void aGameLoginThatFailsLeavesTheUserSignedOut() throws InterruptedException {
        ServiceLocator.get(PlatformContract.class).logout();
        account().refresh();
        // Stopping the server after logging out makes the next login fail; the assertions check
        // that this leaves the token empty.
        server.stop();
        AtomicReference<Boolean> result = new AtomicReference<>();

        ServiceLocator.get(PlatformContract.class).login(activity, result::set);
        waitFor(() -> result.get() != null);

        assertFalse(result.get());
        assertFalse(account().isLoggedIn());
        assertEquals("", AccountPref.getInstance().getToken());
    }

    /** Replies come on OkHttp's thread and are handed to the main looper: run both until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. The loop ends quietly on timeout, so the
        // assertion after it reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
