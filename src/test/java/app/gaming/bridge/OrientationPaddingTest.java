/*
 * Tests OrientationPadding.updatePadding on plain activities. In the default rotation, a padding
 * of 24 is applied to the view's right side only. Once the activity is finishing, the call clears
 * its activity and view references instead of padding.
 */
package app.gaming.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs under android.app.Application instead of the app's own Application class, so none of the
 * app's start-up code runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrientationPaddingTest {

    @Test
    public void padsTheRightSideUnlessTurnedNinetyDegrees() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrientationPadding padding = new OrientationPadding();
        padding.padding = 24;
        padding.activity = activity;
        padding.paddedView = new View(activity);

        padding.updatePadding();

        // In the default rotation the left side stays 0 and the right side gets the full 24.
        assertEquals(0, padding.paddedView.getPaddingLeft());
        assertEquals(24, padding.paddedView.getPaddingRight());
    }

    @Test
    public void forgetsTheScreenOnceItIsFinishing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        OrientationPadding padding = new OrientationPadding();
        padding.activity = controller.get();
        padding.paddedView = new View(controller.get());
        // finish() makes the activity report finishing before updatePadding runs, which is the
        // case where the fields are cleared.
        controller.get().finish();

        padding.updatePadding();

        assertNull(padding.activity);
        assertNull(padding.paddedView);
    }
}
