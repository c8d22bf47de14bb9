/*
 * Shows the home screen for one toothbrush: its name and picture, battery level, firmware version
 * and Bluetooth connection state, plus buttons that open the mode, theme, charge-light and
 * more-settings screens. init calls initData, initView, initListener and initObserver in that
 * order. Brush data comes in two ways, through the view model's event LiveData and through
 * BLeService listener callbacks, and both go to refreshToothbrushData. Each settings dialog is
 * opened with the current values from BLeService and sends the user's choice through
 * mBleViewModel. The two BLeService listeners added in initObserver are removed in onDestroy.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.mellavel.toothbrush_O1.FirmwareUpdateActivity
import com.mellavel.toothbrush_O1.MorSettingActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceO1Binding
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.pojo.getO1CleanItems
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.ui.dialog.BreathLightSettingDialog
import com.mellavel.toothbrush_O1.ui.dialog.CleanModeSettingDialog
import com.mellavel.toothbrush_O1.ui.dialog.ThemeSettingDialog
import com.mellavel.toothbrush_O1.ui.viewmodel.BleDeviceViewModel
import com.mellavel.toothbrush_O1.ui.viewmodel.MainDeviceViewModel
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WeatherUtils
import com.mellavel.toothbrush_O1.widgets.ToastUtils

/**
 * O1主页
 */

