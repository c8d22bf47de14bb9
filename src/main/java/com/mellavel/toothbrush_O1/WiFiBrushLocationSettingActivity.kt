package com.mellavel.toothbrush_O1

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.LocationListAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.LocationListResult
import com.mellavel.toothbrush_O1.pojo.LocationListResult.LocationInfo
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

/**
 * Wlan设置-天气-牙刷位置
 *
 * Lets the user pick the city whose weather the WiFi brush shows. The city list comes from the
 * server (/env/location/list), searched by the typed name; on opening, the brush's saved
 * coordinates are looked up so its current city shows first. Tapping a city saves its name and
 * coordinates for the brush ("flag_sn") and closes the screen.
 */
class WiFiBrushLocationSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener,
    OnItemClickListener<LocationInfo> {

    private val mPresenter = SystemPresenter()
    private lateinit var mAdapter: LocationListAdapter
    private lateinit var mSearchEt: EditText
    private lateinit var mEmptyTv: TextView

    /** Counts list requests, so only the answer to the latest one is shown. */
    private var mRequestNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_brush_location_wifi)
        mSearchEt = findViewById(R.id.edt_search)
        mEmptyTv = findViewById(R.id.txt_empty)
        mEmptyTv.setText(R.string.no_data)
        findViewById<View>(R.id.btn_search).setOnClickListener(this)
        mSearchEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                search()
                true
            } else {
                false
            }
        }

        val rv = findViewById<RecyclerView>(R.id.rv_location)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = LocationListAdapter(this, ArrayList(), this)
        rv.adapter = mAdapter

        val info = WiFiCommData.getWiFiBrushInfo(sn)
        findViewById<TextView>(R.id.txt_current_location).text = info?.address ?: ""
        // The saved location is "lon,lat", the same form the list request accepts.
        val location = info?.location ?: ""
        if (location.isNotBlank()) {
            loadList(location)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_search -> search()
        }
    }

    private fun search() {
        val keyword = mSearchEt.text.toString().trim()
        if (keyword.isEmpty()) {
            return
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(mSearchEt.windowToken, 0)
        loadList(keyword)
    }

    /**
     * Asks the server for the cities matching [location] (a name or "lon,lat") and shows them,
     * marking the brush's current city.
     */
    private fun loadList(location: String) {
        val requestNo = ++mRequestNo
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.loading)
        dialog.showDelay(350)
        mPresenter.loadCityList(location, app.getLanguageTypeText(), object : ResultCallBack<LocationListResult>() {
            override fun call(code: Int, result: LocationListResult?) {
                dialog.dismiss()
                if (isFinishing || requestNo != mRequestNo) {
                    return
                }
                if (result == null || !result.success) {
                    app.showToast(R.string.net_error)
                    showList(emptyList())
                    return
                }
                val currentAddress = WiFiCommData.getWiFiBrushInfo(sn)?.address ?: ""
                val list = result.data ?: emptyList()
                for (item in list) {
                    item.selected = currentAddress.isNotEmpty() && item.name == currentAddress
                }
                showList(list)
            }
        })
    }

    private fun showList(list: List<LocationInfo>) {
        mAdapter.replaceAll(list)
        mEmptyTv.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Saves the tapped city for the brush; on success updates the cached brush info and closes. */
    override fun onItemClick(item: LocationInfo, v: View, pos: Int) {
        val sn = this.sn
        if (sn.isEmpty()) {
            return
        }
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.show()
        mPresenter.setWiFiAddress(sn, item.name, item.lon, item.lat, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<CommResult>?) {
                dialog.dismiss()
                if (result != null && result.success) {
                    val info = WiFiCommData.getWiFiBrushInfo(sn)
                    if (info != null) {
                        info.address = item.name
                        info.location = "${item.lon},${item.lat}"
                    }
                    app.showToast(R.string.settingcomplete)
                    finish()
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }
}
