// Stand-in for the device maker's AIDL interface ISystemOperation (not in any registry), written by hand as the
// AIDL compiler would generate it: the two calls CounterReader makes, with their Stub and Proxy.
package com.honeywell.tools.honsystemservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Unlike the Java the AIDL compiler writes, the Proxy has no getInterfaceDescriptor method, and
 * onTransact has no case of its own for INTERFACE_TRANSACTION. That code falls to
 * Binder.onTransact, which answers it with the descriptor given to attachInterface.
 */
public interface ISystemOperation extends IInterface {
    void refreshCounters() throws RemoteException;

    int readCounter(int counterId) throws RemoteException;

    abstract class Stub extends Binder implements ISystemOperation {
        private static final String DESCRIPTOR = "com.honeywell.tools.honsystemservice.ISystemOperation";
        static final int TRANSACTION_refreshCounters = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_readCounter = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISystemOperation ? (ISystemOperation) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_refreshCounters:
                    data.enforceInterface(DESCRIPTOR);
                    refreshCounters();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_readCounter:
                    data.enforceInterface(DESCRIPTOR);
                    int valor = readCounter(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(valor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISystemOperation {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshCounters() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refreshCounters, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int readCounter(int counterId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(counterId);
                    remote.transact(TRANSACTION_readCounter, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
