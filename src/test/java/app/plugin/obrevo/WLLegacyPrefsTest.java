/*
 * Checks that MyUser stores the tenant key, the secret key taken from a sealed activation code,
 * and the token so that a new MyUser reads them back. The test seals the activation code with
 * AES/CBC in seal, then sets a null token and an unsealed code. It still expects the earlier
 * values, plus a delay of 999, from the fresh instance.
 */
package app.plugin.obrevo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.eldanex.gamesdk.utils.MyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's legacy user prefs through their own entry, as nothing in the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class WLLegacyPrefsTest {
    @Test
    public void theUserAndTheActivationSecretAreKeptForTheNextInstance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyUser user = MyUser.getInstances(app);
        user.setTenantKey("tenant-1");
        // The activation code is sealed with the tenant key before the SDK's fixed key.
        user.setActivationCodeKey(seal("secret=s1&secretKey=k1", "tenant-1ACTIVATION_KEY_PLACEHOLDER<aes-key-salt>"));
        user.setToken("t1");
        // The null token and the unsealed code that follow are expected to leave the stored t1 and
        // k1 in place.
        user.setToken(null);
        user.setActivationCodeKey("not sealed");

        MyUser again = new MyUser(app);
        assertEquals("tenant-1", again.getTenantKey());
        assertEquals("k1", again.getSecretKey());
        assertEquals("t1", again.getToken());
        assertEquals(999, again.getDelay());
    }

    private static String seal(String text, String password) throws Exception {
        // The password's MD5 hex supplies both values: its first 16 characters become the IV and
        // its last 16 the AES key, each as UTF-8 bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(md5.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
