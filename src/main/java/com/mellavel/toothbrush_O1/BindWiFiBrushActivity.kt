/*
 * Runs the screen where the user picks a Wi-Fi network, password and security mode and pushes them
 * to a toothbrush over BLE through BindWifiService. startBind either connects by the MAC from the
 * intent and sends the domain once connected, or sends the domain directly when no MAC is given.
 * Results then come back as EventBus events handled by mEvent, which chains domain, security type,
 * SSID and password, each step starting only when the previous event carries true. The flags
 * mHasSendDomain, mHasSendPwd and mHasLaunchSuccess are reset per bind attempt and keep each stage
 * from acting twice. The chosen network lives as the tag of selected_wifi_name and the security
 * index as the tag of wpa_mode_group.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.mellavel.toothbrush_O1.pojo.DialogListItem
import com.mellavel.toothbrush_O1.services.BindWifiService
import com.mellavel.toothbrush_O1.services.presenter.BleCommond
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.SystemUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ListDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.WheelChooseListDialog

import java.util.ArrayList
import java.util.HashSet

import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class BindWiFiBrushActivity :  NoTitleBarBaseActivity(),
        View.OnClickListener {

    /**
     * Shown by startBind for the whole exchange; every failure path and onDestroy dismiss it.
     */
    var mProgressDialog: CProgressDialog? = null

    /**
     * Set true on the first successful DOMAIN_NAME event so repeated domain events are ignored;
     * reset to false by startBind.
     */
    var mHasSendDomain = false
    var mHasSendPwd = false
    var mHasLaunchSuccess = false

    /**
     * Kept so showWifiInvalidDialog can skip opening a second copy while one is showing.
     */
    private var mWifiInvalidDialog: TDialog? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val mSendNameAction = Runnable {
        sendWiFiName()
    }

    /**
     * Lazy, and registered with the service only in startBind's MAC branch; domainName must be set
     * before connect() triggers result().
     */
    private val mBleConnectListener by lazy {
        BleConnectListener()
    }

    private val mBindWifiService by lazy {
        BindWifiService()
    }

    /**
     * Receives the BLE connect outcome and, on success, starts the chain by sending the domain
     * name.
     */
    inner class BleConnectListener : BleServicePresenter.OnConnectResult {

        /**
         * Filled in by startBind just before connect; it stays empty if connect is never reached
         * through startBind.
         */
        var domainName: String = ""
        override fun result(suc: Boolean) {
            if(!suc) {
                mProgressDialog?.dismiss()
                app.showToast(R.string.connect_fail)
                return
            }
            // A blank domain sends nothing, so no DOMAIN_NAME event follows.
            if (domainName.isNullOrBlank()) return
            mBindWifiService.sendDomainName(domainName,
                    object : TimeoutRunnable(BleCommond.MSG.DOMAIN_NAME.v, 10000) {
                        override fun business() {
                            // When business() runs and no DOMAIN_NAME success has been handled
                            // yet, it posts a true DOMAIN_NAME event itself, which moves mEvent on
                            // to the security-type step.
                            if (!mHasSendDomain)
                                EventBus.post(EventBus.EventObject(BusEvent.DOMAIN_NAME, true))
                        }
                    }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_bind_wifi_dev)

        findViewById<RelativeLayout>(R.id.select_wifi).setOnClickListener(this)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_bind).setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.wpa_mode_group).setOnClickListener(this)
        // Index 2 is the default security choice and matches the wpa_mode_item_3 text set on the
        // next line; getWpaType reads this tag.
        this.findViewById<LinearLayout>(R.id.wpa_mode_group).tag = 2
        this.findViewById<TextView>(R.id.wpa_content).setText(R.string.wpa_mode_item_3)
        EventBus.register(mEvent)

        // Without flag_from_network the back button is hidden and onKeyDown swallows the back key,
        // so the user cannot leave mid-setup.
        if (!canBack()) findViewById<AutoAdaptiveSizeImageView>(R.id.btn_back).visibility = View.GONE
        val mac = intent.getStringExtra("flag_mac")
        if (null != mac && !mac.isNullOrBlank()) {
            mBindWifiService.disLastBleConnect(mac)
        }
    }

    /**
     * Returns false when there is no intent or the extra is absent.
     */
    private fun canBack(): Boolean {
        intent?.run {
            return this.getBooleanExtra("flag_from_network", false)
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_wifi -> {
                if (SystemUtils.isWiFiEnabled(this)) {
                    showWiFiList()
                } else {
                    showOpenWiFiDialog()
                }
            }
            R.id.btn_bind -> startBind()
            // A warning dialog comes first; only button index 1 (the confirm label) opens the
            // security-mode wheel.
            R.id.wpa_mode_group -> {
                val dialog = TDialog(this)
                dialog.setTitle("")
                dialog.setMessage(getString(R.string.wifi_high_security_tip))
                dialog.setButton(getString(R.string.const_label_cancel),
                        getString(R.string.const_label_sure))
                dialog.show()
                dialog.setOnButtonClick {
                    if (it == 1) showWpaMode()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Its single button opens the system Wi-Fi settings; nothing here re-checks Wi-Fi when the
     * user returns.
     */
    private fun showOpenWiFiDialog() {
        val dialog = TDialog(this)
        dialog.setTitle(resources.getString(R.string.set_wifi))
        dialog.setMessage(R.string.open_wifi_content)
        dialog.setButton(null, resources.getString(R.string.scan_fail_dec8))
        dialog.setOnButtonClick {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        dialog.show()
    }

    /**
     * Event chain driver. Each handler expects obj.msg to be a Boolean: true moves to the next
     * send, false dismisses progress and reports failure.
     */
    private val mEvent = object : EventBus.Event {
        override fun event(obj: EventBus.EventObject) {
            when {
                obj.eventType == BusEvent.DOMAIN_NAME -> {
                    // Guards against duplicate DOMAIN_NAME events, such as one from the service
                    // and one from the listener's runnable.
                    if (mHasSendDomain) return
                    if (obj.msg as Boolean && obj.msg == true) {
                        mHasSendDomain = true
                        val wpaType = getWpaType()
                        // Wheel index 0 is sent as 0 and every other index as index + 1, so the
                        // sent value matches the number in the chosen string's name: index 1
                        // (wpa_mode_item_2) sends 2, and the default index 2 (wpa_mode_item_3)
                        // sends 3.
                        val sendWpaType = if (wpaType == 0) wpaType else wpaType + 1
                        mBindWifiService.sendWiFiWpa(sendWpaType,
                            object : TimeoutRunnable(BleCommond.MSG.WIFI_WPA.v, 5000) {
                            override fun business() {
                                EventBus.post(EventBus.EventObject(BusEvent.WIFI_WPA, true))
                            }
                        })
                    } else {
                        app.showToast(R.string.connect_fail)
                        // Dialog work goes through runOnUiThread so it happens on the UI thread
                        // whatever thread posts the event.
                        runOnUiThread {
                            mProgressDialog?.dismiss()
                        }
                    }
                }
                obj.eventType == BusEvent.WIFI_WPA -> {
                    if (obj.msg as Boolean && obj.msg == true) {
                        sendWiFiName()
                    } else {
                        runOnUiThread {
                            mProgressDialog?.dismiss()
                        }
                        app.showToast(R.string.connect_fail)
                    }
                }
                // The password is read from the field at this moment, not when Bind was pressed,
                // so edits made during the exchange are what is sent.
                obj.eventType == BusEvent.WIFI_NAME -> {
                    if (obj.msg as Boolean && obj.msg == true) {
                        val pwd = findViewById<EditText>(R.id.input_wifi_pwd).text.toString()
                        mBindWifiService.sendWiFiPwd(pwd,
                                object : TimeoutRunnable(50000L) {
                                    override fun business() {
                                        runOnUiThread {
                                            mProgressDialog?.dismiss()
                                            // The three flags limit the dialog to at most one per
                                            // attempt, and only after the domain step succeeded
                                            // and before any success launch.
                                            if (mHasSendDomain && !mHasLaunchSuccess && !mHasSendPwd) {
                                                showWifiInvalidDialog()
                                            }
                                            mHasSendPwd = true
                                        }
                                    }
                                })
                    } else {
                        runOnUiThread {
                            mProgressDialog?.dismiss()
                        }
                        app.showToast(R.string.connect_fail)
                    }
                }
                // Final step: true leads to the success screen, false to the invalid-password
                // dialog, each at most once per attempt.
                obj.eventType == BusEvent.WIFI_PWD -> {
                    if (obj.msg as Boolean && obj.msg == true) {
                        mHandler.post {
                            mProgressDialog?.dismiss()
                            // mHasLaunchSuccess ensures launchBrushSuccess runs only once even if
                            // WIFI_PWD true arrives repeatedly.
                            if (!mHasLaunchSuccess) {
                                launchBrushSuccess()
                                mHasLaunchSuccess = true
                            }
                        }
                    } else {
                        mHandler.post {
                            mProgressDialog?.dismiss()
                            Log.d("bluetooth", "receive set pwd fail, ${mHasSendDomain}, ${mHasLaunchSuccess},$mHasSendPwd")
                            if (mHasSendDomain && !mHasLaunchSuccess && !mHasSendPwd) {
                                showWifiInvalidDialog()
                            }
                            mHasSendPwd = true
                        }
                    }
                }
            }
        }

    }

    /**
     * Reuses nothing: a new TDialog replaces the field each time unless the previous one is still
     * showing.
     */
    fun showWifiInvalidDialog() {
        if (mWifiInvalidDialog?.isShowing == true) return
        mWifiInvalidDialog = TDialog(this)
        mWifiInvalidDialog?.setTitle("")
        mWifiInvalidDialog?.setMessage(getString(R.string.wifi_pwd_invalid_msg))
        mWifiInvalidDialog?.setButton(null, getString(R.string.const_label_sure))
        mWifiInvalidDialog?.setOnButtonClick {
            mWifiInvalidDialog?.dismiss()
        }
        mWifiInvalidDialog?.show()
    }

    private fun showWpaMode() {
        val data = ArrayList<String>();
        data.add(getString(R.string.wpa_mode_item_0))
        data.add(getString(R.string.wpa_mode_item_2))
        data.add(getString(R.string.wpa_mode_item_3))
        data.add(getString(R.string.wpa_mode_item_4))
        data.add(getString(R.string.wpa_mode_item_5))
        data.add(getString(R.string.wpa_mode_item_6))
        data.add(getString(R.string.wpa_mode_item_7))
        // Opens the wheel at the current tag index (default 2).
        val position = getWpaType()
        val dialog = WheelChooseListDialog(this, position, data)
        dialog.setOnRegionChooseCallback { i, s ->
            findViewById<TextView>(R.id.wpa_content).setText(s)
            // The chosen index i becomes the new tag, which getWpaType converts for sending.
            findViewById<LinearLayout>(R.id.wpa_mode_group).tag = i
        }
        dialog.show()
    }

    /**
     * Reads the tag as an Int and falls back to 2 when no tag is set; a non-Int tag would fail the
     * cast.
     */
    fun getWpaType(): Int {
        return this.findViewById<LinearLayout>(R.id.wpa_mode_group).tag?.run {
            this as Int
        } ?: 2
    }

    private fun showWiFiList() {
        val filterSet = HashSet<String>()
        // Drops blank SSIDs and keeps only the first scan result per SSID; for example, three
        // results named "A", "A", "B" give a list of "A" and "B".
        val result = SystemUtils.getWiFiList(this).filter { !it.SSID.isNullOrBlank() }.run {
            val arrayList = java.util.ArrayList<ScanResult>()
            for (it in this) {
                if (filterSet.contains(it.SSID)) continue
                arrayList.add(it)
                filterSet.add(it.SSID)
            }
            arrayList
        }.asSequence().map {
            // Each item keeps the ScanResult as payload; only its name is used later.
            DialogListItem(it.SSID, false, it)
        }.toList()
        val dialog = ListDialog(this, result)
        dialog.setOnItemClick { t, i ->
            findViewById<View>(R.id.select_wifi_divider).visibility = View.VISIBLE
            findViewById<TextView>(R.id.selected_wifi_name).text = t.name
            // Storing the item as the tag is what startBind checks for non-null and what
            // sendWiFiName and launchBrushSuccess cast back.
            findViewById<TextView>(R.id.selected_wifi_name).tag = t
            // Password field and Bind button stay hidden until a network is picked.
            findViewById<EditText>(R.id.input_wifi_pwd).visibility = View.VISIBLE
            findViewById<AutoAdaptiveSizeTextView>(R.id.btn_bind).visibility = View.VISIBLE
        }
        dialog.show()
    }

    /**
     * Validates the inputs, resets the per-attempt flags, shows progress, then starts the exchange
     * by MAC connect or by sending the domain directly.
     */
    private fun startBind() {
        if (findViewById<TextView>(R.id.selected_wifi_name).tag == null) {
            app.showToast(R.string.input_wifi_name)
            return
        }

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.input_wifi_pwd).text.toString())) {
            app.showToast(R.string.input_wifi_pwd)
            return
        }
        // Cleared before every attempt so the once-only guards in mEvent apply again.
        mHasLaunchSuccess = false
        mHasSendPwd = false

        // With no region item or domain, the method returns silently before any dialog is shown.
        val domainName = commShared.getRegionItem()?.getBrushDomainWithHttp()?: return

        mProgressDialog = CProgressDialog(this)
        mProgressDialog?.setMessage(R.string.connecting)
        mProgressDialog?.show()

        mHasSendDomain = false
        val mac = intent.getStringExtra("flag_mac")
        // With a MAC the domain goes out only after connect() reports success through
        // BleConnectListener.
        if(mac != null && !mac.isNullOrBlank()) {
            mBleConnectListener.domainName = domainName
            mBindWifiService.setOnConnectResultListener(mBleConnectListener)
            mBindWifiService.connect(mac)

        } else {
            // Without a MAC the domain is sent at once; this runnable's business() only reports
            // failure and does not post DOMAIN_NAME.
            mBindWifiService.sendDomainName(domainName,
                object : TimeoutRunnable() {
                    override fun business() {
                        runOnUiThread {
                            mProgressDialog?.dismiss()
                        }
                        app.showToast(R.string.connect_fail)
                    }
                }
            )
        }
    }

    private fun sendWiFiName() {
        // Precondition: a network was picked in showWiFiList, otherwise the tag is null and the
        // cast fails.
        val wifiDialogListItem = findViewById<TextView>(R.id.selected_wifi_name).tag as DialogListItem
        mBindWifiService.sendWiFiName(wifiDialogListItem.name,
            object : TimeoutRunnable() {
                override fun business() {
                    runOnUiThread {
                        mProgressDialog?.dismiss()
                    }
                    app.showToast(R.string.connect_fail)
                }
            })
    }

    /**
     * Routes to the status screen when opened from the network flow, otherwise saves the SSID and
     * restarts MainActivity as a fresh task.
     */
    private fun launchBrushSuccess() {
        intent?.run {
            if (this.getBooleanExtra("flag_from_network", false)) {
                launchStatus(true)
                return
            }
        }
        // The SSID is saved in localShared only on the MainActivity path, not when returning to
        // the status screen.
        val wifiDialogListItem = findViewById<TextView>(R.id.selected_wifi_name).tag as DialogListItem
        localShared.setWiFiName(wifiDialogListItem.name)

        // flag_data true adds flag_idx 1 to the MainActivity intent; both branches clear the task
        // and finish this screen.
        if (intent.getBooleanExtra("flag_data", false)) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("flag_idx", 1)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    private fun launchBrushFail() {
        launchStatus(false)
    }

    /**
     * Passes the result as flag_data; this screen finishes only on success so a failure leaves it
     * under the status screen.
     */
    private fun launchStatus(status: Boolean) {
        this.startActivity(Intent(this, BindWiFiBrushStatusActivity::class.java).apply {
            putExtra("flag_data", status)
        })
        if (status) {
            finish()
        }
    }

    /**
     * Back is consumed (returns true) unless canBack allows leaving; other keys go to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!canBack()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops event delivery and BLE callbacks to this activity once it is gone, and closes any open
     * progress dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        mProgressDialog?.dismiss()
        EventBus.unRegister(mEvent)
        mBindWifiService.removeConnectResultListener(mBleConnectListener)
    }

}
