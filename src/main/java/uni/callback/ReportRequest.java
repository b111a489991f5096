/*
 * Sends a report as an HTTP group request whose parameters come from the given map, and logs the
 * outcome under the HandleReportInfo tag. Both listeners are stateless shared singletons, so every
 * request reuses the same two instances.
 */
package uni.callback;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ReportRequest extends SimpleHttp.GroupRequest<SimpleHttp.Response> {
    public ReportRequest(Map<String, ? extends Object> map, String str) {
        super(str);
        this.params.putAll(map);
        this.successListener = ReportSuccessListener.INSTANCE;
        this.failListener = ReportFailListener.INSTANCE;
    }

    public static final class ReportFailListener implements SimpleHttp.FailListener {
        public static final ReportFailListener INSTANCE = new ReportFailListener();

        @Override
        public final void onFail(int code, String msg) {
            // Only logs the code and message; nothing here retries the request.
            Logger.warnFormat("HandleReportInfo", "report fail, code: %d, errorMsg: %s", Integer.valueOf(code), msg);
        }
    }

    public static final class ReportSuccessListener<T> implements SimpleHttp.SuccessListener<SimpleHttp.Response> {
        public static final ReportSuccessListener INSTANCE = new ReportSuccessListener();

        @Override
        public void onSuccess(SimpleHttp.Response response) {
            if (response != null) {
                Logger.info("HandleReportInfo", "report success");
            } else {
                // A null response throws instead of being logged as a success.
                Intrinsics.throwNpe("it");
                throw null;
            }
        }
    }
}
