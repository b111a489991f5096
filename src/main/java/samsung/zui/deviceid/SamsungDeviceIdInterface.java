/*
 * Binder client with a single call that fetches an identifier string from the remote service named
 * by the descriptor below. SamsungDeviceIdStub.asInterface returns the same-process implementation
 * when one is attached under that descriptor, and otherwise a SamsungDeviceIdProxy that performs
 * the call as transaction 1.
 */
package samsung.zui.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SamsungDeviceIdInterface extends IInterface {

    public String getOAID();

    public static abstract class SamsungDeviceIdStub extends Binder implements SamsungDeviceIdInterface {

        public SamsungDeviceIdStub() {
        }

        /**
         * Cast an IBinder object into a SamsungDeviceIdInterface interface, generating
         * a proxy if needed.
         */
        public static SamsungDeviceIdInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A null result, the normal case for a binder from another process, leads to the
            // proxy.
            IInterface iin = obj.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (iin != null && iin instanceof SamsungDeviceIdInterface) {
                return (SamsungDeviceIdInterface) iin;
            }
            return new SamsungDeviceIdProxy(obj);
        }

        public static class SamsungDeviceIdProxy implements SamsungDeviceIdInterface {
            public IBinder remote;

            public SamsungDeviceIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Flags 0 make the call synchronous, so the reply is complete when transact
                    // returns. readException then rethrows any exception the service reported
                    // before the string is read.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    // The parcels are recycled on every path, and the string has been read out of
                    // the reply before this point.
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
