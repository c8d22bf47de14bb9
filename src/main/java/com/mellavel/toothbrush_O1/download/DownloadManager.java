/*
 * Gives app code static calls that queue, pause, resume, stop and query downloads run by
 * AppDownloadService through a bound AIDL interface, and passes the service's reports on to local
 * listeners. Each request first checks that the binder is connected. If it is not, the request
 * starts a bind and hands over a runnable that repeats the same call once onServiceConnected has
 * stored the interface. On connection the stub mServiceCallback is registered with the service,
 * and each report it receives goes under mSync to every IDownloadCallback added through
 * registerCallback. The connection, the interface and the listener list are static and shared by
 * the whole process.
 */
package com.mellavel.toothbrush_O1.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mellavel.toothbrush_O1.GApplication;
import com.mellavel.toothbrush_O1.utils.Log;

import java.util.LinkedList;

/**
 * 下载管理类
 */
public class DownloadManager {
    private static final String TAG = "download";

    /**
     * Implemented by app components that want every report for any download; the state arrives
     * exactly as the service sent it and is not passed through convertState.
     */
    public interface IDownloadCallback {
        void onDownloadCallback(String url, String path, long completeSize, long totalSize, int state);
    }

    // 保护回调列表的锁
    private final static Object mSync = new Object();

    /**
     * Called by the service side, not on the main thread; holding mSync while dispatching keeps a
     * report from running at the same time as registerCallback or unregisterCallback.
     */
    private final static DownloadCallbackInterface.Stub mServiceCallback = new DownloadCallbackInterface.Stub() {
        @Override
        public void onDownloadCallback(String url, String path, long completeSize, long totalSize, int state) throws RemoteException {
            synchronized (mSync) {
                notifyDownloadState(url, path, completeSize, totalSize, state);
            }
        }
    };

    /**
     * Local listeners; registerCallback and unregisterCallback change it only while holding mSync.
     */
    private static final LinkedList<IDownloadCallback> mAppDownCallbacks = new LinkedList<>();
    private static DownloadServiceInterface mDownloadServiceInterface;
    /**
     * One connection object serves every bind, so it holds at most one pending success runnable at
     * a time.
     */
    private static DownloadServiceConnection mServiceConnection = new DownloadServiceConnection();

    public static void init(Context context) {
        bindService(context, null);
    }

