/*
 * Static helpers for hashing, AES encryption through PluginUtils, request signing, main-thread
 * dispatch and carrier lookup. Hashing uses Md5Utils or MessageDigest and outputs hex. The crypto
 * wrappers catch every exception and return null on failure. The thread helpers share one Handler
 * bound to the main Looper, so runOnMainThread, postDelay and removeRunnable all work on the same
 * queue.
 */
package com.eldanex.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils2;
import app.plugin.util.Md5Utils;
import app.dynamic.PluginUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class StorageUtils {
    public static final String TAG = "WL_Storage";
    /**
     * Created at class load against the main looper, so it can be used from any thread, and posted
     * work always runs on the main thread.
     */
    public static final Handler mHandler  = new Handler(Looper.getMainLooper());//定义主线程

    public static String decodeByAesWithMd5Key(String content,String key) {
        String result = null;
        try {
            // With a non-empty key, the AES key is the MD5 of the key plus a fixed suffix. With a
            // null or empty key, the fixed constant is used as the key directly.
            if(!TextUtils.isEmpty(key)){
                result = PluginUtils.decryptWithPrefix(content, Md5Utils.computeStringMd5(key + "YOUR_AES_KEY"));
            } else {
                result = PluginUtils.decryptWithPrefix(content, "YOUR_AES_KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 自定义的密码加密
     * @param str
     * @return
     */
    public static String md5(String str) {
        // A fixed app constant is appended before hashing, so the same input always gives the same
        // digest.
        return Md5Utils.computeStringMd5(str + "YOUR_APP_KEY");
    }

    /**
     * 自定义的密码加密
     * @param str
     * @return
     */
    public static String md5(String str,String sign) {
        return Md5Utils.computeStringMd5(str + sign);
    }

    /**
     * 获取文件的MD5值，即数字签名
     */
    public static String getFileMD5(File file) {
        FileInputStream in = null;
        String MD5 = "";
        try {
            // Reads in 8 KB chunks, so large files are hashed without being loaded whole.
            byte[] buffer = new byte[8192];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            MD5 = Md5Utils.toHexString(messageDigest.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, leaves the result as "" instead
            // of throwing, because the digest is taken only after the loop finishes.
            e.printStackTrace();
        } finally {
            closeIO(in);
        }

        return MD5;
    }

    public static String getMD5FromString(String str) {
        String resultMd5 = "";
        // Null or empty input logs an error and returns "" without hashing.
        if (TextUtils.isEmpty(str)) {
            Log.e(TAG, "gen md5 error:str is empty!!!");
            return resultMd5;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = messageDigest.digest(str.getBytes());
            resultMd5 = Md5Utils.toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMd5;
    }

    /**
     * 关闭I/O
     */
    public static void closeIO(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构建日志TAG
     */
    public static final String buildLogTAG(String name) {
        return StringUtils2.joinThree("WL_Storage[", name, "]");
    }

    /**
     * 检测是否处于主线程.
     *
     * @return 是否处于主线程
     */
    public static boolean isMainThread() {
        // myLooper is null on threads without a Looper, so those threads compare unequal and count
        // as background threads.
        return (Looper.getMainLooper() == Looper.myLooper());
    }


    /***
     * 如果当前是主线程，执行当前任务
     * 如果当前两个非主线程，发送消息到主线程解启任务
     * @param mRunnable 执行的任务
     */
    public static void runOnMainThread(Runnable mRunnable) {
        // On the main thread the task runs at once, before this method returns. On other threads
        // it is queued and runs later.
        if (isMainThread()){
            mRunnable.run();
        }else {
            mHandler.post(mRunnable);
        }
    }
    public static void removeRunnable( Runnable mRunnable) {
        // Removes only pending posts of this exact Runnable instance from the shared handler. A
        // task that is already running, or that runOnMainThread ran inline, is not affected.
        mHandler.removeCallbacks(mRunnable);
    }

    /***
     * 主线程延迟执行任务
     * @param mRunnable 任务
     * @param delayTime 延迟时间
     */
    public static void postDelay(Runnable mRunnable, long delayTime) {
        // delayTime is in milliseconds, as Handler.postDelayed expects.
        mHandler.postDelayed(mRunnable,delayTime);
    }

    /**
     * 对于具体的APP请求参数进行签名
     * 签名规则：MD5（AES（body + 请求时间戳 + appkey） + appkey + 公司名） + 请求时间戳
     * @param params 请求参数
     * @return 加密后的签名
     */
    public static String signRequest(String params){
        // The millisecond timestamp is mixed into the encrypted body and also added in plain
        // digits at the end of the result.
        String now = String.valueOf(System.currentTimeMillis());
        String bodyEncoded = null;
        try {
            // A null key is passed to encryptAes. If encryption throws, bodyEncoded stays null and
            // is joined below as the text "null".
            bodyEncoded = PluginUtils.encryptAes(params + now + "YOUR_APP_KEY", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sign = Md5Utils.computeStringMd5(bodyEncoded + "YOUR_APP_KEY" + "示例公司");
        // The result is the hash followed directly by the timestamp digits.
        sign = StringUtils2.joinTwo(sign, now);
        return sign;
    }

    public static String encodeByAes(String content,String key) {
        String result = null;
        try {
            result = PluginUtils.encryptAes(content,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result ;
    }

    public static String decodeByAes(String content,String key) {
        String result = null;
        try {
            result = PluginUtils.decryptWithPrefix(content,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result ;
    }

    /**
     * @Description 获取运营商
     */
    public static String getOperator(Context context) {
        String iMSI = "";
        String operator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iMSI = telephonyManager.getSimOperator();
            Log.d(TAG, "getOperator: " + iMSI);
            if (!TextUtils.isEmpty(iMSI)) {
                // Matches the SIM's MCC+MNC prefix, where 460 is the mobile country code and the
                // next two digits pick the carrier. For example, "46001" takes the second branch.
                if (iMSI.startsWith("46000") || iMSI.startsWith("46002") || iMSI.startsWith("46004") || iMSI.startsWith("46007") || iMSI.startsWith("46008")) {
                    operator = "中国移动";
                } else if (iMSI.startsWith("46001") || iMSI.startsWith("46006") || iMSI.startsWith("46009")) {
                    operator = "中国联通";
                } else if (iMSI.startsWith("46003") || iMSI.startsWith("46005") || iMSI.startsWith("46011")) {
                    operator = "中国电信";
                }else if (iMSI.startsWith("46015")) {
                    operator = "中国广电";
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing telephony service, resets the result to empty. It
            // then becomes "UNKNOW", the same as an unmatched prefix.
            e.printStackTrace();
            Log.e(TAG, "getOperator：" + e);
            operator = "";
        }
        if (TextUtils.isEmpty(operator)) {
            operator = "UNKNOW";
        }
        return operator;
    }

}
