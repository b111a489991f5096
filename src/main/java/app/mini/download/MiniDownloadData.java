/*
 * An immutable value identifying a mini-app download by app id, download URL and an optional
 * checksum. The constructor rejects a null app id or URL, but the checksum may be null. Equality
 * and hashing use all three fields, so two instances that differ only in checksum are different
 * keys.
 */
package app.mini.download;

import kotlin.jvm.internal.Intrinsics;

public final class MiniDownloadData {
    public final String appId;
    public final String checksum;
    public final String downloadUrl;

    public MiniDownloadData(String str, String str2, String str3) {
        Intrinsics.checkParameterIsNotNull(str, "appid");
        Intrinsics.checkParameterIsNotNull(str2, "downloadUrl");
        this.appId = str;
        this.downloadUrl = str2;
        this.checksum = str3;
    }

    /**
     * Both strings must be non-empty, e.g. an empty app id makes the data invalid; the checksum is
     * not checked.
     */
    public final boolean isValid() {
        return this.appId.length() > 0 && this.downloadUrl.length() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MiniDownloadData) {
                MiniDownloadData miniDownloadData = (MiniDownloadData) obj;
                if (!Intrinsics.areEqual(this.appId, miniDownloadData.appId) || !Intrinsics.areEqual(this.downloadUrl, miniDownloadData.downloadUrl) || !Intrinsics.areEqual(this.checksum, miniDownloadData.checksum)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.appId;
        // Each field's hash, or 0 for null, is folded in with the usual multiply-by-31 step, in
        // the order app id, URL, checksum.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.downloadUrl;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.checksum;
        return hashCode2 + (str3 != null ? str3.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The checksum is left out of the text.
        StringBuilder sb = new StringBuilder("MiniDownloadData-appid:");
        sb.append(this.appId);
        sb.append(", downloadUrl:");
        sb.append(this.downloadUrl);
        return sb.toString();
    }
}
