/*
 * Singleton that decides whether the native crypto path should be downgraded by asking an ordered
 * list of strategies. loadCryptoStrategy must run first; until then isCryptoNeedRelegate answers
 * true.
 */
package com.netease.epay.sdk.base.regegate;

import android.content.Context;
import android.util.Log;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.regegate.crypto.ConfigRelegrateStrategy;
import com.netease.epay.sdk.base.regegate.crypto.CrashRelegateStrategy;
import com.netease.epay.sdk.base.regegate.crypto.ExceptionRelegateStrategy;

import java.util.ArrayList;
import java.util.List;

public class RelegateManager {

    public static final RelegateManager ins = new RelegateManager();

    private List<RelegateStrategy> strategies;

    private RelegateManager() {

    }

    public void loadCryptoStrategy(Context context) {
        // The list is built on the first call only, in the order config, exception, crash. Each
        // later call reloads the same strategies.
        if (strategies == null) {
            strategies = new ArrayList<>();
            strategies.add(new ConfigRelegrateStrategy());
            strategies.add(ExceptionRelegateStrategy.ins);
            strategies.add(CrashRelegateStrategy.ins);
        }

        for (RelegateStrategy strategy : strategies) {
            strategy.load(context);
        }
    }


    /**
     * 是否需要降级，策略未加载或任一策略命中时返回true
     */
    public boolean isCryptoNeedRelegate() {
        if (strategies == null) {
            return true;
        }
        // Stops at the first strategy whose check returns true.
        for (RelegateStrategy strategy : strategies) {
            if (strategy.check()) {
                log("crypto-proxy-Relegate", "Relegate : true, " + strategy.toString());
                return true;
            }
        }
        log("crypto-proxy-Relegate", "Relegate : false");
        return false;
    }


    private void log(String tag, String msg) {
        // Logs only when the app id starts with this prefix.
        if (BaseData.appId != null && BaseData.appId.startsWith("com.netease.epaysdk")) {
            Log.i(tag, msg);
        }
    }

}
