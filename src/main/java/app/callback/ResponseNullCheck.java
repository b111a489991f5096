/*
 * Shared SimpleHttp success listener that only checks the response: it casts it to
 * GasLoginResponse, throws a NullPointerException when it is null, and otherwise does nothing.
 */
package app.callback;

import app.account.model.GasLoginResponse;

import com.netease.android.cloudgame.network.SimpleHttp;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseNullCheck<T> implements SimpleHttp.SuccessListener {
    public static final ResponseNullCheck INSTANCE = new ResponseNullCheck<>();

    @Override
    public void onSuccess(Object response) {
        if ((GasLoginResponse) response == null) {
            Intrinsics.throwNpe("<anonymous parameter 0>");
            throw null;
        }
    }
}
