/*
 * Maps patch file names to one of three patch kinds, each carrying a name and a file-name prefix;
 * the getters return empty strings in place of null fields.
 */
package app.patch.model;

import android.text.TextUtils;

public enum PatchType {
    @Deprecated
    ARCHIVE("archive_patcher","archive"),
    @Deprecated
    ARCHIVE_HDIFF("hdiff_archive_patcher","hdiff_archive"),
    HDIFF_PATCH("HDIFF_PATCH","hdiffpatch");
    public String name;
    public String patchFileNamePrefix;

    PatchType(String name,String patchFileNamePrefix){
        this.name = name;
        this.patchFileNamePrefix = patchFileNamePrefix;
    }

    public String getName() {
        return name == null ? "":name;
    }

    public String getPatchFileNamePrefix() {
        return patchFileNamePrefix == null ? "" : patchFileNamePrefix;
    }


    /**
     * Tests prefixes in declaration order and returns the first match, e.g. "hdiff_archive_01"
     * fails "archive" and matches ARCHIVE_HDIFF; a null, empty or unmatched name yields
     * HDIFF_PATCH.
     */
    public static PatchType create(String fileName){
        if (!TextUtils.isEmpty(fileName)){
            PatchType[] types = PatchType.values();
            for (PatchType type:types){
                if (fileName.startsWith(type.patchFileNamePrefix)){
                    return type;
                }
            }
        }
        return HDIFF_PATCH;
    }


}
