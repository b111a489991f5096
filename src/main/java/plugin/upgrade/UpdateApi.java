/*
 * Builds a plugin update-check request and turns the server's reply text into an UpdateResult.
 */
package plugin.upgrade;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;

public interface UpdateApi {

    UpdateRequest buildRequest(Context context, AgilePlugin params);

    UpdateResult parseResponse(String respContent);
}
