/*
 * Base for transfer requests: it holds a URL, optional headers and a tag, and turns them into an
 * OkHttp Call. getRawCall asks the subclass for a body, then for a Request built from that body,
 * and stores the Request in mRequest. It sends the Request through client, falling back to the
 * shared download client from FileDownload when none was set. execute runs that Call synchronously
 * on the caller's thread.
 */
package com.obrevo.file_downloader.base;

import android.text.TextUtils;
import android.util.Log;

import com.obrevo.file_downloader.FileTransferUtils;
import com.obrevo.file_downloader.download.FileDownload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class TransferRequest {
    public String url;
    public Map<String, String> headers;
    /**
     * Marked transient, so Java serialization keeps only url and headers.
     */
    public transient Object tag;
    public transient OkHttpClient client;
    public transient Request mRequest;

    public TransferRequest(String url) {
        this.url = url;
    }

    public TransferRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public TransferRequest addHeader(String key, String value) {
        // An empty or null key or value is logged and ignored. The map is created only on the
        // first accepted header, so headers stays null when none were added.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Log.w(FileTransferUtils.buildTag("addHeader"), "key or value is null");
            return this;
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * 获取生成的原始的Call
     */
    public Call getRawCall() {
        // Each call regenerates the body and the Request, so calling it twice builds two separate
        // Calls and overwrites mRequest.
        RequestBody body = generateRequestBody();
        mRequest = generateRequest(body == null ? null : body);
        if (client == null) {
            client = FileDownload.getInstance().getDownClient();
        }
        return client.newCall(mRequest);
    }

    /**
     * 执行
     *
     * @throws IOException
     */
    public Response execute() throws IOException {
        return getRawCall().execute();
    }

    public abstract RequestBody generateRequestBody();

    public abstract Request generateRequest(RequestBody requestBody);

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        // A null url reads as an empty string, so callers never get null here.
        return url == null ? "" : url;
    }

    public TransferRequest setUrl(String url) {
        this.url = url;
        return this;
    }
}
