/*
 * HTTP request for micro announcements that returns the body as a String; only the URL is passed
 * on.
 */
package app.gaming.menu;

import com.netease.android.cloudgame.network.SimpleHttp;

public class MicroAnnouncementRequest extends SimpleHttp.BaseRequest<String> {

    public MicroAnnouncementRequest(MobileMenuHandler mobileMenuHandler, String url) {
        super(url);
    }

}
