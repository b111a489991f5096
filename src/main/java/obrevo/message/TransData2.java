/*
 * Parses the JSON result of a screenshot save into cachePath, errorCode and errorMsg, and renders
 * them as text for logging.
 */
package obrevo.message;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输数据实体对象，存储JSON对象解析后的数据
 *
 */
public class TransData2 {
    /**
     * 图片存储地址
     */
    public String cachePath;
    /**
     * 图片存储操作错误码
     */
    public int errorCode;
    /**
     * 错误信息
     */
    public String errorMsg;

    public TransData2(String transData) {
        try {
            // optString yields an empty string for a missing key. Invalid JSON, however, leaves
            // both strings null and errorCode 0, which is why ScreenshotDownloader maps nulls to
            // empty strings.
            final JSONObject obj = new JSONObject(transData);
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            cachePath = obj.optString("cachePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // With path /a.jpg, code 0 and an empty message, the output is
        // TransDataEntity{path='/a.jpg', errorCode=0, errorMsg=''}.
        final StringBuilder sb = new StringBuilder("TransDataEntity{path='");
        sb.append(cachePath).append('\'')
            .append(", errorCode=").append(errorCode)
            .append(", errorMsg='").append(errorMsg).append('\'').append('}');
        return sb.toString();
    }
}
