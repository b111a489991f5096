/*
 * Routes each decoded MediaCodec output buffer according to the render type, which is read once
 * from settings in the constructor. deliverFrame first reports any change in frame size to the
 * video size listener. It then takes one of three paths: hand the buffer to the super-resolution
 * helper, render it to the codec's surface and pass an OES texture frame to the decoder callback,
 * or return false. The nested SurfaceCallback interface is what render views implement to supply a
 * Surface, accept video sizes and report rotation; NullSurfaceCallback supplies no surface and
 * rotation 0.
 */
package video.render;

import android.media.MediaCodec;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import app.rtc.client.AppLogger;

import org.webrtcncg.MediaCodecWrapper;
import org.webrtcncg.RendererCommon;
import org.webrtcncg.TextureBufferImpl;
import org.webrtcncg.VideoDecoder;
import org.webrtcncg.VideoFrame;

import gaming.util.GamingUtil;

public class FrameDeliverer {

    public final boolean textureOutput;
    public final boolean superResolution;
    public final boolean directRender;
    /**
     * Last reported frame size; starting at 0x0 means the first frame with a nonzero size always
     * triggers onVideoSizeChanged.
     */
    public int frameWidth = 0;
    public int frameHeight = 0;

    public FrameDeliverer() {
        CGRenderType renderType = AppLogger.settings().renderType;
        superResolution = renderType == CGRenderType.SUPPER_RESOLUTION_RENDER;
        textureOutput = renderType == CGRenderType.DIRECT_RENDER || renderType == CGRenderType.TEXTURE_RENDER;
        directRender = renderType == CGRenderType.DIRECT_RENDER;
    }

    public boolean deliverFrame(int index,
                         MediaCodec.BufferInfo info,
                         int frameRotation, int width, int height,
                         VideoDecoder.Callback callback,
                         Integer dstRotation,
                         MediaCodecWrapper codec) {

        // Example: frames of 1920x1080 then 1280x720 fire the listener twice, while further
        // 1280x720 frames fire nothing more.
        if (frameWidth != width || frameHeight != height) {
            frameHeight = height;
            frameWidth = width;
            AppLogger.getVideoSizeListener().onVideoSizeChanged(width, height);
        }

        if (superResolution) {
            GamingUtil.deliverSrFrame(index, info, width, height, callback, dstRotation, codec);
            return true;
        } else if (textureOutput) { //texture 传递
            if (AppLogger.settings().debug) AppLogger.settings().log("deliverDirectTexture", dstRotation);
            // Passing true renders the buffer to the surface the codec was configured with and
            // returns the buffer to the codec, so this index must not be used again.
            codec.releaseOutputBuffer(index, true);
            float[] matrix = new float[16];
            VideoFrame.TextureBuffer buffer = new TextureBufferImpl(
                    width, height,
                    VideoFrame.TextureBuffer.Type.OES,
                    1,
                    RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix),
                    null,
                    null,
                    NoOpRunnable.INSTANCE);
            // presentationTimeUs is in microseconds; multiplying by 1000 gives the nanosecond
            // timestamp that VideoFrame takes.
            VideoFrame frame = new VideoFrame(buffer, 0, info.presentationTimeUs * 1000);
            if (callback != null)
                callback.onDecodedFrame(frame, dstRotation, null);
            return true;
        } else {
            // false means this method did nothing with the buffer, so it is still the caller's to
            // release or render.
            return false;
        }
    }

    public interface SurfaceCallback {

        /**
         * 调整大小
         */
        void resize(int width, int height);

        /**
         * 获取surface
         */
        @Nullable
        Surface getSurface();

        /**
         * 获取画面旋转角度
         */
        int getGameRotation();

    }

    public static final class NullSurfaceCallback implements SurfaceCallback {

        @Override
        public void resize(int width, int height) {

        }

        @Nullable
        @Override
        public Surface getSurface() {
            // Logs the calling thread so requests for a surface that does not exist can be traced;
            // callers must cope with the null return.
            AppLogger.settings().log("DirectSurfaceView", "getSurface", Thread.currentThread(), null);
            return null;
        }

        @Override
        public int getGameRotation() {
            return 0;
        }
    }

}
