/*
 * Gson model that maps the JSON "vals" array to a list of strings.
 */
package gaming.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ValueList {
    @SerializedName("vals")
    public List<String> values;
}
