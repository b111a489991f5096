/*
 * Binder client for the remote identifier service: it sends three caller-supplied strings and
 * returns the string the service replies with. OpenIdAidlStub.asInterface turns a connected
 * IBinder into either the local implementation or an OpenIdAidlProxy, and queryIdentifier marshals
 * its arguments and performs one synchronous transaction.
 */
package heytap.openid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * heytap aidl
 */
public interface OpenIdAidlInterface extends IInterface {
    String queryIdentifier(String str, String str2, String str3) ;

    public static abstract class OpenIdAidlStub extends Binder implements OpenIdAidlInterface {

        /**
         * Cast an IBinder object into an OpenIdAidlInterface interface, generating
         * a proxy if needed.
         */
        public static OpenIdAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (queryLocalInterface != null && (queryLocalInterface instanceof OpenIdAidlInterface)) {
                return (OpenIdAidlInterface) queryLocalInterface;
            }
            return new OpenIdAidlProxy(iBinder);
        }


        public static class OpenIdAidlProxy implements OpenIdAidlInterface {
            public IBinder remote;

            public OpenIdAidlProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String queryIdentifier(String packageName, String featureName, String featureVersion) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // Parcel data is positional, so these writes after the token must stay in the
                    // order the service reads them: packageName, featureName, then featureVersion.
                    _data.writeString(packageName);
                    _data.writeString(featureName);
                    _data.writeString(featureVersion);
                    // Transaction code 1 selects the remote method; flags 0 make the call wait for
                    // the reply before the exception check and the read.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // A RemoteException, raised for example when the service process has died,
                    // leaves as an unchecked exception because queryIdentifier declares none.
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
