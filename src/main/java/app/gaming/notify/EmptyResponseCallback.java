/*
 * Shared stateless success listener that ignores the response; the private constructor keeps
 * INSTANCE the only instance.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class EmptyResponseCallback implements SimpleHttp.SuccessListener {
    public static final EmptyResponseCallback INSTANCE = new EmptyResponseCallback();

    private EmptyResponseCallback(){
    }

    // 网络请求响应处理后，不进行其他行为
    @Override
    public final void onSuccess(Object it){
    }
}
