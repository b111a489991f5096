// Part of the stand-in for the WebRTC fork (org.webrtcncg), which is not served: a plain I420
// buffer in Java memory, what a buffer converts to.
package org.webrtcncg;

import java.nio.ByteBuffer;

final class I420Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    final ByteBuffer y;
    final ByteBuffer u;
    final ByteBuffer v;
    private int refCount = 1;

    I420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        y = ByteBuffer.allocateDirect(width * height);
        u = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
        v = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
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
        retain();
        return this;
    }

    @Override
    public synchronized void retain() {
        refCount++;
    }

    @Override
    public synchronized void release() {
        // Only counts down: reaching zero frees nothing, whereas WebRTC's I420 buffers run their
        // release callback then.
        if (refCount > 0) {
            refCount--;
        }
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        I420Buffer out = new I420Buffer(scaleWidth, scaleHeight);
        for (int row = 0; row < scaleHeight; row++) {
            // Nearest-pixel sampling with no filtering, where WebRTC scales through libyuv with a
            // box filter.
            int srcRow = cropY + row * cropHeight / Math.max(1, scaleHeight);
            for (int col = 0; col < scaleWidth; col++) {
                int srcCol = cropX + col * cropWidth / Math.max(1, scaleWidth);
                out.y.put(row * scaleWidth + col, y.get(srcRow * width + srcCol));
            }
        }
        int outChromaWidth = (scaleWidth + 1) / 2;
        int chromaWidth = (width + 1) / 2;
        for (int row = 0; row < (scaleHeight + 1) / 2; row++) {
            int srcRow = (cropY + 2 * row * cropHeight / Math.max(1, scaleHeight)) / 2;
            for (int col = 0; col < outChromaWidth; col++) {
                int srcCol = (cropX + 2 * col * cropWidth / Math.max(1, scaleWidth)) / 2;
                out.u.put(row * outChromaWidth + col, u.get(srcRow * chromaWidth + srcCol));
                out.v.put(row * outChromaWidth + col, v.get(srcRow * chromaWidth + srcCol));
            }
        }
        return out;
    }
}
