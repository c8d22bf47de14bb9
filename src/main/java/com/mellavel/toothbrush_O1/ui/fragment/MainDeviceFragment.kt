/*
 * Shows the home device area and picks its child screen from the bound devices. On init it asks
 * the view model to load the bound device list; each emission of bindDeviceLv replaces the child
 * in flHomeDevice with an empty screen when every bound device is shared, or with a device list
 * otherwise. Device events arriving on eventMsgLv trigger reloads, and five seconds after creation
 * the fragment posts a DEVICE_BINDED event with a null message.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.FragmentHomeDeviceBinding
import com.mellavel.toothbrush_O1.fragments.BaseFragment
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.ui.viewmodel.MainDeviceViewModel
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import kotlinx.coroutines.delay

class MainDeviceFragment : BaseFragment() {

    private lateinit var mBinding : FragmentHomeDeviceBinding

    private val mViewModel : MainDeviceViewModel by lazy{ViewModelProvider(this).get(MainDeviceViewModel::class.java)}
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent and without attaching, since the fragment framework attaches
        // the returned root itself.
        val binding: FragmentHomeDeviceBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_home_device,
            null,
            false
        )
        mBinding = binding
        return mBinding.root
    }

    override fun init() {
        super.init()
        initData()
        initView()
        initObserver()
    }

    private fun initData() {
        mViewModel.getBindDeviceList(ctx)
        // Runs under the fragment's lifecycle and is cancelled if it is destroyed during the
        // five-second delay; if this event reaches eventMsgLv, its null msg makes the
        // DEVICE_BINDED branch skip the reload.
        lifecycleScope.launchWhenCreated {
            delay(5000)
            EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, null))
        }
    }

    private fun initObserver() {
        mViewModel.bindDeviceLv.observe(viewLifecycleOwner) {
            showFragment()
        }
        mViewModel.eventMsgLv.observe(viewLifecycleOwner) {
            when(it.eventType) {
                BusEvent.DEVICE_INFO_CLEAR,
                BusEvent.DEVICE_UNBINDDEVICE,
                BusEvent.DEVICE_DELETED -> {
                    // Removal events reload with the second argument true; what that flag changes
                    // is decided inside the view model.
                    mViewModel.getBindDeviceList(ctx, true)
                }
                BusEvent.REFRESH_SN,
                BusEvent.DEVICE_BINDED -> {
                    // msg is cast to String?, so a null or blank message is ignored and a message
                    // of another type would throw ClassCastException.
                    if ((it.msg as String?).isNullOrBlank().not()) {
                        mViewModel.getBindDeviceList(ctx)
                    }
                }
            }
        }
    }

    private fun showFragment() {
        // all() returns true for an empty list, so having no bound devices also shows
        // MainEmptyFragment; with two devices of which one is not shared, the list fragment is
        // shown.
        val baseFragment = when(DeviceBindManager.getBindDevices().all {
            it.isShared
        }) {
            true -> {
                MainEmptyFragment()
            }
            else -> {
                MainDeviceListFragment()
            }
        }
        childFragmentManager
            .beginTransaction()
            .replace(R.id.flHomeDevice, baseFragment)
            .commitAllowingStateLoss()
    }

    private fun initView() {

    }

    companion object {
        fun newInstance() = MainDeviceFragment()
    }
}
