/*
 * Binder client for an identifier service that reports a device identifier and whether tracking is
 * limited. OpenDeviceStub.asInterface converts a connected IBinder into the local implementation
 * or an OpenDeviceProxy. Each of the proxy's two methods writes the descriptor token, makes one
 * synchronous transaction, rethrows any exception the service wrote into the reply, and then reads
 * the result.
 */
package taltezo.opendevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceInterface extends IInterface {
    public boolean isTrackingLimited();

    public String getIdentifier();

    public static abstract class OpenDeviceStub extends Binder implements OpenDeviceInterface {

        public OpenDeviceStub() {
        }

        /**
         * Cast an IBinder object into an OpenDeviceInterface interface, generating
         * a proxy if needed.
         */
        public static OpenDeviceInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The descriptor must match and the object must implement this interface for the proxy
            // to be skipped.
            IInterface iin = obj.queryLocalInterface("com.taltezo.opendevice.aidl.OpenDeviceIdentifierService");
            if (iin != null && iin instanceof OpenDeviceInterface) {
                return (OpenDeviceInterface) iin;
            }
            return new OpenDeviceProxy(obj);
        }

        public static class OpenDeviceProxy implements OpenDeviceInterface {
            public IBinder remote;

            public OpenDeviceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isTrackingLimited() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.taltezo.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 2 is isTrackingLimited and code 1 is getIdentifier; both must match the
                    // service's numbering, or the wrong remote method answers.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The flag arrives as an int: 0 gives false, and any other value, such as 1,
                    // gives true.
                    _result = 0 != _reply.readInt();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    // The reply and request parcels are returned to the pool on success and
                    // failure alike.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getIdentifier() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.taltezo.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // readString yields null if the service wrote a null string.
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // The unchecked rethrow lets a RemoteException escape even though
                    // getIdentifier declares none.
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
