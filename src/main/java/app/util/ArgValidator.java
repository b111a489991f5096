package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Works out the "apk" value sent with the push "auth" request. */
public final class ArgValidator {
    private ArgValidator() {
    }

    /**
     * MD5 (lower-case hex) of the app's first signing certificate followed by the token; without a
     * readable signature the package name stands in for the certificate. "" when nothing can be
     * computed.
     */
    public static String computeApk(Context context, String token) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] cert = null;
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    Signature[] sigs = info == null ? null : info.signatures;
                    if (sigs != null && sigs.length > 0 && sigs[0] != null) {
                        cert = sigs[0].toByteArray();
                    }
                } catch (Exception ignored) {
                }
                if (cert == null) {
                    cert = context.getPackageName().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (cert != null) {
                md.update(cert);
            }
            if (token != null) {
                md.update(token.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
