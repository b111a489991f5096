/*
 * Hook that PriraZo.init calls once per listed plugin, passing itself.
 */
package app.prirazo;

import android.content.Context;

public interface Plugin {
    void attach(Context context, PluginHost pluginHost);
}
