/*
 * Checks that clearing the image cache empties image_cache under the external cache directory on a
 * background thread, with the result polled through another test's await helper. Files inside are
 * deleted while the directory itself is kept. A plain file standing where the directory belongs is
 * deleted too.
 */
package com.netease.android.cloudgame.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.upgrade.UpgradeTest;

/** Image cache clear, as the application's start runs it. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {
    @Test
    public void imageCacheIsEmptiedInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getExternalCacheDir(), "image_cache");
        // mkdirs returns false when the directory already exists, hence the isDirectory fallback.
        assertTrue(cache.mkdirs() || cache.isDirectory());
        File image = new File(cache, "a.png");
        assertTrue(image.createNewFile());

        StorageUtil.INSTANCE.clearCache();
        UpgradeTest.await(() -> !image.exists());
        // Only the contents go, so the directory must still exist after the image file disappears.
        assertTrue(cache.isDirectory());

        // A plain file in the cache directory's place is removed too.
        assertTrue(cache.delete() && cache.createNewFile());
        StorageUtil.INSTANCE.clearCache();
        UpgradeTest.await(() -> !cache.exists());
    }
}
