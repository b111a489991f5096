/*
 * Background task that posts one message: it reads a URL, a signing parameter, a compressed
 * message and extra info from its input Data, signs and decompresses them, and sends the message
 * as JSON through the shared OkHttp client. Outcomes map to WorkManager results: a parsed response
 * gives success, an I/O error asks for retry, and missing input or any other exception is final
 * failure. getWorkerInfo prefixes each log line with the worker's tags and id so that concurrent
 * runs can be told apart.
 */
package app.report.worker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldanex.bridge.utils.CompressUtils;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.http.WLHttpBase;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;
import com.eldanex.storage.TAGUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ReportWorker extends Worker {
    public static final String KEY_REPORT_MESSAGE = "report_message";
    public static final String KEY_REPORTURL = "report_url";
    public static final String KEY_SIGN_PARAM = "report_sign";
    public static final String KEY_EXTRA_INFO = "extra_info";
    /**
     * Placeholder for field initialization; the constructor replaces it with a tag built from the
     * concrete subclass's simple name.
     */
    public String TAG = TAGUtils.buildLogTAG("Worker");

    public ReportWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        TAG = TAGUtils.buildLogTAG(this.getClass().getSimpleName());
    }

    /**
     * Builds the log prefix, e.g. tags {"upload", "com.x.FooWorker"} in class com.x.FooWorker give
     * "[[upload]--<id>] ", and null tags give "[<id>] "; set order is unspecified.
     */
    private String getWorkerInfo(){
        Set<String> tags = this.getTags();
        StringBuilder sb;
        if (tags == null) {
            sb = new StringBuilder().append("[");
        } else {
            // tags other than the worker's own class name
            Set<String> otherTags = new HashSet<>();
            for (String s : tags) {
                // Compares against the fully qualified class name, which WorkManager adds as a
                // tag, so only the other tags are logged.
                if (!TextUtils.equals(s, this.getClass().getName())) {
                    otherTags.add(s);
                }
            }
            sb = new StringBuilder().append("[").append(otherTags).append("--");
        }
        sb.append(this.getId()).append("] ");
        return sb.toString();
    }

    public Result doWorkImpl(){
        String info = getWorkerInfo();
        Log.d(TAG, info+ "doWorkImpl -------- start");
        Data taskData = getInputData();
        if (null != taskData) {
            try{
                String url = taskData.getString(KEY_REPORTURL);
                String sign = StorageUtils.signRequest(taskData.getString(KEY_SIGN_PARAM));
                String content = taskData.getString(KEY_REPORT_MESSAGE);
                // The message is stored compressed in the input Data and must be expanded before
                // it becomes the request body.
                content =  CompressUtils.unCompressString(content);
                String extraInfo = taskData.getString(KEY_EXTRA_INFO);
                Log.d(TAG, info+"extraInfo=" + extraInfo + "----");
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, content);
                Request okhttpRequest = new Request.Builder().url(url)
                        .post(requestBody)
                        .addHeader("sign", sign)
                        .build();

                // execute blocks the current thread until the server answers or an I/O error
                // occurs.
                Call call = HttpRequestFactory.getInstance().getWorkManagerHttpRequest().getOkHttpClient().newCall(okhttpRequest);
                // Only I/O errors from executing the call or reading the body land here and are
                // retried; a null or malformed url, signing, decompression or JSON parsing errors
                // reach the outer catch and fail for good.
                try {
                    Response response = call.execute();
                    if (null != response) {
                        String contentJosn = response.body().string();
                        Log.d(TAG, info+"response=" + contentJosn);
                        // Any exception thrown while parsing the body propagates to the outer
                        // catch and turns the run into a failure.
                        WLHttpBase result1 = GsonUtils.parseObject(contentJosn, WLHttpBase.class);
                        result1.isResponseSuccess();
                        Log.d(TAG, info+"doWorkImpl ---- success");
                        return ReportWorker.Result.success();
                    }
                    return ReportWorker.Result.retry();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.e(TAG, info+"request has expetion", e1);
                    Log.d(TAG, info+"doWorkImpl ---- retry");
                    return ReportWorker.Result.retry();
                }
            }catch (Exception e){
                e.getLocalizedMessage();
                Log.e(TAG, info+"has expetion", e);
                Log.d(TAG, info+"doWorkImpl ---- failure");
                return ReportWorker.Result.failure();
            }

        }else{
            // Without input there is nothing to send, so the run fails instead of retrying.
            Log.w(TAG,"inputData is null");
            return  ReportWorker.Result.failure();

        }
    }
}
