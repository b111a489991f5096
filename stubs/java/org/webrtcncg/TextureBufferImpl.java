// Stand-in for the WebRTC fork's GL texture buffer (org.webrtcncg.TextureBufferImpl), which is not
// served. It holds the texture id, type, size and transform; without a GL context on this side its
// pixels cannot be read back, so toI420 gives a blank picture of the same size.
package org.webrtcncg;

import android.graphics.Matrix;
import android.os.Handler;

import androidx.annotation.Nullable;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;
    private final Matrix transformMatrix;
    @Nullable
    private final Handler toI420Handler;
    @Nullable
    private final Runnable releaseCallback;
    private int refCount = 1;

    /**
     * The yuvConverter argument is dropped in this stub, while the library's buffer keeps it to do
     * toI420.
     */
    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
            @Nullable Handler toI420Handler, @Nullable Object yuvConverter, @Nullable Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.toI420Handler = toI420Handler;
        this.releaseCallback = releaseCallback;
    }

    public Type getType() {
        return type;
    }

    public int getTextureId() {
        return id;
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.Buffer toI420() {
        return new I420Buffer(width, height);
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public void release() {
        boolean last;
        synchronized (this) {
            // A release past zero is silently ignored here, whereas the library's reference
            // counting throws IllegalStateException.
            last = refCount > 0 && --refCount == 0;
        }
        if (last && releaseCallback != null) {
            releaseCallback.run();
        }
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        Matrix cropMatrix = new Matrix();
        cropMatrix.preTranslate(cropX / (float) width, (height - (cropY + cropHeight)) / (float) height);
        cropMatrix.preScale(cropWidth / (float) width, cropHeight / (float) height);
        Matrix newMatrix = new Matrix(transformMatrix);
        newMatrix.preConcat(cropMatrix);
        retain();
        return new TextureBufferImpl(scaleWidth, scaleHeight, type, id, newMatrix, toI420Handler, null, this::release);
    }
}
