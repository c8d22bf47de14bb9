/*
 * Defines a Binder IPC contract for a download service, where callers queue, pause, resume and
 * stop downloads keyed by URL, query their state and register callbacks. Stub is the service side:
 * its constructor attaches it under DESCRIPTOR, so asInterface hands back the object itself within
 * the same process, and onTransact unpacks each numbered call and dispatches it to the abstract
 * methods. Proxy is the client side: each method writes the descriptor token and its arguments
 * into a Parcel, sends them with the matching code, and reads the status and any result from the
 * reply. If transact reports a code as unhandled, Proxy passes the call to the static default
 * implementation when one was set. Default implements every method as a no-op returning 0, false
 * or null.
 */
package com.mellavel.toothbrush_O1.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException when it is called across processes through Proxy.
 */
public interface DownloadServiceInterface extends IInterface {
    /**
     * Proxy writes the arguments in this order and onTransact reads them in the same order, with
     * both booleans sent as ints.
     */
    void addDownload(String url, String savePath, long length, String extra, boolean resume, boolean overwrite) throws RemoteException;

    void downloadPause(String url) throws RemoteException;

    void downloadResume(String url) throws RemoteException;

    void downloadStop(String url) throws RemoteException;

    boolean hasDownloading() throws RemoteException;

    /**
     * The int is passed through unchanged from the service, and Default returns 0.
     */
    int queryDownloadState(String url) throws RemoteException;

    /**
     * The callback travels as its binder, and the receiving side rebuilds it with
     * DownloadCallbackInterface.Stub.asInterface.
     */
    void registerCallback(DownloadCallbackInterface callback) throws RemoteException;

    void unregisterCallback(DownloadCallbackInterface callback) throws RemoteException;

    abstract class Stub extends Binder implements DownloadServiceInterface {
        /**
         * Each Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface before dispatching, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.mellavel.toothbrush_O1.download.DownloadServiceInterface";
        /**
         * These numbers are the wire contract between Proxy and onTransact, which uses the same
         * literal values in its switch. queryDownloadState is 5 and hasDownloading is 6, so
         * changing a value on one side only sends calls to the wrong method.
         */
        static final int TRANSACTION_addDownload = 1;
        static final int TRANSACTION_downloadPause = 2;
        static final int TRANSACTION_downloadResume = 3;
        static final int TRANSACTION_downloadStop = 4;
        static final int TRANSACTION_hasDownloading = 6;
        static final int TRANSACTION_queryDownloadState = 5;
        static final int TRANSACTION_registerCallback = 7;
        static final int TRANSACTION_unregisterCallback = 8;

        /**
         * Stores the fallback that Proxy uses when the remote side does not handle a transaction
         * code. Once a value has been stored, any further call throws, even a call with null; a
         * null passed before that returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(DownloadServiceInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static DownloadServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which is what lets
         * asInterface return it directly instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when queryLocalInterface yields a
         * DownloadServiceInterface. Any other binder is wrapped in a new Proxy that marshals each
         * call.
         */
        public static DownloadServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof DownloadServiceInterface)) {
                return new Proxy(binder);
            }
            return (DownloadServiceInterface) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This reserved code is answered with the descriptor alone, before any
            // enforceInterface check.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    // The token check comes before any argument is read, so a caller using another
                    // descriptor fails here.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads url, savePath, length, extra, resume and overwrite in exactly the
                    // order Proxy.addDownload writes them, and any nonzero int becomes true.
                    addDownload(data.readString(), data.readString(), data.readLong(), data.readString(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    downloadPause(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    downloadResume(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    downloadStop(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    int queryDownloadState = queryDownloadState(data.readString());
                    // The status is written before the return value because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(queryDownloadState);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean hasDownloading = hasDownloading();
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0, and Proxy.hasDownloading treats any nonzero
                    // value as true.
                    reply.writeInt(hasDownloading ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    // Wraps the received binder as a callback interface, either the local object
                    // or a proxy to the caller's callback.
                    registerCallback(DownloadCallbackInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(DownloadCallbackInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side marshaller whose only instance state is the remote binder.
         */
        private static class Proxy implements DownloadServiceInterface {
            /**
             * Shared by all proxies. It is set through Stub.setDefaultImpl and consulted only when
             * transact returns false.
             */
            public static DownloadServiceInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void addDownload(String url, String savePath, long length, String extra, boolean resume, boolean overwrite) throws RemoteException {
                // Both Parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(savePath);
                    data.writeLong(length);
                    data.writeString(extra);
                    // flag starts at 1 and is cleared when overwrite is false, so it carries
                    // overwrite as 1 or 0, and resume is written as an int just before it.
                    int flag = 1;
                    data.writeInt(resume ? 1 : 0);
                    if (!overwrite) {
                        flag = 0;
                    }
                    data.writeInt(flag);
                    // When transact returns true, or no default is set, readException rethrows any
                    // exception the service reported. Only a false return with a default set hands
                    // the call to the default instead.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addDownload(url, savePath, length, extra, resume, overwrite);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void downloadPause(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().downloadPause(url);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void downloadResume(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().downloadResume(url);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void downloadStop(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().downloadStop(url);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public int queryDownloadState(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(url);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The result is read after the status, in the order onTransact wrote them.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().queryDownloadState(url);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public boolean hasDownloading() throws RemoteException {
                // result stays false unless the reply int is nonzero.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().hasDownloading();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void registerCallback(DownloadCallbackInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
            public void unregisterCallback(DownloadCallbackInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: the void methods do nothing, queryDownloadState returns 0,
     * hasDownloading returns false and asBinder returns null.
     */
    public static class Default implements DownloadServiceInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void addDownload(String url, String savePath, long length, String extra, boolean resume, boolean overwrite) throws RemoteException {
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void downloadPause(String url) throws RemoteException {
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void downloadResume(String url) throws RemoteException {
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void downloadStop(String url) throws RemoteException {
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public int queryDownloadState(String url) throws RemoteException {
            return 0;
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public boolean hasDownloading() throws RemoteException {
            return false;
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void registerCallback(DownloadCallbackInterface callback) throws RemoteException {
        }

        @Override // com.mellavel.toothbrush_O1.download.DownloadServiceInterface
        public void unregisterCallback(DownloadCallbackInterface callback) throws RemoteException {
        }
    }
}
