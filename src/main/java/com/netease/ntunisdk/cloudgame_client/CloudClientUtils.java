/*
 * Static helpers for the cloud-game client that copy string properties between JSON and SdkMgr,
 * keep a cached whitelist of extension method names read from a JSON-array property, probe for
 * classes by reflection, convert maps to JSONObject, and list which of a fixed set of platforms
 * SdkMgr reports. Callers must run syncExtendFuncWhiteList before isExtendFuncWhiteListed can
 * return true, because until then the static list is null and every lookup is rejected. Parsing,
 * reflection and JSON-building failures are logged and swallowed rather than thrown.
 */
package com.netease.ntunisdk.cloudgame_client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudClientUtils {

    /**
     * Each key is passed to setPropStr with optString's string form of its value. Keys whose value
     * is empty are skipped, so this call cannot blank an existing property. An exception ends the
     * loop, and keys handled before it stay set.
     */
    public static void setAllProps(@NonNull JSONObject props) {
        try {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String propId = keys.next();
                String strValue = props.optString(propId);
                if (!TextUtils.isEmpty(strValue)) {
                    SdkMgr.getInst().setPropStr(propId, strValue);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "handleSetAllProps Exception:" + e.getMessage());
        }
    }

    /**
     * The value from getPropStr is stored unchanged and replaces any entry already under propId.
     */
    public static void putPropStr(@NonNull Map<String, String> props, @NonNull String propId) {
        props.put(propId, SdkMgr.getInst().getPropStr(propId));
    }

    /**
     * The whole list is re-read and the reference is swapped in one assignment. A later change to
     * the property takes effect only after this is called again.
     */
    public static void syncExtendFuncWhiteList() {
        extendFuncWhiteList = loadExtendFuncWhiteList();
        UniSdkUtils.d(TAG, "syncExtendFuncWhiteList: " + extendFuncWhiteList);
    }

    /**
     * A null or empty method is rejected before the list is consulted.
     */
    public static boolean isExtendFuncWhiteListed(@Nullable String method) {
        if (TextUtils.isEmpty(method)) return false;
        // 未同步白名单情况下统一处理为不在白名单内
        if (extendFuncWhiteList == null) return false;
        return extendFuncWhiteList.contains(method);
    }

    /**
     * Each call builds a new list. It is empty when the property is unset, empty or not a valid
     * JSON array. Example: ["pay","","share"] yields [pay, share], because blank elements are
     * dropped.
     */
    @NonNull
    public static List<String> loadExtendFuncWhiteList() {
        List<String> funcs = new ArrayList<>();
        String listPropStr = SdkMgr.getInst().getPropStr("CLOUD_GAME_EXTEND_FUNC_WHITE_LIST");
        if (TextUtils.isEmpty(listPropStr)) return funcs;

        try {
            JSONArray array = new JSONArray(listPropStr);
            for (int i = 0; i < array.length(); i++) {
                String func = array.optString(i);
                if (!TextUtils.isEmpty(func)) funcs.add(func);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getExtendFuncWhiteList Exception:" + e.getMessage());
        }
        return funcs;
    }

    // Check if this build has NeteaseSDK
    public static boolean hasNeteaseSdk() {
        // Check NT SdkNetease is present
        String checkClassName = "com.netease.ntunisdk.SdkNetease";
        // The second class name is probed only when the first is absent.
        boolean hasTdSdk = isClassPresent(checkClassName);
        if (hasTdSdk) return true;

        // Check NT SdkNetease (CodeScanner branch) is present
        checkClassName = "com.netease.ntunisdk.SdkNeteaseCodeScanner";
        return isClassPresent(checkClassName);
    }

    /**
     * Class.forName also initialises the class and runs its static initialisers. The Throwable
     * branch catches linkage and initialiser errors, which are not Exceptions. Any failure is
     * logged and reported as absent.
     */
    public static boolean isClassPresent(String className) {
        String message;
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            message = e.getMessage();
        } catch (Throwable e) {
            message = e.getMessage();
        }
        UniSdkUtils.d("UniSDK CloudGameClient", message);
        return false;
    }

    @NonNull
    public static JSONObject mapToJson(@NonNull Map<String, ?> data) {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            try {
                // Keys are trimmed, so " a" and "a" collide and the entry iterated later wins. A
                // null value leaves the key out, and a null key throws on trim, which is caught so
                // only that entry is skipped.
                result.put(entry.getKey().trim(), entry.getValue());
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "mapToJson Exception:" + e.getMessage());
            }
        }
        return result;
    }

    // oppo 与 nearme_vivo 渠道
    public static boolean isSpecialChannel(@Nullable String channel) {
        // Comparison is exact and case-sensitive, and null matches neither name.
        if (TextUtils.equals(channel, "oppo")) return true;
        if (TextUtils.equals(channel, "nearme_vivo")) return true;
        return false;
    }

    @Nullable
    public static String getAvailablePlatforms() {
        List<String> list = new ArrayList<>();
        for (String name : platformNames) {
            if (SdkMgr.getInst().ntHasPlatform(name)) {
                list.add(name);
            }
        }
        // No match gives an empty string, not null. Example: if only Weixin and QQ are present the
        // result is "Weixin,QQ", in platformNames order.
        return TextUtils.join(",", list);
    }

    private static final String TAG = "UniSDK ClientProxy";
    /**
     * The order of this array fixes the order of names in getAvailablePlatforms.
     */
    public static final String[] platformNames = new String[]{
            "Weibo",        //新浪微博
            "Weixin",       //微信
            "Yixin",        //易信
            "QQ",           //手Q
            "Douyin",       //抖音
            "douyinshare",  //抖音分享
            "Godlike",
            "bilibili"      //BiliBili
    };

    // 扩展接口白名单，取自 CLOUD_GAME_EXTEND_FUNC_WHITE_LIST 配置，未同步时为 null
    public static List<String> extendFuncWhiteList;
}
