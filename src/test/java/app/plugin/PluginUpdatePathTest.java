/*
 * Checks the plug-in version list that PluginVersionLoader fetches from a StandInServer, which is
 * started once for the whole class and which the app is pointed at. The loader's callback stores
 * its list in an AtomicReference that is read straight after init, so the assertNotNull expects
 * the callback to have run by the time init returns. The second entry is expected to carry device
 * id, model and equipment whitelists as JSON strings that GsonUtils parses back into their entity
 * types. After each test, settle() lets pending requests finish so no request carries over into
 * the next test.
 */
package app.plugin;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldanex.gamesdk.entity.PluginVersionBean;
import com.eldanex.gamesdk.entity.update.DeviceId;
import com.eldanex.gamesdk.entity.update.Equipment;
import com.eldanex.gamesdk.entity.update.Model;
import com.eldanex.storage.GsonUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import plugin.version.load.PluginVersionLoader;
import standin.StandInServer;

/** The test version list, from its own entry. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdatePathTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).pointAppHere();
    }

    /** Each test's requests land before the next one starts. */
    @After
    public void settleRequests() throws InterruptedException {
        settle();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void testVersionListCarriesTheWhitelistsAsTheUpdateCheckReadsThem() {
        AtomicReference<List<PluginVersionBean>> result = new AtomicReference<>();
        // The null and 0 arguments are passed as they are. result::set keeps whatever list the
        // loader hands back, so a callback that has not run yet leaves null and fails the next
        // assertion.
        new PluginVersionLoader().init(RuntimeEnvironment.getApplication(), null, 0, result::set);

        List<PluginVersionBean> list = result.get();
        assertNotNull(list);
        assertEquals(2, list.size());
        // Index 1 is the second of the two expected entries, the one whose service name and
        // whitelists are checked.
        PluginVersionBean bean = list.get(1);
        assertEquals("aa.2", bean.getServiceName());
        // Each whitelist field is a JSON string that is parsed into a list. contains matches items
        // through the entity type's equals, so a DeviceId built from the same text counts as
        // present.
        assertTrue(GsonUtils.parseArray(bean.getDeviceId(), DeviceId.class).contains(new DeviceId("demouser")));
        assertTrue(GsonUtils.parseArray(bean.getModel(), Model.class).contains(new Model("SM-N9600")));
        assertTrue(GsonUtils.parseArray(bean.getEquipment(), Equipment.class).contains(new Equipment("samsung")));
    }
}
