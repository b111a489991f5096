/*
 * Supplies a device identifier to a listener, caching it in the uniqueId field and under key
 * "uniqueId" in the "obrevo_storage" store. When neither holds a value, a background task tries
 * MediaDrm first, then two system-settings keys, then an MD5 hash of Build properties, and finally
 * a random UUID. Each result is prefixed with its source: "MediaDrm_", "utdid_", "device_" or
 * "random_". The value is saved before the listener is called, so later calls read it back instead
 * of recomputing.
 */
package com.eldanex.storage.protocol;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.eldanex.bridge.listener.GetUniqueIdListener;
import com.eldanex.storage.AsyncTask;
import com.eldanex.storage.StorageProtol;
import com.eldanex.storage.WLStorageFactory;

import app.util.StringUtils2;

import java.security.MessageDigest;
import java.util.UUID;

public class UniqueIdImpl implements UniqueIdProtocol {

    public static final String TAG = "WL_Storage[UniqueId]";
    /**
     * In-memory cache, where null or empty means not loaded yet. The stored value is also copied
     * here by the assignment inside the condition below.
     */
    public String uniqueId;


    @Override
    public void get(final Context context, final GetUniqueIdListener listener) {

        // When the field is empty, the stored string is assigned to the field before it is tested.
        // A stored value thus fills the cache and answers on the caller's thread, while the
        // computed path calls the listener later from the background task.
        if (!TextUtils.isEmpty(uniqueId) || !TextUtils.isEmpty(uniqueId = getStorageProtol(context).getString("uniqueId", ""))) {
            listener.getSuccess(uniqueId);
        } else {
            AsyncTask.run(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"start get uniqueId");
                    // Any exception on the MediaDrm path, including an unsupported scheme or a
                    // failed property read, switches to the settings and Build sources.
                    try {
                        // 1.优先MediaDrm方式获取
                        uniqueId = getUniqueIdByMediaDrm();
                    } catch (Exception e) {
                        Log.e(TAG,"getUniqueIdByMediaDrm fail will getUniqueIdByOthers()!!!");
                        e.printStackTrace();
                        // 2.不行继续其它方式获取
                        uniqueId = getUniqueIdByOthers(context);
                    }

                    Log.d(TAG, StringUtils2.newBuilder("uniqueId=").append(uniqueId).toString());
                    // 3.将uniqueId存本地持久化
                    getStorageProtol(context).save("uniqueId", uniqueId);
                    listener.getSuccess(uniqueId);
                }
            }, 101);
        }
    }

    /**
     * Uses the settings keys and falls back to the Build hash when getUniqueIdByUtdId throws
     * because both keys are empty. The initial "" is always overwritten.
     */
    private String getUniqueIdByOthers(Context context) {
        String uniqueId = "";

        try {
            // 1.优先UtdId方式获取
            uniqueId = getUniqueIdByUtdId(context);
        } catch (Exception e) {
            e.printStackTrace();
            // 2.不行继续用Build信息方式
            uniqueId = getUniqueIdByDevice(context);
        }

        return uniqueId;
    }

    /**
     * get uses this for both the read and the save, so both go through the store named
     * "obrevo_storage".
     */
    private StorageProtol getStorageProtol(Context context) {
        return WLStorageFactory.getInstance().getStorageProtocol(context, "obrevo_storage");
    }

    // 安卓4.3才有
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String getUniqueIdByMediaDrm() throws UnsupportedSchemeException {

        Log.d(TAG,"getUniqueIdByMediaDrm");

        // The MediaDrm scheme is selected by this UUID. If the device does not support it, the
        // constructor throws UnsupportedSchemeException, which get catches.
        UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
        String uniqueID;
        try {
            // The property bytes are Base64-encoded with NO_WRAP so the identifier is one line
            // with no trailing newline.
            uniqueID = new String(Base64.encode(mediaDrm.getPropertyByteArray("deviceUniqueId"), Base64.NO_WRAP));
        } finally {
            // The finally block frees the MediaDrm object even when reading the property throws.
            // close() is used from API 28 (P) and release() below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.close();
            } else {
                mediaDrm.release();
            }
        }
        return StringUtils2.concat("MediaDrm_", uniqueID);
    }

    private String getUniqueIdByDevice(Context context) {

        Log.d(TAG,"getUniqueIdByDevices");

        String uniqueId = "";
        try {
            // The digest depends only on these build fields plus SDK level and release string, so
            // identical values give the same identifier.
            String m_szLongID = Build.BOARD + Build.BRAND
                    + Build.DEVICE + Build.DISPLAY + Build.HOST
                    + Build.ID + Build.BOOTLOADER
                    + Build.MANUFACTURER+ Build.FINGERPRINT
                    + Build.CPU_ABI + Build.CPU_ABI2 + Build.MODEL
                    + Build.PRODUCT + Build.TAGS + Build.TYPE
                    + Build.USER + Build.VERSION.SDK_INT + Build.VERSION.RELEASE;
            //计算md5
            byte[] p = m_szLongID.getBytes();
            // MD5 yields 16 bytes, and Base64 turns those into a 24-character string ending in
            // "==".
            byte[] m_szUniqueID = MessageDigest.getInstance("MD5").digest(p);
            uniqueId = "device_"+ Base64.encodeToString(m_szUniqueID, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if hashing fails. This value differs on every call, but once get saves
            // it, it is reused.
            uniqueId = "random_" + UUID.randomUUID().toString();
        }
        return uniqueId;
    }

    // 从系统设置中读取utdid
    private String getUniqueIdByUtdId(final Context context) {

        Log.d(TAG,"getUniqueIdByUtdId");

        String utdId = "";

        // The second settings key is read only when this one returns null or empty.
        utdId = Settings.System.getString(context.getContentResolver(), "mqBRboGZkQPcAkyk");

        if(TextUtils.isEmpty(utdId)) {
            Log.w(TAG,"getUniqueIdByUtdId by [mqBRboGZkQPcAkyk] fail");
            utdId = Settings.System.getString(context.getContentResolver(), "dxCRMxhQkdGePGnp");
            if(TextUtils.isEmpty(utdId)) {
                Log.w(TAG,"getUniqueIdByUtdId by [dxCRMxhQkdGePGnp] fail");
                // Caught in getUniqueIdByOthers, which then switches to the Build hash.
                throw new IllegalStateException("getUniqueIdByUtdId fail will do getUniqueIdByDevices()!!!");
            }
        }

        return StringUtils2.concat("utdid_", utdId);
    }

}
