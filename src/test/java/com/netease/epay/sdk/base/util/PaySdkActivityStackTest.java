/*
 * Checks the pay SDK's activity stack from its own entry. Three activities are registered in
 * creation order and the first is marked to keep. Popping all but the kept ones finishes only the
 * activity of another class. That leaves one tracked entry, the lowest kept activity.
 */
package com.netease.epay.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.plugin.link.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay SDK's activity stack, from its own entry: nothing in the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkActivityStackTest {
    @Test
    public void keptScreensSurviveAndTheLowestKeptOneStaysTracked() {
        // The activities are only built, not created, so they are registered with the stack by
        // hand; kept and keptTop share a class.
        Activity kept = Robolectric.buildActivity(MiniActivity.class).get();
        Activity page = Robolectric.buildActivity(WebViewActivity.class).get();
        Activity keptTop = Robolectric.buildActivity(MiniActivity.class).get();
        FrameworkActivityManager stack = FrameworkActivityManager.getInstance();
        FrameworkActivityManager.onActivityCreate(kept);
        FrameworkActivityManager.onActivityCreate(page);
        FrameworkActivityManager.onActivityCreate(keptTop);
        // Only kept is passed, yet keptTop is also left unfinished below, as it has the same
        // class.
        stack.setTempKeepActivityClass(kept);

        stack.popAndFinishAllActivityExceptKeeps();

        assertTrue(page.isFinishing());
        assertFalse(kept.isFinishing());
        assertFalse(keptTop.isFinishing());
        // keptTop is not finished, but it no longer counts in the stack; only kept stays tracked
        // and current.
        assertEquals(1, stack.sizeOfActivity());
        assertSame(kept, stack.currentActivity());
    }
}
