/*
 * Holds a remotely supplied crash-monitoring setup: a package whitelist, a blacklist of SDK
 * version names, a map from watched names to their source group, on/off flags per crash kind and a
 * block threshold. query hands a fresh instance to ConfigQuery under a fixed key. json fills the
 * fields from the returned object, and callers then read isEnable and the getters.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1、白名单2、SDK黑名单3、关注异常
 */
public class CrashManagerWhiteConfig implements IConfigFromJson {

    private List<String> whiteList;
    private List<String> sdkVersionBlackList;

    private List<String> careAboutList;
    /**
     * Filled by json and never cleared, so a second json call adds to the entries of the first. A
     * name listed under two sources keeps whichever source the key iteration reaches last.
     */
    private Map<String, String> careAboutSourceMap = new HashMap<>();

    private boolean enableJavaCrash;
    private boolean enableNativeCrash;
    private boolean enableANR;
    private boolean enableBlock;
    private long blockThreshold;

    /**
     * Returns the instance even if nothing was loaded. In that case both lists are null, every
     * flag is false, the threshold is 0 and isEnable returns false.
     */
    public static CrashManagerWhiteConfig query() {
        CrashManagerWhiteConfig config = new CrashManagerWhiteConfig();
        ConfigQuery.getInstance().queryCfg("NEPCrashMangerWhiteListKey", config);

        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        try {
            if (json != null) {
                JSONArray whiteListArray = json.optJSONArray("whiteList");
                if (whiteListArray != null) {
                    // A list is replaced only when its key holds an array. A missing or non-array
                    // key leaves the previous value, which is null on a new instance.
                    whiteList = new ArrayList<>();
                    for (int i = 0; i < whiteListArray.length(); i++) {
                        whiteList.add(whiteListArray.optString(i));
                    }
                }

                JSONArray sdkBlackArray = json.optJSONArray("sdkVersionBlackList");
                if (sdkBlackArray != null) {
                    sdkVersionBlackList = new ArrayList<>();
                    for (int i = 0; i < sdkBlackArray.length(); i++) {
                        sdkVersionBlackList.add(sdkBlackArray.optString(i));
                    }
                }

                // Expects an object whose keys are source names and whose values are arrays of
                // names. For example {"s1":["a.so"]} adds "a.so" to careAboutList and maps it to
                // "s1". Values that are not arrays are skipped.
                JSONObject careAboutObj = json.optJSONObject("careAbout");
                if (careAboutObj != null) {
                    careAboutList = new ArrayList<>();
                    Iterator<String> keys = careAboutObj.keys();
                    while (keys.hasNext()) {
                        String source = keys.next();
                        Object o = careAboutObj.opt(source);
                        if (o instanceof JSONArray) {
                            JSONArray writedArray = (JSONArray) o;
                            for (int j = 0; j < writedArray.length(); j++) {
                                String se = writedArray.optString(j);
                                careAboutList.add(se);
                                careAboutSourceMap.put(se, source);
                            }
                        }
                    }
                }

                // optBoolean and optLong give false and 0 when a key is absent, so these fields
                // are overwritten on every non-null json call.
                enableJavaCrash = json.optBoolean("enableJavaCrash");
                enableNativeCrash = json.optBoolean("enableNativeCrash");
                enableANR = json.optBoolean("enableANR");
                enableBlock = json.optBoolean("enableBlock");

                blockThreshold = json.optLong("blockThreshold");
            }
        } catch (Exception e) {
            // An exception keeps whatever was parsed before it, and the method still returns this.
            LogUtil.e(e.getMessage(), e);
        }
        return this;
    }


    /**
     * Returns the source key that listed fileName under careAbout, or null for a null or unlisted
     * name.
     */
    public String careAoutSource(String fileName) {
        if (fileName != null && careAboutSourceMap != null) {
            return careAboutSourceMap.get(fileName);
        }
        return null;
    }

    /**
     * @param context used to get packageName
     */
    public boolean isEnable(Context context) {
        // Both checks must pass. With whiteList ["a.b"], package "a.b" and no blacklist, the
        // result is true; adding this fixed version string to sdkVersionBlackList turns it false.
        return isInWhiteList(context) && !isBlackSdkVersion("android7.8.2");
    }

    /**
     * 白名单控制
     */
    private boolean isInWhiteList(Context context) {

        // No context or no whitelist counts as not listed. Matching is exact on the package name.
        if (context == null || whiteList == null) {
            return false;
        }
        String packName = context.getPackageName();
        return whiteList.contains(packName);
    }

    /**
     * SDK黑名单控制
     */
    private boolean isBlackSdkVersion(String sdkVersionName) {

        if (sdkVersionBlackList == null || sdkVersionName == null) {
            return false;
        }
        return sdkVersionBlackList.contains(sdkVersionName);
    }

    public List<String> getCareAboutList() {
        return careAboutList;
    }

    public boolean isEnableJavaCrash() {
        return enableJavaCrash;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public boolean isEnableANR() {
        return enableANR;
    }

    public boolean isEnableBlock() {
        return enableBlock;
    }

    public long getBlockThreshold() {
        return blockThreshold;
    }
}
