/*
 * Grouped request for submitting a question, parsing into a plain SimpleHttp.Response.
 */
package app.faq.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class SubmitFaqRequest extends SimpleHttp.GroupRequest<SimpleHttp.Response> {
    public SubmitFaqRequest(String str) {
        super(str);
    }
}
