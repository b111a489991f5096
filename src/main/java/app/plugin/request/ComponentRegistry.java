package app.plugin.request;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the requests sent on the push socket: each has an id, unique in this run, that the
 * server's reply carries back, and an op naming the request. toString gives {"id", "op"}; requests
 * with data override it.
 */
public class ComponentRegistry {
    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    public final String id;
    public final String op;

    public ComponentRegistry(String op) {
        this.op = op;
        this.id = String.valueOf(nextId.incrementAndGet());
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("op", op);
        } catch (JSONException e) {
        }
        return object.toString();
    }
}
