/*
 * Shows the user's own bound devices (shared ones are filtered out) as swipeable pages in a
 * ViewPager2, with one page fragment per device. The device whose serial code DataUtils has saved
 * is moved to the first page. After the first scroll-state change, selecting a page saves that
 * page's serial code back to DataUtils. The add button opens ScanActivity. init prepares data,
 * builds the pages, then attaches the listeners.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceListBinding
import com.mellavel.toothbrush_O1.fragments.BaseFragment
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.ui.adapter.MainDeviceAdapter
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils

class MainDeviceListFragment : BaseFragment() {
    /**
     * Lateinit, so onCreateView must run before init touches it.
     */
    private lateinit var mBinding: FragmentHomeDeviceListBinding
    /**
     * Set true on any scroll-state change and never reset, so only selections made before the
     * first scroll are left unsaved.
     */
    private var mPageChangeByUser = false
    /**
     * Holds the same sorted list the pages were built from, so a pager position indexes straight
     * into it.
     */
    private var mDeviceInfoList = listOf<DeviceInfo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_device_list, null, false)
        return mBinding.root
    }

    override fun init() {
        super.init()
        initData()
        initView()
        initListener()
    }

    private fun initData() {

    }

    private fun initView() {
        showDeviceList()
    }

    private fun initListener() {
        mBinding.ivAddDevice.setOnClickListener {
            startActivity(Intent(requireContext(), ScanActivity::class.java))
        }
        mBinding.viewPager.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The size check stops a position with no matching entry from throwing.
                if (mPageChangeByUser && position < mDeviceInfoList.size) {
                    val deviceInfo = mDeviceInfoList[position]
                    DataUtils.saveInfoSn(deviceInfo.snCode)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                //用户手动切换的才保存用户设置的设备数据
                mPageChangeByUser = true
            }
        })
    }


    private fun showDeviceList() {
        // Sorting on a Boolean puts true after false, so descending moves the saved device first;
        // the sort is stable, so saved B turns [A, B, C] into [B, A, C].
        val bindDevices = DeviceBindManager.getBindDevices().filter { !it.isShared }.
                                    sortedByDescending { it.snCode == (DataUtils.getInfoSn() ?: "") }
        mDeviceInfoList = bindDevices
        // With no owned devices no adapter is set and the pager stays empty.
        if (bindDevices.isNotEmpty()) {
            val mFragmentItems = mutableListOf<BaseFragment>()
            bindDevices.forEachIndexed { _, deviceInfo ->
                val initPageFragment = getFragmentBySnCode(deviceInfo.snCode)
                val args = Bundle()
                // Each page receives its device under the "flag_data" key.
                args.putParcelable("flag_data", deviceInfo)
                initPageFragment.arguments = args
                mFragmentItems.add(initPageFragment)
            }
            val adapter = MainDeviceAdapter(this, mFragmentItems)
            mBinding.viewPager.offscreenPageLimit = 1
            mBinding.viewPager.adapter = adapter
        }
    }

    private fun getFragmentBySnCode(snCode: String): BaseFragment {
        var fragmentBySnCode: BaseFragment?
        if (DeviceUtils.isMini(snCode)) {
            fragmentBySnCode = MainDeviceMiniFragment()
        } else if (DeviceUtils.isO2(snCode)) {
            fragmentBySnCode = MainDeviceO2Fragment()
        } else {
            fragmentBySnCode = MainDeviceO1Fragment()
        }
        return fragmentBySnCode
    }

}
