/*
 * Holds the video size, view size and rotation flag that a render view shares between its
 * callbacks. From these it derives the rotation it reports and an aspect-fill transform matrix.
 */
package video.render;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import app.rtc.client.AppLogger;

public final class RenderState {

    /**
     * Volatile so a rotation set on one thread is seen on another; the size fields have no such
     * guarantee.
     */
    public volatile boolean rotated = false;

    public int videoWidth = 0;
    public int videoHeight = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * 旋转角度
     */
    public int getRotationDegrees() {
        // Both 90 and 270 report 90, and 180 reports 0.
        return rotated ? 90 : 0;
    }

    /**
     * 生成变换矩阵
     */
    @Nullable
    public Matrix createTransformMatrix() {
        if (viewWidth > 0
                && viewHeight > 0
                && videoHeight > 0
                && videoWidth > 0) {
            Matrix matrix = new Matrix();
            float scaleX = 1;
            float scaleY = 1;
            float rateVideo = (videoHeight * 1.0f) / videoWidth;
            float rateShow = (viewHeight * 1.0f) / viewWidth;

            // For rotation the view ratio is inverted and the starting scales offset the 90 degree
            // turn; e.g. view 1000x500 with video 1920x1080 gives scaleX 1.778, scaleY 2 when
            // rotated, versus 1 and 1.125 unrotated.
            if (rotated) {
                rateShow = 1.0f / rateShow;
                scaleX = 1.0f / rateShow;
                matrix.preRotate(90, viewWidth / 2f, viewHeight / 2f);
                scaleY = rateShow;
            }

            if (rateVideo > rateShow) {
                scaleY = scaleY * (rateVideo / rateShow);
            } else {
                scaleX = scaleX * (rateShow / rateVideo);
            }

            // Both steps are pre-concatenated, so points are scaled first and then rotated about
            // the view centre.
            matrix.preScale(scaleX, scaleY, (viewWidth / 2f), (viewHeight / 2f));

            AppLogger.settings().log("scaleAspectFill ," +
                    "sw:" + viewWidth +
                    ",sh:" + viewHeight +
                    ",vw:" + videoWidth +
                    ",vh:" + videoHeight +
                    ",port:" + rotated +
                    ",scaleX:" + scaleX +
                    ",scaleY" + scaleY);

            return matrix;
        } else {
            // null means some size is not yet known; TextureRenderView then keeps its previous
            // transform.
            return null;
        }
    }

    public void setVideoSize(int w, int h) {
        this.videoWidth = w;
        this.videoHeight = h;
    }

    public void setRotated(int degrees) {
        this.rotated = degrees == 90 || degrees == 270;
    }

}
