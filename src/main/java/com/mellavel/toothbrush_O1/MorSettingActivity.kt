/*
 * Builds a device settings screen. onCreate inflates one clickable row for each ActionItem
 * returned by initAction, stores the row's Runnable as its view tag, and adds a one-pixel divider
 * after it. initAction builds the full list and then passes it to filterAction, which subclasses
 * can override to drop or restyle rows. The header's connection area, version and battery are
 * redrawn by refreshTootchData. That happens once on creation, on every brush-data callback from
 * BLeService and on each CONNECT_STATE_CHANGED bus event; both subscriptions are released in
 * onDestroy.
 */
package com.mellavel.toothbrush_O1

import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.mellavel.toothbrush_O1.download.StringUtils
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.ResourceInfoResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.ui.activity.AntiSlingSettingActivity
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.FileUtils
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.BattyVIew
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.PdfViewerActivity
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

/**
 * Open so that subclasses can override initBleStateEvent, filterAction, isConnected and
 * refreshTootchData.
 */
open class MorSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    /**
     * Bus subscriber created by initBleStateEvent; kept so onDestroy can unregister this same
     * instance and then clear it.
     */
    private var mEvent: EventBus.Event? = null

    companion object {
        /**
         * Request code for the reset/delete screen; onActivityResult leaves this screen only when
         * that code comes back with RESULT_OK.
         */
        private const val REQUEST_CODE_DELETE_DEVICE = 1
    }


    /**
     * Version value last recorded by refreshTootchData; it starts empty, so the first data with a
     * non-empty version rewrites the version text.
     */
    var mVersion = ""

    private var mBrushToothMac: String? = null
    /**
     * Last battery percentage drawn; starting at -1 means the first refresh draws the battery
     * unless the reading is itself -1.
     */
    var mBatty = -1

    var mToothbrushData: ToothbrushData? = null
    /**
     * Held so that onDestroy can remove the identical listener instance from BLeService.
     */
    var mOnBrushDataListener: BleServicePresenter.OnBrushDataListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ac_main_frg_dev_moreset)

        val txtName = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name)
        txtName.text = intent.getStringExtra("name")
        val resId = DeviceUtils.getDeviceImgId(sn)
        findViewById<AutoAdaptiveSizeImageView>(R.id.device_type).setImageResource(resId)

        // Falls back to an empty string when the extra is missing, so the non-null assertion in
        // isConnected meets an empty address rather than null.
        mBrushToothMac = intent?.getStringExtra("flag_mac") ?: ""
        val ls = initAction()

        // One listener serves every row; it casts the row's tag to Runnable, so it relies on the
        // loop below having set each tag to its ActionItem's action.
        val clicker = View.OnClickListener { arg0 ->
            val run = arg0.tag as Runnable
            runOnUiThread(run)
        }

        val scale = AutoAdaptiveSizeUtils.getSizeScale(this@MorSettingActivity)

        // Sizes use base values of 180 and 24 multiplied by the screen scale; for example, a scale
        // of 1.5 gives 270-pixel rows and a 36-pixel gap.
        val itemHeight = 180 * scale
        val topMargin2 = 24 * scale
        for (item in ls) {
            // Inflated with a null parent, so the row gets default layout params from the
            // container in addView; its height is set on those params afterwards.
            val v = LayoutInflater.from(this).inflate(R.layout.ac_main_frg_dev_moreset_item, null)
            v.tag = item.action
            findViewById<AutoAdaptiveLinearLayout>(R.id.lay_items).addView(v)
            val lp = v.layoutParams

            lp.height = itemHeight.toInt()

            val diver = View(this@MorSettingActivity)
            diver.setBackgroundColor(getColor(R.color.diver))
            diver.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1)

            val llp = diver.layoutParams as ViewGroup.MarginLayoutParams
            // A row whose item has hasMargin gets a gap between it and its divider; filterAction
            // decides which rows carry the flag.
            llp.topMargin = (if (item.hasMargin) topMargin2 else 0f).toInt()

            findViewById<AutoAdaptiveLinearLayout>(R.id.lay_items).addView(diver)

            val txtName2 = v.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_item_name)
            txtName2.setText(item.nameRes)

            v.setOnClickListener(clicker)
        }

        // Draws the header at once from the service's current data; the assertion requires
        // BLeService.toothbrushData to be set before this screen opens.
        refreshTootchData(BLeService.toothbrushData!!)

        // The callback ignores its argument and re-reads BLeService.toothbrushData, so the header
        // always reflects the service's copy.
        mOnBrushDataListener = object : BleServicePresenter.OnBrushDataListener {
            override fun value(v: ToothbrushData) {
                refreshTootchData(BLeService.toothbrushData!!)
            }
        }

        BLeService.addOnBrushDataListener(mOnBrushDataListener!!)

        initBleStateEvent()

    }

    /**
     * Open so subclasses can change how connection changes are observed; the default redraws the
     * header only for CONNECT_STATE_CHANGED and ignores all other event types.
     */
    protected open fun initBleStateEvent() {

        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                if (obj.eventType == BusEvent.CONNECT_STATE_CHANGED) {// 连接状态
                    refreshTootchData(BLeService.toothbrushData!!)
                }
            }
        }
        EventBus.register(mEvent!!)
    }

    /**
     * Builds every row in display order, with each action run on the UI thread by the shared click
     * listener. The list passes through filterAction before it is returned, so the rows actually
     * shown depend on that method.
     */
    private fun initAction(): List<ActionItem> {
        val ls = ArrayList<ActionItem>()

        // Rows that talk to the brush share one guard: while isConnected is false they show a
        // toast and do not navigate.
        ls.add(ActionItem(R.string.tab_dev_more_s_anti_sling_title, false, Runnable {
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }
            val intent = Intent(this@MorSettingActivity, AntiSlingSettingActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        ls.add(ActionItem(R.string.firmware_update, false, Runnable {
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }
            val intent = Intent(this@MorSettingActivity, FirmwareUpdateActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        ls.add(ActionItem(R.string.tab_dev_more_s_item2, false, Runnable {
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }
            val intent = Intent(this@MorSettingActivity, HandSetActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        ls.add(ActionItem(R.string.tab_dev_more_s_item3, false, Runnable {
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }

            val intent = Intent(this@MorSettingActivity, BzscActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        // Opens without a connection check and without passing the serial.
        ls.add(ActionItem(R.string.tab_dev_more_s_item4, false, Runnable {
            val intent = Intent(this@MorSettingActivity, TlyJzActivity::class.java)
            startActivity(intent)
        }))

        // WiFi devices open the sensitivity screen straight away; other devices must be connected
        // and must first fetch the sensitivity info over BLE.
        ls.add(ActionItem(R.string.tab_dev_more_s_item5, false, Runnable {
            if (DeviceUtils.isWiFi(sn)) {
                val intent = Intent(this@MorSettingActivity, ToothSensitiveActivity::class.java)
                intent.putExtra("flag_sn", sn)
                startActivity(intent)
                return@Runnable
            }
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }

            val dialog = CProgressDialog(this@MorSettingActivity)
            dialog.setMessage(R.string.gettinginfo)
            dialog.showDelay(350)

            // business() dismisses the dialog and checks isTimeout first. If the request did not
            // time out, it re-checks the live connection before opening the screen, because the
            // link may have dropped while waiting.
            BLeService.getMinganInfo(object : TimeoutRunnable(10000) {
                override fun business() {

                    dialog.dismiss()
                    if (isTimeout) {
                        ToastUtils.show(this@MorSettingActivity, getString(R.string.connect_timeout))
                    } else {
                        if (!BLeService.isConnected()) {
                            ToastUtils.show(this@MorSettingActivity, R.string.p_conn_brush)
                            return
                        }
                        val intent = Intent(this@MorSettingActivity, ToothSensitiveActivity::class.java)
                        intent.putExtra("flag_sn", sn)
                        startActivity(intent)
                    }

                }
            })
        }))

        // These two actions are empty; the default filterAction removes both rows, so they appear
        // only if an override keeps them.
        ls.add(ActionItem(R.string.wifi_brush_weather_setting, false, Runnable {
        }))

        ls.add(ActionItem(R.string.tab_dev_more_strength_change, true, Runnable {
        }))

        ls.add(ActionItem(R.string.tab_dev_more_s_mus_title, false, Runnable {
            if (!isConnected) {
                ToastUtils.show(this@MorSettingActivity, R.string.device_not_connect_tip)
                return@Runnable
            }
            val intent = Intent(this@MorSettingActivity, MUsicSettingActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        // Opens the scanner with flag_from_network set to true instead of passing a serial.
        ls.add(ActionItem(R.string.tab_dev_more_s_item7, false, Runnable {
            val intent = Intent(this@MorSettingActivity, ScanActivity::class.java)
            intent.putExtra("flag_from_network", true)
            startActivity(intent)
        }))


        ls.add(ActionItem(R.string.birth_year_setting, false, Runnable {
            val intent = Intent(this@MorSettingActivity, BirthYearSettingActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivity(intent)
        }))

        // Picks a help page by device: WiFi devices choose between two pages by isMini, and all
        // other devices share a single page.
        ls.add(ActionItem(R.string.tab_dev_more_s_item8, false, Runnable {
            val title = getString(R.string.tab_dev_more_s_item8)
            val url: String
            if (DeviceUtils.isWiFi(sn)) {
                url = if (DeviceUtils.isMini(sn)) "https://www.brushvendor.example/en/html/mini.html" else "https://www.brushvendor.example/supervise/o2.html"
            } else {
                url = "https://www.brushvendor.example/en/html/o1.html"
            }
            ShowHtmlActivity.launch(this@MorSettingActivity, title, url, "")
        }))

        // Requests the instructions resource keyed as readme followed by the device type, in the
        // app's current language. A URL ending in pdf is downloaded and shown in
        // PdfViewerActivity; any other URL goes to the system viewer.
        ls.add(ActionItem(R.string.tab_dev_more_s_item9, false, Runnable {
            val dialog = CProgressDialog(this@MorSettingActivity)
            dialog.setMessage(R.string.getting)
            dialog.show()
            val type = DeviceUtils.getDeviceType(sn)
            val p = SystemPresenter()
            p.productInstructions("readme$type", app.getLanguageTypeText(), object : ResultCallBack<BaseNetResponseData<ResourceInfoResult>>() {
                override fun call(resultCode: Int, result: BaseNetResponseData<ResourceInfoResult>?) {
                    val respChecker = RespChecker(this@MorSettingActivity, resultCode, result)
                    if (respChecker.checkResult()) {
                        val data = result!!.data
                        val url = data!!.data!!.url
                        // Lower-cased only for the extension check; the original url is still used
                        // for the download and for hashing.
                        val name = url.toLowerCase()

                        if (name.endsWith("pdf")) {// pdf文件
                            // Every manual is saved under this one fixed name, so the stored MD5
                            // of the URL is what tells whether the file on disk matches the
                            // requested URL.
                            val fileName = "proINstructions.pdf"

                            val thisActivity = this@MorSettingActivity
                            Thread(Runnable {
                                try {
                                    // This runs on a worker thread because the download blocks;
                                    // when no external files directory is available, it just
                                    // closes the dialog.
                                    val fileDir = thisActivity.getExternalFilesDir("cache")
                                    if (fileDir == null) {
                                        dialog.dismiss()
                                        return@Runnable
                                    }
                                    fileDir.mkdirs()
                                    val saveTo = fileDir.absolutePath

                                    val filePath = "$saveTo/$fileName"


                                    // 查询本地是否存有此文件URL的MD5值
                                    val md5_2 = thisActivity.localShared.getGuideBookMd5()
                                    // Cache hit: a non-blank stored hash equal to this URL's hash
                                    // skips the download and opens the saved file.
                                    if (!md5_2.isBlank() && md5_2 == StringUtils.toMd5(url)) {
                                        dialog.dismiss()
                                        val intent = Intent(thisActivity, PdfViewerActivity::class.java)
                                        intent.putExtra("title", thisActivity.getString(R.string.tab_dev_more_s_item9))
                                        intent.putExtra("flag_data", filePath)
                                        thisActivity.startActivity(intent)
                                        return@Runnable
                                    }

                                    val isSuccess = FileUtils.downFileFromUrl(url, saveTo, fileName, thisActivity.app.getLanguageTypeText())
                                    // The result is posted to the main looper before the dialog or
                                    // any activity is touched.
                                    Handler(Looper.getMainLooper()).post {
                                        dialog.dismiss()
                                        if (isSuccess) {

                                            // 保存url地址的MD5加密值
                                            thisActivity.localShared.setGuideBookMd5(StringUtils.toMd5(url))


                                            val intent = Intent(thisActivity, PdfViewerActivity::class.java)
                                            intent.putExtra("title", thisActivity.getString(R.string.tab_dev_more_s_item9))
                                            intent.putExtra("flag_data", filePath)
                                            thisActivity.startActivity(intent)
                                        } else {
                                            ToastUtils.show(thisActivity, R.string.net_error)
                                        }

                                    }
                                } catch (ex: Exception) {
                                    // Any exception on the worker, including one from the
                                    // download, ends with the dialog dismissed and a network error
                                    // toast.
                                    Handler(Looper.getMainLooper()).post {
                                        dialog.dismiss()
                                        ToastUtils.show(thisActivity, R.string.net_error)
                                    }
                                }
                            }).start()
                        } else {
                            dialog.dismiss()
                            try {
                                // Non-PDF resources open in whichever app handles the URL; if
                                // starting it throws, the exception is only logged.
                                val intent = Intent("android.intent.action.VIEW")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                            } catch (ex: Exception) {
                                Log.e("bluetooth", ex.message, ex)
                            }

                        }

                    } else {
                        // When the response check fails, the dialog is closed and nothing is
                        // opened.
                        dialog.dismiss()
                    }
                }
            })
        }))

        // Launched for a result so that a successful reset or deletion can leave this screen
        // through onActivityResult.
        ls.add(ActionItem(R.string.device_reset_factory_or_delete, false, Runnable {

            val intent = Intent(this@MorSettingActivity, ResetFactoryActivity::class.java)
            intent.putExtra("flag_sn", sn)
            startActivityForResult(intent, REQUEST_CODE_DELETE_DEVICE)
        }))

        filterAction(ls)

        return ls;

    }

    /**
     * The default filter removes five rows by name. It also sets hasMargin on the row named
     * tab_dev_more_s_item6 when the list contains it, so a gap follows that row.
     */
    open fun filterAction(list: ArrayList<ActionItem>) {
        removeName(R.string.tab_dev_more_s_anti_sling_title, list)
        removeName(R.string.tab_dev_more_s_item7, list)
        removeName(R.string.wifi_brush_weather_setting, list)
        removeName(R.string.birth_year_setting, list)
        removeName(R.string.tab_dev_more_strength_change, list)

        var item = list.firstOrNull {
            it.nameRes == R.string.tab_dev_more_s_item6
        }

        if (item != null) {
            item.hasMargin = true
        }

    }


    /**
     * Removes only the first row with the given name resource; if no row matches, the list is left
     * unchanged.
     */
    protected fun removeName(resId: Int, list: ArrayList<ActionItem>) {
        val idx = list.indexOfFirst {
            it.nameRes == resId
        }
        if (idx >= 0) {
            list.removeAt(idx)
        }
    }

    /**
     * Asks BLeManager for the state of mBrushToothMac and compares it with STATE_CONNECTED; any
     * exception counts as not connected.
     */
    protected open val isConnected: Boolean
        get() {
            try {
                return BLeManager.getConnectState(mBrushToothMac!!) == BluetoothProfile.STATE_CONNECTED
            } catch (ex: Exception) {

            }

            return false
        }

    open fun refreshTootchData(t: ToothbrushData) {

        // INVISIBLE rather than GONE keeps the header the same size while the brush is
        // disconnected.
        findViewById<RelativeLayout>(R.id.rl_tooth_data).visibility = if (isConnected) View.VISIBLE else View.INVISIBLE

        mToothbrushData = t

        // The version text is rewritten whenever the incoming version differs from mVersion;
        // txt_version is null-checked because the current layout may not contain it.
        if (t.version != mVersion) {
            val txtVersion = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_version)
            if (txtVersion != null) {
                txtVersion.text = getString(R.string.cur_verson, t.version)
            }
        }

        // The battery widgets update only when the percentage changes; mVersion is recorded in the
        // same step.
        if (mBatty != t.electricity) {
            setBatty(t.electricity)
            mVersion = t.version
            mBatty = t.electricity
        }
    }

    /**
     * Sets the battery gauge and the percent label from one value; for example, 75 sets progress
     * 75 and shows "75%".
     */
    fun setBatty(electricity: Int) {
        findViewById<BattyVIew>(R.id.v_batty).setProgress(electricity)

        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_batty).text = "$electricity%"
    }

    override fun onClick(v: View?) {
        // Only the buy button's id is handled; other ids fall through, and a null view throws.
        when (v!!.id) {
            com.mellavel.toothbrush2.R.id.txt_buy -> startActivity(Intent(this, BuyDeviceActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the reset screen leaves: it opens MainActivity with
        // flag_refresh_home and finishes this screen.
        if (requestCode == REQUEST_CODE_DELETE_DEVICE && resultCode == RESULT_OK) {
            val intent = Intent(this@MorSettingActivity, MainActivity::class.java)
            intent.putExtra("flag_refresh_home", true)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Releases both subscriptions made in onCreate so that the bus and BLeService stop calling
     * into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
            mEvent = null
        }
        BLeService.removeOnBrushDataListener(mOnBrushDataListener!!)
        mOnBrushDataListener = null
    }

    /**
     * Applies the exit animation on every finish, including the one in onActivityResult.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.tran_no, R.anim.tran_out)
    }

    /**
     * One settings row: a string resource that is both the label and the key used by removeName, a
     * flag for a gap below the row, and the Runnable run on click. hasMargin is a var so that
     * filterAction can set it after the list is built.
     */
    class ActionItem(val nameRes: Int, var hasMargin: Boolean, var action: Runnable)

}