    /**
     * A second bind before the first connects replaces the pending runnable, and a null argument,
     * as init passes, clears it.
     */
    public static void bindService(Context context, Runnable successRunnable) {
        Intent intent = new Intent(context, AppDownloadService.class);
        mServiceConnection.setSuccessRunnable(successRunnable);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void notifyDownloadState(String url, String path, long completeSize, long totalSize, int state) {
        // Iterates over a copy, so a listener may register or unregister itself during the
        // callback without breaking the loop.
        for (IDownloadCallback callback : new LinkedList<>(mAppDownCallbacks)) {
            callback.onDownloadCallback(url, path, completeSize, totalSize, state);
        }
    }

    public static void addDownloadRequest(final String url, final String path, final long size, final String fromActionType, final boolean isInstall, final boolean supportPause) {
        Log.i(TAG, "service is: " + mDownloadServiceInterface);
        // While unbound this call does nothing now; the runnable repeats it with the same
        // arguments after connection.
        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                addDownloadRequest(url, path, size, fromActionType, isInstall, supportPause);
            }
        })) {
            try {
                mDownloadServiceInterface.addDownload(url, path, size, fromActionType, isInstall, supportPause);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns 0 for an empty URL, while the service is still being bound, or when the remote call
     * throws; otherwise it returns whatever the service's queryDownloadState gives.
     */
    public static int queryDownloadState(final String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                queryDownloadState(url);
            }
        })) {
            try {
                return mDownloadServiceInterface.queryDownloadState(url);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }

        return 0;
    }

    public static void registerCallback(IDownloadCallback callback) {
        synchronized (mSync) {
            LinkedList<IDownloadCallback> callbacks = mAppDownCallbacks;
            Log.i(TAG, "current register callbacks: " + callbacks.size());
            // Duplicates are skipped by an equals check, so registering the same listener twice
            // still needs only one unregister.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }

            Log.i(TAG, "after add callbacks: " + callbacks.size());
        }
    }

    public static void unregisterCallback(IDownloadCallback callback) {
        synchronized (mSync) {
            LinkedList<IDownloadCallback> callbacks = mAppDownCallbacks;
            Log.i(TAG, "current callbacks: " + callbacks.size());
            callbacks.remove(callback);
            Log.i(TAG, "after unregister callbacks: " + callbacks.size());
        }
    }

    /**
     * 暂停下载
     */
    public static void pauseDownload(String url) {
        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                pauseDownload(url);
            }
        })) {
            try {
                mDownloadServiceInterface.downloadPause(url);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 恢复下载
     */
    public static void resumeDownloadRequest(final Context context, String url) {
        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                resumeDownloadRequest(context, url);
            }
        })) {
            try {
                mDownloadServiceInterface.downloadResume(url);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 强制停止下载
     */
    public static void stopDownload(final String hash) {
        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                stopDownload(hash);
            }
        })) {
            try {
                mDownloadServiceInterface.downloadStop(hash);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 检测当前是否有下载中的APP
     *
     * @return true: 包含下载列表; false: 不包含下载列表
     */
    public static boolean hasDownloading() {
        // Gives false while binding has only just been started, even if downloads are running.
        if (checkDownloadServiceAvailable(new Runnable() {
            @Override
            public void run() {
                hasDownloading();
            }
        })) {
            try {
                return mDownloadServiceInterface.hasDownloading();
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }

        return false;
    }

    /**
     * 服务未连接时重新绑定, 连接成功后执行 runnable
     */
    private static boolean checkDownloadServiceAvailable(Runnable runnable) {
        if (mDownloadServiceInterface != null) {
            return true;
        }

        // Binds with the application instance, so callers need not pass a Context.
        bindService(GApplication.Companion.instance(), runnable);
        return false;
    }

    private static class DownloadServiceConnection implements ServiceConnection {
        private Runnable mSuccessRunnable;

        public void setSuccessRunnable(Runnable successRunnable) {
            mSuccessRunnable = successRunnable;
        }

        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected------");
            // The interface is stored before the runnable runs, so the repeated request passes
            // checkDownloadServiceAvailable instead of binding again.
            mDownloadServiceInterface = DownloadServiceInterface.Stub.asInterface(iBinder);
            try {
                // After this registration, service reports reach notifyDownloadState through
                // mServiceCallback.
                mDownloadServiceInterface.registerCallback(mServiceCallback);
            } catch (RemoteException e) {
                Log.w(TAG, e.getMessage(), e);
            }

            if (mSuccessRunnable != null) {
                // The field is cleared before running, so if the runnable starts another bind, the
                // runnable set by that bind is not wiped.
                Runnable runnable = mSuccessRunnable;
                mSuccessRunnable = null;
                runnable.run();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected------");
            // Unregistering through a disconnected binder can throw, which is only logged; setting
            // the interface to null makes the next request bind again.
            if (mDownloadServiceInterface != null) {
                try {
                    mDownloadServiceInterface.unregisterCallback(mServiceCallback);
                } catch (RemoteException e) {
                    Log.w(TAG, e.getMessage(), e);
                }

                mDownloadServiceInterface = null;
            }
        }
    }

    /**
     * Maps a service state code to another code set: for example, 1024 gives 16384, and both 512
     * and 1280 give 20480.
     */
    public static int convertState(int serviceState) {
        switch (serviceState) {
            case 256: {
                return 8192;
            }

            case 512: {
                return 20480;
            }

            case 768: {
                return 65536;
            }

            case 1024: {
                return 16384;
            }

            case 1280: {
                return 20480;
            }

            case 1536: {
                return 8193;
            }

            case 1792: {
                return 12288;
            }

            default: {
                // Any code not listed is logged and falls through to return 0.
                Log.w(TAG, "unsupported convert download state: " + serviceState);
            }
        }

        return 0;
    }
}
