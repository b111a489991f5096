package app.account.api;

import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * POST asking for a captcha to bind a phone number to the account.
 */
public final class BindCaptchaRequest extends SimpleHttp.PostRequest<String> {
    public BindCaptchaRequest(String url) {
        super(url);
    }
}
