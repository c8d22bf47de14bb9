/*
 * Bound service that starts downloads through DownloadUtils and passes their progress to every
 * client callback registered over the binder. addDownload records the item in mTmpDownloadItem,
 * sends a first 768 notification and hands the job to DownloadUtils. DownloadUtils then calls
 * onDownloadCallback, which sets the state and total, and notifyProgress sends the result to each
 * registered client. Clients whose binder has died are collected while notifyProgress runs and are
 * removed from mCallbacks afterwards.
 */
package com.mellavel.toothbrush_O1.download

import android.app.Service
import android.content.Intent
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import com.mellavel.toothbrush_O1.utils.Log
import java.io.File
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class AppDownloadService : Service(), DownloadUtils.IDownloadCallback {


    private lateinit var mBinder: IBinder
    /**
     * Keyed by the callback's binder, so registering the same client twice replaces its entry, and
     * unregister finds it by that binder.
     */
    private var mCallbacks: ConcurrentHashMap<IBinder, DownloadCallbackInterface>? = null

    /**
     * 临时下载item, 添加下载任务时把要下载的信息保存此处, 进度通知使用此item,
     * 状态为256时将其清空.
     */
    private var mTmpDownloadItem: DownloadItem? = null

    override fun onCreate() {
        super.onCreate()
        mCallbacks = ConcurrentHashMap()
        DownloadUtils.init()
        DownloadUtils.setDownloadCallback(this)
        mBinder = object : DownloadServiceInterface.Stub() {

            override fun queryDownloadState(downloadUrl: String?): Int {
                return 0
            }

            override fun hasDownloading(): Boolean {
                return false
            }

            override fun addDownload(
                downloadUrl: String?, apkname: String?, apksize: Long,
                version: String?, isShowNotifi: Boolean, isResume: Boolean
            ) {
                addDownload(
                    DownloadItem(
                        downloadUrl, apkname, apksize,
                        version, null, isShowNotifi
                    ), isResume
                )
            }

            override fun downloadStop(downloadUrl: String?) {}

            override fun downloadPause(downloadUrl: String?) {}

            override fun downloadResume(downloadUrl: String?) {}

            override fun unregisterCallback(callback: DownloadCallbackInterface?) {
                mCallbacks!!.remove(callback!!.asBinder())
            }

            override fun registerCallback(callback: DownloadCallbackInterface?) {
                mCallbacks!![callback!!.asBinder()] = callback
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    override fun onDownloadCallback(
        downloadUrl: String, file: File?,
        bytesWritten: Long, contentLength: Long, state: Int, md5: String?
    ) {
        var contentLength = contentLength
        var state = state
        Log.d(
            DownloadConstants.TAG, "url:" + downloadUrl + "---bytesWritten:"
                    + bytesWritten + "---contentLength:" + contentLength
        )
        // Zero bytes written with a zero total is reported as state 512; any other state is
        // masked, so 0x10005, for example, becomes 0x10000.
        if (bytesWritten == contentLength && contentLength == 0L) {
            state = 512
        } else {
            // 只保留第8至23位的状态
            state = state and 0xffff00
        }
        val callbacks = LinkedList<DownloadCallbackInterface>()
        var downloadItem = mTmpDownloadItem
        // A zero total from DownloadUtils falls back to the size stored on the pending item.
        if (contentLength == 0L && downloadItem != null) contentLength = downloadItem.size
        // The local downloadItem still holds the item, so the 256 notification below still goes
        // out after the field is cleared.
        if (state == 256) {
            mTmpDownloadItem = null;
        }
        notifyProgress(callbacks, downloadItem, file!!, bytesWritten, contentLength, state)
        // Dead clients are removed only after notifyProgress has finished going through the map.
        if (!callbacks.isEmpty()) {
            for (dci in callbacks) {
                mCallbacks!!.remove(dci.asBinder())
            }
        }
    }

    private fun addDownload(downloadItem: DownloadItem?, isResume: Boolean) {
        if (downloadItem == null || TextUtils.isEmpty(downloadItem.url)) return
        var file: File? = null
        file = File(downloadItem.path)
        // Without a parent directory the file cannot be created, so the request is dropped before
        // any state changes.
        val parent = file.parentFile ?: return
        parent.mkdirs()
        mTmpDownloadItem = downloadItem
        // A URL that is already downloading is not restarted, but mTmpDownloadItem has still been
        // replaced above.
        if (!DownloadUtils.isDownloading(downloadItem.url)) {
            notifyProgress(
                null, downloadItem, file, -1, 0,
                768
            )
            DownloadUtils.addDownload(
                downloadItem.url,
                file, downloadItem.headers, isResume
            )
        }
    }

    private fun notifyProgress(
        callbacks: LinkedList<DownloadCallbackInterface>?, downloadItem: DownloadItem?,
        file: File, count: Long, totol: Long, state: Int
    ) {
        if (downloadItem == null) return
        for (dci in mCallbacks!!.values) {
            var state_tmp = state
            // State 512 becomes 1024 for this client when the item reports that it is paused;
            // state_tmp is reset for each client.
            if (state_tmp == 512) {
                if (downloadItem.isPause()) state_tmp = 1024
            }
            try {
                dci.onDownloadCallback(
                    downloadItem.url, file.absolutePath, count, totol,
                    state_tmp
                )
            } catch (e: RemoteException) {
                e.printStackTrace()
                // Only a DeadObjectException marks the client for removal, and only when a list
                // was passed in; addDownload passes null.
                if (e is DeadObjectException) {
                    Log.i("may", "add DeadObjectException.")
                    callbacks?.add(dci)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCallbacks?.clear()
    }
}
