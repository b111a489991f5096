/*
 * Maps the byte stored in a patch to a patch algorithm; 0 is BSDIFF.
 */
package patch.archive;

public enum PatchAlgorithm {
    /**
     * bs diff
     */
    BSDIFF((byte)0);

    public final byte patchValue;

    PatchAlgorithm(byte patchValue) {
        this.patchValue = patchValue;
    }

    public static PatchAlgorithm fromPatchValue(byte patchValue) {
        switch (patchValue) {
            case 0: return BSDIFF;
            // Any other byte yields null.
            default: return null;
        }
    }
}
