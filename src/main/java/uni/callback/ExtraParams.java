/*
 * Holds a mutable map of extra parameters that keeps insertion order.
 */
package uni.callback;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExtraParams {
    public Map<String, Object> params = new LinkedHashMap<>();
}
