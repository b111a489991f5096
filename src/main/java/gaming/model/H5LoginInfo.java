/*
 * Value holder for a user id whose equality, hash code and text form depend only on that id.
 */
package gaming.model;

import app.util.StringUtils2;

import kotlin.jvm.internal.Intrinsics;

public final class H5LoginInfo {
    public final String userId;

    public H5LoginInfo(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal when they are the same object or their userIds match, and two
        // null ids count as equal.
        if (this != other) {
            if (other instanceof H5LoginInfo) {
                H5LoginInfo info = (H5LoginInfo) other;
                if (Intrinsics.areEqual(this.userId, info.userId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String userId = this.userId;
        // A null id hashes to 0, which is consistent with equals.
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return StringUtils2.finish(StringUtils2.builderOf("H5Login(userId="), this.userId, ")");
    }
}
