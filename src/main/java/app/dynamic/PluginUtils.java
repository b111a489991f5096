/*
 * Provides static helpers for loading plugin packages into the host app. They cover copying plugin
 * files, unpacking native libraries and secondary dex files, reading apk signatures, parsing
 * manifest components with their intent filters, routing broadcasts to plugin receivers, and AES
 * string encryption. The zip helpers build on each other: findEndOfCentralDirectory locates the
 * central directory, computeCrc checksums it, and loadSecondaryDex compares that checksum and the
 * file time with what saveDexInfo stored in multi-process shared preferences. It then either
 * reuses the earlier extraction or calls performExtraction. The manifest parsers walk an
 * XmlResourceParser by depth and fill ReceiverEntry objects, whose filters matchesIntentFilters
 * can test and whose receivers dispatchStaticBroadcast invokes.
 */
package app.dynamic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginUpdateInfo;
import com.calbetra.agileplugin.PluginInfo;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;

import app.util.StringUtils2;

import app.plugin.update.PluginProcessUtils;
import app.plugin.update.UpdateChecker;

import v.c.plugin.storage.PathManager;

import patch.archive.InflatingWriter;

import file.crc.CrcFile;

import app.plugin.update.Md5Utils;

import app.patch.zip.range.RangeReader;
import app.patch.zip.range.ChunkRange;

import app.plugin.core.multidex.DexExtractTask;
import app.plugin.core.multidex.DexFileFilter;
import app.plugin.core.multidex.ZipEndRecord;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 基础工具类
 *
 */
public class PluginUtils {

    /**
     * Namespace URI passed to every getAttributeValue call in the manifest parsers, so only
     * android:-prefixed attributes such as android:name are read.
     */
    private static final String ANDROID_RESOURCES = "http://schemas.android.com/apk/res/android";
    /**
     * Log tag for the manifest and intent-filter parsers; the other helpers log under their own
     * tags.
     */
    private static final String TAG = "ManifestParser";

    /**
     * Wraps a tag in the shared log prefix, e.g. logTag("ApkSignatures") yields
     * "APlugin[ApkSignatures]".
     */
    public static String logTag(String tag) {
        return "APlugin[" + tag + "]";
    }

    /**
     * Copies the zip entries that suit the device ABI into the single folder at path. It then
     * re-reads each written file and compares its CRC32 with the CRC stored in the zip entry,
     * throwing IOException on the first mismatch.
     */
    public static void extractNativeLibs(File file, String path) throws IOException {
        InputStream inputStream;
        int copyByteCount = 0;
        final int buffSize = 1024 * 1024;
        byte[] buffer = new byte[buffSize];
        final File libFolder = new File(path);
        // The destination folder is created before the archive is opened, so a folder failure is
        // reported without touching the zip.
        if (!libFolder.exists()) {
            if (!libFolder.mkdirs()) {
                throw new IOException("cannot create dest folder: " + libFolder);
            }
        }

        ZipFile zipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        ZipEntry zipEntry;
        while (enumeration.hasMoreElements()) {
            zipEntry = enumeration.nextElement();
            if (zipEntry == null) {
                continue;
            }
            final String so = zipEntry.getName();
            // skip entries that try to escape the target folder
            if (so.contains("../")) {
                continue;
            }
            final String abi = getCpuAbi();
            // For "arm" only names containing armeabi but not armeabi-v7a qualify. For "arm_v7a"
            // any name containing armeabi qualifies, which covers both the armeabi and armeabi-v7a
            // folders. "arm64" takes arm64-v8a and "x86" any name containing x86, each limited to
            // .so files. The last three ABI values accept every entry.
            boolean needCopy = ("arm".equals(abi) &&
                    so.contains("armeabi") && !so.contains("armeabi-v7a") && so.endsWith(".so")) ||
                    ("arm_v7a".equals(abi) && so.contains("armeabi") && so.endsWith(".so")) ||
                    ("arm64".equals(abi) && so.contains("arm64-v8a") && so.endsWith(".so")) ||
                    ("x86".equals(abi) && so.contains("x86") && so.endsWith(".so")) ||
                    "x86_64".equals(abi) || "mips".equals(abi) || "mips64".equals(abi);
            if (!needCopy) {
                continue;
            }
            // Only the part after the last separator is kept, so "lib/arm64-v8a/libfoo.so" is
            // written as path/libfoo.so and the archive's folder structure is flattened.
            int pos = so.lastIndexOf(File.separator);
            final String libPath = path + File.separator + so.substring(pos + 1);
            inputStream = zipFile.getInputStream(zipEntry);
            File outSoFile = new File(libPath);
            if (!outSoFile.exists()) {
                File parentFile = outSoFile.getParentFile();
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        throw new IOException("cannot create parent dir: " + parentFile);
                    }
                }
                if (!outSoFile.createNewFile()) {
                    throw new IOException("cannot create dest file: " + outSoFile);
                }
            }


            // FileOutputStream truncates a file that already exists, so an earlier copy is
            // replaced rather than appended to.
            FileOutputStream fos = new FileOutputStream(outSoFile);

            while ((copyByteCount = inputStream.read(buffer)) > 0) {

                fos.write(buffer, 0, copyByteCount);
            }
            inputStream.close();
            fos.close();

