/*
 * Wraps an IBinder for the remote service named by the descriptor below without declaring any
 * calls, so the proxy can only hand the binder back through asBinder.
 */
package heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OpenIdInterface extends IInterface {

    public static abstract class OpenIdStub extends Binder implements OpenIdInterface {

        public OpenIdStub() {
        }

        /**
         * Cast an IBinder object into an OpenIdInterface interface, generating
         * a proxy if needed.
         */
        public static OpenIdInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // OpenIdAidlInterface uses the same descriptor, and the instanceof check decides
            // whether a local object is returned as this type or wrapped.
            IInterface iin = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iin != null && iin instanceof OpenIdInterface) {
                return (OpenIdInterface) iin;
            }
            return new OpenIdStub.OpenIdProxy(obj);
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }
    }
}
