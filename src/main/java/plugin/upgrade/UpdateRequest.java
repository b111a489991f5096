/*
 * Holds the update-check URL and its named string parameters.
 */
package plugin.upgrade;

import java.util.Map;

public class UpdateRequest {
    public String url;
    public Map<String, String> params;
}
