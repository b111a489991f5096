package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.eldanex.storage.protocol.UniqueIdImpl;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The partner SDK's device id: looked up once, from the system settings here, and kept. */
@RunWith(RobolectricTestRunner.class)
public class UniqueIdTest {
    private static String idOf(UniqueIdImpl ids, Context context) throws InterruptedException {
        // The SDK's start opens the key-value store before any lookup.
        MMKV.initialize(context);
        AtomicReference<String> id = new AtomicReference<>();
        ids.get(context, id::set);
        for (int i = 0; i < 250 && id.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return id.get();
    }

    @Test
    public void theIdIsLookedUpOnceAndKeptInStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "dxCRMxhQkdGePGnp", "u-1");

        assertEquals("utdid_u-1", idOf(new UniqueIdImpl(), context));
        // A later lookup, even after the setting changed, answers the stored id.
        Settings.System.putString(context.getContentResolver(), "dxCRMxhQkdGePGnp", "u-2");
        assertEquals("utdid_u-1", idOf(new UniqueIdImpl(), context));
    }
}