class MainDeviceO1Fragment : BlePermissionFragment(), BleServicePresenter.OnCharLightListener,
    BleServicePresenter.OnBrushDataListener {

    private lateinit var mBinding: FragmentHomeDeviceO1Binding
    /**
     * Written by the value(CharLightInfo?) callback; the light dialog reads
     * BLeService.chargingLightInfo instead of this field.
     */
    private var mCharLightInfo: CharLightInfo? = null

    /**
     * Null until initData's coroutine copies deviceInfo into it; later code uses it with !! in
     * several places.
     */
    internal var mDeviceInfo: DeviceInfo? = null

    /**
     * Scoped to this fragment, so it lives as long as the fragment instance and not the activity.
     */
    private val mDeviceViewModel by lazy {
        ViewModelProvider(this).get(MainDeviceViewModel::class.java)
    }

    internal val mBleViewModel by lazy {
        ViewModelProvider(this).get(BleDeviceViewModel::class.java)
    }

    /**
     * Index 0 holds theme type 1, so the theme dialog shifts positions by one each way.
     */
    private val mThemeList = mutableListOf<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment framework attaches the returned root.
        mBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_home_device_o1, null, false)
        return mBinding.root
    }

    /**
     * initView reads mDeviceInfo, which initData sets inside a coroutine; if it is still null,
     * showDeviceBaseInfo shows "--".
     */
    override fun init() {
        super.init()
        initData()
        initView()
        initListener()
        initObserver()
    }

    private fun initData() {
        mThemeList.add(R.drawable.ic_brush_sc_dq)
        mThemeList.add(R.drawable.ic_brush_sc_yq)
        mThemeList.add(R.drawable.icss_s)
        mThemeList.add(R.drawable.ic_brush_sc_sz)
        mThemeList.add(R.drawable.ic_brush_sc_zg)
        mThemeList.add(R.drawable.ic_brush_sc_zg2)
        mThemeList.add(R.drawable.ic_brush_sc_sj)
        mThemeList.add(R.drawable.ic_brush_sc_xx)

        // Copies the device taken from the base class once the lifecycle reaches CREATED.
        lifecycleScope.launchWhenCreated {
            mDeviceInfo = deviceInfo
        }

        // Runs once, the first time the fragment is resumed, to sync the connection UI with
        // BLeManager's current state for this MAC.
        lifecycleScope.launchWhenResumed {
            mDeviceInfo?.run {
                setDeviceConnectState(BLeManager.getConnectState(this.mac))
            }
        }

    }

    private fun initView() {
        showDeviceBaseInfo()
    }

    private fun initListener() {
        mBinding.run {
            tvVersion.setOnClickListener {
                // The tag is set only by refreshToothbrushData, so before any valid brush data
                // arrives the tap does nothing.
                val devVersion = tvVersion.getTag(R.id.device_version) as String?
                if (devVersion.isNullOrEmpty()) return@setOnClickListener
                gotoFwUpdateDetail()
            }

            tvReconnect.setOnClickListener {
                // The check passes (and the click is ignored) when the device is null, its SN is
                // null, or its SN is blank; for example, an SN of " " gives isBlank() true, and
                // true != false.
                if (mDeviceInfo?.snCode?.isBlank() != false) return@setOnClickListener
                checkBleStatusBeforeAction(false) {
                    // Shows the connecting state right away; a failed reconnect drops the UI back
                    // to state 0 (disconnected).
                    setDeviceConnectState(1)
                    mBleViewModel.reconnect(ctx, mDeviceInfo!!) { suc ->
                        if (!suc) {
                            app.showToast(R.string.connect_fail)
                            setDeviceConnectState(0)
                        } else {
                            // On success, saves the base-class deviceInfo as the bound device and
                            // pushes weather data to the brush.
                            DataUtils.saveBindedDevice(deviceInfo!!)
                            WeatherUtils.sendWeatherInfoJustNow()
                        }
                    }
                }
            }

            cdMode.setOnClickListener {
                checkBleStatusBeforeAction {
                    showCleanModeSettingDialog()
                }
            }

            cdTheme.setOnClickListener {
                checkBleStatusBeforeAction {
                    showThemeSettingDialog()
                }
            }

            cdChargeLight.setOnClickListener {
                checkBleStatusBeforeAction {
                    showLightSettingDialog()
                }
            }

            btnMore.setOnClickListener {
                // Does nothing while no device is known; otherwise passes the name as shown on
                // screen, plus the SN and MAC.
                mDeviceInfo?.let {
                    val intent = Intent(requireContext(), MorSettingActivity::class.java)
                    intent.putExtra("name",mBinding.tvDeviceName.text.toString())
                    intent.putExtra("flag_sn", it.snCode)
                    intent.putExtra("flag_mac", it.mac)
                    startActivity(intent)
                }
            }

        }
    }

    private fun initObserver() {
        mDeviceViewModel.eventMsgLv.observe(viewLifecycleOwner) {
            // Events apply only when this fragment's device SN equals the SN that BLeService is
            // currently serving.
            if (mDeviceInfo?.snCode != BLeService.sn) return@observe
            when (it.eventType) {
                BusEvent.DEVICE_BINDED -> {
                    WeatherUtils.sendWeatherInfoJustNow()
                }
                BusEvent.DEVICE_INFO_BATTERY -> {
                    // For this event type, msg is cast straight to ToothbrushData.
                    refreshToothbrushData(it.msg as ToothbrushData)
                }
                BusEvent.CONNECT_STATE_CHANGED -> {
                    val curState = BLeManager.getConnectState(mDeviceInfo?.mac!!)
                    setDeviceConnectState(curState)
                    // State 2 means connected; the location permission request happens only at
                    // that point.
                    if (curState == 2) {
                        // 连接成功时，检查权限
                        requestLocationPermission()
                    }
                }
            }
        }
        mBleViewModel.run {
            // The red dot shows once the view model reports that an update exists, and hides when
            // it reports false.
            hasFwUpdateLv.observe(this@MainDeviceO1Fragment) { hasUpdate ->
                mBinding.ivUpdateDot.visibility = if (hasUpdate) View.VISIBLE else View.GONE
            }
        }
        // These registrations are undone in onDestroy; both callbacks can arrive alongside the
        // LiveData events.
        BLeService.addOnCharLightListener(this)
        BLeService.addOnBrushDataListener(this)
    }


    private fun showDeviceBaseInfo() {
        mBinding.run {
            // Plain let, not ?.let, so the null case can show the "--" name.
            mDeviceInfo.let {
                if (it == null) {
                    tvDeviceName.text = "--"
                } else {
                    // When the SN matches neither colour, the image stays as the layout set it.
                    when {
                        DeviceUtils.isWhite(it.snCode) -> {
                            ivPlanckImg.setImageResource(R.mipmap.planck_o1_white)
                        }
                        DeviceUtils.isBlack(it.snCode) -> {
                            ivPlanckImg.setImageResource(R.mipmap.planck_o1_black)
                        }
                    }
                    tvDeviceName.text =
                        getString(R.string.wifi_device_nick_ph, it.nick, DeviceUtils.getDeviceName(it.snCode))
                }

                // The version always starts as the "00.00.00" placeholder; the real value comes
                // from refreshToothbrushData.
                tvVersion.text = getString(R.string.cur_verson, "00.00.00")
            }
        }
    }


    /**
     * 刷新 电量 版本
     */
    private fun refreshToothbrushData(brushData: ToothbrushData) {
        brushData.run {
            // When volid is false, the whole block is skipped and neither the UI nor the update
            // check changes.
            if (!volid) return@run
            // Starts a firmware check only while the update LiveData still has no value, so
            // repeated battery reports don't request it again once a result is posted.
            if (mBleViewModel.hasFwUpdateLv.value == null) {
                mBleViewModel.checkFwUpdate(this)
            }
            mBinding.run {
                vBatty.setProgress(electricity)
                tvBattery.text = "${electricity}%"
                // A blank version is displayed as "00.00.00", but the raw blank string is stored
                // in the tag, so the version tap still ignores it.
                tvVersion.text =
                    getString(R.string.cur_verson, version.ifBlank { "00.00.00" })
                // The bare version, read by the version tap and passed on by gotoFwUpdateDetail.
                tvVersion.setTag(R.id.device_version, version)
            }
            // Applies the current connection state again, because arriving brush data does not
            // itself change which views are visible.
            setDeviceConnectState(BLeManager.getConnectState(mDeviceInfo?.mac!!))
        }
    }

    /**
     * 1 shows connecting, 2 shows connected, and any other value shows disconnected; the reconnect
     * button is visible only when disconnected, and the battery row only when connected.
     */
    internal fun setDeviceConnectState(state: Int) {
        // A val with no initial value; each branch assigns it exactly once inside apply, which
        // satisfies definite assignment.
        val iconRes: Int
        val connectTip = when (state) {
            1 -> {
                ctx.resources.getString(R.string.connecting).apply {
                    mBinding.tvReconnect.visibility = View.GONE
                    iconRes = R.drawable.ic_bluetooth_gray
                    mBinding.llBattery.visibility = View.GONE
                }
            }
            2 -> {
                ctx.resources.getString(R.string.connected).apply {
                    mBinding.tvReconnect.visibility = View.GONE
                    iconRes = R.drawable.ic_bluetooth_black
                    mBinding.llBattery.visibility = View.VISIBLE
                }
            }
            else -> {
                ctx.resources.getString(R.string.has_disconnected).apply {
                    mBinding.tvReconnect.visibility = View.VISIBLE
                    iconRes = R.drawable.ic_bluetooth_disconnected_small
                    mBinding.llBattery.visibility = View.GONE
                }
            }
        }

        val drawable =
            AppCompatResources.getDrawable(requireContext(), iconRes)
        // If the icon can't be loaded, the text isn't updated either.
        if (drawable != null) {
            // 必须加上,setCompoundDrawables才会显示图片
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
            mBinding.blueToothConnectState.setCompoundDrawables(drawable, null, null, null)
            mBinding.blueToothConnectState.setText(connectTip)
        }
    }


    /**
     * 电池/牙刷主题
     */
    internal fun showThemeSettingDialog() {
        val curPosition = BLeService.getBrushSettingInfo().themeType
        // themeType is 1-based and the dialog is 0-based: type 3 selects position 2, and choosing
        // position 4 sends theme 5.
        val dialog = ThemeSettingDialog(mThemeList, curPosition - 1)
        dialog.setOnItemClickListener { position ->
            mBleViewModel.sendPlanckTheme(requireContext(), position + 1)
        }
        dialog.show(childFragmentManager, "O1Theme")
    }


    /**
     * 刷牙模式
     */
    internal fun showCleanModeSettingDialog() {
        val modeList = getO1CleanItems(requireContext())
        val curModeCmdId = BLeService.getBrushSettingInfo().vMode
        // Finds the mode whose cmdId equals the saved vMode and uses its index; if nothing
        // matches, it falls back to the first item (0).
        val curModePosition =
            modeList.firstOrNull { it.cmdId == curModeCmdId }?.let { modeList.indexOf(it) } ?: 0
        val dialog = CleanModeSettingDialog(modeList, curModePosition)
        dialog.setOnItemClickListener { position ->
            val clickCmd = modeList[position].cmdId
            // On success, the cached vMode is updated so the next opening preselects the new mode.
            mBleViewModel.sendCleanMode(ctx, clickCmd, onSuccess = {
                ToastUtils.show(requireContext(), R.string.settingcomplete)
                BLeService.getBrushSettingInfo().vMode = clickCmd
            }, onFailure = {
                ToastUtils.show(requireContext(), it.message ?: getString(R.string.settingfail))
            })
        }
        dialog.show(childFragmentManager, "O1Clean")
    }


    /**
     * 呼吸灯
     */
    internal fun showLightSettingDialog() {
        // Throws if BLeService has no charging-light info yet.
        val curLightInfo = BLeService.chargingLightInfo!!
        // The dialog edits this field-by-field copy, not the object returned by
        // chargingLightInfo.
        val newInfo = CharLightInfo()
        newInfo.valid = curLightInfo.valid
        newInfo.opened = curLightInfo.opened
        newInfo.light = curLightInfo.light
        newInfo.delayHour = curLightInfo.delayHour
        newInfo.delayMins = curLightInfo.delayMins

        val dialog = BreathLightSettingDialog(newInfo)
        // The dialog returns the edited copy; it is sent without changing chargingLightInfo here.
        dialog.setOnPositiveClickListener { chargeInfo ->
            mBleViewModel.sendChargeLightConfig(ctx, chargeInfo!!, onSuccess = {
                ToastUtils.show(requireContext(), R.string.settingcomplete)
            }, onFailure = {
                ToastUtils.show(requireContext(), it.message ?: getString(R.string.settingfail))
            })
        }
        dialog.show(childFragmentManager, "O1Light")
    }


    private fun gotoFwUpdateDetail() {
        // A non-null cast; safe only because the single caller first checks that the tag is
        // non-empty.
        val version = mBinding.tvVersion.getTag(R.id.device_version) as String
        val intent = Intent(requireContext(), FirmwareUpdateActivity::class.java)
        intent.putExtra("flag_sn", mDeviceInfo!!.snCode)
        intent.putExtra("flag_version", version)
        startActivity(intent)
    }

    /**
     * Charge-light callback from BLeService; it only stores the value.
     */
    override fun value(v: CharLightInfo?) {
        mCharLightInfo = v
    }

    /**
     * Brush data from BLeService takes the same path as the DEVICE_INFO_BATTERY event.
     */
    override fun value(v: ToothbrushData) {
        refreshToothbrushData(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the two registrations in initObserver; they stay registered until the fragment
        // itself is destroyed, not just its view.
        BLeService.removeOnCharLightListener(this)
        BLeService.removeOnBrushDataListener(this)
    }

}
