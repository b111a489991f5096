/*
 * Defines a two-method Binder interface returning device info and an extra string, with the usual
 * Stub and Proxy pair. On the serving side Stub.onTransact checks the interface token and
 * dispatches by transaction code; on the client side asInterface returns the local object in the
 * same process, or a Proxy that marshals each call into Parcels. Default returns null for
 * everything, and a registered default implementation answers Proxy calls the remote side does not
 * handle.
 */
package com.privilin.cloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the service in the "com.privilin.cloud" package. Both processes must agree on
 * the descriptor and the transaction codes, or calls are rejected or routed to the wrong method.
 */
public interface ICloudGameService extends IInterface
{
    String getDeviceInfo() throws RemoteException;
    String getExtra() throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudGameService
    {
        private static final String DESCRIPTOR = "com.privilin.cloud.ICloudGameService";
        /**
         * These equal FIRST_CALL_TRANSACTION and the next code after it, the first codes free for
         * user calls.
         */
        static final int TRANSACTION_getDeviceInfo = 1;
        static final int TRANSACTION_getExtra = 2;

        public Stub()
        {
            // attachInterface lets queryLocalInterface find this object by descriptor, which is
            // how asInterface skips the Proxy inside one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudGameService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the Stub itself, so calls are plain Java calls; any
            // other binder is wrapped so every call goes through transact.
            return ((iInterface != null) && (iInterface instanceof ICloudGameService)) ? (ICloudGameService) iInterface : new Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the system's descriptor query and is answered without
                // checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getDeviceInfo:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String res = getDeviceInfo();
                    // The no-exception marker must come before the payload, because the Proxy
                    // calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;

                case TRANSACTION_getExtra:
                    data.enforceInterface(DESCRIPTOR);
                    String extra = getExtra();
                    reply.writeNoException();
                    reply.writeString(extra);
                    return true;

                default:
                    // Other codes go to Binder, which handles standard system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The slot can be filled once; a second call throws even with null. A first call with null
         * returns false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(ICloudGameService obj)
        {
            if (Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            else if (obj != null)
            {
                Proxy.sDefaultImpl = obj;
                return true;
            }
            return false;
        }

        public static ICloudGameService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements ICloudGameService
        {
            /**
             * Process-wide fallback used by both methods when transact reports a code as
             * unhandled.
             */
            public static ICloudGameService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public String getDeviceInfo() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel res = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default set, is the call answered locally.
                    boolean stub = this.mRemote.transact(TRANSACTION_getDeviceInfo, data, res, 0);
                    if (!stub && (getDefaultImpl() != null))
                    {
                        return getDefaultImpl().getDeviceInfo();
                    }
                    // readException rethrows an exception written by the remote side; otherwise
                    // the string follows it in the reply.
                    res.readException();
                    return res.readString();
                }
                finally
                {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    res.recycle();
                    data.recycle();
                }
            }

            public String getExtra() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel res = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean stub = this.mRemote.transact(TRANSACTION_getExtra, data, res, 0);
                    if (!stub && (getDefaultImpl() != null))
                    {
                        return getDefaultImpl().getExtra();
                    }
                    res.readException();
                    return res.readString();
                }
                finally
                {
                    res.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation that returns null from every method, asBinder included, for places that need
     * an ICloudGameService without a service behind it.
     */
    class Default implements ICloudGameService
    {

        @Override
        public IBinder asBinder()
        {
            return null;
        }

        @Override
        public String getDeviceInfo() throws RemoteException
        {
            return null;
        }

        @Override
        public String getExtra() throws RemoteException
        {
            return null;
        }
    }
}
