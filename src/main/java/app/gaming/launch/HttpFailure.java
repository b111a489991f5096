/*
 * Immutable HTTP failure record holding a status code and a nullable message, with value equality,
 * a hash and a string form.
 */
package app.gaming.launch;

import kotlin.jvm.internal.Intrinsics;

import app.util.StringUtils2;

public final class HttpFailure {
    public final int code;
    public final String message;

    public HttpFailure(int i, String str) {
        this.code = i;
        this.message = str;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HttpFailure) {
                HttpFailure httpFailure = (HttpFailure) obj;
                // Messages compare with null-aware equality, so two failures with the same code
                // and both messages null are equal.
                if (!(this.code == httpFailure.code) || !Intrinsics.areEqual(this.message, httpFailure.message)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = this.code * 31;
        String str = this.message;
        // A null message contributes 0, so (404, null) hashes to 404 * 31 = 12524.
        return i + (str != null ? str.hashCode() : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HttpFail(code=");
        sb.append(this.code);
        sb.append(", msg=");
        return StringUtils2.finish(sb, this.message, ")");
    }
}
