/*
 * Contract exposing an app ID, common event parameters and an enabled switch.
 */
package app.tracking;

import java.util.Map;

public interface TrackerConfig {
    String getAppId();
    Map<String, Object> getCommonParams();
    boolean isEnabled();
}
