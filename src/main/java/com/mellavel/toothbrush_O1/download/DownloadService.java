/*
 * Runs downloads through DownloadUtils and reports their state to remote clients that register a
 * DownloadCallbackInterface on the binder returned by onBind. Requests come from that binder or as
 * a "download_item" extra in onStartCommand, and addDownload records each item in mDownloadList,
 * keyed by URL, before starting it. DownloadUtils reports back through onDownloadCallback, which
 * filters and throttles reports, updates mDownloadList and the retry queue mDownloadFailedList,
 * then relays the state to each client and drops clients whose binder has died. A connectivity
 * broadcast restarts the queued failed items after a delay on the main looper.
 */
package com.mellavel.toothbrush_O1.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mellavel.toothbrush_O1.utils.Log;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service implements DownloadUtils.IDownloadCallback {
  private static final String TAG = "download";
  /**
   * Minimum gap in milliseconds between two relayed 768 reports.
   */
  private static final int FLAG_TIME_GAP = 1000;
  // 中转保存正在准备下载的Item
  private DownloadItem mTmpDownloadItem;
  // 每个正在下载的Item 集合
  private ConcurrentHashMap<String, DownloadItem> mDownloadList;
  /**
   * Keyed by the client's binder, so registering the same remote callback again replaces the entry
   * instead of adding a second one.
   */
  private ConcurrentHashMap<IBinder, DownloadCallbackInterface> mCallbacks;
  /**
   * Items waiting for a network change before restarting; each URL appears at most once because
   * processDownloadFailed checks for it first.
   */
  private LinkedBlockingQueue<DownloadItem> mDownloadFailedList = new LinkedBlockingQueue<>();
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * elapsedRealtime of the last report that was relayed.
   */
  private long mCurrentTime;
  private UpdateProgressAction mUpdateProgressAction = new UpdateProgressAction();
  private NotificationItem mNotificationItem = new NotificationItem();
  private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Removing before posting means a burst of connectivity broadcasts leads to one retry,
            // 2000 ms after the last broadcast.
            mHandler.removeCallbacks(mStartDownloadFailedTask);
            mHandler.postDelayed(mStartDownloadFailedTask, 2000);
    }
  };
  
  private Runnable mStartDownloadFailedTask = new Runnable() {
    @Override
    public void run() {
        // Runs on the main looper. Each queued item is taken off the queue, goes back into
        // mDownloadList and is restarted with supportPause true.
        if (!mDownloadFailedList.isEmpty()) {
            DownloadItem item;
            // Draining with poll empties the queue, so a later broadcast does not restart the same
            // items again.
            while ((item = mDownloadFailedList.poll()) != null) {
                mDownloadList.put(item.url, item);
                DownloadUtils.addDownload(item.url, new File(item.path), item.headers, true);
            }
        }
    }
  };

  private DownloadServiceInterface.Stub mBinder = new DownloadServiceInterface.Stub() {
    @Override
    public void addDownload(String url, String path, long size,
                            String fromActionType, boolean installs, boolean supportPause) throws RemoteException {
        DownloadItem item = new DownloadItem(url, path, size, fromActionType, null, installs);
        DownloadService.this.addDownload(item, supportPause);
    }

    public void addDownloadUpdateStore(String url, String path, long size, String fromActionType,
                             Map headers, boolean installs, boolean supportPause, boolean netChangeAutoDown) throws RemoteException {
        DownloadItem item = new DownloadItem(url, path, size, fromActionType, headers, installs, netChangeAutoDown);
        DownloadService.this.addDownload(item, supportPause);
    }


    @Override
    public void downloadPause(String url) throws RemoteException {
      if (TextUtils.isEmpty(url)) {
        return;
      }

      DownloadService.this.downloadPause(url);
    }

    @Override
    public void downloadResume(String url) throws RemoteException {
      if (TextUtils.isEmpty(url)) {
        return;
      }

      DownloadService.this.downloadResume(url);
    }

    @Override
    public void downloadStop(String url) throws RemoteException {
      if (TextUtils.isEmpty(url)) {
        return;
      }

      DownloadService.this.downloadStop(url);
    }

    @Override
    public int queryDownloadState(String url) throws RemoteException {
        if (!TextUtils.isEmpty(url)) {
            // Checked in order: a tracked item gives 16384 if paused and otherwise 65536, an
            // untracked URL still running in DownloadUtils gives 65536, an item waiting in the
            // retry queue gives 16384, and anything else gives 0.
            if (null != mDownloadList && mDownloadList.containsKey(url)) {
                DownloadItem item = mDownloadList.get(url);
                return item.isPause() ? 16384 : 65536;
            } else if (DownloadUtils.isDownloading(url)) {
                return 65536;
            } else if (mDownloadFailedList != null) {
                for (DownloadItem item : mDownloadFailedList) {
                    if (url.equals(item.url)) return 16384;
                }
           }
        }

        return 0;
    }

    @Override
    public boolean hasDownloading() throws RemoteException {
        return DownloadUtils.hasDownloading() ? true : false;
    }

    @Override
    public void registerCallback(DownloadCallbackInterface callback) throws RemoteException {
      Log.i("may", "current register clients: " + mCallbacks.size() + ", class: " + callback.asBinder().getClass());
      mCallbacks.put(callback.asBinder(), callback);
      Log.i("may", "after register clients: " + mCallbacks.size());
    }

    @Override
    public void unregisterCallback(DownloadCallbackInterface callback) throws RemoteException {
        Log.i("may", "current clients: " + mCallbacks.size());
        // Removal goes by binder, so it matches even when the caller passes a different proxy for
        // the same remote object.
        mCallbacks.remove(callback.asBinder());
        Log.i("may", "after unregister clients: " + mCallbacks.size());
    }
  };

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadUtils.init();
        // 设置当前service为下载监听
        DownloadUtils.setDownloadCallback(this);
        mDownloadList = new ConcurrentHashMap<>();
        mCallbacks = new ConcurrentHashMap<>();
        registerNetChange();
    }

    private void registerNetChange() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // A null intent, such as after a system restart, gives a null item, which addDownload
      // ignores.
      DownloadItem downloadItem = intent != null ? (DownloadItem) intent.getParcelableExtra("download_item") : null;
      addDownload(downloadItem, false);
      return super.onStartCommand(intent, flags, startId);
    }

    private void addDownload(DownloadItem item, boolean supportPause) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            return;
        }

        // 添加下载文件
        File file = new File(item.path);
        File downloadParent = file.getParentFile();
        // getParentFile is null for a bare file name such as "a.apk", and such a request is
        // dropped.
        if (downloadParent == null) {
            return;
        }

        // 创建下载路径
        downloadParent.mkdirs();

        mTmpDownloadItem = item;
        // A URL that DownloadUtils already runs is neither recorded nor reported again.
        if (!DownloadUtils.isDownloading(item.url)) {
            // 先加入队列，再添加下载
            mDownloadList.put(item.url, item);
            // Sends clients a first 768 report, with -1 as the completed size, before any bytes
            // arrive.
            notifyProgress(null, item, file, -1, 0, 768);
            DownloadUtils.addDownload(item.url, file, item.headers, supportPause);
        }

    }

    /**
     * Sends one state to all clients; clients whose binder has died are collected into
     * removeCallbacks when the caller passes a list, and the caller removes them after the loop.
     */
    private void notifyProgress(LinkedList<DownloadCallbackInterface> removeCallbacks,
                                DownloadItem downloadItem,
                                File file, long completeSize, long totalSize, int state) {
        if (downloadItem == null) {
            return;
        }

        int serviceState = state;
        Collection<DownloadCallbackInterface> callbacks = mCallbacks.values();
        for (DownloadCallbackInterface callback : callbacks) {
            // 已暂停的任务上报为暂停状态
            if (serviceState == 512) {
                // A 512 report becomes 1024 for a paused item; the rewritten value is then kept
                // for every remaining client in the loop.
                serviceState = downloadItem.isPause() ? 1024 : 512;
            }

            try {
                callback.onDownloadCallback(downloadItem.url, file.getAbsolutePath(), completeSize, totalSize, serviceState);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    Log.i("may", "add DeadObjectException.");
                    // addDownload passes null here, so dead clients found on that path are not
                    // pruned.
                    if (removeCallbacks != null) {
                        removeCallbacks.add(callback);
                    }
                }
            }
        }
    }

  @Override public IBinder onBind(Intent intent) {
    return mBinder;
  }

    /**
     * 下载统一回调入口
     */
    @Override
    public void onDownloadCallback(String url, File file, long completeSize, long totalSize, int state, String message) {
        Log.d(TAG, "url:" + url + "---bytesWritten:" + completeSize + "---contentLength:" + totalSize);
        // A null result means the JSON carried state 301 and the report is dropped; otherwise it
        // is the message to show, often empty.
        message = processStringResult(message);
        if (message == null) {
            return;
        }

        // 简单转换状态
        int serviceState = state & 0xffff00;

        // 进度和总大小都为0时按失败处理
        if (completeSize == totalSize && totalSize == 0) {
            serviceState = 512;
        }

        // 在一定时间内，接受进程频繁调用本回调，需要控制UpdateProcess频率，防止Binder不堪重负
        long currentTime = SystemClock.elapsedRealtime();
        // Only 768 reports are throttled: one arriving 400 ms after the last relayed report is
        // dropped, while other states always pass.
        if (currentTime - mCurrentTime < FLAG_TIME_GAP && serviceState == 768) {
            return;
        }

        // Any relayed report restarts the gap, not only progress reports.
        mCurrentTime = currentTime;

        LinkedList<DownloadCallbackInterface> removeCallbacks = new LinkedList<>();
        DownloadItem downloadItem = mDownloadList.get(url);
        // A zero total is replaced by the size given in the request, if the item is tracked.
        if (totalSize == 0 && downloadItem != null) {
            totalSize = downloadItem.size;
        }

        switch (serviceState) {
            // 下载完成后从列表移除, 然后与进度一样处理
            case 256: {
                mDownloadList.remove(url);
            }

            case 768: {
                processDownloadState(this, downloadItem, url, serviceState, file, completeSize, totalSize);
            }
            break;

            case 512: {
                // The raw state is passed so the failure handler can read its low byte.
                processDownloadFailed(this, downloadItem, url, state, message);
            }
            break;
        }

        // downloadItem was read before the switch, so clients still get this report after the item
        // has left mDownloadList; an untracked URL gets no report because notifyProgress returns
        // on a null item.
        notifyProgress(removeCallbacks, downloadItem, file, completeSize, totalSize, serviceState);

        // 移除无效的回调
        if (!removeCallbacks.isEmpty()) {
            // Done after notifyProgress so mCallbacks is not changed while its values are being
            // iterated.
            for (DownloadCallbackInterface callbackInterface : removeCallbacks) {
                mCallbacks.remove(callbackInterface.asBinder());
            }
        }
    }

    /**
     * Only a state of 256 has an effect here: it clears the notification builder.
     */
    private void processDownloadState(Context context, DownloadItem downloadItem, String url, int state, File file, long completeSize, long totalSize) {
        url2Hash(url);
        // 下载完成时清除通知
        if (state == 256) {
            mNotificationItem.builder = null;
        }
    }

    /**
     * 下载失败
     */
    private void processDownloadFailed(Context context, DownloadItem downloadItem, String url, int state, String message) {
        // The low byte picks the failure handling: 1 and 3 may queue the item for a
        // network-triggered retry, 5 restarts it at once, and any other value only clears it.
        int flag = state & 0xff;
        switch (flag) {
            case 1:
            case 3: {
                // Only items created with netChangeAutoDown are queued, and only if their URL is
                // not already in the queue.
                if (downloadItem != null && downloadItem.netChangeAutoDown) { // 网络变化时自动重新下载
                    boolean has = false;
                    for (DownloadItem iterator : mDownloadFailedList) {
                        if (url.equals(iterator.url)) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) mDownloadFailedList.add(downloadItem);
                }
            }
            break;

            // 重新下载
            case 5: {
                // The item is put back into mDownloadList and restarted with supportPause true;
                // flag 5 also keeps it from being removed below.
                if (downloadItem != null) {
                    mDownloadList.put(downloadItem.url, downloadItem);
                    DownloadUtils.addDownload(downloadItem.url, new File(downloadItem.path), downloadItem.headers, true);
                }
            } break;
        }

        if (downloadItem == null) {
            mNotificationItem.builder = null;
            return;
        }

        // 暂停的任务保留在列表中
        if (!downloadItem.isPause() && flag != 5) {
            mDownloadList.remove(url);
        }

        mNotificationItem.builder = null;

        if (!TextUtils.isEmpty(message)) {
            // Posted to the main looper because this callback may arrive on another thread and a
            // Toast needs a looper thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DownloadService.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private String processStringResult(String result) {
        // An empty result gives "", so the report goes on with no message; a result that is not
        // valid JSON is logged and also gives "".
        if (TextUtils.isEmpty(result)) {
            return "";
        }

        String message = "";
        int state = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            message = jsonObject.optString("message", "");
            state = jsonObject.optInt("state");
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage(), e);
        }

        // 状态为301时忽略本次回调
        if (state == 301) {
            return null;
        }
        return message;
    }

    private void downloadPause(String hash) {
        if (mDownloadList != null) {
            DownloadItem downloadItem = mDownloadList.get(hash);
            // The pause flag is set before DownloadUtils.stop, so if stopping produces a 512
            // report, notifyProgress reports it as 1024 and processDownloadFailed keeps the item
            // in mDownloadList.
            if (downloadItem != null) {
                downloadItem.setPause();
            }
        }

        DownloadUtils.stop(hash);
        mNotificationItem.builder = null;
    }

    private void downloadResume(String url) {
        boolean found = false;
        if (mDownloadList != null) {
            DownloadItem downloadItem = mDownloadList.get(url);
            if (downloadItem != null) {
                // resetState runs before addDownload, so the restarted item no longer reads as
                // paused in later reports.
                downloadItem.resetState();
                addDownload(downloadItem, true);
                found = true;
            }
        }

        // Falls back to the retry queue and takes the matching item out of it, so a network change
        // does not start the same download twice.
        if (!found && mDownloadFailedList != null) {
            for (Iterator<DownloadItem> iterator = mDownloadFailedList.iterator(); iterator.hasNext(); ) {
                DownloadItem item = iterator.next();
                if (url.equals(item.url)) {
                    item.resetState();
                    addDownload(item, true);
                    iterator.remove();
                    break;
                }
            }
        }
    }

  private void downloadStop(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

      // Stopping forgets the item everywhere: mDownloadList, DownloadUtils, the notification state
      // and the retry queue.
      if (mDownloadList != null) {
          mDownloadList.remove(url);
      }

      DownloadUtils.stop(url);
      mNotificationItem.reset();
      for (Iterator<DownloadItem> iterator = mDownloadFailedList.iterator(); iterator.hasNext(); ) {
          if (url.equals(iterator.next().url)) {
              iterator.remove();
              break;
          }
      }
  }

    /**
     * Returns 0 for an empty URL and String.hashCode otherwise, so two URLs can share a value.
     */
    private static int url2Hash(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        return url.hashCode();
    }

  @Override public void onDestroy() {
    super.onDestroy();
    // Clears DownloadUtils and all tracked lists and clients, then unregisters the connectivity
    // receiver registered in onCreate.
    DownloadUtils.clear();
    mDownloadList.clear();
    mCallbacks.clear();
    mDownloadFailedList.clear();

    if (null != mNetChangeReceiver)
        unregisterReceiver(mNetChangeReceiver);
  }

    private static class NotificationItem {
        String url;
        NotificationCompat.Builder builder;

        /**
         * Clears the URL as well as the builder; downloadStop uses this, while the other paths
         * clear only the builder.
         */
        public void reset() {
            builder = null;
            url = null;
        }
    }

    private class UpdateProgressAction implements Runnable {
        private String url;
        private File file;
        private long bytesWritten;
        private long contentLength;
        private int state;

        public void update(String url, File file, long bytesWritten, long contentLength, int state) {
            this.url = url;
            this.file = file;
            this.bytesWritten = bytesWritten;
            this.contentLength = contentLength;
            this.state = state;
        }

        @Override public void run() {
        }
    }
}
