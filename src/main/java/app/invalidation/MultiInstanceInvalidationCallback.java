/*
 * A Binder interface whose single call, onInvalidated, carries an array of table names between
 * processes. Stub is the receiving side: onTransact checks the interface token and unpacks the
 * array before calling onInvalidated. Proxy is the sending side; it writes the token and the array
 * in the same order and sends the call one-way, so the caller never waits. asInterface returns the
 * local object or a Proxy.
 */
package app.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {

    void onInvalidated(String[] tables) throws RemoteException;

    abstract class Stub extends Binder implements MultiInstanceInvalidationCallback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements MultiInstanceInvalidationCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInvalidated(String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token must equal the descriptor that Stub checks with enforceInterface,
                    // or the receiver rejects the call.
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // FLAG_ONEWAY returns without waiting for the receiver and produces no reply,
                    // so no reply parcel is passed.
                    remote.transact(Stub.TRANSACTION_onInvalidated, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_onInvalidated = ( IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static MultiInstanceInvalidationCallback asInterface(android.os.IBinder binder) {
            if (binder == null) return null;

            // When the binder lives in this process, this yields the Stub itself and calls skip
            // parceling. Otherwise the binder is wrapped in a Proxy.
            android.os.IInterface iin = binder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");

            if (iin != null && iin instanceof MultiInstanceInvalidationCallback) {
                return (MultiInstanceInvalidationCallback) iin;
            }
            return new MultiInstanceInvalidationCallback.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from FIRST_CALL_TRANSACTION to 16777215 must carry the token.
            // INTERFACE_TRANSACTION lies outside that range.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                    return true;
                case TRANSACTION_onInvalidated:
                    // Nothing is written to reply, matching the one-way send in Proxy.
                    String[] tables = data.createStringArray();
                    onInvalidated(tables);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
