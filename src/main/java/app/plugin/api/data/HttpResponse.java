package app.plugin.api.data;

import com.netease.android.cloudgame.network.SimpleHttp;

/** A reply whose payload is handed on as text. */
public class HttpResponse extends SimpleHttp.Response {
    public String data;
}
