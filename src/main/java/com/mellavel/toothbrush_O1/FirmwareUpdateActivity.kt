/*
 * Drives an over-the-air firmware update for a paired Bluetooth device: it shows whether a newer
 * version exists, downloads the package, then streams it to the device in numbered chunks. Control
 * moves from the button tap to a DownloadManager request, and from the download-complete callback
 * to BLeService.entryFirmwareUpdateMode. After that, EventBus replies (FIRMWARE_READY,
 * FIRMWARE_RECEIVE, FIRMWARE_CRC_CHECK) drive each next step. The shared UpdateAction runnable is
 * posted to the UI thread to show progress and state. Each Bluetooth request carries a
 * TimeoutRunnable constructed with 15 * 1000 whose business() calls updateFail.
 */
package com.mellavel.toothbrush_O1

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.mellavel.toothbrush_O1.download.DownloadManager
import com.mellavel.toothbrush_O1.download.FileUtils
import com.mellavel.toothbrush_O1.download.StringUtils
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.FirmwareUpdateResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.AppUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.TDialog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.math.ceil

class FirmwareUpdateActivity : NoTitleBarBaseActivity(), View.OnClickListener, DownloadManager.IDownloadCallback {
    /**
     * A single UpdateAction instance is reused for every progress update; its fields are written
     * and then the same runnable is posted again.
     */
    private val mUpdateAction = UpdateAction()

    private var mDownloadUrl = ""

    private var mResult: FirmwareUpdateResult? = null

    private var mBindState: Boolean = false

    /**
     * Set to false when the update starts and back to true whenever a result dialog is shown;
     * onKeyDown swallows Back while it is false.
     */
    private var mCanBack = true

    private var mStartTime = 0L

    private var mWakeLock: PowerManager.WakeLock? = null

