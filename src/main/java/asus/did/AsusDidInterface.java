/*
 * Binder client for the remote service named by the descriptor string below, offering a support
 * check and an identifier lookup. Callers pass a connected IBinder to AsusDidStub.asInterface,
 * which returns either the same-process implementation or an AsusDidProxy. Each proxy call writes
 * the descriptor token, sends one numbered transaction and reads the reply.
 */
package asus.did;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsusDidInterface extends IInterface {
    public boolean isSupport() ;
    public String getOAID();


    public static abstract class AsusDidStub extends Binder implements AsusDidInterface {


        public AsusDidStub() {
        }

        /**
         * Cast an IBinder object into an AsusDidInterface interface, generating
         * a proxy if needed.
         */
        public static AsusDidInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder is a local object that
            // attached this descriptor. For a binder from another process it returns null, so
            // control falls through to the proxy.
            IInterface iin = obj.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if (iin != null && iin instanceof AsusDidInterface) {
                return (AsusDidInterface) iin;
            }
            return new AsusDidStub.AsusDidProxy(obj);
        }

        public static class AsusDidProxy implements AsusDidInterface {
            public IBinder remote;

            public AsusDidProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupport() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    // Code 1 must match the service's numbering for isSupport, and getOAID uses 3;
                    // a mismatch reaches a different remote method. Flags 0 make the call
                    // synchronous, so the reply is filled when transact returns, and readException
                    // rethrows any exception the service reported.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // The boolean arrives as an int: 1, or any other nonzero value, gives true.
                    _result = 0 != _reply.readInt();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    // Both parcels go back to the pool on every path, after the result has already
                    // been read.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getOAID() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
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
