/*
 * Carries the caller's identification request: token, account, business type, app key, source,
 * channel, timestamp and extra key-value data. Instances are made through Builder and can be
 * copied into an existing object with from, which resets every field when given null.
 * needCheckChannel has no setter of its own and becomes true only through Builder.setChannel.
 */
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyData {
    public String token;
    /**
     * 账号
     */
    public String account;
    /**
     * 业务类型
     */
    public BusinessType businessType;
    /**
     * appkey
     */
    public String appKey;
    public Source source;
    /**
     * channel
     */
    public String channel;
    /**
     * 流程管控
     */
    private boolean needCheckChannel = false;

    /**
     * 时间戳校验
     */
    public long timestamp;

    /**
     * Starts as an empty map; from and setExt recreate it if it has been set to null.
     */
    public Map<String, Object> ext = new HashMap<>();

    /**
     * Overwrites this object's fields with those of identifyData. ext is cleared and refilled by
     * putAll, so keys are copied but values are shared with the source map. A null argument
     * instead resets fields to null or false, sets timestamp to -1 and empties ext.
     */
    public void from(IdentifyData identifyData) {
        if (identifyData == null) {
            this.token = null;
            this.account = null;
            this.businessType = null;
            this.appKey = null;
            this.timestamp = -1;
            this.source = null;
            this.needCheckChannel = false;
            this.channel = null;
            if (this.ext != null) {
                this.ext.clear();
            }
            return;
        }
        this.token = identifyData.token;
        this.account = identifyData.account;
        this.businessType = identifyData.businessType;
        this.source = identifyData.source;
        this.appKey = identifyData.appKey;
        this.timestamp = identifyData.timestamp;
        this.channel = identifyData.channel;
        this.needCheckChannel = identifyData.isNeedCheckChannel();
        if (this.ext == null) {
            this.ext = new HashMap<>();
        }
        this.ext.clear();
        if (identifyData.ext != null) {
            try {
                this.ext.putAll(identifyData.ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNeedCheckChannel() {
        return needCheckChannel;
    }

    public static class Builder {
        private IdentifyData data;

        /**
         * Each Builder wraps one IdentifyData, and build returns that same instance, so setters
         * called after build still change the returned object.
         */
        public Builder() {
            data = new IdentifyData();
        }

        public Builder setToken(String token) {
            data.token = token;
            return this;
        }

        public Builder setAccount(String userId) {
            data.account = userId;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType) {
            data.businessType = businessType;
            return this;
        }

        public Builder setAppKey(String key) {
            data.appKey = key;
            return this;
        }

        public Builder setSource(Source source) {
            data.source = source;
            return this;
        }

        /**
         * Setting a channel, even a null one, turns on needCheckChannel; a builder that never
         * calls this leaves it false.
         */
        public Builder setChannel(String channel) {
            data.channel = channel;
            data.needCheckChannel = true;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            data.timestamp = timestamp;
            return this;
        }

        /**
         * A null ext leaves any earlier extra data untouched. Otherwise the map is cleared before
         * the converted entries are added, so repeated calls replace rather than merge. If the
         * conversion throws, ext is left empty.
         */
        public Builder setExt(JSONObject ext) {
            if (ext == null) {
                // 啥 都不处理
                return this;
            }
            if (data.ext == null) {
                data.ext = new HashMap<>();
            }
            data.ext.clear();
            try {
                Map<String, Object> map = JsonOrgUtils.jsonObject2Map(ext);
                if (map != null) {
                    data.ext.putAll(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public IdentifyData build() {
            return data;
        }
    }
}
