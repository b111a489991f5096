/*
 * Sets up the SDK for one business flow. A Builder gathers the business type, result callback,
 * controller manifest and an optional response parser, and trigger applies them to shared static
 * state. trigger first makes sure a persistent device id exists and starts error reporting with
 * it. It then resets cached data and installs the business type, the exit and result callbacks,
 * the controller manifest, the parser, the database and the hybrid handler.
 */
package com.netease.epay.sdk;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.EpayScenes;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.database.EpayDatabase;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.hybrid.handler.VerifyIdentityHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class SdkInit {

    private EpayBiz biz;
    private EpayCallBack callBack;
    private Map<String, String> ctrlManifest;
    private IParseCallback responseParser;

    private SdkInit(Builder builder) {
        this.biz = builder.biz;
        this.callBack = builder.callBack;
        this.ctrlManifest = builder.ctrlManifest;
        this.responseParser = builder.responseParser;
    }

    public void trigger(Context context) {
        LogUtil.v("SdkInit trigger");

        // 需在 PacManHelper.init 之前初始化 uuid_HABO
        initHABOUUid(context);

        // A set traceId takes precedence over the device id as the reporting identifier.
        PacManHelper.init(context, BaseData.traceId == null ? BaseData.uuid_HABO : BaseData.traceId, true);

        LogicUtil.resetCacheData();
        // The business type set here is what ExitUtil stamps on the result event and later resets
        // to ORIGINAL_BIZ.
        CoreData.biz = biz;
        SdkExitKeeper.setExitCallback(Constants.SDK_EXIT);
        // Callbacks are stored per business type, so triggering a different type leaves earlier
        // callbacks in place; ExitUtil delivers each one once, when its flow ends.
        ExitUtil.registerCallBack(biz, this.callBack);
        ControllerRouter.initCtrlManifest(ctrlManifest);
        // With no parser given, whatever parser HttpClient already holds stays in effect.
        if (responseParser != null) HttpClient.setParseCallback(responseParser);

        DbHelper.init(context, new ArrayList<Database>() {{
            add(new EpayDatabase());
        }});

        initHybird();
    }

    private void initHybird() {
        // Lets hybrid pages call verifyIdentity, which VerifyIdentityHandler serves.
        Hybrid.addHandlerType("verifyIdentity", VerifyIdentityHandler.class);
    }

    private void initHABOUUid(Context context) {
        // The id is read from preferences only when it is not already in memory. An empty stored
        // value counts as missing and is replaced by a random UUID that is written back, so the
        // same id carries over to later launches.
        if (BaseData.uuid_HABO == null) {
            BaseData.uuid_HABO = SharedPreferencesUtil.readString(context, "epaysdk_habo_dev_uuid_val", "");
        }

        if (BaseData.uuid_HABO == null || "".equals(BaseData.uuid_HABO)) {
            BaseData.uuid_HABO = UUID.randomUUID().toString();
            SharedPreferencesUtil.writeString(context, "epaysdk_habo_dev_uuid_val", BaseData.uuid_HABO);
        }
    }

    public static class Builder {
        private EpayBiz biz;
        private EpayScenes scenes;
        private EpayCallBack callBack;
        private Map<String, String> ctrlManifest;
        private IParseCallback responseParser;

        public Builder setBiz(EpayBiz biz) {
            this.biz = biz;
            return this;
        }

        public Builder setCallBack(EpayCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCtrlManifest(Map<String, String> ctrlManifest) {
            this.ctrlManifest = ctrlManifest;
            return this;
        }

        public Builder setResponseParser(IParseCallback responseParser) {
            this.responseParser = responseParser;
            return this;
        }

        public SdkInit build() {
            return new SdkInit(this);
        }
    }
}
