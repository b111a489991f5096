/*
 * Base activity that times each visit from onResume to onPause and logs it as a page view, with a
 * page key and params that subclasses can override or fill.
 */
package com.netease.gl.glidentify.activity;

import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.HashMap;
import java.util.Map;

public class LogActivity extends BaseActivity {

    private long beginTime = 0;

    Map<String, Object> pageParams = new HashMap<String, Object>();

    @Override
    protected void onResume() {
        super.onResume();
        beginTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The duration is the time since the latest onResume, in milliseconds.
        IDSDKLogUtils.logPageView(System.currentTimeMillis() - beginTime, getPageKey(), getPageParams());
    }

    public Map<String, Object> getPageParams() {
        return pageParams;
    }

    public String getPageKey() {
        return "135";
    }
}
