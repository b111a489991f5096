/*
 * Auth request whose apk value is computed once from the token at construction and is not
 * recomputed if token changes; toString puts id and op at the top and the user fields under
 * "data".
 */
package app.queue;

import androidx.annotation.NonNull;

import app.context.AppContextHolder;
import app.plugin.request.ComponentRegistry;
import app.util.ArgValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends ComponentRegistry {
    public String token;
    public String userId;
    public int platform;
    public String apk;

    public AuthRequest(@NonNull String userId, @NonNull String token, int platform) {
        super("auth");
        this.token = token;
        this.userId = userId;
        this.platform = platform;
        apk = ArgValidator.computeApk(AppContextHolder.getContext(), token);
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            object.put("id", id);
            object.put("op", op);
            // org.json's put removes the key for a null value, so a null field is left out of
            // "data".
            dataObj.put("user_id", userId);
            dataObj.put("token", token);
            dataObj.put("platform", platform);
            dataObj.put("apk", apk);
            object.put("data", dataObj);
        } catch (JSONException e) {
        }
        // If a put throws JSONException, the object is returned as built so far.
        return object.toString();
    }
}
