/*
 * Defines a one-method Binder callback through which a service reports an int status and a text
 * message to a client. PostServiceCallbackStub is extended by the receiver and turns transaction 1
 * into an onStatusChanged call. PostServiceCallbackProxy is what the sender holds for a callback
 * living in another process, and it packs the same two values into that transaction. Status is
 * written before the message on one side and read in that order on the other.
 */
package app.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PostService callback object
 */
public interface IPostServiceCallback extends IInterface {

    void onStatusChanged(final int status, final String message) throws RemoteException;

    abstract class PostServiceCallbackStub extends Binder implements IPostServiceCallback {
        /**
         * Flags value 0: the proxy's call blocks until the receiver has handled the status change
         * and replied.
         */
        public static final int NONE = 0;

        public PostServiceCallbackStub() {
            this.attachInterface(this, "com.lorrinor.ezetc.service.IPostServiceCallback");
        }

        /** Returns the local implementation when in the same process, else a proxy. */
        public static IPostServiceCallback asInterface(final android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface("com.lorrinor.ezetc.service.IPostServiceCallback");
            // A binder from another process has no local interface, so it is wrapped in a proxy; a
            // same-process stub is returned as itself.
            if (!(iin instanceof IPostServiceCallback)) {
                return new PostServiceCallbackProxy(obj);
            }
            return ((IPostServiceCallback) iin);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                  final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION -> {
                    reply.writeString("com.lorrinor.ezetc.service.IPostServiceCallback");
                    return true;
                }
                case 1 -> {
                    // Rejects transactions whose token names another interface by throwing
                    // SecurityException before the arguments are read.
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostServiceCallback");
                    final int result = data.readInt();
                    final String msg = data.readString();
                    this.onStatusChanged(result, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static class PostServiceCallbackProxy implements IPostServiceCallback {
            public IBinder remote;

            public PostServiceCallbackProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStatusChanged(final int status, final String message) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostServiceCallback");
                    _data.writeInt(status);
                    _data.writeString(message);
                    if (!this.remote.transact((1), _data, _reply, (NONE))) {
                    }
                    // Because the call is two-way, any exception the receiver recorded in the
                    // reply is rethrown here to the sender.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
