package com.netease.epay.brick.shareid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one device id per slot in three copies: the app files directory, a hidden directory named
 * after the model, and a fixed directory, both on external storage. Missing or invalid copies are
 * rebuilt from the ones that remain.
 */
public class SharedId
{
    static {
        System.loadLibrary("cpp-share-id");
    }

    private static volatile SharedId instance = null;

    private Context appContext;

    private SharedId(Context context)
    {
        this.appContext = context;
    }

    public static native String getPk(int paramInt);

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept and
     * later ones are ignored.
     */
    public static SharedId getInstance(Context context)
    {
        if (instance == null)
            synchronized (SharedId.class) {
                if (instance == null) {
                    instance = new SharedId(context);
                }
            }
        return instance;
    }

    private void deleteModelDirCopy(String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File hiddenDir = new File(sdcard, LocalFileIo.getModelDirName());
            LocalFileIo.deleteQuietly(hiddenDir, slot);
        }
    }

    private void deleteSystemDirCopy(String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File systemDir = new File(sdcard, LocalFileIo.getSystemDirName());
            LocalFileIo.deleteQuietly(systemDir, slot);
        }
    }

    /**
     * Can create or restore id files as a side effect of collectDeviceIds.
     */
    private String getFirstDeviceId(String slot) {
        DeviceIdInfo info = collectDeviceIds(slot);
        if (info != null) {
            List<String> ids = info.deviceId;
            if (ids != null) {
                if (!ids.isEmpty()) {
                    return (String)info.deviceId.get(0);
                }
            }
        }
        return null;
    }

    native byte[] sharedId(String paramString);

    native byte[] simpleMd5(String paramString);

    native String simpleMd5String(String paramString);

    private byte[] readInternalCopy(String slot) {
        byte[] bytes = LocalFileIo.readFirst36Bytes(this.appContext.getFilesDir(), slot);
        if (!verify(bytes)) {
            LocalFileIo.deleteQuietly(this.appContext.getFilesDir(), slot);
            return null;
        }
        return bytes;
    }

    /**
     * Reads the copy in the system directory on external storage; null if absent or not valid.
     */
    private byte[] readSystemDirCopy(String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File systemDir = new File(sdcard, LocalFileIo.getSystemDirName());
            try {
                // A missing directory is created now for later writes; there is nothing to read
                // yet.
                if (!systemDir.exists()) {
                    systemDir.mkdirs();
                    return null;
                }
            } catch (Exception e) {
            }
            byte[] bytes = LocalFileIo.readFirst36Bytes(systemDir, slot);
            if (!verify(bytes)) {
                deleteSystemDirCopy(slot);
                return null;
            }
            return bytes;
        }
        return null;
    }

    /**
     * Synchronized, so two calls cannot each mint and write a different id. Returns the primary id
     * first and at most two ids, with the bitmask as case info.
     */
    public synchronized DeviceIdInfo collectDeviceIds(String slot) {
        List<String> idArray = new ArrayList();

        byte[] internalCopy = readInternalCopy(slot);
        byte[] modelDirCopy = readModelDirCopy(slot);
        byte[] systemDirCopy = readSystemDirCopy(slot);

        // bit 4: internal copy, bit 2: model dir copy, bit 1: system dir copy
        int fileState = (systemDirCopy == null ? 6 : 7) &
                ((internalCopy == null ? 3 : 7) & (modelDirCopy == null ? 5 : 7));
        switch (fileState) {
            case 0: {
                // none exists -> mint from the hardware id (or a random UUID) and save all.
                byte[] idBytes = DeviceIdSources.getHardwareIdBytes(this.appContext);
                if (idBytes == null) {
                    idBytes = DeviceIdSources.randomUuidBytes();
                }
                byte[] first36Chars = cacheData(idBytes);
                saveAllCopies(first36Chars, slot);
                idArray.add(encodeDeviceId(first36Chars));
                break;
            }
            case 1: {
                // only the system dir copy exists -> restore internal and model dir copies.
                writeInternalCopy(systemDirCopy, slot);
                writeModelDirCopy(systemDirCopy, slot);
                idArray.add(encodeDeviceId(systemDirCopy));
                break;
            }
            case 2: {
                // only the model dir copy exists -> restore internal and system dir copies.
                writeInternalCopy(modelDirCopy, slot);
                writeSystemDirCopy(modelDirCopy, slot);
                idArray.add(encodeDeviceId(modelDirCopy));
                break;
            }
            case 3: {
                // model dir and system dir copies exist -> restore internal from the model dir copy.
                writeInternalCopy(modelDirCopy, slot);
                idArray.add(encodeDeviceId(modelDirCopy));
                // sameBytes compares all 36 stored bytes, not only the 16 id bytes.
                if (!sameBytes(modelDirCopy, systemDirCopy)) {
                    idArray.add(encodeDeviceId(systemDirCopy));
                }
                break;
            }
            case 4: {
                // only the internal copy exists -> restore system dir and model dir copies.
                writeSystemDirCopy(internalCopy, slot);
                writeModelDirCopy(internalCopy, slot);
                idArray.add(encodeDeviceId(internalCopy));
                break;
            }
            case 5: {
                // internal and system dir copies exist -> restore model dir from the system dir copy.
                writeModelDirCopy(systemDirCopy, slot);
                idArray.add(encodeDeviceId(internalCopy));
                if (!sameBytes(internalCopy, systemDirCopy)) {
                    idArray.add(encodeDeviceId(systemDirCopy));
                }
                break;
            }
            case 6: {
                // internal and model dir copies exist -> restore system dir from the model dir copy.
                writeSystemDirCopy(modelDirCopy, slot);
                idArray.add(encodeDeviceId(internalCopy));
                if (!sameBytes(internalCopy, modelDirCopy)) {
                    idArray.add(encodeDeviceId(modelDirCopy));
                }
                break;
            }
            case 7: {
                // all exist -> internal first, then the first copy that differs from it.
                idArray.add(encodeDeviceId(internalCopy));
                if (!sameBytes(internalCopy, modelDirCopy)) {
                    idArray.add(encodeDeviceId(modelDirCopy));
                } else if (!sameBytes(internalCopy, systemDirCopy)) {
                    idArray.add(encodeDeviceId(systemDirCopy));
                }
                break;
            }
            default:
                break;
        }
        return new DeviceIdInfo(Collections.unmodifiableList(idArray), fileState);
    }

    public String getUpperMd5Id(String slot) {
        String md5 = simpleMd5String(getFirstDeviceId(slot));
        return md5 != null ? md5.toUpperCase() : null;
    }

    public String getVersion() {
        return "1.0.1";
    }

    native boolean verify(byte[] paramArrayOfByte);

    native byte[] cacheData(byte[] paramArrayOfByte);

    native byte[] nativeMd5(byte[] paramArrayOfByte, int paramInt);


    private void writeInternalCopy(byte[] data, String slot) {
        LocalFileIo.writeFileForce(this.appContext.getFilesDir(), slot, data, false);
    }

    /**
     * Writes the copy in the model-named hidden directory on external storage.
     */
    private void writeModelDirCopy(byte[] data, String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard, LocalFileIo.getModelDirName());
            // The write is skipped when the directory cannot be created.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            LocalFileIo.writeFileForce(dir, slot, data, true);
        }
    }

    /**
     * Writes the copy in the system directory on external storage.
     */
    private void writeSystemDirCopy(byte[] data, String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard, LocalFileIo.getSystemDirName());
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            LocalFileIo.writeFileForce(dir, slot, data, true);
        }
    }

    /**
     * Writes the data to the internal, model dir and system dir copies.
     */
    private void saveAllCopies(byte[] first36Chars, String slot) {
        writeInternalCopy(first36Chars, slot);
        writeModelDirCopy(first36Chars, slot);
        writeSystemDirCopy(first36Chars, slot);
    }

    /**
     * Stores the hex id {@code showedUUID} in all copies of the slot unless it already is the current id.
     */
    public void refreshId(String showedUUID, String slot) {
        if (TextUtils.isEmpty(showedUUID)) {
            return;
        }
        String ids = getFirstDeviceId(slot);
        // The stored id is uppercase hex from HexCodec, so the comparison is case-sensitive. A
        // lowercase value never matches and is always rewritten.
        if (showedUUID.equals(ids)) {
            return;
        }
        byte[] first36Chars = cacheData(HexCodec.fromHex(showedUUID));
        saveAllCopies(first36Chars, slot);
    }

    /**
     * A null on either side counts as different.
     */
    private boolean sameBytes(byte[] a, byte[] b) {
        if (a == null) {
            return false;
        }
        if (b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the slot file from the app's cache directory.
     */
    private void deleteCacheCopy(String slot) {
        LocalFileIo.deleteQuietly(this.appContext.getCacheDir(), slot);
    }

    /**
     * Reads the copy in the model-named hidden directory on external storage; null if absent or not valid.
     */
    private byte[] readModelDirCopy(String slot) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            File hiddenDir = new File(sdcard, LocalFileIo.getModelDirName());
            try {
                if (!hiddenDir.exists()) {
                    hiddenDir.mkdirs();
                    return null;
                }
            } catch (Exception e) {
            }
            byte[] bytes = LocalFileIo.readFirst36Bytes(hiddenDir, slot);
            if (!verify(bytes)) {
                deleteModelDirCopy(slot);
                return null;
            }
            return bytes;
        }
        return null;
    }

    /**
     * bytes[4..19] as 32 hex chars.
     */
    private String encodeDeviceId(byte[] bytes) {
        // Requires at least 20 bytes. For example, 36 stored bytes give 32 hex chars taken from
        // bytes 4 through 19.
        byte[] truncated = new byte[16];
        System.arraycopy(bytes, 4, truncated, 0, truncated.length);
        return HexCodec.toHex(truncated);
    }
}
