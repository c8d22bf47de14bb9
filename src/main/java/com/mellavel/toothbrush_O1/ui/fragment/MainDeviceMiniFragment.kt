/*
 * Shows the home card for one Wi-Fi toothbrush: its name, colour image, battery, firmware version
 * and shortcuts to network setup, theme choice and more settings. init fills the theme list and
 * device snapshot, then builds the view and click listeners. Each onResume asks
 * WifiDeviceViewModel for fresh status, and the callback writes battery and version into the
 * binding. The firmware-detail screen reads back the bare version tag that this callback stores.
 * Theme changes go through the view model, and on success the cached brush info in WiFiCommData is
 * updated.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.mellavel.toothbrush_O1.MoreWiFiSettingActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.WiFiFirmwareUpdateActivity
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceMiniBinding
import com.mellavel.toothbrush_O1.fragments.BrushBaseFragment
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.ui.dialog.ThemeSettingDialog
import com.mellavel.toothbrush_O1.ui.viewmodel.WifiDeviceViewModel
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import java.util.ArrayList

class MainDeviceMiniFragment : BrushBaseFragment() {
    /**
     * Created on first access and scoped to this fragment, so repeated resumes reuse one view
     * model.
     */
    private val mWifiViewModel by lazy {
        ViewModelProvider(this).get(WifiDeviceViewModel::class.java)
    }
    private lateinit var mBinding: FragmentHomeDeviceMiniBinding
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * Passed in this order to ThemeSettingDialog together with the current theme from the cached
     * brush info.
     */
    private val mThemeList = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The parent is null and attach is false, because the fragment manager attaches the
        // returned root itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_device_mini, null, false)
        return mBinding.root
    }

    /**
     * initData must come first, since initView and the listeners read mDeviceInfo.
     */
    override fun init() {
        super.init()
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // A snapshot of the base class value; later steps use this copy, except
        // gotoFwUpdateDetail, which reads deviceInfo again.
        mDeviceInfo = deviceInfo

        mThemeList.add(R.drawable.theme_mini_1_clock_black)
        mThemeList.add(R.drawable.theme_mini_2_clock_blue)
        mThemeList.add(R.drawable.theme_mini_3_clock_red)
        mThemeList.add(R.drawable.theme_mini_4_clock_green)
        mThemeList.add(R.drawable.theme_mini_5_date_blue)
        mThemeList.add(R.drawable.theme_mini_6_date_red)
        mThemeList.add(R.drawable.theme_mini_7_date_green)
        mThemeList.add(R.drawable.theme_mini_8_msg)
        mThemeList.add(R.drawable.theme_o2_9_china)
    }

    private fun initView() {
        // With no device, the battery bar shows zero and the name shows "--"; the image keeps the
        // layout default.
        val info = mDeviceInfo ?: run {
            mBinding.vBatty.setProgress(0)
            mBinding.tvDeviceName.text = "--"
            return
        }
        val sn = info.snCode
        val nickName = info.nick
        // The nickname and the model name derived from the serial are both formatted into one
        // string resource.
        val fullName = getString(R.string.wifi_device_nick_ph, nickName, DeviceUtils.getDeviceName(sn))
        mBinding.tvDeviceName.text = fullName

        // The first matching colour wins; a serial matching none leaves the image unchanged.
        when {
            DeviceUtils.isWhite(sn)-> {
                mBinding.ivPlanckImg.setImageResource(R.mipmap.planck_mini_white)
            } DeviceUtils.isBlue(sn)-> {
                mBinding.ivPlanckImg.setImageResource(R.mipmap.planck_mini_blue)
            } DeviceUtils.isGreen(sn)-> {
                mBinding.ivPlanckImg.setImageResource(R.mipmap.planck_mini_green)
            } DeviceUtils.isPink(sn) -> {
                mBinding.ivPlanckImg.setImageResource(R.mipmap.planck_mini_pink)
            }
        }
    }

    private fun initListener() {
        mBinding.tvVersion.setOnClickListener {
            //有新固件
            val hasNewFirmware = mWifiViewModel.hasFwUpdateLv.value
            // The value is null until the view model has posted one, and the comparison with true
            // treats that as no update.
            if (hasNewFirmware == true) {
                gotoFwUpdateDetail()
            }
        }

        mBinding.cdWifiSetting.setOnClickListener {
            val intent = Intent(requireContext(), ScanActivity::class.java)
            // Marks that ScanActivity was opened from the network shortcut.
            intent.putExtra("flag_from_network", true)
            startActivity(intent)
        }

        mBinding.cdTheme.setOnClickListener {
            showThemeDialog()
        }

        mBinding.btnMore.setOnClickListener {
            val info = mDeviceInfo ?: return@setOnClickListener
            // A device with an empty serial does not open the settings screen.
            if (info.snCode.isNotEmpty()){
                val intent = Intent(requireContext(), MoreWiFiSettingActivity::class.java)
                intent.putExtra("name", mBinding.tvDeviceName.text.toString())
                intent.putExtra("flag_sn", info.snCode)
                intent.putExtra("flag_mac", info.mac)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadDeviceInfo()
    }

    /**
     * 更新设备信息
     */
    private fun loadDeviceInfo() {
        // Without a device, no status request is made.
        val info = mDeviceInfo ?: return

        mWifiViewModel.getWifiDeviceInfo(ctx, info.snCode) { result ->
            mBinding.llBattery.visibility = View.VISIBLE
            mBinding.tvReconnect.visibility = View.GONE

            // The formatted value drives the bar, while the raw electric value is shown as the
            // percentage text.
            val power = result.formatElectric
            mBinding.vBatty.setProgress(power)
            mBinding.txtBatty.text = "${result.electric}%"

            mBinding.tvVersion.text = getString(R.string.cur_verson, result.mv)
            // The bare version, read back by gotoFwUpdateDetail.
            mBinding.tvVersion.setTag(R.id.device_version, result.mv)
            mBinding.blueToothConnectState.setText(R.string.connected)
        }
    }

    /**
     * 跳转固件更新详情
     */
    private fun gotoFwUpdateDetail() {
        // Reads the bare version stored by loadDeviceInfo rather than parsing the formatted label.
        val currentVersion = mBinding.tvVersion.getTag(R.id.device_version) as String
        val intent = Intent(requireContext(), WiFiFirmwareUpdateActivity::class.java)
        intent.putExtra("flag_sn", deviceInfo?.snCode)
        intent.putExtra("flag_version", currentVersion)
        startActivity(intent)
    }

    /**
     * 展示主题选择dialog
     */
    private fun showThemeDialog() {
        // Shadows the base class sn so that the same serial is used for the lookup, the send and
        // the cache update.
        val sn = sn
        // With no cached brush info for this serial, no dialog opens.
        val info = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        val currentTheme = info.themeBackground
        val dialog = ThemeSettingDialog(mThemeList, currentTheme)

        // The dialog is dismissed on both success and failure before the toast shows.
        dialog.setOnItemClickListener { themeIndex ->
            mWifiViewModel.sendWifiPlanckTheme(requireContext(), sn, themeIndex) { success ->
                dialog.dismissAllowingStateLoss()
                if (success) {
                    app.showToast(R.string.settingcomplete)
                    // Updating the cache means the dialog preselects the new theme the next time
                    // it opens.
                    val brushInfo = WiFiCommData.getWiFiBrushInfo(sn)
                    if (brushInfo != null) {
                        brushInfo.themeBackground = themeIndex
                    }
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        }
        // Using the child manager ties the dialog to this fragment's lifecycle.
        dialog.show(childFragmentManager, "mini")
    }
}
