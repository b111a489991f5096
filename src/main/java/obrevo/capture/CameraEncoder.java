package obrevo.capture;

import android.app.Activity;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds camera frame buffers and flags. The constructor only resolves the activity from
 * gameContainer, and both frame buffers start null.
 */
public class CameraEncoder {

    public String TAG = "CameraEncoderUtil";
    public Activity activity;

    public byte[] frameData = null;
    public byte[] nextFrame = null;
    public AtomicBoolean encoding = new AtomicBoolean(false);
    public boolean previewing;
    public int[] outWidth = new int[1];
    public int[] outHeight = new int[1];

    public FramePreviewCallback previewCallback;
    /** Set while a camera start waits for the game's camera config. */
    public boolean waiting;
    public OpenCallback callback;

    /** Opens the camera once the game's config has come. */
    public interface OpenCallback {
        void open();
    }

    public CameraEncoder(FrameLayout gameContainer) {
        activity = ExtFunctionsKt.getActivity(gameContainer);
    }

}
