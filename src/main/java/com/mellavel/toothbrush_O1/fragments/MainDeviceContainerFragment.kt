/*
 * Shows the user's own bound toothbrushes as swipeable pages, with an add-device guide laid over
 * them when there are none. The list is fetched from the server through BlePresenter when the view
 * is created, and again whenever a clear, delete or unbind event arrives. A bind event instead
 * rebuilds the pages from DeviceBindManager's cached list and jumps to the new device. Shared
 * devices are filtered out on every path. The selected page is kept on the device whose serial
 * matches BLeService.sn.
 */
package com.mellavel.toothbrush_O1.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.presenter.BlePresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

class MainDeviceContainerFragment : BaseFragment(), View.OnClickListener {

    private var mAddView: View? = null
    lateinit var mAddDeviceCover: View
    var mDevicePageView: ViewPager? = null
    var mAdapter: DeviceAdapter?=null
    var mEvent: EventBus.Event? = null

    /**
     * Creates one MainDeviceFragment per DeviceInfo. Because of the resume-only-current behaviour,
     * only the visible page is resumed. The list is owned by the adapter and is the one read back
     * by setUserVisibleHint and showFragment.
     */
    class DeviceAdapter(fm: FragmentManager, val list: MutableList<DeviceInfo>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = list.size

        override fun getItem(position: Int): Fragment {
            return MainDeviceFragment.newInstance(list[position])
        }

        /**
         * Refills the adapter's own list in place rather than swapping the reference, then asks
         * the pager to rebuild its pages.
         */
        fun replaceAll(list:List<DeviceInfo>){
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(): MainDeviceContainerFragment {
            val args = Bundle()
            val fragment = MainDeviceContainerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ac_main_frg_device, container, false)
        mAddView = view?.findViewById(com.mellavel.toothbrush2.R.id.btn_add)
        mAddView?.setOnClickListener(this)

        //添加设备引导页
        val addDeviceFragment = AddDeviceFragment(requireActivity())
        addDeviceFragment.hideBackBtn(true)
        // The non-null assertion throws if AddDeviceFragment returns no view.
        mAddDeviceCover = addDeviceFragment.onCreateView(inflater, container, savedInstanceState)!!
        (view as ViewGroup).addView(mAddDeviceCover)

        mDevicePageView = view.findViewById<ViewPager>(com.mellavel.toothbrush2.R.id.view_pager)?.apply {
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
        }
        // Starts empty; the real list arrives in the loadBindDevices callback.
        mAdapter = DeviceAdapter(childFragmentManager, mutableListOf())
        mDevicePageView?.adapter = mAdapter
        mDevicePageView?.setOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every page selection that falls inside the adapter's list calls
            // BLeService.connect(); the position itself is not passed on.
            override fun onPageSelected(position: Int) {
                mAdapter?.apply{
                    if (position < list.size){
                        BLeService.connect()
                    }
                }
            }
        })
        // If the view is created again, the handler from the earlier view is unregistered first,
        // so this fragment keeps one handler on the bus.
        mEvent?.let { EventBus.unRegister(it) }
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                // These three events refetch with isDelete true, which makes the first remaining
                // device the active one.
                if (obj.eventType == BusEvent.DEVICE_INFO_CLEAR || obj.eventType == BusEvent.DEVICE_DELETED || obj.eventType == BusEvent.DEVICE_UNBINDDEVICE) {
                    loadBindDevices(true)
                } else if (obj.eventType == BusEvent.DEVICE_BINDED) {
                    // The message must be the bound device's serial code; a null or blank message
                    // ends handling with nothing changed.
                    val bs = obj.msg as String?
                    if (bs.isNullOrBlank()) return

                    val filterSharedDevices = filterSharedDevices(DeviceBindManager.getBindDevices())

                    //找到bs的位置
                    mAdapter = DeviceAdapter(childFragmentManager, ArrayList(filterSharedDevices))
                    mDevicePageView?.adapter = mAdapter
                    val position = filterSharedDevices.indexOfFirst {
                        it.snCode == bs
                    }
                    if (position > 0) {
                        mDevicePageView?.setCurrentItem(position)
                    }
                    mAddDeviceCover.visibility = if (filterSharedDevices.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
        // Registered here, replacing the handler of an earlier view, and unregistered in
        // onDestroy; keep both in step if either moves.
        EventBus.register(mEvent!!)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The initial fetch is started before the base class handles the created view.
        loadBindDevices(false)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        if (v?.id == com.mellavel.toothbrush2.R.id.btn_add) {
            startActivity(Intent(ctx, ScanActivity::class.java))
        }
    }

    /**
     * When this fragment becomes visible, the pager moves to the page of the device BLeService
     * currently holds.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val filterSharedDevices = this.mAdapter?.list ?: mutableListOf()
            changePosition(filterSharedDevices)
        }
    }

    fun showFragment() {
        val filterSharedDevices = this.mAdapter?.list ?: mutableListOf()
        changePosition(filterSharedDevices)
    }

    /**
     * The dialog is dismissed as soon as the callback runs, whatever the result. If the check
     * fails, isShowAdd stays true, so the guide covers the pager.
     */
    private fun loadBindDevices(isDelete: Boolean) {
        val ctx = activity ?: return
        val dialog = CProgressDialog(ctx).apply {
            setMessage(R.string.getting_bindeddev)
            showDelay(500)
        }
        val presenter = BlePresenter(ctx)
        presenter.getBindedDevices(object : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<DeviceInfoResult>?) {
                dialog.dismiss()
                val checkResult = RespChecker(presenter.activity, code, result).checkResult()
                // The response is still checked after the fragment is detached, but views and
                // childFragmentManager are only touched while it is added.
                if (!isAdded) return
                var isShowAdd = true
                if (checkResult) {
                    // A passing check is relied on to mean that data and its list are present.
                    val filterSharedDevices = filterSharedDevices(result!!.data!!.datas)
                    isShowAdd = filterSharedDevices.isEmpty()
                    mAdapter = DeviceAdapter(childFragmentManager, filterSharedDevices)
                    mDevicePageView?.adapter = mAdapter
                    // After a removal, the first remaining device becomes active: its serial and
                    // MAC are saved, the service is re-initialised and a name-update event is
                    // posted. Otherwise the active device is kept and the pager moves to it.
                    if (isDelete && filterSharedDevices.isNotEmpty()) {
                        val deviceInfo = filterSharedDevices[0]
                        BleDataUtils.saveSn(deviceInfo.snCode)
                        BleDataUtils.saveMac(deviceInfo.mac)
                        BLeService.init(app)
                        EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_UPDATE_NAME, deviceInfo.snCode))

                    } else {
                        changePosition(filterSharedDevices)
                    }
                }
                mAddDeviceCover.visibility = if (isShowAdd) View.VISIBLE else View.GONE

            }
        })
    }

    fun isInited(): Boolean {
        // True once onCreateView has found the pager.
        return mDevicePageView != null
    }

    fun refreshBrushBaseInfo(info: BrushBaseInfo) {
    }

    internal fun changePosition(filterSharedDevices: List<DeviceInfo>) {
        // If no device matches the serial, indexOfFirst yields -1 and the page is left unchanged.
        val sn = BLeService.sn
        val position = filterSharedDevices.indexOfFirst {
            it.snCode == sn
        }
        if (position >= 0) {
            mDevicePageView?.setCurrentItem(position)
        }
    }

    /**
     * Returns a fresh ArrayList, so it can be given to DeviceAdapter as its mutable list without
     * sharing the input list.
     */
    internal fun filterSharedDevices(deviceInfos: List<DeviceInfo>): ArrayList<DeviceInfo> {
        return ArrayList(deviceInfos.filter {
            !it.isShared
        })
    }

    fun refreshTootchData(t: ToothbrushData) {
        // Only forwards the data as a battery event; no view is changed here.
        EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_BATTERY, t))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView.
        mEvent?.let {
            EventBus.unRegister(it)
        }
    }
}
