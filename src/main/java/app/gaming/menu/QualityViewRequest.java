package app.gaming.menu;

import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * A plain request whose response type is SimpleHttp.Response.
 */
public class QualityViewRequest extends SimpleHttp.SimpleRequest<SimpleHttp.Response> {
    public QualityViewRequest(MobileMenuQualityView view, String url) {
        super(url);
    }
}
