/*
 * Defines a Binder IPC callback with one method, onDownloadCallback, carrying two strings, two
 * longs and an int. Stub is the receiving side: its onTransact unpacks a call and invokes the
 * subclass's onDownloadCallback. Proxy is the sending side: it writes the same values into a
 * Parcel and transacts to the remote binder. asInterface chooses between them, and Default is a
 * do-nothing implementation that can be registered as a fallback through setDefaultImpl.
 */
package com.mellavel.toothbrush_O1.download;

public interface DownloadCallbackInterface extends android.os.IInterface {
    /**
     * Default implementation for DownloadCallbackInterface.
     */
    public static class Default implements com.mellavel.toothbrush_O1.download.DownloadCallbackInterface {
        @Override
        public void onDownloadCallback(String str1, String str2, long p, long p2, int p3) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returns no binder, so a Default instance is not backed by an IPC object.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.mellavel.toothbrush_O1.download.DownloadCallbackInterface {
        private static final java.lang.String DESCRIPTOR = "com.mellavel.toothbrush_O1.download.DownloadCallbackInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.mellavel.toothbrush_O1.download.DownloadCallbackInterface interface,
         * generating a proxy if needed.
         */
        public static com.mellavel.toothbrush_O1.download.DownloadCallbackInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process yields its own Stub object, so calls go straight to it;
            // any other binder is wrapped in a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.mellavel.toothbrush_O1.download.DownloadCallbackInterface))) {
                return ((com.mellavel.toothbrush_O1.download.DownloadCallbackInterface) iin);
            }
            return new com.mellavel.toothbrush_O1.download.DownloadCallbackInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onDownloadCallback: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR. The reads
                    // that follow must keep the Proxy's write order: id, fileName, total, current,
                    // downloadState.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    long _arg3;
                    _arg3 = data.readLong();
                    int _arg4;
                    _arg4 = data.readInt();
                    this.onDownloadCallback(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // Marks the reply as successful so the Proxy's readException finds nothing to
                    // rethrow.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mellavel.toothbrush_O1.download.DownloadCallbackInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDownloadCallback(java.lang.String id, java.lang.String fileName, long total, long current, int downloadState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(fileName);
                    _data.writeLong(total);
                    _data.writeLong(current);
                    _data.writeInt(downloadState);
                    // Flag 0 makes this a two-way call that waits for the reply. A false result
                    // means the remote did not handle the code; then the registered default
                    // implementation, if any, receives the call instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDownloadCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDownloadCallback(id, fileName, total, current, downloadState);
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels came from Parcel.obtain and are returned to the pool on every
                    // path, including the early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static com.mellavel.toothbrush_O1.download.DownloadCallbackInterface sDefaultImpl;
        }

        /**
         * The only transaction code; onTransact and the Proxy must agree on it.
         */
        static final int TRANSACTION_onDownloadCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(com.mellavel.toothbrush_O1.download.DownloadCallbackInterface impl) {
            // Once a fallback is set, any further call throws, even with null; a null argument
            // while none is set only returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.mellavel.toothbrush_O1.download.DownloadCallbackInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void onDownloadCallback(String id, String fileName, long total, long current, int downloadState) throws android.os.RemoteException;
}
