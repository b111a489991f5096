/*
 * Gson model that binds the JSON "total", "questions" and "types" fields to a count, a list of
 * Question objects and a list of type strings.
 */
package gaming.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.gaming.data.Question;

import java.util.List;

public final class QuestionList {
    @SerializedName("total")
    public int total;

    @SerializedName("questions")
    public List<Question> questions;

    @SerializedName("types")
    public List<String> types;

}
