package app.module.impl;

import android.util.Log;

import com.eldanex.http.HttpCallBackImpl;
import com.eldanex.http.WLHttpBase;

//插件是否正在更新上报回调
public class ReportUpdateCallback extends HttpCallBackImpl<WLHttpBase> {

    public final PluginUpdateReporter reporter;

    /**
     * The outcome is only logged, under the reporter's tag. Nothing is retried
     * or passed back.
     */
    public ReportUpdateCallback(PluginUpdateReporter r) {
        super();
        reporter = r;
    }

    @Override
    public void onSuccess(WLHttpBase data) {
        Log.i(reporter.tag, "reportPluginUpdateAction success");
    }

    @Override
    public void onFail(int code, String desc) {
        Log.e(reporter.tag, "reportPluginUpdateAction fail,code:"+ code +",msg:"+  desc);
    }
}
