/*
 * Binder client for the remote service named by the descriptor below, offering an identifier
 * lookup and a support check. ZuiDeviceIdStub.asInterface gives the same-process implementation or
 * a ZuiDeviceIdProxy. Each proxy method writes the descriptor token, sends its own transaction
 * code (1 for getOAID, 3 for isSupport) synchronously, rethrows any reported remote exception and
 * then reads the reply.
 */
package samsung.zui.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZuiDeviceIdInterface extends IInterface {
    public String getOAID();

    public boolean isSupport();


    public static abstract class ZuiDeviceIdStub extends Binder implements ZuiDeviceIdInterface {


        public ZuiDeviceIdStub() {
        }

        /**
         * Cast an IBinder object into a ZuiDeviceIdInterface interface, generating
         * a proxy if needed.
         */
        public static ZuiDeviceIdInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // The local object is returned only if it also implements this interface; a matching
            // descriptor on another type still gets wrapped.
            IInterface iin = obj.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (iin != null && iin instanceof ZuiDeviceIdInterface) {
                return (ZuiDeviceIdInterface) iin;
            }
            return new ZuiDeviceIdProxy(obj);
        }

        public static class ZuiDeviceIdProxy implements ZuiDeviceIdInterface {
            public IBinder remote;

            public ZuiDeviceIdProxy(IBinder remote) {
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
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // If the service wrote a null string, readString returns null, so callers must
                    // handle that case.
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupport() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // Code 3 must match the service's numbering for this method; code 2 is not
                    // used by this proxy.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero means supported: 1 gives true, and 0 gives false.
                    _result = (0 != _reply.readInt());
                } catch (RemoteException e) {
                    // The RemoteException leaves unchecked because isSupport declares no checked
                    // exceptions.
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
