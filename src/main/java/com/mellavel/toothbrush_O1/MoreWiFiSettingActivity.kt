/*
 * Shows the extra settings screen for a WiFi brush whose serial arrives as the "flag_sn" intent
 * extra. onCreate fills the version text and battery from the cached brush info for that serial,
 * then asks the server for the share list. filterAction trims the inherited action list and gives
 * the weather, firmware and, on O2 devices, music and strength items a Runnable that opens their
 * own screen with the same serial. Each share-list load builds a new adapter, and a RESULT_OK
 * return from ShareListActivity loads it again. isConnected is always true, and the Bluetooth
 * hooks are empty.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.adapter.HorizontalShareListAdapter
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.ShareSnResp
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.presenter.UserPresenter
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.StrengthSettingO2Activity
import java.io.Serializable
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeTextView

@Suppress("NAME_SHADOWING")
class MoreWiFiSettingActivity : MorSettingActivity() {

    companion object {
        /**
         * Passed when ShareListActivity is started; onActivityResult does not compare against it,
         * so any RESULT_OK result reloads the list.
         */
        private const val REQUEST_CODE = 1000
    }

    /**
     * Replaced by a new adapter on every share-list load; it is lateinit, so reading it before the
     * first callback throws.
     */
    private lateinit var mShareAdapter: HorizontalShareListAdapter

    override fun refreshTootchData(t: ToothbrushData) {
    }

    /**
     * Returns true whatever the link state.
     */
    override val isConnected: Boolean
        get() = true

    override fun initBleStateEvent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the serial extra, onCreate stops after super.onCreate, so the version, battery
        // and share list are never filled.
        val sn = intent.getStringExtra("flag_sn")?: return

        // The same early return happens when no cached info exists for this serial.
        val brush = WiFiCommData.getWiFiBrushInfo(sn) ?: return

        val txtVersion = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_version)
        // The safe call skips setting the text if the layout has no txt_version view.
        txtVersion?.let {
            it.text = getString(R.string.cur_verson, brush.mv)
        }

        setBatty(brush.formatElectric)

        loadShareList();
    }

    override fun filterAction(list: ArrayList<ActionItem>) {
        // Mini devices lose three more items; the three removals below apply to every device.
        if (DeviceUtils.isMini(sn)) {
            removeName(R.string.tab_dev_more_s_anti_sling_title, list)
            removeName(R.string.tab_dev_more_s_item3, list)
            removeName(R.string.tab_dev_more_strength_change, list)
        }
        removeName(R.string.tab_dev_more_s_item5, list)
        removeName(R.string.tab_dev_more_s_item4, list)
        removeName(R.string.tab_dev_more_s_mus_title, list)

        // firstOrNull gives null when the item is not in the list, and the let block is then
        // skipped.
        val itemWeather = list.firstOrNull {
            it.nameRes == R.string.wifi_brush_weather_setting
        }
        itemWeather?.let {
            it.hasMargin = true
            it.action = Runnable {
                startActivity(Intent(this, WiFiWeatherSettingActivity::class.java).apply {
                    // The extra is read from the intent again at click time, which is the same
                    // serial onCreate checked.
                    this.putExtra("flag_sn", intent.getStringExtra("flag_sn"))
                })
            }
        }

        val fireware = list.firstOrNull {
            it.nameRes == R.string.firmware_update
        }
        fireware?.let {
            it.action = Runnable {
                startActivity(Intent(this, WiFiFirmwareUpdateActivity::class.java).apply {
                    this.putExtra("flag_sn", intent.getStringExtra("flag_sn"))
                })
            }
        }

        // Only O2 devices get click actions for the music and strength items, and only if those
        // items are still in the list.
        if (DeviceUtils.isO2(sn)) {
            val itemMusi = list.firstOrNull {
                it.nameRes == R.string.tab_dev_more_s_mus_title
            }
            itemMusi?.let {
                it.action = Runnable {
                    startActivity(Intent(this, MusicSettingO2Activity::class.java).apply {
                        this.putExtra("flag_sn", intent.getStringExtra("flag_sn"))
                    })
                }
            }

            val itemPressing = list.firstOrNull {
                it.nameRes == R.string.tab_dev_more_strength_change
            }
            itemPressing?.let {
                it.action = Runnable {
                    startActivity(Intent(this, StrengthSettingO2Activity::class.java).apply {
                        this.putExtra("flag_sn", intent.getStringExtra("flag_sn"))
                    })
                }
            }
        }

    }

    private fun loadShareList() {
        UserPresenter().getShareList(sn, object : ResultCallBack<BaseNetResponseData<ShareSnResp>>() {
            override fun call(result: Int, value: BaseNetResponseData<ShareSnResp>?) {
                // Falls back to an empty list when the response, its payload or the inner list is
                // null, so a failed request hides the share row.
                var data = value?.data?.data ?: arrayListOf()

                findViewById<AutoAdaptiveLinearLayout>(R.id.ll_share).visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
                // The layout manager is set again on every load, along with the new adapter below.
                findViewById<RecyclerView>(R.id.rv_share).layoutManager = LinearLayoutManager(this@MoreWiFiSettingActivity, RecyclerView.HORIZONTAL, false)
                mShareAdapter = HorizontalShareListAdapter(this@MoreWiFiSettingActivity, data)
                mShareAdapter.setClickCallback {
                    startActivityForResult(Intent(this@MoreWiFiSettingActivity, ShareListActivity::class.java).apply {
                        this.putExtra("flag_sn", sn);
                        // The whole list that was just shown goes to ShareListActivity, so that
                        // screen starts from the same data.
                        this.putExtra("flag_share_data", data as Serializable)
                    } , REQUEST_CODE)
                }
                findViewById<RecyclerView>(R.id.rv_share).adapter = mShareAdapter;
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed return keeps the current list without asking the server again.
        if (resultCode == RESULT_OK) {
            loadShareList();
        }
    }
}
