/*
 * Static helpers shared by the plugin code. They cover file reading and writing that log failures
 * instead of throwing, a query-string parser, a timestamped hash token, device, codec and network
 * probes, converters into WLPluginInstallResult, and reading a plugin APK's name and version
 * either from its resources or by loading its class through DexClassLoader. buildDeviceProfile
 * scores TV hints into a JSON device profile. closeQuietly and getStackTrace support the other
 * methods here.
 */
package app.plugin.util;

import app.log.Logger;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginInstallResult;
import com.eldanex.bridge.WLCGPluginInfo;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.storage.GsonUtils;

import app.util.StringUtils2;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLUtils {

    public static final String TAG = LogTag.buildLogTag("WLUtils");
    public static String deviceInfoCache;

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Returns the first line, or null for an empty file because readLine returns null at end of
     * stream. Returns "" when opening or reading fails, and the reader is closed in every case.
     */
    public static final String readFirstLine(File srcFile) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(srcFile));
            String firstLine = br.readLine();
            return firstLine;
        } catch (Exception e) {
            Log.e(TAG, "readFileFirstLineContent:\n" + getStackTrace(e));
        } finally {
            closeQuietly(br);
        }
        return "";
    }

    public static String getDeviceInfo() {
        try {
            // Fields are joined with no separators after a fixed prefix. If any Build access
            // throws, only the prefix is returned.
            return "exampleco" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE +
                    Build.MODEL + Build.ID + Build.PRODUCT + Build.VERSION.RELEASE + Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "exampleco";
        }
    }

    /**
     * When delete returns false, that value is returned without logging. The error log is reached
     * only when delete threw.
     */
    public static boolean deleteFile(File file) {
        try {
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "deleteFile fail:" + file.getAbsolutePath());
        return false;
    }

    /**
     * The whole string is treated as the query, and no leading path or '?' is stripped. Each piece
     * is split on its first '=' only, so "a=b=c" maps a to "b=c". "x&y=" maps both x and y to
     * null. A later duplicate key overwrites an earlier one. Null is returned only when the split
     * yields nothing, as for "&&", and a null argument throws NullPointerException.
     */
    public static Map<String, String> parseQuery(String url) {
        String[] queries = url.split("&");
        if (queries.length == 0) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String query : queries) {
            String[] keyValue = query.split("=", 2);
            if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
                result.put(keyValue[0], keyValue[1]);
            } else {
                result.put(keyValue[0], null);
            }
        }
        return result;
    }

    public static String buildSignedToken(String msg) {
        // The same millisecond value is both mixed into the encoded input and appended in clear
        // after the hash. With time 1234567890123 the token is the hash string followed by
        // 1234567890123, so two calls in different milliseconds differ.
        String time = String.valueOf(System.currentTimeMillis());
        String result = null;
        try {
            result = StringUtils2.encode(msg + time + "SIGN_SALT_PLACEHOLDER", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Md5Utils.computeStringMd5(result + "SIGN_SALT_PLACEHOLDER" + "exampleco") + time;
    }

    public static boolean isStreamUrl(String smpUrl) {
        if (smpUrl != null) {
            String targetUrl = smpUrl.toLowerCase();
            if (targetUrl.startsWith("http") || targetUrl.startsWith("rtsp") || targetUrl.startsWith("mms")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHevcDecoder() {
        try {
            MediaCodecInfo codecInfo;
            // Encoders are skipped, and the first decoder listing video/hevc in any letter case
            // ends the scan with true. An exception while listing codecs yields false.
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    for (String type : codecInfo.getSupportedTypes()) {
                        if (type.equalsIgnoreCase("video/hevc")) {
                            Log.i("selectCodec", "SelectCodec : " + codecInfo.getName());
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so it reports false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @SuppressLint({"SetWorldWritable", "SetWorldReadable"})
    public static void grantOpenPermission(File file) {
        try {
            // ownerOnly=false grants the bit to every user. The && chain stops at the first call
            // that fails, so later bits may be left unset, and the outcome is only logged.
            if (file.setWritable(true, false) && file.setReadable(true, false) && file.setExecutable(true, false)) {
                Log.i(TAG, "[" + file.getAbsolutePath() + "] open permission success");
            } else {
                Log.w(TAG, "[" + file.getAbsolutePath() + "] open permission fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, new StringBuilder("[").append(file.getAbsolutePath()).append("] open permission fail : "), TAG);
        }
    }

    /**
     * resolve install results.
     */
    public static WLPluginInstallResult toInstallResult(PluginInstallResult installResult) {
        // installResult must be non-null. The plugin name is passed to the constructor and
        // assigned again, and currentStep stores the enum name of the install state.
        WLPluginInstallResult pluginInstallResult = new WLPluginInstallResult(installResult.pluginName);
        pluginInstallResult.installTime = installResult.totalCostTime;
        pluginInstallResult.timeInfo = installResult.getSummary();
        pluginInstallResult.pluginName = installResult.pluginName;
        pluginInstallResult.repeatCount = installResult.stateChangeCount;
        pluginInstallResult.currentStep = installResult.installState.name();
        return pluginInstallResult;
    }

    /**
     * A failed install (120) of the plugin, with the error code and message of the step that failed.
     */
    public static WLPluginInstallResult createInstallResult(AgilePlugin plugin, String channel, int errorCode, String msg) {
        // Starts from the plugin's own install result via toInstallResult, then overwrites the
        // result code and attaches the failing step's error code, channel and message. The plugin
        // must be non-null.
        WLPluginInstallResult result = toInstallResult(plugin.getInstallResult());
        result.installResultCode = 120;
        result.errorCode = errorCode;
        result.channel = channel;
        result.extraMsg = msg;
        return result;
    }

    public static boolean isFileContentEqual(File file, String targetContent) {
        // targetContent must be the expected MD5 string of the file, not its text, because the
        // file's hash is compared with it directly.
        return TextUtils.equals(Md5Utils.computeFileMd5(file), targetContent);
    }

    public static boolean checkNotNull(Object object, String msg) {
        // The return value is inverted from what the name suggests. It returns true when the
        // object is null, after logging msg, and false when it is present.
        if (object == null) {
            Log.e(TAG, msg + " is null");
            return true;
        }
        return false;
    }

    public final static boolean isAccessableFile(File srcFile) {
        // The checks run in order: the file must exist, be a regular file rather than a directory,
        // and hold at least one byte. The first failing check is logged and ends the method.
        if (!srcFile.exists()) {
            Logger.log(TAG, "isAccessableFile:file not exists");
            return false;
        } else if (!srcFile.isFile()) {
            Logger.log(TAG, "isAccessableFile:file is not file");
            return false;
        } else if (srcFile.length() <= 0) {
            Logger.log(TAG, "isAccessableFile:file length <=0");
            return false;
        }

        return true;
    }

    public static final String toJson(Object obj) {
        // The result is never null. A null object gives "", and a serialization failure gives the
        // class's simple name plus a failure marker.
        if (obj == null) {
            return "";
        }
        try {
            return GsonUtils.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.getClass().getSimpleName() + " toJSONString fail";
    }

    public static final boolean isNullOrEmpty(List collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        // True only when the context is present, the connectivity service exists,
        // ACCESS_NETWORK_STATE is granted and the active network reports connected. Any exception,
        // or any missing piece, gives false.
        if (context == null) {
            Log.w(TAG, "isNetworkConnected context is null");
            return false;
        }

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivity) {
                return false;
            } else {

                boolean allowed = false;
                try {
                    PackageManager mPackageManager = context
                            .getPackageManager();
                    // Permission is checked first because getActiveNetworkInfo requires
                    // ACCESS_NETWORK_STATE. If the check itself throws, allowed stays false.
                    allowed = mPackageManager.checkPermission(
                            "android.permission.ACCESS_NETWORK_STATE",
                            context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (allowed) {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null) {
                        return info.isConnected();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * make dirs recursively
     */
    public final static boolean createDir(File dir) {
        // An existing path returns true at once. Otherwise mkdirs also creates missing parents,
        // and a false result or an exception is logged and returned as false.
        if (dir.exists()) {
            return true;
        }
        boolean isCreated = false;
        try {
            isCreated = dir.mkdirs();
        } catch (Exception e) {
            isCreated = false;
            e.printStackTrace();
        }

        if (!isCreated) {
            Log.w(TAG, "createDir[" + dir.getAbsolutePath() + "]fail");
        }

        return isCreated;
    }

    /**
     * Reads the plugin name from the plugin file's string resource,
     * falling back to the plugin's WLCGPluginInfo class.
     */
    public static String getPluginName2(Application application, File file) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String pluginName = null;
        try {
            // The package name is the file name up to its first dot, so "game.plugin.apk" yields
            // "game".
            String pkgName = file.getName().split("\\.")[0];
            PackageInfo packageInfo = ApkPackageUtils.getArchivePackageInfo(application, file);
            Resources resources = ApkPackageUtils.getPluginResources(application, file, pkgName);
            String resId = "obrevo_plugin_name";
            // An identifier of 0 makes getString throw. That throw, and any other failure in this
            // block, is caught and logged so the class-based fallback below runs.
            int idName = resources.getIdentifier(resId, "string", packageInfo.packageName);
            pluginName = resources.getString(idName);
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils2.logException(e, new StringBuilder("getPluginFilePluginName get string resource [obrevo_plugin_name] fail:"), TAG);
        }
        // The fallback loads the APK's application class, using a default class name when the
        // manifest names none, instantiates it and reads the name from it. Class-loading errors
        // propagate as the declared exceptions, and a class that is not a WLCGPluginInfo throws
        // ClassCastException.
        if (TextUtils.isEmpty(pluginName)) {
            String hotFixAppName = ApkPackageUtils.getFileApplicationName(application, file);
            if (TextUtils.isEmpty(hotFixAppName)) {
                hotFixAppName = "com.eldanex.hotfix_sdk.HotFixApp";
            }
            // The app's cache directory is given as the optimized-dex output directory, and the
            // host class loader is the parent, so WLCGPluginInfo resolves to the host's own type
            // for the cast.
            DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), application.getCacheDir().getAbsolutePath(), null, application.getClassLoader());
            Class<?> cls = loader.loadClass(hotFixAppName);
            WLCGPluginInfo cgPluginInfo = (WLCGPluginInfo) cls.newInstance();
            pluginName = cgPluginInfo.getPluginName();
        }
        return pluginName;
    }

    /**
     * Unlike getPluginName2, the version comes only from instantiating the plugin's application
     * class, with no resource lookup first.
     */
    public static String getPluginVersion2(Application application, File file) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Logger.log(TAG, "getPluginFileVersion from:" + file.getAbsolutePath());
        String hotFixAppName = ApkPackageUtils.getFileApplicationName(application, file);
        if (TextUtils.isEmpty(hotFixAppName)) {
            hotFixAppName = "com.eldanex.hotfix_sdk.HotFixApp";
        }
        DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(), application.getCacheDir().getAbsolutePath(), null, application.getClassLoader());
        Class<?> cls = loader.loadClass(hotFixAppName);
        WLCGPluginInfo cgPluginInfo = (WLCGPluginInfo) cls.newInstance();
        return cgPluginInfo.getPluginVersion();
    }

    public static final String getStackTrace(Throwable throwable) {
        // A null throwable gives a marker string instead of throwing. If printing fails, the empty
        // catch lets the method fall through to the last fallback text after both writers are
        // closed.
        if (throwable == null) {
            return "exception is null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {

        } finally {
            pw.close();
            closeQuietly(sw);
        }
        return "getStackFromException has exception";
    }

    public static final void closeQuietly(final Closeable closeable) {
        // Null is ignored, and an exception from close is printed, never rethrown, so cleanup in
        // finally blocks cannot mask the original result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void writeFile(String content, File destFile) {
        BufferedWriter bw = null;
        try {
            // FileWriter without append replaces any existing content and creates the file if it
            // is missing. Failures are logged with the stack trace, not thrown.
            bw = new BufferedWriter(new FileWriter(destFile));
            bw.write(content);
            bw.flush();
            Logger.log(TAG, "writContent2File success");
        } catch (Exception e) {
            Log.e(TAG, "writContent2File:\n" + getStackTrace(e));
        } finally {
            closeQuietly(bw);
        }
    }

    public static long getAvailableBytes2(String filePath) {
        // Returns the bytes available to this app on the filesystem holding filePath. StatFs
        // rejects an invalid path with IllegalArgumentException, which is not caught here.
        StatFs statFs = new StatFs(filePath);
        return statFs.getAvailableBytes();
    }

    /**
     * 构建游戏的deviceProfile
     */
    public static String buildDeviceProfile(String clientVer, Application context) {
        // deviceType is chosen by adding points for TV hints and calling the device a TV at 20 or
        // more. For example, a device with no telephony (+10) whose model contains "tv" (+10)
        // reaches 20 and is a TV. A device with telephony and no other hints scores 0 and is
        // mobile. tvEvaluateMsg records each step but is not put into the profile.
        Map<String, Object> profileMap = new HashMap<>();
        profileMap.put("osCategory", "ANDROID");
        profileMap.put("os", "Android");
        boolean isTv = false;
        String tvEvaluateMsg = "";
        int score = 0;

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        //获取设备类型
        tvEvaluateMsg += "\n UI_MODE : ";
        // The UI mode type and each of the three system features below add 20 each, so any single
        // one of them is enough on its own.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tvEvaluateMsg += "TYPE_TELEVISION";
            tvEvaluateMsg += " \n score += 20";
            score += 20;
        }

        PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        tvEvaluateMsg += " \n FEATURE_LEANBACK : ";
        if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            tvEvaluateMsg += " true ";
            tvEvaluateMsg += " \n score += 20";
            score += 20;
        }
        tvEvaluateMsg += " \n FEATURE_LEANBACK_ONLY : ";
        if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY)) {
            tvEvaluateMsg += " true ";
            tvEvaluateMsg += " \n score += 20";
            score += 20;
        }
        tvEvaluateMsg += " \n FEATURE_TELEVISION : ";
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            tvEvaluateMsg += " true ";
            tvEvaluateMsg += " \n score += 20";
            score += 20;
        }

        if (features != null) {
            // Every named system feature is logged at error level before scoring.
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    Log.e("dev", feature.toString());
                }
            }
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    // The checks are independent. A feature named with "hdmi.cec" also contains
                    // "hdmi", so it earns 10 plus 20, and several matching features each add their
                    // points.
                    if (feature.name.toLowerCase().contains("hdmi")) {
                        tvEvaluateMsg += " \n FEATURE_HDMI = " + feature.name;
                        tvEvaluateMsg += " \n score += 10";
                        score += 10;
                    }
                    if (feature.name.toLowerCase().contains("hdmi.cec") ||
                            feature.name.toLowerCase().contains("hdmi-cec") ||
                            feature.name.toLowerCase().contains("hdmi_cec") ||
                            feature.name.toLowerCase().contains("hdmicec")) {
                        tvEvaluateMsg += " \n FEATURE_HDMI_CEC = true ";
                        tvEvaluateMsg += " \n score += 20";
                        score += 20;
                    }
                    if (feature.name.toLowerCase().contains("freesync")) {
                        tvEvaluateMsg += " \n freesync = " + feature.name;
                        tvEvaluateMsg += " \n score += 10";
                        score += 10;
                    }
                }
            }
            // Unlike the loop above, this one adds 20 only once, because the break ends the scan
            // at the first feature that matches.
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    if (feature.name.toLowerCase().startsWith("mitv") || feature.name.toLowerCase().contains("mitv")) {
                        tvEvaluateMsg += " \n FEATURE_START_WITH_TV : true " + feature.name;
                        tvEvaluateMsg += " \n score += 20";
                        score += 20;
                        break;
                    }
                }
            }
        }

        tvEvaluateMsg += " \n Build.BRAND =  " + Build.BRAND;
        // The brand check is a lowercase substring test against a fixed list of brand names and
        // adds 10 once at most.
        if (Build.BRAND.toLowerCase().contains("skyworth") || Build.BRAND.toLowerCase().contains("hisense") || Build.BRAND.toLowerCase().contains("tcl") || Build.BRAND.toLowerCase().contains("changhong")
                || Build.BRAND.toLowerCase().contains("leiniaoos") || Build.BRAND.toLowerCase().contains("konka") || Build.BRAND.toLowerCase().contains("coocaa") || Build.BRAND.toLowerCase().contains("aoc") ||
                Build.BRAND.toLowerCase().contains("panasonic") || Build.BRAND.toLowerCase().contains("toshiba") ) {
            tvEvaluateMsg += " \n score += 10";
            tvEvaluateMsg += " \n";
            score += 10;
        }

        tvEvaluateMsg += " \n Build.MODEL =  " + Build.MODEL;
        if (Build.MODEL.toLowerCase().contains("mitv") ||
                Build.MODEL.toLowerCase().contains("tv")) {
            tvEvaluateMsg += " \n score += 10";
            score += 10;
        }

        String value = "";
        try {
            // SystemProperties is read through reflection. Any failure leaves value as "", which
            // adds nothing. The Throwable catch is silent, and the finally block still records and
            // scores the value.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, "ro.build.characteristics", ""));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            tvEvaluateMsg += " \n ro.build.characteristics : " + value;
            if (value.toLowerCase().contains("tv")) {
                tvEvaluateMsg += " \n score += 10";
                score += 10;
            }
        }

        Point outSize = new Point();
        Display display = null;
        // API 30 and newer take the default display from DisplayManager, and older releases use
        // the deprecated WindowManager path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        } else {
            //noinspection deprecation
            display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        display.getRealSize(outSize);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Taking the larger and smaller sides makes the check independent of orientation. For
        // example, 7680x4320 in either orientation gives 7680 and 4320 and adds 20.
        int realW = Math.max(outSize.x, outSize.y);
        int realH = Math.min(outSize.x, outSize.y);
        if (realH > 4000 && realW > 7000) {
            tvEvaluateMsg += " \n 8K屏幕 : true";
            tvEvaluateMsg += " \n score += 20";
            score += 20;
        }


        PackageManager packageManager = context.getPackageManager();

        boolean result = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // A device that lacks telephony adds 10, so that alone does not reach the TV threshold.
        if (!result) {
            tvEvaluateMsg += " \n 打电话的能力 : false";
            tvEvaluateMsg += " \n score += 10";
            score += 10;
        }

        if (score >= 20) {
            isTv = true;
        }

        profileMap.put("deviceType", isTv ? "tv" : "mobile");
        profileMap.put("btype", Build.MODEL);
        // clientVer is prefixed with "container_", and osVer joins the release string and the SDK
        // level with "_".
        profileMap.put("clientVer", "container_" + clientVer);
        profileMap.put("osVer", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
        profileMap.put("isOneLine", "1");

        String profile = GsonUtils.toJSONString(profileMap);
        return profile;
    }

}
