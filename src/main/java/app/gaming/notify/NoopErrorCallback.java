/*
 * Shared failure listener that drops the code and message; the private constructor leaves INSTANCE
 * as the single instance.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class NoopErrorCallback implements SimpleHttp.FailListener {
    public static final NoopErrorCallback INSTANCE = new NoopErrorCallback();

    private NoopErrorCallback(){
    }

    // 网络错误响应后，不进行其他行为
    @Override
    public final void onFail(int code, String msg){
    }
}
