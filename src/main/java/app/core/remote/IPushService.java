/*
 * Defines a Binder interface for a push service. The nested Stub is the server side: it unpacks
 * each incoming transaction, calls the implementing object and writes the result. The nested Proxy
 * is the client side: it packs the arguments, makes a blocking transact and reads the reply.
 * asInterface picks between them, so a caller in the same process gets the service object itself
 * and skips parceling. Both sides must agree on DESCRIPTOR and on the transaction codes, which run
 * consecutively from FIRST_CALL_TRANSACTION with stop last.
 */
package app.core.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the push service: message callbacks, sending on the push connection, the
 * message-notification switch and stopping the connection.
 */
public interface IPushService extends IInterface {
    /**
     * Serves as the interface token that Proxy writes first in every call and Stub checks. It is
     * also the key under which attachInterface registers the local object.
     */
    String DESCRIPTOR = "app.core.remote.IPushService";

    /**
     * The callback travels as a binder. On the service side it arrives as a PushCallback proxy, or
     * as the same object when both sides share a process.
     */
    void registerCallback(PushCallback callback) throws RemoteException;

    void unregisterCallback(PushCallback callback) throws RemoteException;

    boolean isEnhanceNotifyEnabled() throws RemoteException;

    void setEnhanceNotifyEnabled(boolean enabled) throws RemoteException;

    void send(String msg) throws RemoteException;

    int getPid() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        /**
         * These codes are the wire protocol between Proxy and Stub. onTransact's range check
         * relies on them being consecutive, with registerCallback first and stop last.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isEnhanceNotifyEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setEnhanceNotifyEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it
            // in-process, which lets asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the call goes straight to the implementation, with no parcels
            // and no RemoteException from the transport.
            if (local instanceof IPushService) {
                return (IPushService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before enforceInterface, because the caller sends
            // no token with it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven known ones are left to Binder's own handling.
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_stop) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token written by Proxy.call and throws SecurityException when it names a
            // different interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // A null binder read here becomes a null callback, because asInterface returns
                    // null for it.
                    registerCallback(PushCallback.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception status must come before any result, since Proxy.call reads
                    // it with readException before the caller reads results.
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(PushCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_isEnhanceNotifyEnabled: {
                    boolean enabled = isEnhanceNotifyEnabled();
                    reply.writeNoException();
                    // A boolean crosses the wire as 1 or 0. The Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(enabled ? 1 : 0);
                    break;
                }
                case TRANSACTION_setEnhanceNotifyEnabled:
                    // Any nonzero int, not only 1, turns the flag on.
                    setEnhanceNotifyEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_send:
                    send(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getPid: {
                    int pid = getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    break;
                }
                // After the range check and the cases above, only TRANSACTION_stop can reach this
                // branch.
                default:
                    stop();
                    reply.writeNoException();
            }
            return true;
        }

        /**
         * The client view of a remote service. Each method makes one synchronous transaction
         * through call.
         */
        private static final class Proxy implements IPushService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; writer fills the arguments, the reply parcel is returned unread. */
            private Parcel call(int code, ParcelWriter writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written before the arguments so that the Stub's
                    // enforceInterface finds it first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (writer != null) {
                        writer.write(data);
                    }
                    // Flag 0 makes this a two-way call, so the thread blocks until the service's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service reported. Otherwise it moves past the
                    // status so that the caller's next read gets the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives the reply, so it is recycled here. On
                    // success the caller owns it and must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(PushCallback callback) throws RemoteException {
                // A null callback is sent as a null binder. The reply carries no result and is
                // recycled at once.
                call(TRANSACTION_registerCallback, p -> p.writeStrongBinder(callback == null ? null : callback.asBinder())).recycle();
            }

            @Override
            public void unregisterCallback(PushCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, p -> p.writeStrongBinder(callback == null ? null : callback.asBinder())).recycle();
            }

            @Override
            public boolean isEnhanceNotifyEnabled() throws RemoteException {
                Parcel reply = call(TRANSACTION_isEnhanceNotifyEnabled, null);
                try {
                    // Reads the 1 or 0 the Stub wrote after its no-exception status.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setEnhanceNotifyEnabled(boolean enabled) throws RemoteException {
                call(TRANSACTION_setEnhanceNotifyEnabled, p -> p.writeInt(enabled ? 1 : 0)).recycle();
            }

            @Override
            public void send(String msg) throws RemoteException {
                call(TRANSACTION_send, p -> p.writeString(msg)).recycle();
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPid, null);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, null).recycle();
            }
        }

        /**
         * Lets each Proxy method pass its argument writing as a lambda. Methods without arguments
         * pass null.
         */
        private interface ParcelWriter {
            void write(Parcel parcel);
        }
    }
}
