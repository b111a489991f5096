/*
 * Response holding a numeric code and a text payload, which parseData fills by Base64-decoding the
 * JSON "data" field as UTF-8.
 */
package app.response;

import android.text.TextUtils;
import android.util.Base64;

import app.log.NcgLog;

import org.json.JSONObject;

public class DecodedResponse {
    public int code;
    public String data;
    public void parseData(JSONObject jData) {
        // The isNull check is needed because optString turns a JSON null into the text "null";
        // missing, null or empty data all end as "".
        String base64Data = jData.isNull("data") ? null : jData.optString("data", null);
        if (TextUtils.isEmpty(base64Data)) {
            data = "";
        } else {
            // keeps the raw value when it cannot be decoded
            String decodedData = base64Data;
            try {
                decodedData = new String(Base64.decode(base64Data.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                NcgLog.log("Encrypt", e);
            }
            data = decodedData;
        }
    }

    public DecodedResponse(int code) {
        this.code = code;
    }
}
