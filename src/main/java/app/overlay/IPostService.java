/*
 * Defines a Binder IPC contract for a remote service with eleven calls: state queries and
 * commands, callback registration, and calls that map int (and one string) arguments to int
 * results. PostServiceStub is the receiving side: it decodes each incoming transaction code into a
 * call on the subclass's implementation and writes the result into the reply. PostServiceProxy is
 * the calling side: each method writes the interface token and arguments into a parcel, sends it
 * under a fixed transaction code, and reads back the result. The proxy's codes and write order
 * must stay in step with the stub's cases and read order, or calls reach the wrong method or
 * misread arguments.
 */
package app.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PostService object
 */
public interface IPostService extends IInterface {

    /**
     * Transaction 11; both ints are sent in parameter order and the int reply is returned.
     */
    int computeRange(final int speed, final int delay) throws RemoteException;

    /**
     * Transaction 10; the int is sent before the string.
     */
    int lookupIndex(final int range, final String name) throws RemoteException;

    /**
     * Transaction 4; no arguments and no result beyond the reply header.
     */
    void stop() throws RemoteException;

    /**
     * Transaction 9; one int in, one int out.
     */
    int getMode(final int range) throws RemoteException;

    /**
     * Transaction 2; the callback is sent as its binder.
     */
    void unregisterCallback(final IPostServiceCallback callback) throws RemoteException;

    /**
     * Transaction 1; the receiving side rebuilds the callback from its binder, getting a proxy
     * unless both sides share a process.
     */
    void registerCallback(final IPostServiceCallback callback) throws RemoteException;

    /**
     * Transaction 6; one int in, one int out.
     */
    int getLevel(final int range) throws RemoteException;

    /**
     * Transaction 8; one int in, one int out.
     */
    int getDelay(final int range) throws RemoteException;

    /**
     * Transaction 3; the boolean travels as an int.
     */
    boolean isRunning() throws RemoteException;

    /**
     * Transaction 5; sent as int 1 or 0.
     */
    void setEnabled(final boolean enabled) throws RemoteException;

    int getSpeed(final int range) throws RemoteException;

    /**
     * Receiving-side base class; a concrete service extends it and supplies the eleven methods,
     * while the constructor's attachInterface ties this object to the descriptor so same-process
     * lookups return it directly.
     */
    abstract class PostServiceStub extends Binder implements IPostService {
        /**
         * Flags value 0 for transact, meaning a two-way call that blocks until the reply parcel is
         * filled.
         */
        public static final int NONE = 0;

        public PostServiceStub() {
            this.attachInterface(this, "com.lorrinor.ezetc.service.IPostService");
        }

        /** Returns the local implementation when in the same process, else a proxy. */
        public static IPostService asInterface(final android.os.IBinder obj) {
            // A null binder maps to null, so a missing connection yields no interface rather than
            // a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder is a local object registered under this descriptor; a
            // binder from another process returns null here and is wrapped in a proxy.
            final IInterface iin = obj.queryLocalInterface("com.lorrinor.ezetc.service.IPostService");
            if (!(iin instanceof IPostService)) {
                return new PostServiceProxy(obj);
            }
            return ((IPostService) iin);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                  final int flags) throws RemoteException {
            // Every numbered case follows the same order: check the token, read arguments in the
            // order the proxy wrote them, call the implementation, write the no-exception header,
            // then any result.
            switch (code) {
                case INTERFACE_TRANSACTION -> {
                    reply.writeString("com.lorrinor.ezetc.service.IPostService");
                    return true;
                }
                case 1 -> {
                    // enforceInterface throws SecurityException when the caller's token names a
                    // different interface, so a mismatched client fails before any argument is
                    // read.
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    // A null binder from the caller becomes a null callback here, which is passed
                    // to the implementation unchanged.
                    final IPostServiceCallback callback = IPostServiceCallback.PostServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case 2 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final IPostServiceCallback callback = IPostServiceCallback.PostServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case 3 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final boolean running = isRunning();
                    reply.writeNoException();
                    // Booleans cross as ints; the proxy turns any nonzero value back into true.
                    reply.writeInt((running ? 1 : 0));
                    return true;
                }
                case 4 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case 5 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    // Any nonzero int counts as enabled, matching the 1 or 0 the proxy writes.
                    final boolean enabled = data.readInt() != 0;
                    this.setEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case 6 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    final int requested = this.getLevel(range);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
                case 7 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    final int requested = this.getSpeed(range);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
                case 8 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    final int requested = this.getDelay(range);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
                case 9 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    final int requested = this.getMode(range);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
                case 10 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    // Read after the int because the proxy writes the int first; swapping the
                    // order would misparse both.
                    final String direction = data.readString();
                    final int requested = this.lookupIndex(range, direction);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
                case 11 -> {
                    data.enforceInterface("com.lorrinor.ezetc.service.IPostService");
                    final int range = data.readInt();
                    final int length = data.readInt();
                    // The two ints are passed positionally, so the proxy's first written value
                    // arrives as the first parameter; e.g. computeRange(60, 5) reaches the
                    // implementation as (60, 5).
                    final int requested = this.computeRange(range, length);
                    reply.writeNoException();
                    reply.writeInt(requested);
                    return true;
                }
            }
            // Codes outside 1 to 11 go to Binder's default handling, which covers the framework's
            // built-in codes and returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Calling-side wrapper for a binder whose object lives in another process; each method is
         * one blocking round trip, and transport failures surface as RemoteException.
         */
        public static class PostServiceProxy implements IPostService {
            /**
             * The remote service's binder; every call goes through its transact.
             */
            public IBinder remote;

            public PostServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int computeRange(final int speed, final int delay) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, so
                // neither may be kept after the method returns.
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(speed);
                    _data.writeInt(delay);
                    // Code 11 selects the stub's computeRange case; both ints go in parameter
                    // order.
                    if (!this.remote.transact((11), _data, _reply, (NONE))) {
                    }
                    // readException reads the header the stub wrote first and rethrows any
                    // exception recorded there, so the result is read only on success; the return
                    // value is taken before finally recycles the parcel.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int lookupIndex(final int speed, final String direction) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(speed);
                    _data.writeString(direction);
                    if (!this.remote.transact((10), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    if (!this.remote.transact((4), _data, _reply, (NONE))) {
                    }
                    // Even with no result, the reply header is read so an exception recorded by
                    // the remote side is rethrown to this caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMode(final int speed) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(speed);
                    if (!this.remote.transact((9), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(final IPostServiceCallback callback) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    // A null callback is sent as a null binder rather than failing locally; the
                    // stub then passes null to its implementation.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    if (!this.remote.transact((2), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(final IPostServiceCallback callback) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    if (!this.remote.transact((1), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLevel(final int range) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(range);
                    if (!this.remote.transact((6), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDelay(final int range) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(range);
                    if (!this.remote.transact((8), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    if (!this.remote.transact((3), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    // Any nonzero reply counts as running, the inverse of the stub's 1 or 0
                    // encoding.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(final boolean enabled) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(((enabled) ? (1) : (0)));
                    if (!this.remote.transact((5), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSpeed(final int range) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorrinor.ezetc.service.IPostService");
                    _data.writeInt(range);
                    // Code 7 must stay equal to the stub's getSpeed case; reusing another getter's
                    // code would silently return that getter's value.
                    if (!this.remote.transact((7), _data, _reply, (NONE))) {
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
