/*
 * Drives three cloud-game SDK entry points under Robolectric. The first is the common SDK channel,
 * whose init binds an external device-info service and copies its two strings into the
 * CloudGameMgr singleton. The second is the relay client that forwards replies to a test PC, and
 * the third is the SDK web page activity. The binding is served by a local binder stub registered
 * for the service's component name. The main looper must be idled after init so the connection
 * callback runs before the singleton is read.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;

import com.netease.ntunisdk.cloudgame_client.CloudGameClient;
import com.netease.ntunisdk.cloudgame_client.test.TestClientHandler;
import com.netease.ntunisdk.cloudgamecommon.CloudGameMgr;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.privilin.cloud.ICloudGameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * From their own entries: the test-PC relay, the "cloudgame_common" SDK
 * channel with the external device-info service, and the SDK web page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameCommonTest {

    /** The device-info app's service, called through the binder proxy as from another process. */
    private static final class DeviceInfoService extends ICloudGameService.Stub {
        @Override
        public String getDeviceInfo() {
            // The manager's device info is compared with this exact text, so it proves the value
            // crossed the binder.
            return "{\"model\":\"X1\"}";
        }

        @Override
        public String getExtra() {
            return "ex";
        }

        /**
         * Returning null keeps Stub.asInterface from handing back the stub object itself, so calls
         * take the proxy path.
         */
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }
    }

    @Test
    public void theCommonChannelsInitBindsTheDeviceInfoAppAndReadsItsTwoStrings() {
        // Robolectric hands this binder to any bindService call whose intent names this component,
        // so the channel's bind reaches the stub.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.privilin.cloud", "com.privilin.cloud.service.CloudGameService"), new DeviceInfoService());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCloudGameCommon channel = new SdkCloudGameCommon(game);
        AtomicInteger code = new AtomicInteger(-1);

        // Before init the manager holds no device info, which shows the value read later comes
        // from this init.
        assertNull(CloudGameMgr.getInst().getDeviceInfo());
        channel.init(code::set);
        // The service-connection callback is posted to the main looper, and idling runs it before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, code.get());
        assertEquals("cloudgame_common", channel.getChannel());
        assertEquals("{\"model\":\"X1\"}", CloudGameMgr.getInst().getDeviceInfo());
        // Only the key "extra" maps to the service's extra string; any other key, as checked next,
        // gives null.
        assertEquals("ex", CloudGameMgr.getInst().getExtra("extra"));
        assertNull(CloudGameMgr.getInst().getExtra("other"));

        // Exit unbinds the one connection init made, so exactly one unbound connection is
        // recorded.
        channel.exit();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void theTestPcRelayCarriesTheClientsReplies() {
        List<String> toPc = new ArrayList<>();
        TestClientHandler handler = new TestClientHandler();
        // Whatever the client sends toward the PC is captured in toPc.
        handler.handlerInterface = toPc::add;
        CloudGameClient.getInst().init(handler);

        handler.receiveCallback.onReceive("{\"methodId\":\"cloudInit\"}");
        // An empty message must produce no reply, so the cloudInit command accounts for the single
        // captured entry.
        handler.receiveCallback.onReceive("");

        assertEquals(1, toPc.size());
        assertTrue(toPc.get(0).startsWith("{\"methodId\":\"cloudInit\""));
    }

    @Test
    public void closingTheSdkWebPageEndsTheProcess() {
        // Destroying the page activity kills the current process. Robolectric records this in
        // ShadowProcess instead of exiting the test.
        Robolectric.buildActivity(NgWebviewActivityEx.class).setup().destroy();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
