/*
 * Builds an encrypted device fingerprint. getFp gathers model, device, SDK level and coordinates
 * on top of the caller's params, while getFpV2 takes its fields from DFSClient. Both add the
 * persisted ids from SharedId for their slot before packEncrypted records and encrypts the JSON.
 * The output holds the wrapped key in "rk", version "1" in "rpv" and Base64 ciphertext in "data".
 * getUuidMd5 reads the ".android_id" slot, and refreshUUID overwrites the ".android_id_2" slot.
 */
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.os.Build;

import com.netease.epay.brick.dfs.DFSClient;
import com.netease.epay.brick.dfs.FpRecorder;
import com.netease.epay.brick.shareid.crypto.Base64Util;
import com.netease.epay.brick.shareid.crypto.CipherUtil;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevIdWrap {

    /**
     * The first id becomes "uuid" and the rest become "uuidHistory". For example, ids [A, B] give
     * uuid A and history [B], and a single id gives an empty history. Without ids the payload is
     * encrypted unchanged.
     */
    private static JSONObject attachSharedIds(Context context, JSONObject payload, String slot){
        SharedId sharedId = SharedId.getInstance(context.getApplicationContext());
        if (sharedId == null){
            return packEncrypted(payload);
        } else {
            DeviceIdInfo d = sharedId.collectDeviceIds(slot);
            if (d != null && d.deviceId != null && d.deviceId.size() != 0){

                try {
                    payload.put("version", sharedId.getVersion());
                    payload.put("uuid", d.deviceId.get(0));
                    int len = d.deviceId.size();
                    JSONArray jsonArrayIds = new JSONArray();
                    if (len >= 2){
                        for (int i = 1; i < len; i ++){
                            jsonArrayIds.put(d.deviceId.get(i));
                        }
                    }
                    payload.put("uuidHistory", jsonArrayIds);
                    payload.put("case", d.caseInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return packEncrypted(payload);
            }
            return packEncrypted(payload);
        }
    }

    public static JSONObject getFp(Context context, String lat, String lng, Map params) {
        JSONObject jsonObject;
        if (params != null && params.size() > 0) {
            // The params entries seed the object; the fixed device fields below then overwrite any
            // params key with the same name.
            jsonObject = new JSONObject(params);
        } else {
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put("deviceModel", Build.MODEL);
            jsonObject.put("deviceName", Build.DEVICE);
            jsonObject.put("deviceOSVersion", Build.VERSION.SDK_INT);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachSharedIds(context, jsonObject,".android_id");
    }

    public static JSONObject getFpV2(Context context, Map params) {
        return attachSharedIds(context,
                DFSClient.getDeviceInfo(context, params != null && params.size() > 0 ? new JSONObject(params) : null),
                ".android_id_2");
    }

    public static String getUuidMd5(Context context){
        SharedId sharedId = SharedId.getInstance(context.getApplicationContext());
        if (sharedId != null){
            return sharedId.getUpperMd5Id(".android_id");
        } else {
            return null;
        }
    }

    public static void refreshUUID(Context context, String showedUUID) {
        SharedId sharedId = SharedId.getInstance(context.getApplicationContext());
        if (sharedId != null){

            // Only the ".android_id_2" slot used by getFpV2 is overwritten, not the ".android_id"
            // slot that getUuidMd5 reads.
            sharedId.refreshId(showedUUID, ".android_id_2");
        }
    }

    public static JSONObject getFp(Context context, String lat, String lng){
        return getFp(context, lat, lng, null);
    }

    private static JSONObject packEncrypted(JSONObject fp){
        // The plaintext JSON is passed to FpRecorder before encryption.
        FpRecorder.record(fp.toString());
        return encryptPayload(fp.toString());
    }

    private static JSONObject encryptPayload(String plain){
        JSONObject payload = new JSONObject();
        try{
            // random one-time key; the data is encrypted with it and the key with the native public key
            Random random = new SecureRandom();
            byte[] tmp = new byte[16];
            random.nextBytes(tmp);
            byte[] enFp = CipherUtil.encrypt(plain.getBytes(Charset.forName("UTF-8")), tmp);
            String enPassword = CipherUtil.encryptKey(SharedId.getPk(0), tmp);

            String enFpB64 = Base64Util.encode(enFp);

            payload.put("rk", enPassword);
            payload.put("rpv", "1");
            payload.put("data", enFpB64);
        }catch (Exception e){
            e.printStackTrace();
        }

        return payload;
    }
}
