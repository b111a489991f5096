package hpatchz;

import com.eldanex.gamesdk.patch.HPatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives HPatch's native method the hpatchz stand-in under Robolectric (named in
 * robolectric.properties), in place of the JNI library the JVM cannot load.
 */
@Implements(HPatch.class)
public class ShadowHPatch {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int patch(String oldPath, String diffPath, String outPath, long cacheSize) {
        return HPatchz.patch(oldPath, diffPath, outPath, cacheSize);
    }
}