    /**
     * The download callback is registered before binding, so that a request made from the bind
     * callback can report progress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ac_main_frg_dev_moreset_firmware)
        findViewById<TextView>(R.id.update_btn).setOnClickListener(this)
        mUpdateAction.progressTv = findViewById<TextView>(R.id.update_progress_tv)
        mUpdateAction.progressBar = findViewById<ProgressBar>(R.id.update_progress)
        mUpdateAction.stateTv = findViewById<TextView>(R.id.update_btn)
        DownloadManager.registerCallback(this)
        // Covers a tap on the update button that happened before the service finished binding;
        // onClick covers a tap that comes after.
        DownloadManager.bindService(this) {
            mBindState = true
            if (!TextUtils.isEmpty(mDownloadUrl)) {
                val md5 = StringUtils.toMd5(mDownloadUrl)
                DownloadManager.addDownloadRequest(mDownloadUrl, getDownloadPath(md5), 0, md5, false, false)
            }
        }
        checkNewVersion()
        initEventBus()
        showLight()
    }

    /**
     * Acquires a dim-screen wake lock with no timeout; it is held until onDestroy releases it.
     */
    private fun showLight() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "bright")
        mWakeLock?.acquire()
    }

    /**
     * Handles the device's replies in sequence: ready to receive, per-chunk acknowledgement, and
     * the final checksum verdict.
     */
    private fun initEventBus() {
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                if (obj.eventType == BusEvent.FIRMWARE_READY) {
                    val ready = obj.msg as Boolean
                    if (ready && obj.msg == true) {
                        if (!mDownloadFile.isNullOrBlank()) {
                            // 到了该发数据的状态了
                            if (!mStartSendData) {
                                // The flag stops a repeated ready event from reopening the file
                                // and restarting the transfer partway through.
                                mStartSendData = true
                                mUpdateAction.progress = 15
                                runOnUiThread(mUpdateAction)
                                closeBuffered()
                                mBufferedInputStream = BufferedInputStream(FileInputStream(mDownloadFile))
                                readAndSendData()
                            }
                            return
                        }
                    }
                    // Reached when the device is not ready or no downloaded file is known yet.
                    mUpdateAction.state = 512
                    runOnUiThread(mUpdateAction)
                    showDialog(R.string.update_failed, R.string.please_check_net_or_device_connection)
                } else if (obj.eventType == BusEvent.FIRMWARE_RECEIVE) {
                    // mBufferArray holds the last chunk sent, so a negative acknowledgement
                    // resends exactly that chunk instead of reading on.
                    if (mBufferArray != null) {
                        val result = obj.msg as Boolean
                        if (!result || obj.msg != true) {
                            mFailCount++
                            BLeService.sendFirmwareData(mBufferArray!!, object : TimeoutRunnable(15 * 1000) {
                                override fun business() {
                                    updateFail()
                                }
                            })
                            return
                        }
                    }
                    // A positive acknowledgement, or one arriving with no chunk pending, reads and
                    // sends the next chunk.
                    readAndSendData()
                } else if (obj.eventType == BusEvent.FIRMWARE_CRC_CHECK) {
                    val result = obj.msg as Boolean
                    if (result && obj.msg == true) {
                        mUpdateAction.state = 256
                        mUpdateAction.progress = 100
                        runOnUiThread(mUpdateAction)
                        showDialog(R.string.update_finish, R.string.has_update_newest_version, true)
                    } else {
                        mUpdateAction.state = 512
                        runOnUiThread(mUpdateAction)
                        showDialog(R.string.update_failed, R.string.please_check_net_or_device_connection)
                    }
                }
            }
        }
        EventBus.register(mEvent!!)
    }

    /**
     * Shared failure path for every timeout: it marks state 512 and shows the failure dialog.
     */
    fun updateFail() {
        mUpdateAction.state = 512
        runOnUiThread(mUpdateAction)
        showDialog(R.string.update_failed, R.string.please_check_net_or_device_connection)
    }

    /** 发送的总大小 */
    private var mFileSize: Long = 0

    /** 发送的偏移 */
    private var mHasSendSize = 0L

    /** 发送的 package 的顺序 */
    private var mSendCount = 0

    private var mBufferedInputStream: BufferedInputStream? = null

    /**
     * Reads up to MTU_SIZE bytes and prefixes a two-byte count of the packets still to send, this
     * one included. Progress uses the bytes sent before this chunk. For a 1600-byte file, the
     * first call shows 15% and the second shows 15 + 160*85/1600 = 23%. On end of file it sends
     * the file's MD5 for verification.
     */
    private fun readAndSendData() {
        val bis = mBufferedInputStream ?: return
        val buffer = ByteArray(MTU_SIZE)
        val size = bis.read(buffer)
        if (size > 0) {
            val newSize = size
            var progress = mHasSendSize * 85
            progress /= mFileSize
            mUpdateAction.progress = 15 + progress
            runOnUiThread(mUpdateAction)
            mHasSendSize += newSize
            val data = ByteArray(2 + MTU_SIZE)
            // Total packet count minus those already sent. For a 1600-byte file this is 10
            // packets, so the headers count down 10, 9, …, 1.
            var count = ceil(mFileSize.toDouble() / MTU_SIZE).toInt()
            count -= mSendCount
            // Low byte first, then high byte.
            data[0] = (count and 0xff).toByte()
            data[1] = (count ushr 8 and 0xff).toByte()
            System.arraycopy(buffer, 0, data, 2, MTU_SIZE)
            mBufferArray = data
            BLeService.sendFirmwareData(data, object : TimeoutRunnable(15 * 1000) {
                override fun business() {
                    updateFail()
                }
            })
            // Incremented after sending so that the next header is one lower.
            mSendCount++
        } else {
            // Clearing the pending buffer means a late acknowledgement cannot trigger a resend
            // after the final packet.
            mBufferArray = null
            closeBuffered()
            val md5 = FileUtils.toMd5(File(mDownloadFile))
            BLeService.checkFirmwareMd5(md5, object : TimeoutRunnable(15 * 1000) {
                override fun business() {
                    updateFail()
                }
            })
        }
    }

    /**
     * Exceptions from the inner close propagate; those from the second close are swallowed.
     */
    private fun closeBuffered() {
        try {
            mBufferedInputStream?.close()
        } finally {
            try {
                mBufferedInputStream?.close()
            } catch (e: Exception) {}
        }
    }

    /** 上一个发送的 buffer */
    private var mBufferArray: ByteArray? = null

    // 已经重试次数
    private var mFailCount = 0

    /** 下载一个显示进度，另外一个就是通知进度更新包的发送 */
    class UpdateAction : Runnable {
        var progressTv: TextView? = null
        var progressBar: ProgressBar? = null
        var stateTv: TextView? = null

        /**
         * A percentage from 0 to 100, also written directly to the progress bar.
         */
        var progress = 0L
        var state: Int = 0

        /**
         * States 256 and 768 show the updating label; every other state, including 0, shows the
         * failure label.
         */
        override fun run() {
            progressTv?.text = "${progress}%"
            progressBar?.progress = progress.toInt()

            // 256: 下载完成, 512: 失败
            when (state) {
                256 -> stateTv?.setText(R.string.updating)
                768 -> stateTv?.setText(R.string.updating)
                else -> stateTv?.setText(R.string.update_failed)
            }
        }
    }

    private var mStartSendData = false
    private var mDownloadFile: String? = null

    internal var mDialog: TDialog? = null
    /**
     * Re-enables Back, then shows at most one dialog at a time. Only a success dialog closes the
     * activity, and only when button 0 is pressed.
     */
    fun showDialog(title: Int, msg: Int, isSuccess: Boolean = false) {
        mCanBack = true
        Throwable().printStackTrace()
        // If a dialog is already showing, this call is dropped silently.
        if (mDialog != null && mDialog!!.isShowing) return
        if (isFinishing) return
        runOnUiThread {
            val dialog = TDialog(this)
            dialog.setTitle(resources.getString(title))
            dialog.messageTextView.autoLinkMask = Linkify.WEB_URLS
            dialog.messageTextView.highlightColor = Color.TRANSPARENT
            dialog.messageTextView.setText(msg)
            dialog.setButton(resources.getString(R.string.const_label_sure), null)
            dialog.setOnButtonClick(object : TDialog.OnButtonClick {
                override fun onClick(index: Int) {
                    dialog.dismiss()
                    mDialog = null
                    if (isSuccess && index == 0) {
                        this@FirmwareUpdateActivity.finish()
                    }
                }
            })
            dialog.show()
            mDialog = dialog
        }
    }

    /**
     * Acts only when the serial number passed in matches the connected device. Without a prepared
     * result, it reads the device's version and asks the server. Otherwise it uses the result and
     * version supplied in the intent.
     */
    private fun checkNewVersion() {
        val sn = intent.getStringExtra("flag_sn")
        val result = intent.getParcelableExtra<FirmwareUpdateResult?>("flag_data")
        val versionFromAc = intent.getStringExtra("flag_version")
        if (!sn.isNullOrBlank() && sn == BLeService.sn) {
            if (result == null) {
                // The callback may deliver null, in which case an empty string is passed as the
                // current version.
                BLeService.readFirmwareVersion { oldVersion ->
                    SystemPresenter().checkFirmwareUpdate(sn, oldVersion ?: "",
                            object : ResultCallBack<BaseNetResponseData<FirmwareUpdateResult>>() {
                                override fun call(code: Int, result: BaseNetResponseData<FirmwareUpdateResult>?) {
                                    val update = result?.data
                                    if (update != null) {
                                        showFirmwareInfo(update, oldVersion ?: "")
                                    }
                                }
                            })
                }
            } else {
                showFirmwareInfo(result, versionFromAc ?: "")
            }
        }
    }

    /**
     * Stores the result for onClick. It switches between the update panel and the up-to-date
     * panel, depending on whether result.version is newer than oldVersion.
     */
    internal fun showFirmwareInfo(result: FirmwareUpdateResult, oldVersion: String) {
        mResult = result
        // 检查是不是需要升级的版本
        if (AppUtils.isNewVersion(oldVersion, result.version)) {
            findViewById<LinearLayout>(R.id.no_update_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.update_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.version_tv_new).text = resources.getString(R.string.version_placeholder, result.version)
            // Collapses blank-line pairs in the server description into single line breaks.
            findViewById<TextView>(R.id.update_desc_tv).text = result.describe.replace("\n\n", "\n")
        } else {
            findViewById<LinearLayout>(R.id.no_update_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.update_group).visibility = View.GONE
            findViewById<TextView>(R.id.version_tv).text = resources.getString(R.string.version_placeholder, oldVersion)
        }
    }

    /**
     * The view's tag acts as a one-shot latch, so repeated taps cannot queue duplicate downloads.
     */
    override fun onClick(v: View?) {
        if (v?.id == com.mellavel.toothbrush2.R.id.update_btn) {
            if (v.tag != null && v.tag as Boolean && v.tag == true) {
                return
            }
            v.tag = true
            mCanBack = false

            // If no server result has arrived yet, the URL becomes an empty string.
            mDownloadUrl = mResult?.url ?: ""
            if (mBindState) {
                val md5 = StringUtils.toMd5(mDownloadUrl)
                DownloadManager.addDownloadRequest(mDownloadUrl, getDownloadPath(md5), 0, md5, false, false)
            }
        }
    }

    /**
     * The file is named by the MD5 of the URL, inside a download folder under the external cache
     * directory. The folder is created on demand.
     */
    private fun getDownloadPath(name: String) : String {
        val dir = File(externalCacheDir, "download")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, name)
        return file.absolutePath
    }

    /**
     * While an update is running, Back is consumed so the activity stays open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mCanBack) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unregisters the callback and listener so that late events do not touch a destroyed activity,
     * then releases the wake lock.
     */
    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.unregisterCallback(this)
        closeBuffered()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
        mWakeLock?.release()
    }

    private var mEvent: EventBus.Event? = null

    /**
     * The download phase fills only the first tenth of the bar. For example, 500 of 1000 bytes
     * gives 500*100/1000/10 = 5%, and a finished download gives 10%. Reports with size 0 are
     * ignored.
     */
    override fun onDownloadCallback(url: String?, path: String?, progress: Long, size: Long, state: Int) {
        Log.i("bluetooth", "url: $url, file: $path, progress: $progress, size: $size, state: $state")
        if (size != 0L) {
            val progressFinal = progress * 100 / size / 10
            mUpdateAction.progress = progressFinal
            mUpdateAction.state = state
            runOnUiThread(mUpdateAction)

            if (state == 256) {
                // 下载完成，通知设备进入固件升级模式
                val version = mResult?.version
                // Without a target version the device cannot be told which firmware to expect, so
                // the transfer does not start.
                if (version.isNullOrBlank()) return
                mDownloadFile = path
                mFileSize = size
                mStartTime = System.currentTimeMillis()
                // Reset so that the next FIRMWARE_READY event begins a fresh transfer.
                mStartSendData = false
                BLeService.entryFirmwareUpdateMode(version, size.toInt(), object : TimeoutRunnable(15 * 1000) {
                    override fun business() {
                        updateFail()
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Payload bytes per Bluetooth packet; each packet sent is two bytes longer because of the
         * count header.
         */
        private const val MTU_SIZE = 160
    }
}
