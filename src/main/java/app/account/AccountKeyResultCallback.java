/*
 * Copies selected fields of a JSON result into the owning AccountPlugin. It makes one
 * saveKeyString call for each requested AccountKey whose name appears as a field of the JSON.
 */
package app.account;

import com.netease.android.cloudgame.db.AccountKey;

import app.task.TaskExecutor;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A callback that stores the synced data into local store
 *
 */
public final class AccountKeyResultCallback implements TaskExecutor.Callback {
    public final AccountPlugin owner;
    public final Set keys;

    public AccountKeyResultCallback(AccountPlugin owner, Set keys) {
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public void onResult(Object result) {
        try {
            JSONObject json = (JSONObject) result;

            // Keys absent from the JSON get no call at all. Each present value is passed in its
            // toString form, so numbers and nested objects arrive as text.
            for (Object key: keys) {
                if (json.has(((AccountKey)key).name())) {
                    owner.saveKeyString((AccountKey)key, json.get(((AccountKey)key).name()).toString());
                }
            }
        } catch (JSONException e) {
            // The RuntimeException type argument lets the checked JSONException leave onResult
            // unwrapped, even though onResult declares no checked exceptions.
            throw AccountKeyResultCallback.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
