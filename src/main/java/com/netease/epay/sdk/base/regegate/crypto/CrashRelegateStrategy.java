/*
 * Downgrade strategy fed by crash reports. load reads the stored flag and registers with
 * StableManager as a crash observer. A crash naming any watched crypto package or library sets the
 * flag to true and persists it.
 */
package com.netease.epay.sdk.base.regegate.crypto;

import android.content.Context;

import com.netease.epay.sdk.stable.CrashObserver;
import com.netease.epay.sdk.stable.StableManager;

import java.util.ArrayList;
import java.util.List;

public class CrashRelegateStrategy extends SpBaseStrategy implements CrashObserver {

    public static final CrashRelegateStrategy ins = new CrashRelegateStrategy();

    private static final List<String> cryptoCareList = new ArrayList<String>() {
        {
            add("com.netease.epay.sdk.base.crypto");
            add("com.netease.epay.brick.crypto");
            add("libepay-crypto.so");
        }
    };

    private CrashRelegateStrategy() {

    }

    @Override
    public void load(Context context) {
        super.load(context);
        StableManager.getInstance().addCrashObserver(this);
    }

    @Override
    protected String getSpKey() {
        // The version suffix keeps a separate record for each SDK version string.
        return "NATIVE_CRYPTO_CRASHandroid7.8.2";
    }

    @Override
    public List<String> careList() {
        return cryptoCareList;
    }

    @Override
    public void notifyCrashEvent(List<String> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        // Matching is exact string equality, and one hit is enough, so the loop stops there.
        for (String file : fileList) {
            if (cryptoCareList.contains(file)) {
                this.updateRecord(true);
                break;
            }
        }

    }
}
