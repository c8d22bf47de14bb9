/*
 * Plain class, not a framework Fragment, that the host activity drives by calling onCreateView and
 * later onDestroy. It inflates the add-device screen and sends the add, scan and buy taps to new
 * activities. It fills a RecyclerView with the non-shared DeviceInfo entries from the activity
 * intent's "data" extra, or shows the no-device panel when none remain. An EventBus listener
 * registered in onCreateView rebinds that list when the connection state changes, so onDestroy
 * must be called to unregister it.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.BuyDeviceActivity
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.adapter.DeviceAdapter
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.SameWidthHeightLiearLayout

class AddDeviceFragment(activity: Activity) : View.OnClickListener {
    var mContentView: View? = null
    var mHideBackBtn = false
    var mActivity: Activity = activity
    /**
     * Works before or after inflation: called earlier it only sets the flag that onCreateView
     * reads, and called later it also changes the button's visibility.
     */
    fun hideBackBtn(hide: Boolean) {
        mHideBackBtn = hide
        val back = mContentView?.findViewById<View>(R.id.btn_back)
        back?.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        // Both add controls open ScanActivity; ids not listed here are ignored.
        when (v!!.id) {
            com.mellavel.toothbrush2.R.id.btn_add -> {
                val intent = Intent(mActivity, ScanActivity::class.java)
                mActivity.startActivity(intent)
            }
            com.mellavel.toothbrush2.R.id.btn_adddev -> {
                val intent = Intent(mActivity, ScanActivity::class.java)
                mActivity.startActivity(intent)
            }
            com.mellavel.toothbrush2.R.id.txt_buy -> {
                val intent = Intent(mActivity, BuyDeviceActivity::class.java)
                mActivity.startActivity(intent)
            }
        }
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the caller adds the returned view to its container.
        mContentView = inflater!!.inflate(R.layout.ac_main_frg_device_add, container, false)
        (mContentView!!.findViewById(R.id.txt_buy) as AutoAdaptiveSizeTextView).setText(Html.fromHtml(mActivity.getString(R.string.tab_dv_add_adddev_buy)))
        (mContentView!!.findViewById(R.id.txt_buy) as AutoAdaptiveSizeTextView).setOnClickListener(this)
        (mContentView!!.findViewById(R.id.btn_add) as SameWidthHeightLiearLayout).setOnClickListener(this)
        (mContentView!!.findViewById(R.id.btn_adddev) as AutoAdaptiveSizeTextView).setOnClickListener(this)
        if (!mHideBackBtn) {
            mContentView!!.findViewById<View>(R.id.btn_back).setOnClickListener(View.OnClickListener { mActivity.finish() })
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mContentView?.findViewById<AutoAdaptiveSizeImageView>(R.id.btn_back)?.visibility = View.INVISIBLE
        }
        mEvent = object : EventBus.Event {
            override fun event(eventObject: EventBus.EventObject) {
                when (eventObject.eventType) {
                    BusEvent.CONNECT_STATE_CHANGED -> {
                        // Looked up when the event arrives; when the list was empty no adapter was
                        // set, and the safe call makes this do nothing.
                        val recycler = mContentView!!.findViewById<RecyclerView>(R.id.recycler)
                        val adpt = recycler?.adapter
                        adpt?.notifyDataSetChanged()
                    }
                }
            }
        }
        EventBus.register(mEvent!!)
        val list: ArrayList<DeviceInfo>? = mActivity.intent.getParcelableArrayListExtra<DeviceInfo>("data")
        val listFilter = list?.filter { it -> !it.isShared }
        // Covers both a missing extra and a list whose devices are all shared; three shared
        // devices, for example, give the empty panel.
        if (listFilter.isNullOrEmpty()) {
            mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_nodev).visibility = View.VISIBLE
            mContentView!!.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
        } else {
            mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_nodev).visibility = View.GONE
            mContentView!!.findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
            mContentView!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mActivity)
            // The filtered list is copied into a new ArrayList that is handed to the adapter.
            mContentView!!.findViewById<RecyclerView>(R.id.recycler).adapter = object : DeviceAdapter(mActivity, ArrayList(listFilter)) {

                override fun delItem(idx: Int) {
                    // Only switches to the no-device panel once the adapter's datas is empty; it
                    // removes nothing itself.
                    if (datas.isEmpty()) {
                        mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_nodev).visibility = View.VISIBLE
                        mContentView!!.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
                    }
                }
            }
        }
        return mContentView
    }

    fun onDestroy() {
        // mEvent is set only in onCreateView, so that call must come before this one.
        EventBus.unRegister(mEvent!!)
    }

    /**
     * Kept so the same listener instance can be unregistered in onDestroy.
     */
    var mEvent: EventBus.Event? = null
}
