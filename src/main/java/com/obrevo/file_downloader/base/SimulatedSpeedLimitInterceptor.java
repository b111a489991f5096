/*
 * Throttles OkHttp uploads and downloads to a bytes-per-second cap that can change while transfers
 * run. intercept wraps the outgoing body when upSpeed is positive and the response body when
 * downSpeed is positive. Each wrapper is recorded in a map keyed by the URL string. setDownSpeed
 * and setUpSpeed store the new cap and push it to every recorded wrapper. Map writes and the
 * setters all synchronize on this interceptor, so a speed change never runs alongside a
 * registration.
 */
package com.obrevo.file_downloader.base;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网速模拟
 */
public class SimulatedSpeedLimitInterceptor implements Interceptor {
    public long downSpeed;
    public long upSpeed;
    /**
     * Keyed by the full URL, so a second call to the same URL replaces the earlier wrapper, and
     * only the latest one receives later speed changes.
     */
    public HashMap<String, SpeedLimitResponseBody> limitResponseBodyHashMap = new HashMap<>();
    public HashMap<String, SpeedLimitRequestBody> limitRequestBodyHashMap = new HashMap<>();

    public SimulatedSpeedLimitInterceptor(long downSpeed, long upSpeed) {
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        // Runs after the plain assignments; the maps are still empty here, so the loops in the
        // setters do nothing yet.
        setDownSpeed(downSpeed);
        setUpSpeed(upSpeed);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // 限速上传
        RequestBody originRequestBody = request.body();
        if (originRequestBody != null) {
            // A cap of zero or less leaves the body as it is, but the request is still rebuilt
            // with the same method and body.
            if (upSpeed > 0) {
                originRequestBody = new SpeedLimitRequestBody(upSpeed, originRequestBody);
                synchronized (this) {
                    limitRequestBodyHashMap.put(url, (SpeedLimitRequestBody) originRequestBody);
                }
            }
            request = request.newBuilder()
                    .method(
                            request.method(),
                            originRequestBody
                    )
                    .build();
        }

        Response response = chain.proceed(request);

        ResponseBody originResponseBody = response.body();
        // 限速下载
        if (downSpeed > 0) {
            // The wrapper forwards contentType and contentLength to the original body, so headers
            // about size and type stay as they were.
            originResponseBody = new SpeedLimitResponseBody(downSpeed, originResponseBody);
            synchronized (this) {
                limitResponseBodyHashMap.put(url, (SpeedLimitResponseBody) originResponseBody);
            }
        }
        return response.newBuilder()
                .body(originResponseBody)
                .build();
    }

    public synchronized void setDownSpeed(long downSpeed) {
        this.downSpeed = downSpeed;
        for (Map.Entry<String, SpeedLimitResponseBody> entry : limitResponseBodyHashMap.entrySet()) {
            entry.getValue().setSpeedByte(downSpeed);
        }
    }

    public synchronized void setUpSpeed(long upSpeed) {
        this.upSpeed = upSpeed;
        for (Map.Entry<String, SpeedLimitRequestBody> entry : limitRequestBodyHashMap.entrySet()) {
            entry.getValue().setSpeedByte(upSpeed);
        }
    }
}
