/*
 * Maps the byte stored in a patch to a compression algorithm; only 0 is known, as DEFAULT_DEFLATE.
 */
package patch.archive;

/**
 * 压缩算法
 */
public enum CompressionAlgorithm {

    DEFAULT_DEFLATE((byte)0);

    public final byte patchValue;

    CompressionAlgorithm(byte patchValue) {
        this.patchValue = patchValue;
    }

    public static CompressionAlgorithm fromPatchValue(byte patchValue) {

        switch (patchValue) {
            case 0: return DEFAULT_DEFLATE;
            // Any unknown byte yields null.
            default: return null;
        }
    }
}
