// Stand-in for the WebRTC fork's renderer helpers (org.webrtcncg.RendererCommon), which is not served.
package org.webrtcncg;

import android.graphics.Matrix;

public class RendererCommon {
    /** Turns a column-major 4x4 GL matrix into a 3x3 android.graphics.Matrix. */
    public static Matrix convertMatrixToAndroidGraphicsMatrix(float[] matrix4x4) {
        float[] values = {
                matrix4x4[0], matrix4x4[4], matrix4x4[12],
                matrix4x4[1], matrix4x4[5], matrix4x4[13],
                matrix4x4[3], matrix4x4[7], matrix4x4[15],
        };
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }
}
