/*
 * Shows one toothbrush device page with its name, battery level, firmware version, connection
 * state and a panel of mode pages. The device comes from the DeviceInfo that newInstance stores in
 * the arguments. Its sn chooses between two paths. The WiFi path loads brush info through
 * SystemPresenter, caches it in WiFiCommData and always shows the device as connected. The
 * Bluetooth path reads state from BLeManager and BLeService. onCreateView builds the view, resets
 * the mode pages, wires the listeners and registers an EventBus handler that repaints on device,
 * battery, connection and theme background events. Firmware checks leave their result as tags on
 * the version text, and a tap on the version reads those tags to open an update screen.
 */
package com.mellavel.toothbrush_O1.fragments

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.FirmwareUpdateActivity
import com.mellavel.toothbrush_O1.MorSettingActivity
import com.mellavel.toothbrush_O1.MoreWiFiSettingActivity
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.WiFiFirmwareUpdateActivity
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.FirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.pojo.WiFiFirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.utils.AppUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.WeatherUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.AdjustSizeView
import com.mellavel.toothbrush_O1.widgets.BattyVIew
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.droidsonroids.gif.GifImageView

class MainDeviceFragment : BaseFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Assigned only in refreshBrushBaseInfo, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBrushBaseInfo: BrushBaseInfo
    /**
     * The mode pages are created once per fragment instance and outlive any view that onCreateView
     * builds. onCreateView clears their isAdd flags so that the next selection inflates a fresh
     * view into the new container.
     */
    val mCleanFragment = MainDeviceModeCleanFragment()
    val mThemeFragment = MainDeviceModeThemeFragment()
    val mThemeWiFiFragment = MainDeviceModeThemeWiFiFragment()
    val mDengFragment = MainDeviceModeDengFragment()
    val mCleanO2Fragment = MainDeviceModeCleanO2Fragment()
    val mThemeO2Fragment = MainDeviceModeThemeO2Fragment()
    /**
     * Root of the inflated layout, null until onCreateView runs and never reset afterwards. Most
     * lookups use safe calls and silently do nothing without it, but several methods below
     * dereference it with !! and would throw.
     */
    var mContentView: ViewGroup? = null
    /**
     * Last version and battery level, written by refreshTootchData on the Bluetooth path or by
     * updateWiFiInfo on the WiFi path.
     */
    private var mVersion: String? = null
    private var mBatty = 0
    /**
     * Last ToothbrushData whose sn matched this page. While it is null, refreshTootchData treats
     * incoming data as the first and runs the firmware check. onCreateView replays it into a new
     * view.
     */
    private var mToothbrushData: ToothbrushData? = null
    /**
     * The EventBus handler currently registered by this fragment, kept so that it can be
     * unregistered later.
     */
    var mEvent: EventBus.Event? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the same view is returned at the end of this method.
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_page, container, false) as ViewGroup
        mContentView?.findViewById<TextView>(R.id.btn_more)?.setOnClickListener(this)
        mContentView?.findViewById<TextView>(R.id.blue_tooth_reconnect)?.setOnClickListener(this)
        mContentView?.findViewById<TextView>(R.id.txt_version)?.setOnClickListener(this)
        // Data can arrive before the view exists, or a view can be rebuilt. refreshTootchData
        // skips the firmware check once mToothbrushData is set, so the check is repeated here, and
        // only when the stored data belongs to the shown device.
        if (mToothbrushData != null) {
            refreshTootchData(mToothbrushData!!)
            val sn = mToothbrushData!!.sn
            if (!TextUtils.isEmpty(sn)) {
                val info = deviceInfo

                if (sn == info?.snCode) {
                    val mac = deviceInfo?.mac ?: ""
                    checkFirmwareVersion(mac, sn, mToothbrushData!!.version)
                }
            }
        } else {
            // Without any data yet, the version text shows the placeholder "00.00.00".
            mContentView?.findViewById<TextView>(R.id.txt_version)?.text =
                mContentView?.context?.getString(R.string.cur_verson, "00.00.00")
        }
        // Every branch below keys off this sn. It is an empty string when the arguments hold no
        // device.
        val sn = deviceInfo?.snCode ?: ""
        loadWiFiBrushInfo(sn)

        // Mode control visibility is settled first, then the background image and the device name.
        showThemeBySn(sn)
        refreshConnectedDevice()
        // The new container starts empty. Without these resets, changeTab would only refresh a
        // page view that is no longer in any visible container.
        mCleanFragment.isAdd = false
        mThemeFragment.isAdd = false
        mThemeWiFiFragment.isAdd = false
        mDengFragment.setAdd(false)
        mCleanO2Fragment.isAdd = false
        mThemeO2Fragment.isAdd = false
        initModeBtn()

        // WiFi brushes get the connected look at once. loadWiFiBrushInfo's callback applies it
        // again when the server answers.
        if (DeviceUtils.isWiFi(sn)) {
            setWiFiConnectState()
        }

        // This handler is registered on every onCreateView; the one from the previous view is
        // unregistered first, and the last one is unregistered in onDestroy.
        mEvent?.let { EventBus.unRegister(it) }
        mEvent = object : EventBus.Event {
            override fun event(`object`: EventBus.EventObject) {
                // Clearing or deleting the device only repaints the background and name; with no
                // nick, refreshConnectedDevice also resets the battery to 0% and the name to "--".
                if (`object`.eventType == BusEvent.DEVICE_INFO_CLEAR || `object`.eventType == BusEvent.DEVICE_DELETED) {
                    refreshConnectedDevice()
                } else if (`object`.eventType == BusEvent.DEVICE_BINDED || `object`.eventType == BusEvent.DEVICE_UNBINDDEVICE
                    || `object`.eventType == BusEvent.CONNECT_STATE_CHANGED
                ) {
                    // DEVICE_BINDED is posted by reconnect on success and also sends weather info
                    // right away. All three event types end by repainting the device.
                    if (`object`.eventType == BusEvent.DEVICE_BINDED) {
                        WeatherUtils.sendWeatherInfoJustNow()
                    } else if (`object`.eventType == BusEvent.CONNECT_STATE_CHANGED) {
                        // msg is cast to Boolean, so any other payload throws ClassCastException.
                        // refreshConnectState then reads the real state from BLeManager.
                        refreshConnectState(`object`.msg as Boolean)
                    }
                    refreshConnectedDevice()
                } else if (`object`.eventType == BusEvent.DEVICE_INFO_BATTERY) {
                    // The payload must be a ToothbrushData. refreshTootchData ignores the data
                    // unless its sn matches this page's device.
                    refreshTootchData(`object`.msg as ToothbrushData)
                } else if (`object`.eventType == BusEvent.DEVICE_THEME_BG_SHOW) {
                    // msg is a resource id used as the theme background. The hide event posted by
                    // changeTab is handled in the next branch.
                    val v: AdjustSizeView? = mContentView?.findViewById<AdjustSizeView>(R.id.theme_bg)
                    if (v != null) {
                        v.visibility = View.VISIBLE
                        v.setBackgroundResource(`object`.msg as Int)
                    }
                } else if (`object`.eventType == BusEvent.DEVICE_THEME_BG_HIDE) {
                    val v: AdjustSizeView? = mContentView?.findViewById<AdjustSizeView>(R.id.theme_bg)
                    v?.visibility = View.GONE
                }


            }
        }
        // Registered only after mEvent is assigned, so onDestroy and the next onCreateView can
        // remove this exact instance.
        EventBus.register(mEvent!!)

        //enable toggle between 2d and 3d
        val sceneGroup = mContentView?.findViewById<RadioGroup>(R.id.scene_group)
        // This fragment's onCheckedChanged switches the scene between the 2d image and the 3d gif.
        sceneGroup?.setOnCheckedChangeListener(this)

        return mContentView
    }

    /**
     * Exactly one of the two scene views is visible after a change, and any other id is ignored.
     * requireView throws if the view has been destroyed.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
       when(checkedId){
           R.id.scene_2d->{
               requireView().findViewById<ImageView>(R.id.bg_2d).visibility = View.VISIBLE
               requireView().findViewById<GifImageView>(R.id.bg_3d).visibility = View.GONE
           }
           R.id.scene_3d->{
               requireView().findViewById<ImageView>(R.id.bg_2d).visibility = View.GONE
               requireView().findViewById<GifImageView>(R.id.bg_3d).visibility = View.VISIBLE
           }
       }
    }

    /**
     * Fetches brush info for WiFi devices only. A successful reply is cached, painted, checked for
     * firmware and shown as connected. A null result or null data changes nothing, and the code is
     * not inspected.
     */
    private fun loadWiFiBrushInfo(sn: String) {
        if (!DeviceUtils.isWiFi(sn)) {
            Log.d("bluetooth", "--->loadWiFiBrushInfo, not wifi sn: $sn")
            return
        }
        SystemPresenter().getWiFiBrushInfo(sn, object : ResultCallBack<WiFiBrushResult>() {
            override fun call(code: Int, result: WiFiBrushResult?) {
                if (null != result) {
                    result.data?.let {
                        // The info must be cached before checkWiFiFirmwareVersion runs, because
                        // that method reads it back from WiFiCommData and returns early when
                        // nothing is stored.
                        WiFiCommData.saveWiFiBrushInfo(
                            sn,
                            it
                        )
                        updateWiFiInfo(it)
                        checkWiFiFirmwareVersion(sn)
                        setWiFiConnectState()
                    }
                }
            }
        })
    }

    /**
     * On a WiFi sn, the three Bluetooth mode buttons and the scene toggle are hidden. O2 devices
     * get rg_o2_mode, and other WiFi devices get the rb_mode_theme_wifi checkbox. On any other sn,
     * the Bluetooth controls are shown and both WiFi controls are hidden.
     */
    private fun showThemeBySn(sn: String) {
        if (DeviceUtils.isWiFi(sn)) {
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_clean)?.visibility = View.GONE
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_ch)?.visibility = View.GONE
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_theme)?.visibility = View.GONE
            mContentView?.findViewById<RadioGroup>(R.id.scene_group)?.visibility = View.GONE

            if (DeviceUtils.isO2(sn)
            ) {
                mContentView?.findViewById<RadioGroup>(R.id.rg_o2_mode)?.visibility = View.VISIBLE
                mContentView?.findViewById<CheckBox>(R.id.rb_mode_theme_wifi)?.visibility = View.GONE
            } else {
                mContentView?.findViewById<RadioGroup>(R.id.rg_o2_mode)?.visibility = View.GONE
                mContentView?.findViewById<CheckBox>(R.id.rb_mode_theme_wifi)?.visibility =
                    View.VISIBLE
            }
        } else {
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_clean)?.visibility = View.VISIBLE
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_ch)?.visibility = View.VISIBLE
            mContentView?.findViewById<RadioButton>(R.id.rb_mode_theme)?.visibility = View.VISIBLE
            mContentView?.findViewById<CheckBox>(R.id.rb_mode_theme_wifi)?.visibility = View.GONE
            mContentView?.findViewById<RadioGroup>(R.id.rg_o2_mode)?.visibility = View.GONE
            mContentView?.findViewById<RadioGroup>(R.id.scene_group)?.visibility = View.VISIBLE
        }
    }

    /**
     * Read again from the arguments on every access instead of cached. It is null when no
     * DeviceInfo was stored under "flag_data".
     */
    val deviceInfo: DeviceInfo?
        get() = this.safeArguments.getParcelable("flag_data")


    override fun onResume() {
        super.onResume()
        // Nothing is refreshed without a device. WiFi devices reload from the server on every
        // resume, while Bluetooth devices only reread the state held by BLeManager.
        val mb = deviceInfo ?: return
        Log.d("MainDeviceFragment", "onResume, deviceName: " + mb.nick)
        if (DeviceUtils.isWiFi(mb.snCode)) {
            loadWiFiBrushInfo(mb.snCode)
        } else {
            val status = BLeManager.getConnectState(mb.mac)
            setConnectState(status)
        }
    }


    override fun onClick(view: View) {
        // Clicks are ignored while the fragment has no activity.
        val activity = this.activity ?: return

        when (view.id) {
            R.id.btn_more -> {
                // Returns if either value is missing or blank, so the settings screens always
                // receive a usable sn and mac.
                val sn = (deviceInfo?.snCode ?: return)
                val mac = (deviceInfo?.mac ?: return)
                if (sn.isNullOrBlank() || mac.isNullOrBlank()) return

                // The settings screen is chosen by sn type. Both screens get the name exactly as
                // shown, which may be "--" or the formatted nick.
                var intent :Intent = if (DeviceUtils.isWiFi(sn)) {
                    Intent(mContentView?.context, MoreWiFiSettingActivity::class.java)
                } else {
                    Intent(mContentView?.context, MorSettingActivity::class.java)
                }

                intent.putExtra(
                    "name",
                    mContentView!!.findViewById<TextView>(R.id.txt_devname)!!.text
                )
                intent.putExtra("flag_sn", sn)
                intent.putExtra("flag_mac", mac)
                startActivity(intent)
                activity.overridePendingTransition(R.anim.tran_in, R.anim.tran_no)
            }

            R.id.btn_add -> startActivity(Intent(ctx, ScanActivity::class.java))


            // reconnect returns a Job; the click does not wait for it.
            R.id.blue_tooth_reconnect -> {
                reconnect()
            }

            R.id.txt_version -> {
                // Acts only after showFirmwareUpdate has stored both the result tag and the
                // device_version tag. A null result leaves view.tag null, so the tap does nothing.
                if (view.tag != null && view.getTag(R.id.device_version) != null) {
                    val sn = deviceInfo?.snCode ?: ""
                    // The stored value is the device's current version, not the remote one. It is
                    // passed as "flag_version", with an empty string when it is null.
                    val version = view.getTag(R.id.device_version) as String?
                    val intent = if (DeviceUtils.isWiFi(sn)) {
                        Intent(context, WiFiFirmwareUpdateActivity::class.java)
                            .putExtra("flag_sn", deviceInfo?.snCode)
                            .putExtra("flag_version", version ?: "")
                    } else {
                        Intent(context, FirmwareUpdateActivity::class.java)
                            .putExtra("flag_sn", deviceInfo?.snCode)
                            .putExtra("flag_version", version ?: "")
                    }

                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The listener and dialog of the latest reconnect attempt. Keeping them lets a later attempt,
     * or onDestroy, remove the listener.
     */
    private var mConnectResultListener: BleServicePresenter.OnConnectResult? = null
    private var mConnectDialog: CProgressDialog? = null

    /**
     * Runs in lifecycleScope, so destroying the fragment cancels it, including during the delay
     * before connect. Steps: check that Bluetooth is on and a mac exists; show a dialog; set the
     * sn; drop the last connection; wait; replace any earlier listener; connect; show
     * "connecting".
     */
    private fun reconnect() = lifecycleScope.launch {
        val activity = this@MainDeviceFragment.activity ?: return@launch
        // mBleAdapter is resolved lazily here, on first use.
        if (!mBleAdapter.isEnabled) {
            ToastUtils.show(requireContext(), R.string.p_turnon_ble_dev)
            return@launch
        }
        val mac = deviceInfo?.mac
        if (mac.isNullOrBlank()) {
            // Without a mac, the page shows disconnected and no dialog is created.
            setConnectState(STATE_DISCONNECT)
            return@launch
        }
        // The connect result callback dismisses this dialog, or a later tap before it arrives.
        val cpd = CProgressDialog(activity)
        cpd.setMessage(R.string.connecting)
        cpd.showDelay(350)
        // BLeService gets this device's sn before the connect, or an empty string when there is no
        // sn.
        BLeService.setSn(deviceInfo?.snCode ?: "")
        // The 2000 ms pause below separates dropping the previous connection from the new connect
        // call.
        BLeService.disLastConnect(mac)
        delay(2 * 1000L)
        // The previous attempt's listener is removed and its dialog dismissed, so at most one
        // listener from this fragment stays registered.
        mConnectResultListener?.let {
            BLeService.removeOnConnectResultListener(it)
            mConnectResultListener = null
            mConnectDialog?.dismiss()
        }
        mConnectDialog = cpd
        mConnectResultListener = object : BleServicePresenter.OnConnectResult {
            // On failure the page shows disconnected. On success the device is saved as bound and
            // DEVICE_BINDED is posted, which this fragment's own handler receives to send weather
            // info and repaint.
            override fun result(suc: Boolean) {
                cpd.dismiss()
                if (!suc) {
                    app.showToast(R.string.connect_fail)
                    setConnectState(STATE_DISCONNECT)
                } else {
                    DataUtils.saveBindedDevice(deviceInfo!!)
                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, null))
                }
            }
        }
        // mac is non-blank here because of the check above.
        BLeService.connect(mac!!)
        BLeService.setOnConnectResultListener(mConnectResultListener!!)
        // Shows the connecting look; the listener's failure branch later switches to disconnected.
        setConnectState(STATE_CONNECTING)
    }


    /**
     * True once onCreateView has run. mContentView is assigned only there and never cleared.
     */
    val isInited: Boolean
        get() = mContentView != null


    /**
     * Sets the scene background from the sn, then fills in the name. Example: a non-O2 WiFi sn
     * whose DeviceUtils.getColor returns 'P' gets p_theme_wifi_pink on bg_2d. Without flag data or
     * with a blank nick, the battery shows 0 and "0%" and the name "--".
     */
    fun refreshConnectedDevice() {
        // Reads the same "flag_data" argument as deviceInfo.
        val flagData: DeviceInfo? = this.safeArguments.getParcelable("flag_data")
        val snCode = (deviceInfo?.snCode ?: "")
        if (DeviceUtils.isWiFi(snCode)) {
            // Starts at -1 but is overwritten on every branch below.
            var resId = -1
            if (DeviceUtils.isO2(snCode)) {
                resId = R.mipmap.p_theme_wifi_o2_white
            } else {
                val color = DeviceUtils.getColor(snCode)
                when(color){
                    'B'->{
                        resId = R.drawable.p_theme_wifi_blue
                    }
                    'P'->{
                        resId = R.drawable.p_theme_wifi_pink
                    }
                    'G'->{
                        resId = R.drawable.p_theme_wifi_green
                    }
                    else->{
                        resId = R.drawable.p_theme_wifi_white
                    }

                }

            }
            mContentView?.findViewById<ImageView>(R.id.bg_2d)?.setBackgroundResource(resId)

        } else {
            // Bluetooth devices set both the 2d and 3d backgrounds, white or black by
            // DeviceUtils.isWhite. The WiFi branch only sets bg_2d.
            mContentView?.findViewById<ImageView>(R.id.bg_2d)
                ?.setBackgroundResource(if (DeviceUtils.isWhite(deviceInfo?.snCode ?: "")) R.drawable.bg_scene_2d_white else R.drawable.bg_scene_2d_black)
            mContentView?.findViewById<GifImageView>(R.id.bg_3d)
                ?.setBackgroundResource(if (DeviceUtils.isWhite(deviceInfo?.snCode ?: "")) R.drawable.scene_3d_white else R.drawable.scene_3d_black)
        }

        if (null == flagData || flagData.nick.isNullOrBlank()) {
            // These lookups use !!, so this reset throws when the view has not been created yet.
            mContentView?.findViewById<BattyVIew>(R.id.v_batty)!!.setProgress(0)
            mContentView?.findViewById<TextView>(R.id.txt_batty)!!.text = "0%"
            mContentView?.findViewById<TextView>(R.id.txt_devname)?.text = "--"
            return
        }
        // Checked only after the early return above, so the name is built only when a view exists.
        if (!isInited) return
        // The name is the wifi_device_nick_ph format filled with the nick and
        // DeviceUtils.getDeviceName for the sn.
        val deviceName: String = mContentView!!.context.getString(
            R.string.wifi_device_nick_ph,
            flagData.nick,
            DeviceUtils.getDeviceName(deviceInfo?.snCode ?: "")
        )
        mContentView?.findViewById<TextView>(R.id.txt_devname)?.text = deviceName
    }

    /**
     * 刷新刷牙基础设置信息
     *
     * @param info [BrushBaseInfo]
     */
    fun refreshBrushBaseInfo(info: BrushBaseInfo) {
        // Stored even when volid is false, but the child pages are refreshed only for volid info.
        // The WiFi theme page is refreshed by sn instead of by the info.
        mBrushBaseInfo = info
        if (info.volid) {
            mCleanFragment.refreshBrushBaseInfo(info)
            mThemeFragment.refreshBrushBaseInfo(info)
            mDengFragment.refreshBrushBaseInfo(info)

            val sn = deviceInfo?.snCode ?: ""
            mThemeWiFiFragment.refreshBrushBaseInfo(sn)
        }
    }

    /**
     * 刷新牙刷数据
     *
     * @param t [ToothbrushData]
     */
    fun refreshTootchData(t: ToothbrushData) {
        // Data for another device is dropped. On a non-WiFi sn it also switches the page to
        // disconnected, while WiFi data is ignored without any change.
        if (t.sn != deviceInfo?.snCode) {
            if (!DeviceUtils.isWiFi(t.sn)) {
                setConnectState(STATE_DISCONNECT)
            }
            return
        }
        val mac = deviceInfo?.mac ?: ""
        if (!DeviceUtils.isWiFi(t.sn)) {
            // Bluetooth state is reread from BLeManager each time matching data arrives.
            val status = BLeManager.getConnectState(mac)
            setConnectState(status)
        }
        // Only the first matching data since this instance was created starts a firmware check,
        // because the next line makes mToothbrushData non-null.
        if (mToothbrushData == null) {
            checkFirmwareVersion(mac, t.sn, t.version)
        }
        // Stored even when the view is missing or volid is false, so that onCreateView can replay
        // it.
        mToothbrushData = t
        if (mContentView != null && !DeviceUtils.isWiFi(t.sn)) {
            // Data that is not volid leaves the previous battery and version on screen.
            if (!t.volid) {
                return
            }
            // Example: electricity 57 sets the bar to 57 and the label to "57%". A blank version
            // shows as "00.00.00".
            mContentView!!.findViewById<BattyVIew>(R.id.v_batty).setProgress(t.electricity)
            mContentView!!.findViewById<TextView>(R.id.txt_batty).text = "" + t.electricity + "%"
            mVersion = t.version
            mBatty = t.electricity
            val ver = if (t.version.isNullOrBlank()) "00.00.00" else t.version
            mContentView?.findViewById<TextView>(R.id.txt_version)?.text =
                mContentView?.context?.getString(R.string.cur_verson, ver)
        }
    }

    /**
     * The bar and mBatty take formatElectric, while the label shows the raw electric value. The
     * version is shown from mv without the blank placeholder. A null info or a missing view
     * throws.
     */
    fun updateWiFiInfo(info: WiFiBrushInfo?) {
        val p = info!!.formatElectric
        mContentView!!.findViewById<BattyVIew>(R.id.v_batty).setProgress(p)
        mContentView!!.findViewById<TextView>(R.id.txt_batty).text = "" + info.electric + "%"
        mVersion = info.mv
        mBatty = p
        mContentView?.findViewById<TextView>(R.id.txt_version)?.text =
            mContentView?.context?.getString(R.string.cur_verson, info.mv)
    }


    /**
     * 检查固件新版本
     *
     * @param address 设备地址 mac
     * @param sn      设备 sn 码
     * @param version 设备当前固件版本
     */
    private fun checkFirmwareVersion(address: String, sn: String, version: String) {
        // Queries the server only while BLeService is connected to this exact mac and sn.
        // Otherwise it just logs both pairs.
        if (BLeService.connectedAdddress == address && BLeService.sn == sn) {
            val presenter: SystemPresenter = SystemPresenter()
            presenter.checkFirmwareUpdate(
                sn,
                version,
                object : ResultCallBack<BaseNetResponseData<FirmwareUpdateResult>>() {
                    override fun call(
                        code: Int,
                        result: BaseNetResponseData<FirmwareUpdateResult>?
                    ) {
                        // A null result, null data or blank remote version leaves the badge as it
                        // was. Otherwise the badge shows when AppUtils.isNewVersion(current,
                        // remote) is true.
                        if (!result?.data?.version.isNullOrBlank()) {
                            showFirmwareUpdate(
                                AppUtils.isNewVersion(version, result!!.data!!.version),
                                result!!.data!!, version
                            )
                        }
                    }
                })
        } else {
            Log.w(
                "bluetooth",
                ("connect address: " + BLeService.connectedAdddress) + ", sn: " + BLeService.sn + ", current address: " + address + ", sn: " + sn
            )
        }
    }

    fun checkWiFiFirmwareVersion(sn: String) {
        val presenter: SystemPresenter = SystemPresenter()
        // Depends on loadWiFiBrushInfo having cached the info for this sn; returns without a
        // request when nothing is cached.
        val info: WiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        // Sends the sn, the type derived from it by DeviceUtils.getDeviceType, and the cached mv
        // as the current version.
        presenter.checkWiFiFirmwareUpdate(
            sn,
            DeviceUtils.getDeviceType(sn),
            info.mv,
            object : ResultCallBack<BaseNetResponseData<WiFiFirmwareUpdateResult>>() {
                override fun call(
                    code: Int,
                    result: BaseNetResponseData<WiFiFirmwareUpdateResult>?
                ) {
                    if (!result?.data?.version.isNullOrBlank()) {
                        showFirmwareUpdate(
                            AppUtils.isNewVersion(info.mv, result!!.data!!.version),
                            result!!.data!!, info.mv
                        )
                    } else {
                        // Unlike the Bluetooth check, a reply without a version hides the update
                        // badge.
                        mContentView?.findViewById<ImageView>(R.id.firmware_has_update)
                            ?.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Tags are stored whatever isNew is. Example: with isNew false the badge is hidden, yet a
     * non-null result still lets a tap on the version open the update screen with oldVersion.
     */
    fun showFirmwareUpdate(isNew: Boolean, result: FirmwareUpdateResult?, oldVersion: String?) {
        mContentView?.findViewById<ImageView>(R.id.firmware_has_update)?.visibility =
            if (isNew) View.VISIBLE else View.GONE
        mContentView?.findViewById<TextView>(R.id.txt_version)?.setTag(result)
        mContentView?.findViewById<TextView>(R.id.txt_version)?.setTag(
            R.id.device_version,
            oldVersion
        )
    }

    /**
     * The WiFi connected look: battery shown, reconnect hidden, WiFi icon with "connected". It
     * returns silently if any of the three views is missing.
     */
    fun setWiFiConnectState() {
        val reconnect = mContentView?.findViewById<TextView>(R.id.blue_tooth_reconnect) ?: return
        val state = mContentView?.findViewById<TextView>(R.id.blue_tooth_connect_state) ?: return
        val batteryGroup = mContentView?.findViewById<LinearLayout>(R.id.battery_group) ?: return
        val txt = ctx.resources.getString(R.string.connected)
        batteryGroup.visibility = View.VISIBLE
        reconnect.visibility = View.GONE
        setViewState(R.drawable.ic_wifi_connect_small, state, txt)
    }

    /**
     * Only Bluetooth devices react, and the shown state comes from BLeManager rather than from the
     * event's flag.
     */
    private fun refreshConnectState(suc: Boolean) {
        val deviceInfo = deviceInfo
        if (deviceInfo != null && !DeviceUtils.isWiFi(deviceInfo.snCode)) {
            val status = BLeManager.getConnectState(deviceInfo.mac)
            setConnectState(status)
        }
    }

    fun setConnectState(status: Int) {
        // WiFi devices return at once, so Bluetooth states never overwrite the WiFi connected
        // look.
        if (DeviceUtils.isWiFi(deviceInfo?.snCode ?: "")) return
        val reconnect = mContentView?.findViewById<TextView>(R.id.blue_tooth_reconnect) ?: return
        val blueToothConnectStateTv =
            mContentView?.findViewById<TextView>(R.id.blue_tooth_connect_state) ?: return
        val batteryGroup = mContentView?.findViewById<LinearLayout>(R.id.battery_group) ?: return
        val txt: String
        val stateDrawable: Int
        // Any value other than CONNECTING or CONNECTED, such as 0 or an unknown 5, shows
        // "disconnected" with the reconnect button visible. Battery is visible only while
        // connected.
        when (status) {
            STATE_CONNECTING -> {
                txt = ctx.resources.getString(R.string.connecting)
                reconnect.visibility = View.GONE
                stateDrawable = R.drawable.ic_bluetooth_gray
                batteryGroup.visibility = View.GONE
            }

            STATE_CONNECTED -> {
                txt = ctx.resources.getString(R.string.connected)
                reconnect.visibility = View.GONE
                stateDrawable = R.drawable.ic_bluetooth_black
                batteryGroup.visibility = View.VISIBLE
            }

            else -> {
                txt = ctx.resources.getString(R.string.has_disconnected)
                reconnect.visibility = View.VISIBLE
                stateDrawable = R.drawable.ic_bluetooth_disconnected_small
                batteryGroup.visibility = View.GONE
            }
        }
        setViewState(stateDrawable, blueToothConnectStateTv, txt)
    }

    private fun setViewState(
        stateDrawable: Int,
        blueToothConnectStateTv: TextView,
        stateTxt: String
    ) {
        // A -1 drawable leaves both the icon and the text unchanged.
        if (stateDrawable != -1) {
            val d = app.getDrawable(stateDrawable)!!
            // setCompoundDrawables needs bounds already set on the drawable, so they are set to
            // its intrinsic size first.
            d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
            blueToothConnectStateTv.setCompoundDrawables(d, null, null, null)
            blueToothConnectStateTv.text = stateTxt
        }
    }

    /**
     * Resolved on first use in reconnect, and requireActivity throws if the fragment is detached
     * at that moment.
     */
    private val mBleAdapter: BluetoothAdapter by lazy {
        val bleManager =
            requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bleManager.adapter
    }

    private fun initModeBtn() {
        val topBookmark = BitmapFactory.decodeResource(mContentView?.resources, R.drawable.group_243)
        val w = topBookmark.width
        val h = topBookmark.height

        // A Bluetooth mode tab opens only while BLeManager reports this device's mac as
        // STATE_CONNECTED. Otherwise the tapped button is unchecked and a toast is shown.
        mContentView?.findViewById<RadioGroup>(R.id.rg_mode)
            ?.setOnCheckedChangeListener { group, id ->
                val enable = (deviceInfo != null) && BLeManager.getConnectState(deviceInfo!!.mac) == STATE_CONNECTED
                if (!enable) {
                    group.findViewById<RadioButton>(id).isChecked = false
                    ToastUtils.show(requireContext(), R.string.device_not_connect_tip)
                    return@setOnCheckedChangeListener
                }
                changeTab(id)
            }

        // Each toggle first sets up the WiFi theme page, inflating its view into the container if
        // it is not added or refreshing it by sn if it is. Unchecking then empties the container
        // and shows bg_content_item again; checking hides it.
        mContentView?.findViewById<CheckBox>(R.id.rb_mode_theme_wifi)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                mThemeWiFiFragment.activity = activity
                deviceInfo?.let {
                    mThemeWiFiFragment.setDeviceInfo(it)
                }
                val bundle = Bundle()
                bundle.putString("flag_sn", deviceInfo?.snCode ?: "")
                // The page receives the sn through fresh arguments on every toggle, before its
                // view is built or refreshed.
                mThemeWiFiFragment.arguments = bundle
                if (!mThemeWiFiFragment.isAdd) {
                    val fragmentContent: FrameLayout =
                        requireView().findViewById<FrameLayout>(R.id.fragment)
                    val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
                    val fragment: View? =
                        mThemeWiFiFragment.onCreateView(layoutInflater, null, null)
                    fragmentContent.addView(fragment)
                    mThemeWiFiFragment.isAdd = true
                } else {
                    val sn = deviceInfo?.snCode ?: ""
                    mThemeWiFiFragment.refreshBrushBaseInfo(sn)
                }

                if (!isChecked) {
                    val fragmentContent: FrameLayout =
                        requireView().findViewById<FrameLayout>(R.id.fragment)
                    // removeAllViews clears every child of the container, and the isAdd reset
                    // below makes the next check inflate a new view.
                    fragmentContent.removeAllViews()
                    mThemeWiFiFragment.isAdd = false
                    requireView().findViewById<ConstraintLayout>(R.id.bg_content_item).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.bg_content_item).visibility =
                        View.INVISIBLE
                }
                mThemeWiFiFragment.show(isChecked)
                //hide 3d background
                requireView().findViewById<GifImageView>(R.id.bg_3d).visibility = View.GONE
            }


        // The O2 mode group has no connection check, unlike rg_mode above.
        mContentView?.findViewById<RadioGroup>(R.id.rg_o2_mode)
            ?.setOnCheckedChangeListener { group, id -> changeO2Tab(id) }
    }

    /**
     * The mode pages are plain objects, not fragments added by a transaction. Each view is built
     * once per container by onCreateView and kept in it. Later selections refresh it from
     * BLeService.getBrushSettingInfo.
     */
    private fun changeTab(id: Int) {
        val fragmentContent: FrameLayout = requireView().findViewById(R.id.fragment)
        val layoutInflater = LayoutInflater.from(activity)
        when (id) {
            R.id.rb_mode_clean -> {
                // Each page gets the current activity and device before its view is built, because
                // its onCreateView is called directly here.
                mCleanFragment.activity = activity
                deviceInfo?.let {
                    mCleanFragment.setDeviceInfo(it)
                }
                if (!mCleanFragment.isAdd) {
                    fragmentContent.addView(mCleanFragment.onCreateView(layoutInflater, null, null))
                    mCleanFragment.isAdd = true
                } else {
                    // An existing page is refreshed from BLeService.getBrushSettingInfo rather
                    // than from the info last passed to refreshBrushBaseInfo.
                    mCleanFragment.refreshBrushBaseInfo(BLeService.getBrushSettingInfo())
                }
            }

            R.id.rb_mode_theme -> {
                mThemeFragment.setActivity(activity)
                deviceInfo?.let {
                    mThemeFragment.setDeviceInfo(it)
                }
                if (!mThemeFragment.isAdd) {
                    fragmentContent.addView(mThemeFragment.onCreateView(layoutInflater, null, null))
                    mThemeFragment.isAdd = true
                } else {
                    mThemeFragment.refreshBrushBaseInfo(BLeService.getBrushSettingInfo())
                }
            }

            R.id.rb_mode_ch -> {
                mDengFragment.setActivity(activity)
                deviceInfo?.let {
                    mDengFragment.setDeviceInfo(it)
                }
                // The rb_mode_ch page is not refreshed when already added. Selecting it posts
                // DEVICE_THEME_BG_HIDE, which this fragment's handler turns into hiding theme_bg.
                if (!mDengFragment.isAdd()) {
                    fragmentContent.addView(mDengFragment.onCreateView(layoutInflater, null, null))
                    mDengFragment.setAdd(true)
                }
                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_THEME_BG_HIDE, null))
            }
        }


        // All built views stay in the container, and only the selected page is shown. The WiFi
        // theme page is always hidden here.
        mCleanFragment.show(id == R.id.rb_mode_clean)
        mThemeFragment.show(id == R.id.rb_mode_theme)
        mDengFragment.show(id == R.id.rb_mode_ch)
        mThemeWiFiFragment.show(false)

        // INVISIBLE hides the device card but keeps its layout space, unlike GONE.
        requireView().findViewById<ConstraintLayout>(R.id.bg_content_item).visibility = View.INVISIBLE


        requireView().findViewById<GifImageView>(R.id.bg_3d).visibility = View.GONE

    }


    /**
     * Same hosting scheme as changeTab for the two O2 pages. The sn is written into each page's
     * arguments before its view is built or refreshed.
     */
    private fun changeO2Tab(id: Int) {
        val fragmentContent = requireView().findViewById<FrameLayout>(R.id.fragment)
        val layoutInflater = LayoutInflater.from(activity)
        when (id) {
            R.id.rb_o2_mode_clean -> {
                mCleanO2Fragment.activity = activity
                deviceInfo?.let {
                    mCleanO2Fragment.setDeviceInfo(it)
                }

                mCleanO2Fragment.safeArguments.putString("flag_sn", deviceInfo?.snCode ?: "")
                if (!mCleanO2Fragment.isAdd) {
                    fragmentContent.addView(mCleanO2Fragment.onCreateView(layoutInflater, null, null))
                    mCleanO2Fragment.isAdd = true
                } else {
                    // The clean page refreshes from BLeService.getBrushSettingInfo, while the
                    // theme page below refreshes by sn.
                    mCleanO2Fragment.refreshBrushBaseInfo(BLeService.getBrushSettingInfo())
                }
            }

            R.id.rb_o2_mode_theme -> {

                mThemeO2Fragment.activity = activity
                deviceInfo?.let {
                    mThemeO2Fragment.setDeviceInfo(it)
                }
                mThemeO2Fragment.safeArguments.putString("flag_sn", deviceInfo?.snCode ?: "")
                if (!mThemeO2Fragment.isAdd) {
                    fragmentContent.addView(mThemeO2Fragment.onCreateView(layoutInflater, null, null))
                    mThemeO2Fragment.isAdd = true
                } else {
                    val sn = deviceInfo?.snCode ?: ""
                    mThemeO2Fragment.refreshBrushBaseInfo(sn)
                }
            }
        }


        // Only the selected O2 page is shown, and the device card becomes invisible.
        mCleanO2Fragment.show(id == R.id.rb_o2_mode_clean)
        mThemeO2Fragment.show(id == R.id.rb_o2_mode_theme)

        requireView().findViewById<ConstraintLayout>(R.id.bg_content_item).visibility = View.INVISIBLE
        //hide 3d background
        requireView().findViewById<GifImageView>(R.id.bg_3d).visibility = View.GONE
    }

    /**
     * Cleanup happens in onDestroy, not onDestroyView, so the handler stays registered between
     * views. The coroutine in reconnect is cancelled by lifecycleScope.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
        // The listener field is not cleared, but the fragment is being destroyed.
        mConnectResultListener?.let {
            BLeService.removeOnConnectResultListener(it)
        }
    }

    companion object {
        /**
         * Values compared with the result of BLeManager.getConnectState and passed to
         * setConnectState.
         */
        const val STATE_DISCONNECT = 0
        const val STATE_CONNECTING = 1
        const val STATE_CONNECTED = 2

        /**
         * Stores the DeviceInfo under "flag_data", the key that deviceInfo and
         * refreshConnectedDevice read back.
         */
        fun newInstance(info: DeviceInfo): MainDeviceFragment {
            val b = Bundle()
            b.putParcelable("flag_data", info)
            val f = MainDeviceFragment()
            f.arguments = b
            return f
        }
    }
}
