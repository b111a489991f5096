package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldanex.gamesdk.entity.PluginVersionBean;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.eldanex.gamesdk.entity.update.DeviceId;
import com.eldanex.gamesdk.entity.update.Equipment;
import com.eldanex.gamesdk.entity.update.Model;
import com.eldanex.storage.GsonUtils;
import com.tencent.mmkv.MMKV;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.fenlalia.PluginInfo;
import app.fenlalia.PluginUpdateHandler;
import obrevo.game.GameService;
import plugin.version.load.PluginVersionLoader;
import standin.StandInServer;

/** The test version list (H-39) and the plug-in update handler (H-23), from their own entries. */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdatePathTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void testVersionListCarriesTheWhitelistsAsTheUpdateCheckReadsThem() {
        AtomicReference<List<PluginVersionBean>> result = new AtomicReference<>();
        new PluginVersionLoader().init(RuntimeEnvironment.getApplication(), null, 0, result::set);

        List<PluginVersionBean> list = result.get();
        assertNotNull(list);
        assertEquals(2, list.size());
        PluginVersionBean bean = list.get(1);
        assertEquals("aa.2", bean.getServiceName());
        assertTrue(GsonUtils.parseArray(bean.getDeviceId(), DeviceId.class).contains(new DeviceId("demouser")));
        assertTrue(GsonUtils.parseArray(bean.getModel(), Model.class).contains(new Model("SM-N9600")));
        assertTrue(GsonUtils.parseArray(bean.getEquipment(), Equipment.class).contains(new Equipment("samsung")));
    }

    @Test
    public void wholeUpdateWithoutAnUpdaterIsReportedFailed() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> events = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { events.add(intent); }
        }, new IntentFilter("wlcg_event_action"));
        PluginInfo queue = GameService.getInstance().taskQueue;
        queue.application = app;
        MMKV.initialize(app);
        WLPluginUpdate whole = new WLPluginUpdate();
        whole.setPluginName(PluginInfo.PLUGIN_NAME);
        whole.setVersionCode(7);

        new PluginUpdateHandler(queue).applyUpdate(0, null, whole, "v1");

        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = null;
        for (Intent e : events) {
            if (e.getIntExtra("wlcg_event_type", 0) == 200) result = e;
        }
        assertNotNull(result);
        assertEquals(220, result.getIntExtra("wlcg_event_code", 0));
        assertTrue(result.getStringExtra("wlcg_event_info").contains("no whole updater registered"));
        assertEquals(PluginUpdateTypeEnum.WHOLE_UPDATE, queue.updateType);
    }
}
