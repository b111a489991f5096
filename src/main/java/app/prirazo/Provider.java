/*
 * Source of key-value pairs merged into a crash report's "info" param.
 */
package app.prirazo;

import java.util.Map;

public interface Provider {
    Map<String, Object> collectInfo();
}
