/*
 * Checks the device fingerprint that DevIdWrap returns by opening the sealed JSON the way a server
 * would. The sealed JSON carries rpv 1, an RSA-encrypted one-time AES key in rk, and the
 * AES-encrypted payload in data. The setup mounts external storage and fixes the android_id, so
 * the id can be rebuilt after its copies are deleted or overwritten. The payload's case field
 * changes with which copies were found. A second test covers a refreshed id that only the second
 * fingerprint format carries.
 */
package com.netease.epay.brick.shareid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The device fingerprint, from its own entry DevIdWrap: nothing in the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintTest {
    /** The server's side of the key the device-id library stand-in hands out. */
    private static final String SERVER_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgNQYzQUIRina7mGPpD/zHiVp2nquqnaWZ6XCc1rGn+fQhI2q03hWcIJ4tpKI22zFwRUM5Ry/xO1PVH0Y/HqRM1TyI4pGlVPT+iAXJ5V+lA8qfW7TZbZ+mnBhFLAqtC4XQalqDxe2uai3amxalJZRDhs4pP2V1jTYwV13+JhfJYSrzdmw/DwJrEOLJIXfBC+reYdA0BYfrclEfPjSEkj1EqcoG4PiklNu0q8eeyaQeEGHn3FQhlvo4n7/dRpDOVCnrofDmVcaABhjhS3nA4iChcPCnMGnPjhpmsvOAp4AsS8L1AWKHRtyo3Yk8jCkUBRRRL/9nyHGY9GDkFuwcad+74uOB32sFASTnVhhU1vHMLXKURAufBRwuX5Z+dsLn4imLzh8hFaZc7/V3LHvsMsocT8MvEYEcJPJgEdng+rf3e4U4P/ECG9tiXRgzyEM5k4M0mVQDFy9e4i4Tus2saA8TAC3nY/M9Rqcr3o6hr2lb5Kf0gBN73GIsmBvVmn3LrCDqzBy3qsstTopmuSj2kOAjY+z72bNbQBzhMELU38oljvR9J2gCnxwf5ymfMHyb0UsS7eGDh1b2RX0rKtYF2flSWPfcVIBAoa1L7b6epwMkzAi6bAucsj+KPDSHwCXILnAxNYtYRO0SLGs5s8vdzXYRIkaxIB35JgVGbvmD9CIYBahpmCn2OoqYGrsEo2DGNQB+6XEaaoDNtTHvMKWMM3ejZxLDNFcIDIt5MsOygBAG4qqohcmhOpEgzA4VFS8ypD48pcGklHVWCJnrznSV2Sd76KHzNKKIxpC9makruB";

    /**
     * Set fresh before each test, together with the mounted external storage the id copies are
     * written to.
     */
    private Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed android_id, so the id regenerated when no copy is left matches the one made
        // earlier in the same test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4680");
    }

    /** What the server reads: the one-time key opened with its private key, then the data. */
    private static JSONObject open(JSONObject sealed) throws Exception {
        // Only version 1 is accepted; rk is Base64 RSA/ECB/PKCS1 ciphertext of the raw AES key,
        // opened with the PKCS#8 private key.
        assertEquals("1", sealed.getString("rpv"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SERVER_KEY))));
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(sealed.getString("rk")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // data is Base64 AES/ECB/PKCS5 ciphertext of UTF-8 JSON under the key recovered from rk.
        return new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(sealed.getString("data"))), StandardCharsets.UTF_8));
    }

    @Test
    public void fingerprintIsSealedAndItsIdSurvivesLostAndBrokenCopies() throws Exception {
        // Coordinates go in as strings and come back unchanged in the payload; case 0 is the first
        // run, with no earlier copy.
        JSONObject fp = open(DevIdWrap.getFp(app, "30.25", "120.16"));
        assertEquals("30.25", fp.getString("latitude"));
        assertEquals(Build.MODEL, fp.getString("deviceModel"));
        assertEquals(0, fp.getInt("case"));
        String id = fp.getString("uuid");
        // The id is 32 uppercase hex characters.
        assertTrue(id.matches("[0-9A-F]{32}"));

        // The app's own copy is gone (reinstall) and the fixed directory's copy is broken: the id
        // comes back from the model directory's copy, and the others are written again.
        File internal = new File(app.getFilesDir(), ".android_id");
        assertTrue(internal.delete());
        File system = new File(Environment.getExternalStorageDirectory(), "Tencent/System/.android_id");
        // Overwrites that copy with 36 zero bytes so it no longer holds the id.
        Files.write(system.toPath(), new byte[36]);
        fp = open(DevIdWrap.getFp(app, "30.25", "120.16"));
        assertEquals(2, fp.getInt("case"));
        assertEquals(id, fp.getString("uuid"));
        // The next call, after the copies were written again, reports case 7; null coordinates are
        // accepted.
        assertEquals(7, open(DevIdWrap.getFp(app, null, null)).getInt("case"));

        // With no copy left the id is made again from the same android_id.
        internal.delete();
        system.delete();
        // The model directory's copy lives under a hidden directory named after Build.MODEL in
        // external storage.
        new File(Environment.getExternalStorageDirectory(), "." + Build.MODEL + "/.android_id").delete();
        assertEquals(id, open(DevIdWrap.getFp(app, null, null)).getString("uuid"));
    }

    @Test
    public void aRefreshedIdIsKeptForTheSecondFingerprintOnly() throws Exception {
        String shown = "00112233445566778899AABBCCDDEEFF";
        // The refreshed id is used by getFpV2 only; getFp keeps its own id, and getUuidMd5 hashes
        // getFp's id.
        DevIdWrap.refreshUUID(app, shown);

        // Entries of the extra map appear as top-level keys in the V2 payload, here scene set to
        // pay.
        JSONObject fp2 = open(DevIdWrap.getFpV2(app, Collections.singletonMap("scene", "pay")));
        assertEquals(shown, fp2.getString("uuid"));
        assertEquals("pay", fp2.getString("scene"));
        String first = open(DevIdWrap.getFp(app, null, null)).getString("uuid");
        assertNotEquals(shown, first);
        // Uppercase hex MD5 of the UTF-8 id, two digits per byte, to compare with getUuidMd5.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(first.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02X", b));
        }
        assertEquals(md5.toString(), DevIdWrap.getUuidMd5(app));
    }
}
