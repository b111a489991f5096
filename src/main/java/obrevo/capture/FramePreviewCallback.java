/*
 * Camera preview callback that subclasses complete with an onFrame hook.
 */
package obrevo.capture;

import android.hardware.Camera;

public abstract class FramePreviewCallback implements Camera.PreviewCallback {

    public abstract void onFrame();

}
