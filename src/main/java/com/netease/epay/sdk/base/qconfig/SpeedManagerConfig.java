/*
 * Parses speed-measurement settings: a master switch, an app-id whitelist, and per-business-type
 * page configs that each name a page and two lists of API names. query gives a fresh instance to
 * ConfigQuery, and json builds the map keyed by bizType. Callers then gate on isEnable and look up
 * a PageSpeedConfig by business type.
 */
package com.netease.epay.sdk.base.qconfig;

import android.text.TextUtils;

import com.netease.epay.sdk.base.speed.PageSpeedConfig;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedManagerConfig implements IConfigFromJson {

    private boolean enable;

    private List<String> whiteList;

    /**
     * Keyed by bizType, so a later entry with the same bizType replaces an earlier one. An entry
     * without bizType is stored under "", which containsBizType and getPageSpeedConfig never reach
     * because they reject empty keys.
     */
    private Map<String, PageSpeedConfig> pageConfigMap = new HashMap<>();

    public static SpeedManagerConfig query() {
        SpeedManagerConfig config = new SpeedManagerConfig();
        ConfigQuery.getInstance().queryCfg("NEPSpeedBizTypeListConfig", config);
        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            try {
                final JSONArray listJson = json.optJSONArray("bizList");
                if (listJson != null) {
                    for (int i = 0; i < listJson.length(); i++) {
                        // Entries that are not objects are skipped instead of failing the whole
                        // list.
                        final JSONObject obj = listJson.optJSONObject(i);
                        if (obj != null) {
                            PageSpeedConfig pageSpeedConfig = new PageSpeedConfig();
                            pageSpeedConfig.bizType = obj.optString("bizType");
                            pageSpeedConfig.page = obj.optString("page");
                            final JSONArray apiListJson = obj.optJSONArray("apiList");
                            // When apiList or optApiList is absent, the field keeps
                            // PageSpeedConfig's own default.
                            if (apiListJson != null) {
                                pageSpeedConfig.apiList = new ArrayList<>();
                                for (int j = 0; j < apiListJson.length(); j++) {
                                    pageSpeedConfig.apiList.add(apiListJson.optString(j));
                                }
                            }
                            final JSONArray optApiListJson = obj.optJSONArray("optApiList");
                            if (optApiListJson != null) {
                                pageSpeedConfig.optApiList = new ArrayList<>();
                                for (int j = 0; j < optApiListJson.length(); j++) {
                                    pageSpeedConfig.optApiList.add(optApiListJson.optString(j));
                                }
                            }
                            pageConfigMap.put(pageSpeedConfig.bizType, pageSpeedConfig);
                        }
                    }
                }
                // An absent enable reads as false. If bizList parsing throws, neither this flag
                // nor the whitelist is read, since both follow in the same try block.
                enable = json.optBoolean("enable");
                final JSONArray jsonArray = json.optJSONArray("whiteList");
                if (jsonArray != null) {
                    whiteList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        whiteList.add(jsonArray.optString(i));
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return this;

    }

    /**
     * Needs enable to be true and appId to be exactly in whiteList; a missing whitelist gives
     * false.
     */
    public boolean isEnable(String appId) {
        return enable && isInWhiteList(appId);
    }


    public boolean containsBizType(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return pageConfigMap.containsKey(bizType);
    }

    public PageSpeedConfig getPageSpeedConfig(String bizType) {
        if (TextUtils.isEmpty(bizType)) {
            return null;
        }

        return pageConfigMap.get(bizType);
    }


    /**
     * 白名单控制
     */
    private boolean isInWhiteList(String appId) {
        if (whiteList == null) {
            return false;
        }
        return whiteList.contains(appId);
    }
}
