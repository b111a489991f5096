/*
 * Checks which view RtcClient.createRenderView builds for each render type, how each one scales a
 * 1920x1080 video into a 2340x1080 screen, and what FrameDeliverer does with a decoded buffer. The
 * render type is shared state in AppLogger.settings(): tests set it before each call, and reset
 * puts back DEFAULT_RENDER so the next test starts from the default.
 */
package video.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtcncg.VideoFrame;

import java.util.ArrayList;
import java.util.List;

import app.rtc.client.AppLogger;
import app.rtc.client.RtcClient;
import render.texture.SuperResTextureView;

/** The game video views the render type picks and the decoder's frame delivery. */
@RunWith(RobolectricTestRunner.class)
public class RenderViewsTest {
    @After
    public void reset() {
        AppLogger.settings().renderType = CGRenderType.DEFAULT_RENDER;
    }

    /**
     * The type must be set before createRenderView, since the view class returned depends on it;
     * the casts below rely on this.
     */
    private static View renderView(CGRenderType type, Activity activity, ConstraintLayout root) {
        AppLogger.settings().renderType = type;
        return new RtcClient().createRenderView(activity, root);
    }

    @Test
    @Config(qualifiers = "w2340dp-h1080dp")
    public void eachRenderTypeGetsItsViewBehindTheScreenAndTheVideoFillsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout root = new ConstraintLayout(activity);
        activity.setContentView(root);
        TextureRenderView texture = (TextureRenderView) renderView(CGRenderType.TEXTURE_RENDER, activity, root);
        SuperResTextureView superRes = (SuperResTextureView) renderView(CGRenderType.SUPPER_RESOLUTION_RENDER, activity, root);
        RenderContainer direct = (RenderContainer) renderView(CGRenderType.DIRECT_RENDER, activity, root);
        // The direct container is created last but sits at index 0, behind the root's other
        // children.
        assertSame(direct, root.getChildAt(0));

        // A 1920x1080 video in a 2340x1080 view is scaled up to cover it: 1080 * 2340 / 1920 = 1316.
        texture.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 2340, 1080);
        // Both surfaces get the view size before resize, so the scale is worked out against
        // 2340x1080.
        superRes.surfaceListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 2340, 1080);
        texture.resize(1920, 1080);
        superRes.resize(1920, 1080);
        // Idling lets anything that resize posts to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        direct.view.resize(1920, 1080);
        shadowOf(Looper.getMainLooper()).idle();
        for (TextureView view : new TextureView[] {texture, superRes}) {
            float[] values = new float[9];
            view.getTransform(null).getValues(values);
            // Y scale is 1316.25 / 1080 = 1.21875, which is within 0.001 of 1.219.
            assertEquals(1.219f, values[Matrix.MSCALE_Y], 0.001f);
        }
        // MeasureSpec 0 is UNSPECIFIED, so the height comes from the resize: 1316.25 truncated to
        // 1316.
        direct.view.measure(0, 0);
        assertEquals(1316, direct.view.getMeasuredHeight());
    }

    @Test
    public void aTextureRenderedFrameReachesTheDecoderAsAnOesTextureAndTheDefaultRendererLeavesIt() {
        List<Integer> rendered = new ArrayList<>();
        List<VideoFrame> frames = new ArrayList<>();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // 33333 µs becomes a frame timestamp of 33333000 ns.
        info.presentationTimeUs = 33333;
        AppLogger.settings().renderType = CGRenderType.TEXTURE_RENDER;

        // With TEXTURE_RENDER, buffer 3 yields an OES texture frame of 1280x720, and the release
        // callback records +3 because render is true.
        assertTrue(new FrameDeliverer().deliverFrame(3, info, 0, 1280, 720, (frame, rotation, qp) -> frames.add(frame), 90,
                (index, render) -> rendered.add(render ? index : -index)));
        org.webrtcncg.TextureBufferImpl buffer = (org.webrtcncg.TextureBufferImpl) frames.get(0).getBuffer();
        assertEquals(VideoFrame.TextureBuffer.Type.OES, buffer.getType());
        assertEquals(1280, buffer.getWidth());
        assertEquals(33333000L, frames.get(0).getTimestampNs());

        AppLogger.settings().renderType = CGRenderType.DEFAULT_RENDER;
        // With DEFAULT_RENDER, buffer 4 returns false, emits no frame and triggers no release
        // callback, so rendered stays [3] and frames keeps one entry.
        assertFalse(new FrameDeliverer().deliverFrame(4, info, 0, 1280, 720, (frame, rotation, qp) -> frames.add(frame), 90,
                (index, render) -> rendered.add(render ? index : -index)));
        assertEquals(List.of(3), rendered);
        assertEquals(1, frames.size());
    }
}
