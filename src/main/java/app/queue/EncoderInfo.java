/*
 * Gson model that maps the JSON "encoder" field to a string.
 */
package app.queue;

import com.google.gson.annotations.SerializedName;

public final class EncoderInfo {

    @SerializedName("encoder")
    public String encoder;
}
