/*
 * Picks an EGL wrapper from the shared context: none or an EGL14 context gives EglBase14Impl, an
 * EGL10 context gives EglBase10Impl, and any other kind is rejected. The no-argument create and
 * createEglBase10 are shortcuts without a shared context, and parseEglVersion reads the GLES
 * version from a config attribute list.
 */
package app.webrtc.bridge;

import androidx.annotation.Nullable;

import org.webrtcncg.EglBase;
import org.webrtcncg.EglBase10;
import org.webrtcncg.EglBase10Impl;
import org.webrtcncg.EglBase14;
import org.webrtcncg.EglBase14Impl;

public final class EglBaseFactory {

    public static EglBase create(@Nullable EglBase.Context sharedContext, int[] configAttributes) {
        if (sharedContext == null) {
            return new EglBase14Impl(null /* sharedContext */, configAttributes);
        } else if (sharedContext instanceof EglBase14.Context) {
            EglBase14.Context eglBase14Context = (EglBase14.Context) sharedContext;
            return new EglBase14Impl(eglBase14Context.a(), configAttributes);
        } else if (sharedContext instanceof EglBase10.Context) {
            EglBase10.Context eglBase10Context = (EglBase10.Context) sharedContext;
            return new EglBase10Impl(eglBase10Context.a(), configAttributes);
        }

        throw new IllegalArgumentException("Unrecognized Context");
    }


    public static EglBase create() {
        return create(null /* sharedContext */, EglBase.b);
    }


    public static EglBase10 createEglBase10(int[] configAttributes) {
        return new EglBase10Impl(null /* sharedContext */, configAttributes);
    }

    /**
     * Checks every index, not only even ones, and returns at the first 12352, e.g. {12352, 64}
     * gives 3 and {12352, 4} gives 2; a missing key, an unknown value or a key in the last slot
     * gives 1.
     */
    public static int parseEglVersion(int[] configAttributes) {
        for (int i = 0; i < configAttributes.length - 1; i++) {
            // 12352 = EGL_RENDERABLE_TYPE
            if (configAttributes[i] == 12352) {
                int value = configAttributes[i + 1];
                // 4 = EGL_OPENGL_ES2_BIT, 64 = EGL_OPENGL_ES3_BIT_KHR
                if (value != 4) {
                    if (value != 64) {
                        return 1;
                    }
                    return 3;
                }
                return 2;
            }
        }
        return 1;
    }
}
