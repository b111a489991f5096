/*
 * Stores one boolean per strategy in shared preferences. load copies the stored value into memory,
 * check reads memory, and updateRecord writes to both.
 */
package com.netease.epay.sdk.base.regegate.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.epay.sdk.base.regegate.RelegateStrategy;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class SpBaseStrategy implements RelegateStrategy {

    private AtomicBoolean hasRecord = new AtomicBoolean(false);

    protected SharedPreferences sp;

    @Override
    public void load(Context context) {
        // With a null context, sp stays null and the flag keeps its previous value.
        if (context != null) {
            sp = SharedPreferencesUtil.getSharedPreferences(context);
            hasRecord.set(sp.getBoolean(getSpKey(), false));
        }
    }

    @Override
    public boolean check() {
        return hasRecord.get();
    }

    public void updateRecord(boolean hasRecord) {
        this.hasRecord.set(hasRecord);
        // Before load, or after a load with a null context, the new value lives only in memory and
        // is lost on restart.
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(getSpKey(), hasRecord);
        edit.apply();
    }

    protected abstract String getSpKey();

}
