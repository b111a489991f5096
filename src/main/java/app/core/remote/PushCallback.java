/*
 * Defines the one-method Binder interface through which the push service hands messages back to a
 * registered client. Stub.onTransact receives onMessage transactions and calls the client's
 * implementation. Proxy lets the service call a callback living in another process. asInterface
 * returns the object itself when it is local, so in-process callbacks are called directly.
 */
package app.core.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a client of the push service registers to receive push messages, also across
 * processes.
 */
public interface PushCallback extends IInterface {
    /**
     * Proxy writes this token and Stub checks it, so both sides must use the same string.
     */
    String DESCRIPTOR = "app.core.remote.PushCallback";

    void onMessage(String msg) throws RemoteException;

    abstract class Stub extends Binder implements PushCallback {
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object is returned as it is, and only a remote one is
         * wrapped in a Proxy.
         */
        public static PushCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PushCallback) {
                return (PushCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // onMessage is the only code this interface handles. Everything else falls through to
            // Binder.
            if (code == TRANSACTION_onMessage) {
                // Throws SecurityException when the caller's token names another interface.
                data.enforceInterface(DESCRIPTOR);
                onMessage(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements PushCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // This is a two-way call, so the calling thread waits until the client's
                    // onMessage has returned.
                    remote.transact(TRANSACTION_onMessage, data, reply, 0);
                    // Rethrows an exception the client's onMessage reported. Both parcels are then
                    // recycled in the finally block.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
