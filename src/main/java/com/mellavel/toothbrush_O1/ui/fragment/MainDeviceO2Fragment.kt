/*
 * Shows the home screen of one WiFi-connected O2 brush and routes taps to its setting screens and
 * dialogs. `init` copies the base fragment's `deviceInfo`, fills the theme drawable list, sets the
 * title, wires the click listeners and observes the firmware-update flag. Every `onResume` asks
 * `WifiDeviceViewModel` for fresh device info. The callback fills the battery and version views
 * and stores the version string as a tag on `tvVersion`, which the firmware-update tap reads
 * later. The mode and theme dialogs take their current value from the `WiFiCommData` cache and
 * write the new value back only when the device confirms it.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mellavel.toothbrush_O1.BzscActivity
import com.mellavel.toothbrush_O1.MoreWiFiSettingActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.WiFiFirmwareUpdateActivity
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceO2Binding
import com.mellavel.toothbrush_O1.fragments.BrushBaseFragment
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.getO2CleanItems
import com.mellavel.toothbrush_O1.ui.dialog.CleanModeSettingDialog
import com.mellavel.toothbrush_O1.ui.dialog.ThemeSettingDialog
import com.mellavel.toothbrush_O1.ui.viewmodel.WifiDeviceViewModel
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.StrengthSettingO2Activity

class MainDeviceO2Fragment : BrushBaseFragment() {
    private lateinit var mBinding: FragmentHomeDeviceO2Binding
    /**
     * Created lazily on first use and scoped to this fragment, so the listeners, the observer and
     * `onResume` all share one view model instance.
     */
    private val mWifiViewModel by lazy {
        ViewModelProvider(this)[WifiDeviceViewModel::class.java]
    }
    /**
     * Snapshot of the base class's `deviceInfo` taken in `initData`; while it is null, `initView`,
     * `loadDeviceInfo` and `jumpSetting` return without doing anything.
     */
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * The order of these drawable ids is the order `ThemeSettingDialog` receives along with the
     * device's current `themeBackground`.
     */
    private val mThemeList = mutableListOf<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent and no attach; the fragment framework attaches the returned root
        // itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_device_o2, null, false)

        return mBinding.root
    }

    override fun init() {
        super.init()
        // `initData` must run first, because `initView` and later `loadDeviceInfo` read the
        // `mDeviceInfo` it sets.
        initData()
        initView()
        initListener()
        initObserver()
    }

    private fun initData() {
        mDeviceInfo = deviceInfo

        mThemeList.apply {
            add(R.drawable.theme_o2_1_clock_black)
            add(R.drawable.theme_o2_2_clock_blue)
            add(R.drawable.theme_o2_3_clock_red)
            add(R.drawable.theme_o2_4_clock_green)
            add(R.drawable.theme_o2_5_date_blue)
            add(R.drawable.theme_o2_6_date_red)
            add(R.drawable.theme_o2_7_date_green)
            add(R.drawable.theme_o2_8_msg)
            add(R.drawable.theme_o2_9)
        }
    }

    private fun initView() {
        val device = mDeviceInfo ?: return

        val names = DeviceUtils.getDeviceName(device.snCode)
        mBinding.tvDeviceName.text = getString(R.string.wifi_device_nick_ph, device.nick, names)
    }

    private fun initListener() {
        // 升级固件
        mBinding.tvVersion.setOnClickListener {
            // Only an exact true opens the update screen; null (no answer yet) or false leaves the
            // tap ignored.
            if (mWifiViewModel.hasFwUpdateLv.value != true) {
                return@setOnClickListener
            }
            gotoFwUpdateDetail()
        }

        // 切换模式
        mBinding.cdMode.setOnClickListener {
            showCleanModeSettingDialog()
        }

        // 刷牙力道
        mBinding.cdBrushEff.setOnClickListener {
            val intent = Intent(requireContext(), StrengthSettingO2Activity::class.java)
            intent.putExtra("flag_sn", this.sn)
            startActivity(intent)
        }

        // 主题
        mBinding.cdTheme.setOnClickListener {
            showThemeDialog()
        }

        // 刷牙时长
        mBinding.cdBrushTime.setOnClickListener {
            val intent = Intent(requireContext(), BzscActivity::class.java)
            intent.putExtra("flag_sn", this.sn)
            startActivity(intent)
        }

        // 联网设置
        mBinding.cdWifiSetting.setOnClickListener {
            val intent = Intent(requireContext(), ScanActivity::class.java)
            intent.putExtra("flag_from_network", true)
            startActivity(intent)
        }

        // 设置
        mBinding.btnMore.setOnClickListener {
            jumpSetting()
        }
    }

    private fun initObserver() {
        // 是否有固件升级
        mWifiViewModel.hasFwUpdateLv.observe(this, Observer {
            // The red dot follows the same flag that gates the `tvVersion` tap, so it is visible
            // exactly when that tap does something.
            mBinding.ivUpdateDot.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes battery and version after returning from the setting
        // or firmware screens this fragment starts.
        loadDeviceInfo()
    }

    private fun loadDeviceInfo() {
        val device = mDeviceInfo ?: return
        // The callback runs only with a result, so the views switch from the reconnect hint to
        // battery and version only once the device has answered.
        mWifiViewModel.getWifiDeviceInfo(ctx, device.snCode) { wifiInfo ->
            mBinding.llBattery.visibility = View.VISIBLE
            mBinding.tvReconnect.visibility = View.GONE
            mBinding.vBatty.setProgress(wifiInfo.formatElectric) // 电量
            mBinding.txtBatty.text = wifiInfo.electric.toString() + "%"
            mBinding.tvVersion.text = getString(R.string.cur_verson, wifiInfo.mv)
            // `gotoFwUpdateDetail` reads this tag back and casts it to `String` to pass as the
            // current version.
            mBinding.tvVersion.setTag(R.id.device_version, wifiInfo.mv)

            mBinding.blueToothConnectState.setText(R.string.connected)
        }
    }

    /**
     * 切换模式
     */
    private fun showCleanModeSettingDialog() {
        // 当前模式
        val wifiDevice = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        // The device's stored mode is handed to the dialog as the current selection.
        val mode = wifiDevice.vibrationDefaultMode

        val items = getO2CleanItems(requireContext())
        val dlg = CleanModeSettingDialog(items, mode)
        // The tapped index is sent unchanged to the device; the cache is updated only on success,
        // so a failure leaves the old mode showing next time.
        dlg.setOnItemClickListener { index ->
            mWifiViewModel.setDeviceCleanMode(ctx, sn, index) { ret ->
                if (ret) {
                    app.showToast(R.string.settingcomplete)
                    WiFiCommData.getWiFiBrushInfo(sn)?.vibrationDefaultMode = index
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        }
        dlg.show(childFragmentManager, "")
    }

    /**
     * 设置主题
     */
    private fun showThemeDialog() {
        val sn = this.sn
        // Without cached brush info, the theme dialog is not shown at all.
        val wifiDevice = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        val theme = wifiDevice.themeBackground
        val dlg = ThemeSettingDialog(mThemeList, theme)
        dlg.setOnItemClickListener { th ->
            mWifiViewModel.sendWifiPlanckTheme(requireContext(), sn, th) { ret ->
                dlg.dismissAllowingStateLoss()
                if (ret) {
                    app.showToast(R.string.settingcomplete)
                    WiFiCommData.getWiFiBrushInfo(sn)?.themeBackground = th
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        }
        dlg.show(childFragmentManager, "O2")
    }

    /**
     * 固件升级
     */
    private fun gotoFwUpdateDetail() {
        val curVersion = mBinding.tvVersion.getTag(R.id.device_version) as String
        val intent = Intent(requireContext(), WiFiFirmwareUpdateActivity::class.java)
        // Reads the base `deviceInfo` directly rather than the `mDeviceInfo` snapshot, so a null
        // serial is passed through as a null extra.
        intent.putExtra("flag_sn", deviceInfo?.snCode)
        intent.putExtra("flag_version", curVersion)
        startActivity(intent)
    }

    /**
     * 设置
     */
    private fun jumpSetting() {
        val device = mDeviceInfo ?: return
        val intent = Intent(requireContext(), MoreWiFiSettingActivity::class.java)
        // Passes the title exactly as displayed, which is the nick and device name joined by the
        // `wifi_device_nick_ph` format.
        intent.putExtra("name", mBinding.tvDeviceName.text.toString())
        intent.putExtra("flag_sn", device.snCode)
        intent.putExtra("flag_mac", device.mac)
        startActivity(intent)
    }
}