            // The CRC is computed from the bytes now on disk, not from the copy loop, so data lost
            // while writing is also caught.
            CRC32 soCrc = new CRC32();
            FileInputStream soCrcIs = new FileInputStream(outSoFile);
            CheckedInputStream soCkIs = new CheckedInputStream(soCrcIs, soCrc);
            byte[] buf = new byte[4 * 1024];
            while (soCkIs.read(buf, 0, buf.length) != -1) {
            }
            soCkIs.close();
            // ZipEntry.getCrc returns -1 when the archive records no CRC, and a CRC32 value is
            // never negative, so such an entry also fails the check.
            if (Long.valueOf(soCrc.getValue()) != zipEntry.getCrc()) {
                zipFile.close();
                throw new IOException("unzip so exception, check crc fail.");
            }

        }
        zipFile.close();

    }

    /**
     * Scans backwards from the latest possible start of the end-of-central-directory record for
     * its signature, then reads the directory size and offset that follow. Example: for a
     * 1000-byte zip without a comment, the record starts at 978 and the first read matches.
     */
    public static ZipEndRecord findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        long expectedPosition = raf.length() - 22; // 22 when file comment is
        // empty
        if (expectedPosition < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }
        // A trailing zip comment takes at most 0xFFFF bytes, so the search goes back no more than
        // 0x10000 bytes, clamped at the file start.
        long minPosition = expectedPosition - 0x10000;
        if (minPosition < 0) {
            minPosition = 0;
        }
        // Zip fields are little-endian while RandomAccessFile.readInt reads big-endian, so the
        // signature is byte-swapped once here instead of swapping every read.
        int endSignature = Integer.reverseBytes(ENDSIG);
        long position = expectedPosition;
        // The loop stops at the first match seen while moving backwards, which is the match
        // closest to the end of the file.
        do {
            raf.seek(position);
            if (raf.readInt() == endSignature) {
                break;
            }
        } while (--position >= minPosition);
        // position drops below minPosition only when no offset in the window matched.
        if (position < minPosition) {
            throw new ZipException("End Of Central Directory signature not found");
        }
        // The four 2-byte fields between the signature and the directory size are skipped because
        // only size and offset are needed.
        raf.skipBytes(2); /* diskNumber */
        raf.skipBytes(2); /* disk */
        raf.skipBytes(2); /* thisTotal */
        raf.skipBytes(2); /* total */
        ZipEndRecord record = new ZipEndRecord();
        // Masking with 0xFFFFFFFFL reads the 32-bit size and offset as unsigned, so values above 2
        // GiB stay positive.
        record.size = (long) Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        record.offset = (long) Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return record;
    }

    /**
     * Checksums only the central directory bytes, not the whole archive. This keeps it cheap for
     * large files while still covering every entry's name, sizes and stored CRC.
     */
    public static long computeCrc(final File archive) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(archive, "r");
        long crc;
        try {
            ZipEndRecord zipEndRecord = findEndOfCentralDirectory(raf);
            CRC32 crc32 = new CRC32();
            long toRead = zipEndRecord.size;
            raf.seek(zipEndRecord.offset);
            // Reads happen in chunks of at most 16384 bytes. A 40000-byte directory is read as
            // 16384, 16384 and 7232 bytes, after which toRead reaches 0 and the loop ends.
            int readLoop = (int) Math.min(16384L, toRead);
            byte[] buffer = new byte[16384];
            int initBeg = 0;
            int len = initBeg;
            len = raf.read(buffer, initBeg, readLoop);
            // A -1 read ends the loop if the file stops before the directory size is reached,
            // leaving the CRC of the bytes actually read.
            while (len != -1) {
                crc32.update(buffer, initBeg, len);
                toRead -= len;
                if (toRead == 0) {
                    break;
                }
                readLoop = (int) Math.min(16384L, toRead);
                len = raf.read(buffer, initBeg, readLoop);
            }
            crc = crc32.getValue();
        } finally {
            raf.close();
        }
        // Stored CRCs are read back from preferences with -1 as the default, so a computed -1 is
        // moved to -2 to keep the two apart.
        return crc == -1 ? -2 : crc;
    }

    /**
     * The version is the last "-"-separated part of the single file in the process's version
     * folder. A file named "3-4" gives "4", and the fresh marker "0" gives "0".
     */
    public static String getExtractedVersion(Context context, String processName) {
        File found = findExtractedFile(context, processName);
        if (found == null) {
            return null;
        }
        String[] arr = found.getName().split("-");
        return arr[arr.length - 1];
    }

    /**
     * Renames the version file so its name holds the previous version and the new one; renameTo's
     * result is returned. Example: "0" with version "5" becomes "5", then "5" with "6" becomes
     * "5-6", and "5-6" with "7" becomes "6-7", so at most two versions appear in the name.
     */
    public static boolean updateExtractedVersion(Context context, String processName, String version) {
        File found = findExtractedFile(context, processName);
        if (found == null) {
            return false;
        }
        String[] arr = found.getName().split("-");
        // keep the current suffix in front unless this is the initial "0" marker
        String newName = !"0".equals(arr[arr.length - 1]) ? arr[arr.length - 1] + "-" + version : version;
        return found.renameTo(new File(found.getParent(), newName));
    }

    /**
     * Returns the only file in the process's version folder, or null when the folder holds several
     * files. When the folder is empty, it creates and returns an empty file named "0". Null is
     * also returned when the path is not a directory or the marker cannot be created.
     */
    public static File findExtractedFile(Context context, String processName) {
        File version = PathManager.getInstance(context).getVersionDir(processName);
        if (version.isDirectory()) {
            File[] files = version.listFiles();
            if (files.length > 0) {
                // With more than one file the current version is ambiguous, so callers get null
                // instead of an arbitrary pick.
                return files.length > 1 ? null : files[0];
            }

            File dex = new File(version, "0");
            try {
                boolean tmp = dex.createNewFile();
                if (tmp) {
                    return dex;
                }

            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses reflection to obtain the current ActivityThread and call its hidden getPackageInfo with
     * the given ApplicationInfo, a null CompatibilityInfo and CONTEXT_INCLUDE_CODE. The returned
     * object is discarded, so only the side effect of the call matters. Any failure, including the
     * method not existing on the running platform, is logged and swallowed.
     */
    public static void addLoadedApk(ApplicationInfo appInfo) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            // Holds the ActivityThread returned by currentActivityThread; the later invoke uses it
            // as the receiver of getPackageInfo.
            Object loadedApk = method.invoke(null);
            Class<?> compatibilityInfo = Class.forName("android.content.res.CompatibilityInfo");
            Method getPackageInfo = clazz.getDeclaredMethod("getPackageInfo", ApplicationInfo.class, compatibilityInfo, int.class);
            getPackageInfo.setAccessible(true);
            getPackageInfo.invoke(loadedApk, appInfo, null, Context.CONTEXT_INCLUDE_CODE);

        } catch (Throwable e) {
            Log.e("APlugin", "add LoadedApk error: ", e);
        }
    }

    /**
     * File.lastModified gives 0 for a missing file. A -1 is mapped to -2 so it cannot match the -1
     * default read back from preferences in loadSecondaryDex.
     */
    public static long getFileTimestamp(final File sourceApk) {
        long timeStamp = sourceApk.lastModified();
        return (timeStamp == -1) ? -2 : timeStamp;
    }

    /**
     * The preferences file is named by the given prefix and opened with MODE_MULTI_PROCESS, so
     * values written in one process are reread from disk when another process asks for them.
     */
    public static SharedPreferences getMultiDexPrefs(Context context, String processName) {
        return context.getSharedPreferences(processName + "_multidex.version", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Stores what loadSecondaryDex and loadExistingSecondaryDex later compare: the apk timestamp
     * and central-directory CRC, plus each extracted file's CRC and modification time. The
     * preferences file is chosen by dexPrefix and every key starts with processName, so one file
     * can hold entries for several processes.
     */
    public static void saveDexInfo(Context context, String processName, long timeStamp, long crc, List<CrcFile> extractedFiles, String dexPrefix) {
        // Save timestamp, crc
        SharedPreferences multiDexPreferences = getMultiDexPrefs(context, dexPrefix);
        SharedPreferences.Editor edit = multiDexPreferences.edit();
        edit.putLong(processName + "timestamp", timeStamp);
        edit.putLong(processName + "crc", crc);

        // Save extracted files number, crc
        edit.putInt(processName + "dex.number", extractedFiles.size() + 1);
        int i = 2;
        for (CrcFile extractedFile : extractedFiles) {
            edit.putLong(processName + "dex.crc." + i, extractedFile.crc);
            // The modification time is read now, after extraction, so any later change to the file
            // makes loadExistingSecondaryDex reject it.
            edit.putLong(processName + "dex.time." + i, extractedFile.lastModified());
            i++;
        }
        // commit writes synchronously, so the values are on disk before loadSecondaryDex releases
        // its lock.
        edit.commit();
    }

    /**
     * Signature searched for by findEndOfCentralDirectory; it is kept as a normal int and
     * byte-swapped there before being compared with readInt results.
     */
    private static final int ENDSIG = 101010256;


    /**
     * Removes one trailing underscore from the component's class name when toRestore is set and
     * keeps the package. For example, "com.example.Foo_" becomes "com.example.Foo". Intents
     * without a component, or whose class does not end in an underscore, are left unchanged.
     */
    public static void restoreComponentName(Intent intent, boolean toRestore) {
        if (intent != null && toRestore) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                String name = componentName.getClassName();
                if (name.endsWith("_")) {
                    name = name.substring(0, name.length() - 1);
                    intent.setComponent(new ComponentName(componentName.getPackageName(), name));
                }
            }
        }
    }

    /**
     * Delivers an intent to a plugin receiver declared in its manifest. If the registry selects
     * the current process, the receiver is created once through the plugin's class loader, cached
     * on targetReceiver, and its onReceive is called directly on the calling thread. Otherwise the
     * intent is wrapped and sent with startService to the transit service registered for the
     * target process. A null targetReceiver does nothing.
     */
    public static void dispatchStaticBroadcast(Intent intent, Context context, String plugName, ReceiverEntry targetReceiver, PluginInfo pluginInfo) {
        if (targetReceiver != null) {
            String targetProcess = DynamicProxyManager.getInstance().registry.selectProcess(targetReceiver);
            // The current process name is looked up once and cached in PluginProcessUtils.tag. The
            // check is repeated inside the lock so concurrent callers do not both scan the running
            // processes.
            if (TextUtils.isEmpty(PluginProcessUtils.tag)) {
                synchronized (PluginProcessUtils.class) {
                    if (TextUtils.isEmpty(PluginProcessUtils.tag)) {
                        int pid = android.os.Process.myPid();
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager != null
                                ? activityManager.getRunningAppProcesses() : null;
                        if (appProcesses != null) {
                            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                if (appProcess.pid == pid) {
                                    PluginProcessUtils.tag = appProcess.processName;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (PluginProcessUtils.tag.equals(targetProcess)) {
                if (targetReceiver.receiver == null) {
                    //load class
                    try {
                        String componentClassName = targetReceiver.componentInfo.name;
                        Class<?> clazz = AgilePluginManager.instance().getPlugin(plugName).getClassLoader().loadClass(componentClassName);
                        // Needs a public no-argument constructor; any failure leaves receiver
                        // null, which is logged below instead of thrown.
                        targetReceiver.receiver = (BroadcastReceiver) clazz.getConstructor().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (targetReceiver.receiver != null) {
                    targetReceiver.receiver.onReceive(context, intent);
                } else {
                    Log.e(logTag(plugName), "sendBroadcastToStaticReceiver create receiver fail:" + targetReceiver.componentInfo.name);
                }
            } else {
                // deliver through the transit service of the receiver's process
                String processName = DynamicProxyManager.getInstance().registry.selectProcess(targetReceiver);
                ProxyRegistry registry = DynamicProxyManager.getInstance().registry;
                // Transit services are keyed by process name; when none is registered for that
                // process, no intent is sent.
                ServiceInfo serviceInfo = registry.transitServices.get(processName);
                ComponentName componentName = null;
                if (serviceInfo != null) {
                    componentName = new ComponentName(registry.packageName, serviceInfo.name);
                }
                if (componentName != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setComponent(componentName);
                    // The receiving service gets the receiver's class name, the plugin info as
                    // JSON, the original intent, and a transit type marking this as a broadcast.
                    broadcastIntent.putExtra("agile_component_name", targetReceiver.componentInfo.name);
                    broadcastIntent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
                    broadcastIntent.putExtra("agile_real_intent", intent);
                    broadcastIntent.putExtra("agile_transit_type", "transit_type_broadcast");
                    context.startService(broadcastIntent);
                }

            }
        }
    }

    public static void copyPluginFile(final AgilePlugin plugin, final Context context, final String srcPath, final String dstPath) throws IOException {
        InputStream is = null;
        if (srcPath.startsWith("asset://")) {
            String assetDir = srcPath.replace("asset://", "");
            AssetManager am = context.getAssets();
            is = am.open(assetDir);
        } else {
            is = new FileInputStream(new File(srcPath));
        }

        // available() is only an estimate of the remaining bytes; three times that estimate is
        // passed with the destination path to ensureSpace before anything is written.
        StringUtils2.ensureSpace(is.available() * 3, dstPath);

        File dstFile = new File(dstPath);
        // The file is deleted first and recreated with createNewFile, so the copy starts from an
        // empty file; failure at either step is thrown as IOException.
        if (dstFile.exists()) {
            if (!dstFile.delete()) {
                throw new IOException("delete file: " + dstFile + " fail.");
            }
        }
        if (!dstFile.createNewFile()) {
            throw new IOException("create file: " + dstFile + " fail.");
        }
        OutputStream os = new FileOutputStream(new File(dstPath));
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
        closeQuietly(is);
        closeQuietly(os);
    }

    /**
     * Closes a possibly null Closeable and prints any exception instead of throwing, so it can be
     * called from finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the parser to the end tag of the current element, or to the document end. Called
     * right after a START_TAG, nested end tags lie deeper than outerDepth, so only the element's
     * own end tag stops the loop.
     */
    public static void skipSubTree(XmlPullParser xml) throws IOException, XmlPullParserException {
        int outerDepth = xml.getDepth();
        int type;
        while ((type = xml.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || xml.getDepth() > outerDepth)) {
        }
    }

    /**
     * Reads every <intent-filter> inside the current element, at any depth, and appends the
     * filters that parse to intentResolver.intentFilters. The list is created at the first
     * <intent-filter> tag even if that filter then fails. Errors are logged, not thrown, so one
     * bad filter does not stop the manifest walk.
     */
    public static void parseIntentFilters(ReceiverEntry intentResolver, XmlResourceParser parser) throws IOException, XmlPullParserException {
        final int outerDepth = parser.getDepth();
        int type;

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            // END_TAG and TEXT events carry nothing to read; only START_TAG names are examined.
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            String nodeName = parser.getName();
            if (nodeName != null && nodeName.equals("intent-filter")) {
                if (intentResolver.intentFilters == null) {
                    intentResolver.intentFilters = new ArrayList<IntentFilter>();
                }
                final IntentFilter intentFilter = new IntentFilter();
                // One-element array used as an out-parameter for the error text parseIntentFilter
                // sets when it returns false.
                String stringHolder[] = new String[1];
                try {
                    if (parseIntentFilter(parser, intentFilter, stringHolder)) {
                        intentResolver.intentFilters.add(intentFilter);
                    } else {
                        Log.e(TAG, "parse intent filter err: " + stringHolder[0]);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse intent filter exception: ", e);
                }
            }
        }
    }

    /**
     * Returns true at the first matching filter, and a null or empty list never matches. The type
     * is resolved through the content resolver, so content: URIs without an explicit type can
     * still match mimeType filters. IntentFilter.match returns negative codes for mismatches, so
     * any value from zero up counts as a match.
     */
    public static boolean matchesIntentFilters(Context context, Intent intent, List<IntentFilter> intentFilters) {
        if (intentFilters == null || intentFilters.size() < 1) {
            return false;
        }
        String action = intent.getAction();
        String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
        Uri data = intent.getData();
        String scheme = intent.getScheme();
        Set<String> categories = intent.getCategories();
        for (IntentFilter filter : intentFilters) {
            int match = filter.match(action, resolvedType, scheme, data, categories, "ComponentList");
            if (match >= 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fills filter from the children of the current <intent-filter> element and returns true at
     * the filter's end tag. It returns false early, with a message in stringHolder[0], when an
     * action or category lacks android:name or a mimeType is malformed. In that case the parser
     * stays inside the filter.
     */
    public static boolean parseIntentFilter(XmlResourceParser parser,
                                            IntentFilter filter, String[] stringHolder) throws IOException,
            XmlPullParserException {
        final int outerDepth = parser.getDepth();
        int type;

        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String nodeName = parser.getName();
            if (nodeName.equals("action")) {
                String value = parser.getAttributeValue(
                        ANDROID_RESOURCES, "name");
                if (value == null || value.equals("")) {
                    stringHolder[0] = "No value supplied for <android:name>";
                    return false;
                }
                // Skipping the rest of <action> keeps any nested tags from being read as further
                // children of the filter.
                skipSubTree(parser);

                filter.addAction(value);
            } else if (nodeName.equals("category")) {
                String value = parser.getAttributeValue(
                        ANDROID_RESOURCES, "name");
                if (value == null || value.equals("")) {
                    stringHolder[0] = "No value supplied for <android:name>";
                    return false;
                }
                skipSubTree(parser);

                filter.addCategory(value);

            } else if (nodeName.equals("data")) {
                String str = parser.getAttributeValue(
                        ANDROID_RESOURCES, "mimeType");
                // Every attribute of <data> is optional and adds only its own part, so one <data>
                // tag can set type, scheme, scheme-specific part, authority and path together.
                if (str != null) {
                    try {
                        filter.addDataType(str);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        stringHolder[0] = e.toString();
                        return false;
                    }
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "scheme");
                if (str != null) {
                    filter.addDataScheme(str);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "ssp");
                if (str != null) {
                    filter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_LITERAL);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "sspPrefix");
                if (str != null) {
                    filter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_PREFIX);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "sspPattern");
                if (str != null) {
                    filter.addDataSchemeSpecificPart(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }

                String host = parser.getAttributeValue(
                        ANDROID_RESOURCES, "host");
                String port = parser.getAttributeValue(
                        ANDROID_RESOURCES, "port");
                // A port is used only together with a host; a null port passed to addDataAuthority
                // matches any port.
                if (host != null) {
                    filter.addDataAuthority(host, port);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "path");
                if (str != null) {
                    filter.addDataPath(str, PatternMatcher.PATTERN_LITERAL);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "pathPrefix");
                if (str != null) {
                    filter.addDataPath(str, PatternMatcher.PATTERN_PREFIX);
                }

                str = parser.getAttributeValue(ANDROID_RESOURCES, "pathPattern");
                if (str != null) {
                    filter.addDataPath(str, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }

                skipSubTree(parser);

            } else {
                // Unknown children are logged and skipped whole rather than failing the filter.
                Log.w(TAG, "Unknown element under <intent-filter>: "
                        + parser.getName() + " " + parser.getPositionDescription());

                skipSubTree(parser);
            }
        }

        return true;
    }

    /**
     * Finds the first <application> element below the current position and reads intent filters
     * for each <activity>, <service> and <receiver> whose android:name is already a key in pkg's
     * maps. Receivers are also indexed under every action of their filters in
     * pkg.componentListMap, so one receiver can appear under several actions. Returns true once
     * that <application> ends and false when none is found.
     */
    public static boolean parseApplicationComponents(XmlResourceParser parser, PluginPackage pkg) throws IOException, XmlPullParserException {
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            String tagName = parser.getName();
            // Tags other than <application> are passed over, but their children are still visited
            // by this loop.
            if (!"application".equals(tagName)) {
                continue;
            }
            int appDepth = parser.getDepth();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > appDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                String componentTag = parser.getName();
                ReceiverEntry component = null;
                if ("activity".equals(componentTag)) {
                    final String clsName = parser.getAttributeValue(ANDROID_RESOURCES, "name");
                    // The class name is looked up exactly as written in the manifest; components
                    // missing from the map are ignored.
                    if (TextUtils.isEmpty(clsName)) {
                        continue;
                    }
                    component = pkg.activityMap.get(clsName);
                    if (component == null) {
                        continue;
                    }

                } else if ("service".equals(componentTag)) {
                    final String clsName = parser.getAttributeValue(ANDROID_RESOURCES, "name");
                    if (TextUtils.isEmpty(clsName)) {
                        continue;
                    }
                    component = pkg.serviceMap.get(clsName);
                    if (component == null) {
                        continue;
                    }

                } else if ("receiver".equals(componentTag)) {
                    ReceiverEntry receiver = null;
                    final String clsName = parser.getAttributeValue(ANDROID_RESOURCES, "name");
                    if (TextUtils.isEmpty(clsName)) {
                        continue;
                    }
                    receiver = pkg.receiverMap.get(clsName);
                    if (receiver == null) {
                        continue;
                    }
                    // add intent
                    parseIntentFilters(receiver, parser);
                    // A receiver without any <intent-filter> tag is not indexed by action. Its
                    // component variable stays null, so the shared parse below does not read it a
                    // second time.
                    if (receiver.intentFilters == null) {
                        continue;
                    }
                    for (IntentFilter intentFilter : receiver.intentFilters) {
                        for (int i = 0; i < intentFilter.countActions(); i++) {
                            final String action = intentFilter.getAction(i);
                            // An empty action is only logged; it is still used as a key below.
                            if (TextUtils.isEmpty(action)) {
                                Log.e(pkg.tag, "put receiver action is null, receiver: " + receiver.componentInfo.name);
                            }

                            List<ReceiverEntry> receivers = pkg.componentListMap.get(action);
                            if (receivers == null) {
                                receivers = new ArrayList<ReceiverEntry>(1);
                                pkg.componentListMap.put(action, receivers);
                            }
                            receivers.add(receiver);
                        }
                    }

                }
                // providers and other tags have no intent filters parsed
                if (component == null) {
                    continue;
                }
                // For activities and services this reads the component's intent filters into the
                // same ReceiverEntry held in pkg's map.
                parseIntentFilters(component, parser);
            }

            return true;
        }
        return false;
    }

    /**
     * Recursively deletes regular files whose name contains keyword and keeps every directory; a
     * missing file counts as success. With keyword "tmp", "a.tmp" and "tmp_b" are removed while
     * "a.dex" stays. A null or empty keyword returns false, and the walk stops with false at the
     * first file that cannot be deleted.
     */
    public static boolean deleteFilesContaining(File file, String keyword) {
        if (file == null || keyword == null || keyword.length() <= 0) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    if (!deleteFilesContaining(child, keyword)) {
                        return false;
                    }
                }
            }
        } else if (file.getName().contains(keyword)) {
            return file.delete();
        }
        return true;
    }

    /**
     * Deletes file and everything below it except the absolute paths listed in keepPaths, removing
     * children before their directory. A kept path is not descended into, so its contents survive
     * too. Returns false at the first failed delete; a missing file counts as success.
     */
    public static boolean deleteExcept(File file, HashSet<String> keepPaths) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    if ((keepPaths == null || !keepPaths.contains(child.getAbsolutePath()))
                            && !deleteExcept(child, keepPaths)) {
                        return false;
                    }
                }
            }
        }
        // The starting path itself is also spared when it is listed.
        if (keepPaths != null && keepPaths.contains(file.getAbsolutePath())) {
            return true;
        }
        return file.delete();
    }

    /**
     * A null path deletes nothing and returns false.
     */
    public static boolean deletePathExcept(String path, HashSet<String> keepPaths) {
        if (path != null) {
            return deleteExcept(new File(path), keepPaths);
        }
        return false;
    }

    /**
     * Sums file lengths below file recursively. Directories add no size of their own, and null or
     * missing paths count as 0.
     */
    public static long getTotalSize(File file) {
        long size = 0L;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        size += getTotalSize(child);
                    }
                }
                return size;
            }
            size = file.length();
        }
        return size;
    }

    /**
     * Builds a PackageInfo for an apk through PackageManager and attaches signatures taken from
     * its jar certificates. Signatures are computed only when the archive has an entry named
     * META-INF/CERT.RSA, or when opening it as a zip fails. Otherwise signatures stays null.
     */
    public static PackageInfo getPackageInfoWithSignatures(PackageManager packageManager, String apkPath) {
        Signature[] signatures = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            ZipEntry zipEntry;
            while (enumeration.hasMoreElements()) {
                zipEntry = enumeration.nextElement();
                if (zipEntry != null && "META-INF/CERT.RSA".equals(zipEntry.getName())) {
                    signatures = getApkSignatures(apkPath);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(logTag("ApkSignatures"), "get signatures fail: ", e);
            Log.e(logTag("ApkSignatures"), "try get signatures from apk...");
            // The fallback runs the same certificate scan; the timing is only for the log.
            long startTime = System.currentTimeMillis();
            signatures = getApkSignatures(apkPath);
            Log.e(logTag("ApkSignatures"), "get signatures from apk cost: " +
                    (System.currentTimeMillis() - startTime) + "ms");
        } finally {
            closeQuietly(zipFile);
        }

        final PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS |
                        PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS |
                        PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
        // The flags passed above do not include GET_SIGNATURES, so the signatures computed here
        // replace the field.
        packageInfo.signatures = signatures;
        return packageInfo;
    }

    /**
     * Reads every non-directory entry outside META-INF/ so JarFile verifies it, and requires all
     * of them to carry the same certificate array. It returns one Signature per certificate, built
     * from its encoded form. An unsigned entry, differing certificates, an archive with no such
     * entries, or an error all give null.
     */
    public static Signature[] getApkSignatures(final String apkPath) {
        JarFile jarFile = null;
        Certificate[] certs = null;
        try {
            jarFile = new JarFile(apkPath);
            // One 2 KiB buffer is shared by every entry, since the data read is discarded.
            final byte[] readBuffer = new byte[2 * 1024];
            Enumeration<JarEntry> en = jarFile.entries();
            while (en.hasMoreElements()) {
                final JarEntry je = en.nextElement();
                if (je.isDirectory()) {
                    continue;
                }
                final String name = je.getName();
                if (!name.startsWith("META-INF/")) {
                    final Certificate[] entryCerts = loadCertificates(jarFile, je, readBuffer);
                    // Arrays.equals compares the arrays element by element, so the same
                    // certificates in another order count as different.
                    if (entryCerts == null || (certs != null && !Arrays.equals(certs, entryCerts))) {
                        return null;
                    }
                    certs = entryCerts;
                }
            }
            if (certs != null && certs.length > 0) {
                Signature[] results = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    results[i] = new Signature(certs[i].getEncoded());
                }
                return results;
            }
        } catch (Exception e) {
            Log.e(logTag("ApkSignatures"), "get signatures fail: ", e);
        } finally {
            closeQuietly(jarFile);
        }
        return null;
    }

    /**
     * JarFile fills in an entry's certificates only after the entry has been read to the end, so
     * the stream is drained first. Read errors and runtime failures during verification, such as a
     * SecurityException for a digest mismatch, return null.
     */
    public static Certificate[] loadCertificates(final JarFile jarFile, final JarEntry je, final byte[] readBuffer) {
        try {
            final InputStream is = new BufferedInputStream(jarFile.getInputStream(je));
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            return je.getCertificates();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get arch abi.
     */
    public static String getCpuAbi() {
        // The ABI is inferred from the library search path. "/system/lib64:/vendor/lib64" gives
        // "arm64". "/system/lib:/vendor/lib" gives "arm_v7a" when Build.SUPPORTED_ABIS lists
        // armeabi-v7a, and "arm" otherwise. Any other path also yields "arm".
        String libPath = System.getProperty("java.library.path", "/system/lib");
        if (libPath == null) {
            return "arm";
        }

        HashSet<String> ALL_LIB_FOLDER = new HashSet<>(Arrays.asList(libPath.split(":")));

        if (ALL_LIB_FOLDER.contains("/system/lib64") && !ALL_LIB_FOLDER.contains("/system/lib")) {
            return "arm64";
        }

        //armv7
        if (ALL_LIB_FOLDER.contains("/system/lib")) {
            Set<String> abis = new HashSet<>();
            abis.addAll((Arrays.asList(Build.SUPPORTED_ABIS)));
            if (abis.contains("armeabi-v7a")) {
                return "arm_v7a";
            }
        }

        return "arm";
    }

    public static String readCheckCode(final Context context, final String dexPath) {
        InputStream inputStream = null;
        try {
            if (dexPath.startsWith("asset://")) {
                String assetDir = dexPath.replace("asset://", "");
                AssetManager am = context.getAssets();
                inputStream = am.open(assetDir);
            } else {
                inputStream = new FileInputStream(new File(dexPath));
            }
            byte[] buffer = new byte[32];
            inputStream.read(buffer, 0, buffer.length);
            return new String(buffer, "utf-8");
        } catch (FileNotFoundException e) {
            Log.e("APlugin", "get check code error: ", e);
        } catch (IOException e) {
            Log.e("APlugin", "get check code error: ", e);
        } finally {
            closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Builds an install result carrying the plugin's name and version code, the fixed result code
     * set below, and the caller's channel, error code and message.
     */
    public static final WLPluginInstallResult createInstallResult(AgilePlugin plugin, String channel, int errorCode, String extraMsg) {
        WLPluginInstallResult result = new WLPluginInstallResult(plugin.getPluginName());
        result.installResultCode = 120;
        result.currentVersion = plugin.getVersionCode();
        result.errorCode = errorCode;
        result.channel = channel;
        result.extraMsg = extraMsg;
        return result;
    }

    /**
     * Reads a little-endian int n at offset 16 after skipping 16 bytes. It then skips n + 12 - 20
     * + 8 = n more bytes and returns the little-endian int at offset 20 + n. Example: n = 100
     * returns the value at offset 120. A null stream or any read error returns 0, and the stream
     * is left open for the caller.
     */
    public static int readDexVersion(final InputStream inputStream) {
        DataInputStream inputDis = null;
        try {
            if (inputStream == null) {
                return 0;
            }
            inputDis = new DataInputStream(inputStream);
            long skip = inputDis.skip(8 * 2);
            inputDis.skip(Integer.reverseBytes(inputDis.readInt()) + 12 - (skip + 4) + 8);
            return Integer.reverseBytes(inputDis.readInt());
        } catch (Exception e) {
            Log.e("APlugin", "exception: ", e);
        }
        return 0;
    }

    /**
     * Encrypts content with AES/CBC/PKCS5Padding and returns URL-safe Base64 without line breaks.
     * Key and IV come from the MD5 digest string of the salt constant followed by password, or of
     * the salt alone when password is empty.
     */
    public static String encryptAes(String content, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(password)) {
            password = "<aes-key-salt>" + password;
        } else {
            password = "<aes-key-salt>";
        }
        // 密码做MD5，
        String passwordMd5 = Md5Utils.md5(password.getBytes());
        String ivKey = passwordMd5.substring(0, 16);
        String key = passwordMd5.substring(16, passwordMd5.length());
        // 构造密钥
        SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
        // getBytes uses the platform default charset, as does decryptAes when it turns the result
        // back into a String.
        byte[] clean = content.getBytes();

        Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec paramSpec = new IvParameterSpec(ivKey.getBytes());
        ci.init(Cipher.ENCRYPT_MODE, skey, paramSpec);
        byte[] encryptedData = ci.doFinal(clean);
        return Base64.encodeToString(encryptedData, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Builds the password for decryptAes as prefix followed by the salt constant, or the salt
     * alone when prefix is empty, and decrypts content with it.
     */
    public static String decryptWithPrefix(String prefix, String content) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(prefix)) {
            prefix += "<aes-key-salt>";
            return decryptAes(content, prefix);
        } else {
            return decryptAes(content, "<aes-key-salt>");
        }
    }

    /**
     * 解密
     *
     * @param content  待解密内容
     * @param password 解密密钥
     * @return 解密后的内容
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     */

    public static String decryptAes(String content, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String passwordMd5 = Md5Utils.md5(password.getBytes());
        String ivKey = passwordMd5.substring(0, 16);
        // 使用md5的后16字节作为key,前16字节作为ivkey
        String key = passwordMd5.substring(16, passwordMd5.length());
        // 构造密钥
        SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
        // 对密文进行Base64解码
        final byte[] decodedData = Base64.decode(content, Base64.DEFAULT);
        Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ci.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(ivKey.getBytes()));

        // A wrong password usually surfaces here as BadPaddingException, because the padding check
        // on the last block fails.
        byte[] decryptBytes = ci.doFinal(decodedData);
        String returnStr = new String(decryptBytes);
        return returnStr;
    }

    /**
     * Reads the bundled plugin list, a JSON array whose lines are joined without separators, and
     * parses each element into a PluginInfo. An entry is dropped only when it has no url and also
     * lacks a name, md5, positive size or path. An entry with only a url is kept, while one with
     * every local field but size 0 and no url is dropped.
     */
    public static List<PluginInfo> loadPluginInfos(final Application application) throws IOException, JSONException {
        final List<PluginInfo> agilePlugins = new ArrayList<PluginInfo>();
        InputStreamReader jsonReader = null;
        BufferedReader reader = null;
        InputStream is = null;

        is = application.getAssets().open("agileplugin.json");
        jsonReader = new InputStreamReader(is, "UTF-8");
        reader = new BufferedReader(jsonReader);
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            content.append(line);
        }

        JSONArray jsonArray = new JSONArray(content.toString());

        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element must be a JSON object; any other type fails the cast.
            JSONObject jsonPlugin = (JSONObject) jsonArray.get(i);
            PluginInfo pluginInfo = PluginInfo.parse(jsonPlugin.toString());
            if ((TextUtils.isEmpty(pluginInfo.name)
                    || TextUtils.isEmpty(pluginInfo.md5)
                    || pluginInfo.size <= 0
                    || TextUtils.isEmpty(pluginInfo.path))
                    && TextUtils.isEmpty(pluginInfo.url)) {
                Log.e("APlugin", "init plugin info error name: "
                        + pluginInfo.name + " md5: " + pluginInfo.md5
                        + " size: " + pluginInfo.size + " path: " + pluginInfo.path
                        + " url: " + pluginInfo.url);
                continue;
            }
            agilePlugins.add(pluginInfo);
        }
        closeQuietly(reader);
        closeQuietly(jsonReader);
        closeQuietly(is);
        return agilePlugins;
    }

    /**
     * Closes and logs an IOException instead of throwing; the argument must not be null, and
     * runtime exceptions still propagate.
     */
    public static void closeWithLog(final Closeable closeable) {
        try {
            closeable.close();
        } catch (final IOException e) {
            Log.w("MultiDex", "Failed to close resource", e);
        }
    }

    // ------------------------------------------------------------------------

    public static List<CrcFile> loadExistingSecondaryDex(final Context context,
                                                         final File sourceApk, final File secondaryPathToReturn,
                                                         final String processName, final String prefix) throws IOException {

        // Rebuilds the list of extracted zips named "<apk name>.classes<N>.zip" for N from 2 to
        // the stored dex.number, checking each against the CRC and time saveDexInfo recorded. For
        // base.apk with dex.number 3 it checks base.apk.classes2.zip and base.apk.classes3.zip.
        // Any missing or changed file throws IOException so loadSecondaryDex can re-extract.
        Log.i("MultiDex", "loading existing secondary dex files");

        final String extractedFilePrefix = sourceApk.getName()
                + ".classes";
        final SharedPreferences multiDexPreferences = getMultiDexPrefs(context, prefix);

        // Without a stored count the default 1 makes the loop run zero times and the result empty.
        final int totalDexNumber = multiDexPreferences.getInt(processName + "dex.number",
                1);

        final List<CrcFile> files = new ArrayList<CrcFile>(totalDexNumber - 1);

        for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
            // each extracted file must exist and match the stored crc and modification time
            final String fileName = extractedFilePrefix + secondaryNumber + ".zip";

            final CrcFile extractedFile = new CrcFile(secondaryPathToReturn,
                    fileName);
            if (!extractedFile.isFile()) {
                throw new IOException("Missing extracted secondary dex file '" + extractedFile
                        .getPath() + "'");
            }
            // The fresh CRC is set on the returned CrcFile as well, so callers receive the value
            // just computed.
            extractedFile.crc = PluginUtils.computeCrc(extractedFile);

            // A missing key reads as -1, which computeCrc never returns because it maps -1 to -2,
            // so a missing CRC entry always fails the check.
            long expectedCrc = multiDexPreferences.getLong(processName + "dex.crc." + secondaryNumber, -1L);
            long expectedModTime = multiDexPreferences.getLong(processName + "dex.time." + secondaryNumber, -1L);
            long lastModified = extractedFile.lastModified();
            if ((expectedModTime != lastModified) || (expectedCrc != extractedFile.crc)) {
                throw new IOException("Invalid extracted dex: " + extractedFile +
                        " (key \"" + processName + "\"), expected modification time: " +
                        expectedModTime + ", modification time: " + lastModified +
                        ", expected crc: " + expectedCrc + ", file crc: " +
                        extractedFile.crc);
            }
            files.add(extractedFile);
        }
        return files;
    }

    public static List<? extends File> loadSecondaryDex(final Context context, final File sourceApk,
                                                        final File secondaryFolderToReturn, final String processName,
                                                        final boolean forceReload, final String prefix) {
        // Returns the secondary dex zips for sourceApk. The previous extraction is reused when
        // forceReload is false and the stored timestamp and central-directory CRC still match;
        // otherwise the dex files are extracted anew. An exclusive lock on MultiDex.lock in the
        // output folder keeps processes from extracting at the same time.
        try {
            Log.i("MultiDex", "MultiDexExtractor.load(" + sourceApk.getPath() + ", " + forceReload
                    + ", " + processName + ")");
            // The apk's CRC is computed before taking the lock, since it depends only on the apk
            // and not on the extracted files.
            final long currentCrc = PluginUtils.computeCrc(sourceApk);

            List<CrcFile> files;
            final File lockFile = new File(secondaryFolderToReturn, "MultiDex.lock");
            RandomAccessFile lockRaf = new RandomAccessFile(lockFile, "rw");
            FileChannel lockChannel = null;
            FileLock cacheLock = null;
            IOException releaseException = null;

            try {
                lockChannel = lockRaf.getChannel();
                Log.i("MultiDex", "Blocking on lock " + lockFile.getPath());
                // lock() blocks until no other process holds the lock on this file.
                cacheLock = lockChannel.lock();
                Log.i("MultiDex", lockFile.getPath() + " locked");

                // forceReload skips the cache check entirely and always extracts.
                boolean readFromPersistCache = false;
                if (!forceReload) {
                    // reuse the previous extraction when the apk is unchanged
                    final SharedPreferences prefs = getMultiDexPrefs(context, prefix);
                    final long expectedTimestamp = prefs.getLong(processName + "timestamp", -1);
                    final long extractedCrc = prefs.getLong(processName + "crc", -1);
                    final long extractTimeStamp = PluginUtils.getFileTimestamp(sourceApk);
                    final long extractCrc = currentCrc;
                    final boolean isModified = (expectedTimestamp != extractTimeStamp || extractedCrc != extractCrc);

                    // Both the timestamp and the CRC must equal the stored values; either one
                    // differing forces extraction.
                    readFromPersistCache = !isModified;
                }

                if (readFromPersistCache) {
                    try {
                        files = loadExistingSecondaryDex(context, sourceApk, secondaryFolderToReturn, processName, prefix);
                    } catch (final IOException e) {
                        Log.w("MultiDex", "Failed to reload existing extracted secondary dex files,"
                                + " falling back to fresh extraction", e);
                        files = performExtraction(sourceApk, secondaryFolderToReturn);
                        // The new values are written while the lock is still held, so a process
                        // waiting on the lock then finds stored data matching the files.
                        saveDexInfo(context, processName, PluginUtils.getFileTimestamp(sourceApk), currentCrc, files, prefix);
                    }
                } else {
                    Log.i("MultiDex", "Detected that extraction must be performed.");
                    files = performExtraction(sourceApk, secondaryFolderToReturn);
                    saveDexInfo(context, processName, PluginUtils.getFileTimestamp(sourceApk), currentCrc, files, prefix);
                }
            } finally {
                // The lock is released and the channel and file closed even if extraction threw.
                if (cacheLock != null) {
                    try {
                        cacheLock.release();
                    } catch (final IOException e) {
                        Log.e("MultiDex", "Failed to release lock on " + lockFile.getPath());
                        releaseException = e;
                    }
                }
                if (lockChannel != null) {
                    closeWithLog(lockChannel);
                }
                closeWithLog(lockRaf);
            }
            // a failed release is only reported when the load itself succeeded
            if (releaseException != null) {
                throw releaseException;
            }

            Log.i("MultiDex", "load found " + files.size() + " secondary dex files");
            return files;
        } catch (IOException | InterruptedException | ExecutionException e) {
            // The same exception object is rethrown, so callers see the original IOException,
            // InterruptedException or ExecutionException although the method declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown unchanged and the
        // compiler needs no declaration. The RuntimeException return type lets callers write
        // "throw sneakyThrow(e)" so the compiler sees that path end.
        throw (T) thrown;
    }

    /**
     * Extract secondary dex files into given output directory, each secondary dex file in a separate
     * .zip file.
     *
     * @param sourceApk source file of a zip file.
     * @param dstDir    destination directory where zip file containing dex files will be created.
     * @throws IOException if encounters a problem while reading or writing secondary dex files
     */
    public static List<CrcFile> performExtraction(final File sourceApk, final File dstDir) throws IOException, InterruptedException, ExecutionException {
        // Output files take names like base.apk.classes2.zip, the same names
        // loadExistingSecondaryDex looks for.
        final String extractedFilePrefix = sourceApk.getName()
                + ".classes";

        // Clean top dir.
        final File[] filesToDelete = dstDir.listFiles(new DexFileFilter(extractedFilePrefix));
        if (filesToDelete == null) {
            Log.w("MultiDex", "Failed to list secondary dex dir content (" + dstDir.getPath() + ").");
        } else {
            for (final File oldFile : filesToDelete) {
                Log.i("MultiDex", "Trying to delete old file " + oldFile.getPath()
                        + " of size " + oldFile.length());
                // A file that cannot be deleted is only logged; extraction continues.
                if (!oldFile.delete()) {
                    Log.w("MultiDex", "Failed to delete old file " + oldFile.getPath());
                } else {
                    Log.i("MultiDex", "Deleted old file " + oldFile.getPath());
                }
            }
        }

        long beginTime = System.currentTimeMillis();

        final List<CrcFile> files = new ArrayList<CrcFile>();
        final ZipFile apk = new ZipFile(sourceApk);
        try {
            int secondaryNumber = 2;

            // Entries are probed as classes2.dex, classes3.dex and so on, stopping at the first
            // missing number. An apk with classes2.dex to classes4.dex yields three tasks.
            ZipEntry dexFile = apk.getEntry("classes" + secondaryNumber + ".dex");
            List<FutureTask<CrcFile>> taskList = new ArrayList<FutureTask<CrcFile>>();
            while (dexFile != null) {
                final String fileName = extractedFilePrefix + secondaryNumber + ".zip";
                final CrcFile extractedFile = new CrcFile(dstDir, fileName);

                FutureTask<CrcFile> futureTask = new FutureTask<CrcFile>(new DexExtractTask(apk, extractedFilePrefix, extractedFile, dexFile));
                taskList.add(futureTask);

                secondaryNumber++;
                dexFile = apk.getEntry("classes" + secondaryNumber + ".dex");
            }
            // Every task after the first gets its own thread and the first runs on the calling
            // thread, so three dex files start two threads. All tasks share this ZipFile, which is
            // closed in the finally block after the results are collected.
            for (int index = 1; index < taskList.size(); index++) {
                new Thread(taskList.get(index)).start();
            }

            if (taskList.size() > 0) {
                // use current thread execute task.
                taskList.get(0).run();
            }

            // get waits for each task in dex order, so the list comes out as classes2, classes3
            // and so on; an exception inside a task is rethrown as ExecutionException.
            for (int index = 0; index < taskList.size(); index++) {
                CrcFile extractedFile = taskList.get(index).get();
                if (extractedFile != null) {
                    files.add(extractedFile);
                } else {
                    // A task returning null aborts the whole extraction.
                    throw new RuntimeException("Illegal Action");
                }
            }

            long costTime = System.currentTimeMillis() - beginTime;
            Log.e("asyn-init", "Extract dex complate, cost " + costTime + "ms");
        } finally {
            try {
                apk.close();
            } catch (final IOException e) {
                Log.w("MultiDex", "Failed to close resource", e);
            }
        }

        return files;
    }

    /**
     * Copies srcFile to dst, inflating the given ranges and copying the bytes between them as is.
     *
     * @param ranges       compressed ranges of srcFile, in ascending order
     * @param srcFile      file to read
     * @param dst          stream receiving the result
     * @param createRanges if true, return the ranges that the inflated data occupies in dst
     */
    public static <T> List<ChunkRange<T>> rewriteEntries(
            List<ChunkRange<T>> ranges, File srcFile, OutputStream dst,
            boolean createRanges, int buffSize) throws IOException {

        // For a 1000-byte source with ranges at offset 100 (size 200) and 500 (size 100), bytes
        // 0–99 are copied, 100–299 inflated, 300–499 copied, 500–599 inflated and 600–999 copied.
        // Ranges must be ascending and non-overlapping for the gaps between them to be computed.
        RangeReader rr = null;
        List<ChunkRange<T>> dstRanges = createRanges ? new ArrayList<ChunkRange<T>>(
                ranges.size()) : null;

        InflatingWriter ctrlZipWriter = new InflatingWriter(dst, buffSize);
        try {
            rr = new RangeReader(srcFile);
            long readOffset = 0;
            for (ChunkRange<T> range : ranges) {
                long skippedSize = range.offset - readOffset;
                if (skippedSize > 0) {
                    rr.setRange(readOffset, skippedSize);
                    ctrlZipWriter.transfer(rr, InflatingWriter.TransferMode.COPY);
                }
                rr.setRange(range.offset, range.size);
                // When createRanges is set, the new range spans the values of
                // ctrlZipWriter.output.a read before and after this transfer and keeps the source
                // range's data object.
                long dstRangeOffset = ctrlZipWriter.output.a;
                ctrlZipWriter.transfer(rr,
                        InflatingWriter.TransferMode.UNCOMPRESS_NOWRAP);
                readOffset = range.offset + range.size;

                if (createRanges) {
                    long writtenSize = ctrlZipWriter.output.a - dstRangeOffset;
                    dstRanges.add(new ChunkRange<T>(dstRangeOffset,
                            writtenSize, range.data));
                }
            }
            // Bytes from the end of the last range up to rr.length are copied unchanged.
            long skippedSize = rr.length - readOffset;
            if (skippedSize > 0) {
                rr.setRange(readOffset, skippedSize);
                ctrlZipWriter.transfer(rr, InflatingWriter.TransferMode.COPY);
            }
        } finally {
            // Close errors are swallowed so they do not hide an exception thrown by the copy
            // itself.
            try {
                rr.source.close();
            } catch (Exception e) {
            }
            try {
                ctrlZipWriter.close();
            } catch (Exception e) {
            }
        }
        // The result is null when createRanges is false.
        return dstRanges;
    }

    /**
     * Runs UpdateChecker synchronously on the calling thread through a FutureTask, so get returns
     * at once with its result or throws ExecutionException wrapping its failure. A null result
     * becomes a NullPointerException, so callers receive either a non-null PluginUpdateInfo or an
     * exception.
     */
    public static PluginUpdateInfo updatePlugin(final AgilePlugin plugin, final Context context) throws InterruptedException, ExecutionException {
        PluginUpdateInfo result;
        FutureTask<PluginUpdateInfo> futureTask = new FutureTask<>(new UpdateChecker(plugin, context));
        futureTask.run();
        result = futureTask.get();
        if (result == null) {
            throw new NullPointerException("update result is null.");
        }
        return result;
    }
}
