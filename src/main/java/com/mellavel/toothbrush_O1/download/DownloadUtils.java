/*
 * Runs downloads one at a time on a single background worker thread fed by a static FIFO queue.
 * addDownload queues a request and wakes the worker through mSync, and the worker polls it, marks
 * it current and calls AppHttpWrapper.downloadFileSync, which blocks while progress goes to the
 * one registered IDownloadCallback. Queue membership and the current request are changed under
 * mSync, while init and clear, which manage the thread, are synchronized on the class. Requests
 * are processed only after init has started the worker, and clear stops the worker, drops the
 * queue and the callback, and lets a later init start a fresh thread.
 */
package com.mellavel.toothbrush_O1.download;

import android.text.TextUtils;

import com.mellavel.toothbrush_O1.download.net.AppRequestParamsWrapper;
import com.mellavel.toothbrush_O1.download.net.IDownloadFileListener;
import com.mellavel.toothbrush_O1.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadUtils {
    /**
     * The request being downloaded, or null. It is volatile because the worker, the progress
     * listener and callers on other threads all read or write it.
     */
    private static volatile DownloadHolder mCurrentDownloadHolder;
    private static IDownloadCallback mDownloadCallback;
    /**
     * Set by clear and by a restarting init to make the worker loop end.
     */
    private static boolean mIsExit = false;
    private static final LinkedBlockingQueue<DownloadHolder> mQueue = new LinkedBlockingQueue<>();
    /**
     * Monitor for queue changes: the worker waits on it while the queue is empty, and addDownload
     * and clear notify it.
     */
    private static final Object mSync = new Object();
    private static Thread mThread;
    /**
     * True once init has started a worker, and clear resets it so the next init runs again.
     */
    private static volatile AtomicBoolean mThreadInit = new AtomicBoolean(false);

    /**
     * Does nothing while a worker is marked as started. If an old thread is still referenced, it
     * is told to exit and interrupted, the current request is dropped, and init sleeps one second
     * before it starts the new thread.
     */
    public static synchronized void init() {
        boolean restarted = false;
        if (!mThreadInit.get()) {
            mThreadInit.set(true);
            if (mThread != null) {
                restarted = true;
                mIsExit = true;
                mThread.interrupt();
                mThread = null;
                mCurrentDownloadHolder = null;
            }
            mThread = new Thread(new Runnable() {

                public void run() {
                    while (!DownloadUtils.mIsExit && !Thread.currentThread().isInterrupted()) {
                        DownloadHolder holder = null;
                        // The empty check is repeated inside mSync so that a notifyAll from
                        // addDownload arriving between the two checks is not missed.
                        if (DownloadUtils.mQueue.isEmpty()) {
                            synchronized (DownloadUtils.mSync) {
                                try {
                                    if (DownloadUtils.mQueue.isEmpty()) {
                                        DownloadUtils.mSync.wait();
                                    }
                                } catch (InterruptedException e) {
                                    Log.w("bluetooth", e.getMessage(), e);
                                    // Restores the interrupt flag so the loop condition ends the
                                    // thread.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } else {
                            synchronized (DownloadUtils.mSync) {
                                // Polling and marking the request current happen under one lock,
                                // so addDownload and stop, which also lock mSync, see the request
                                // either queued or current.
                                holder = DownloadUtils.mQueue.poll();
                                DownloadUtils.mCurrentDownloadHolder = holder;
                            }
                            // The caller's headers are copied so that adding Range leaves the map
                            // held by the request unchanged.
                            HashMap<String, String> headers = new HashMap<>(1);
                            if (holder.headers != null) {
                                headers.putAll(holder.headers);
                            }
                            if (holder.resume) {
                                // Continues from the bytes already on disk, so a 1024-byte partial
                                // file asks for bytes=1024-.
                                headers.put("Range", "bytes=" + holder.file.length() + "-");
                            }
                            IDownloadFileListener listener = new IDownloadFileListener() {

                                @Override // com.mellavel.toothbrush_O1.download.net.IDownloadFileListener
                                public void onDownloadProgress(AppRequestParamsWrapper wrapper, File file, long downloaded, long total, int state, String message) {
                                    // Any state other than 768 ends the current download
                                    if (state != 768) {
                                        DownloadUtils.mCurrentDownloadHolder = null;
                                    }
                                    if (DownloadUtils.mDownloadCallback != null) {
                                        DownloadUtils.mDownloadCallback.onDownloadCallback(wrapper.getUrl(), file, downloaded, total, state, message);
                                    }
                                }
                            };
                            // Blocks the worker until this download ends, so queued requests are
                            // served one at a time in the order they were added.
                            AppHttpWrapper.downloadFileSync(holder.url, headers, null, holder.file, true, listener);
                        }
                    }
                }
            });
            if (restarted) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w("bluetooth", e.getMessage(), e);
                }
            }
            mIsExit = false;
            mThread.start();
        }
    }

    static void setDownloadCallback(IDownloadCallback downloadCallback) {
        mDownloadCallback = downloadCallback;
    }

    /**
     * Empty URLs are ignored with no callback. A URL that is already queued is reported with
     * STATE_ADD_DONE and not added again, the current download's URL is reported with state 768,
     * and any other URL is queued and the worker woken.
     */
    static void addDownload(String url, File file, Map<String, String> headers, boolean resume) {
        if (!TextUtils.isEmpty(url)) {
            synchronized (mSync) {
                Iterator<DownloadHolder> it = mQueue.iterator();
                while (it.hasNext()) {
                    if (url.equals(it.next().url)) {
                        if (mDownloadCallback != null) {
                            mDownloadCallback.onDownloadCallback(url, file, 0, 0, IDownloadCallback.STATE_ADD_DONE, "");
                        }
                        return;
                    }
                }
                if (mCurrentDownloadHolder == null || !url.equals(mCurrentDownloadHolder.url)) {
                    mQueue.add(new DownloadHolder(url, file, headers, resume));
                    mSync.notifyAll();
                } else if (mDownloadCallback != null) {
                    mDownloadCallback.onDownloadCallback(url, file, 0, 0, 768, "");
                }
            }
        }
    }

    /**
     * Returns the URL of the request marked current, or null when there is none.
     */
    static String getDownloadingUrl() {
        if (mCurrentDownloadHolder != null) {
            return mCurrentDownloadHolder.url;
        }
        return null;
    }

    public static boolean isWaiting(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (mSync) {
            Iterator<DownloadHolder> it = mQueue.iterator();
            while (it.hasNext()) {
                if (url.equals(it.next().url)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when the URL is the current request or is still waiting in the queue.
     */
    static boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (mCurrentDownloadHolder != null && url.equals(mCurrentDownloadHolder.url)) {
            return true;
        }
        return isWaiting(url);
    }

    /**
     * Synchronized on the class rather than on mSync, and it only reads the volatile current
     * request.
     */
    static synchronized boolean hasDownloading() {
        return mCurrentDownloadHolder != null;
    }

    /**
     * A queued request is removed and nothing is cancelled, and only the first queued match is
     * removed. Only when the URL is not queued is its HTTP transfer cancelled, with the current
     * marker cleared if it names that URL.
     */
    static void stop(String url) {
        if (!TextUtils.isEmpty(url)) {
            synchronized (mSync) {
                boolean removed = false;
                Iterator<DownloadHolder> it = mQueue.iterator();
                while (it.hasNext()) {
                    DownloadHolder holder = it.next();
                    if (url.equals(holder.url)) {
                        mQueue.remove(holder);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    AppHttpWrapper.cancel(url);
                    // Copied to a local so the null check and the URL comparison use a single read
                    // of the volatile field.
                    DownloadHolder current = mCurrentDownloadHolder;
                    if (current != null && url.equals(current.url)) {
                        mCurrentDownloadHolder = null;
                    }
                }
            }
        }
    }

    /**
     * The exit flag is set before notifyAll, so a worker woken from wait sees it and leaves its
     * loop. Resetting mThreadInit lets the next init create a new thread.
     */
    public static synchronized void clear() {
        mDownloadCallback = null;
        mQueue.clear();
        mIsExit = true;
        mThreadInit.set(false);
        synchronized (mSync) {
            mSync.notifyAll();
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private static class DownloadHolder {
        String url;
        File file;
        Map<String, String> headers;
        boolean resume;

        DownloadHolder(String url, File file, Map<String, String> headers, boolean resume) {
            this.url = url;
            this.file = file;
            this.headers = headers;
            this.resume = resume;
        }
    }

    public interface IDownloadCallback {
        /**
         * State that addDownload reports for a URL that is already in the queue.
         */
        int STATE_ADD_DONE = 786432;

        void onDownloadCallback(String url, File file, long downloaded, long total, int state, String message);
    }
}
