/*
 * A Binder interface for a service that registers named callbacks, unregisters them by callback
 * and id, and relays a client's table invalidations. Stub decodes incoming transactions in
 * onTransact and calls the abstract methods. Proxy encodes the same calls for a remote binder. For
 * each transaction code, Proxy's write order must match onTransact's read order. register and
 * unregister wait for a reply, while broadcastInvalidation is sent one-way.
 */
package app.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationService extends IInterface {

    int register(MultiInstanceInvalidationCallback callback, String name) throws RemoteException;

    void unregister(MultiInstanceInvalidationCallback callback, int id) throws RemoteException;

    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    abstract class Stub extends Binder implements MultiInstanceInvalidationService {
        private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationService";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION. A Proxy method and its onTransact
         * case must use the same code, or calls reach the wrong branch.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_broadcastInvalidation = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MultiInstanceInvalidationService asInterface(android.os.IBinder binder) {
            if (binder == null) return null;
            // Returns the Stub itself for a binder in this process, so calls are direct. A remote
            // binder gets a Proxy, and a null binder gives null.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof MultiInstanceInvalidationService) {
                return (MultiInstanceInvalidationService) iin;
            }

            return new Stub.Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from FIRST_CALL_TRANSACTION to 16777215 must start with the descriptor token.
            // INTERFACE_TRANSACTION is answered without that check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // The callback binder becomes a callback object again through the callback's
                    // asInterface. This gives the local object when the callback lives in this
                    // process.
                    MultiInstanceInvalidationCallback registerCallback = MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    String registerName = data.readString();
                    int registerResult = this.register(registerCallback, registerName);
                    // writeNoException must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(registerResult);
                    return true;
                case TRANSACTION_unregisterCallback:
                    MultiInstanceInvalidationCallback unregisterCallback = MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    int unregisterId = data.readInt();
                    unregister(unregisterCallback, unregisterId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_broadcastInvalidation:
                    int clientId = data.readInt();
                    String[] tables = data.createStringArray();
                    // No reply is written, since Proxy sends this call one-way.
                    broadcastInvalidation(clientId, tables);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MultiInstanceInvalidationService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public int register(MultiInstanceInvalidationCallback callback, String name) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even if transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written in the order onTransact reads them: token, callback binder, then
                    // name.
                    _data.writeStrongInterface(callback);
                    _data.writeString(name);
                    remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply, before
                    // the int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // One-way: the call returns without waiting, and a failure inside the service
                    // is not reported back.
                    remote.transact(Stub.TRANSACTION_broadcastInvalidation, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregister(MultiInstanceInvalidationCallback callback, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(id);
                    // Flags 0 makes this a blocking call that waits for the reply, so
                    // readException can surface errors from the service.
                    remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
