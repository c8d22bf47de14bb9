/*
 * Lists Bluetooth search results as rows with name, address, signal level and device image, and
 * turns a tap on a row into a connect-then-route flow. The click shows a progress dialog that an
 * outside touch cannot cancel, stops searching, drops the previous connection, waits two seconds
 * and connects through the presenter. On success, checkBindAndBind reads the serial number and
 * asks the presenter for the bound-device list. From that it opens a Wi-Fi bind screen,
 * MainActivity or BindBrushActivity, and it finishes the current activity on every route. The
 * row's tag carries its SearchResult from refreshData to the click handler.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Intent
import android.view.View
import com.mellavel.toothbrush_O1.BindBrushActivity
import com.mellavel.toothbrush_O1.BindWiFiBrushActivity
import com.mellavel.toothbrush_O1.BindWiFiBrushInfoActivity
import com.mellavel.toothbrush_O1.MainActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.presenter.BlePresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.ext.appScope
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.SignalView
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.inuker.bluetooth.library.search.SearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

/**
 * 扫描到的蓝牙列表
 */
class ScanItemAdapter(val mPresenter: BlePresenter, datas: MutableList<SearchResult>?) :
    BaseAdapter<SearchResult>(mPresenter.activity, datas) {

    /**
     * Holds the dialog from the most recent tap; it is shared by all rows, so a later tap replaces
     * the reference that the failure branch dismisses.
     */
    var mProgress: CProgressDialog? = null

    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }


    /**
     * Each holder is its own click listener; refreshData registers it on the row view.
     */
    inner class Holder : BaseAdapter<SearchResult>.ItemHolder(R.layout.ac_scan_pop_search_result_item), View.OnClickListener {

        /**
         * v is the tapped row, whose tag holds the SearchResult stored by refreshData.
         */
        override fun onClick(v: View?) {
            mProgress =   CProgressDialog(mPresenter.activity).apply {
                setMessage(R.string.connecting)
                setCancelableOutside(false)
                show()
            }
            // The suspending delay below pauses this coroutine on Main without blocking the UI
            // thread.
            appScope.launch(Dispatchers.Main) {
                // Falls back to an empty address when the tag is missing.
                val address = (v?.tag as SearchResult?)?.address.orEmpty()
                BLeManager.stopSearch()
                BLeService.setSn("")
                BLeService.disLastConnect(address)
                delay(2000)
                // The address comes from the view tag, while the name comes from the holder's
                // current itemData.
                mPresenter.connect(address, itemData.name, object : BleServicePresenter.OnConnectResult {

                    override fun result(suc: Boolean) {
                        // Unregisters itself first, so later connect results do not call this
                        // listener again.
                        mPresenter.removeOnConnectResultListener(this)
                        if (suc) {
                            checkBindAndBind(address, mProgress)
                        } else {
                            mProgress!!.dismiss()
                            ToastUtils.show(mPresenter.activity, R.string.connect_fail)
                        }
                    }
                })
            }

        }

        /**
         * Runs only after a successful connect and receives the dialog to dismiss, since every
         * outcome closes it.
         */
        fun checkBindAndBind(address: String,progress: CProgressDialog?) {
            BLeService.listSn {
            // With a null or blank serial, it shows the connect-failure text with ": Invalid SN"
            // appended and stays on this screen.
            if (BLeService.sn.isNullOrBlank()){
                progress?.dismiss()
                ToastUtils.show(mPresenter.activity, mPresenter.activity.getString(R.string.connect_fail) +": Invalid SN")
                return@listSn
            }
                mPresenter.getBindedDevices(object : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
                    override fun call(code: Int, result: BaseNetResponseData<DeviceInfoResult>?) {
                        // Dismissed before the response is checked, so both the success and the
                        // failure branches close it.
                        progress?.dismiss()
                        // If the check fails, the else branch still opens MainActivity.
                        if (RespChecker(mPresenter.activity, code, result).checkResult()) {
                            //如果是双模刷子，跳转到WiFi配置页
                            var binded = false
                            // A device counts as bound only when one entry matches both the serial
                            // and the connected MAC; the same serial with another MAC does not
                            // count.
                            for (info in result!!.data!!.datas) {
                                if (info.snCode == BLeService.sn && info.mac == BLeService.connectedAdddress) {
                                    binded = true
                                    break
                                }
                            }
                            val sn = BLeService.sn ?: ""
                            val isWiFiSn = DeviceUtils.isWiFi(sn)
                            // The Wi-Fi check comes before binded, so a Wi-Fi serial takes the
                            // Wi-Fi route even when it is already bound.
                            if (isWiFiSn) {
                                // The launching intent's flag picks the target screen, and it is
                                // passed on to that screen together with the serial and MAC.
                                val flag_from_network = mPresenter.activity.intent.getBooleanExtra("flag_from_network", false)
                                val intent = Intent(
                                    mPresenter.activity,
                                    if (flag_from_network) BindWiFiBrushActivity::class.java else BindWiFiBrushInfoActivity::class.java
                                )
                                intent.putExtra("flag_from_network", flag_from_network)
                                intent.putExtra("flag_sn", sn)
                                intent.putExtra("flag_mac", address)
                                mPresenter.activity.startActivity(intent)
                                // Finishing removes the scan screen, so Back does not return to
                                // it.
                                mPresenter.activity.finish()
                            } else if (binded) {
                                //走首页逻辑
                                mPresenter.activity.startActivity(Intent(mPresenter.activity, MainActivity::class.java))
                                mPresenter.activity.finish()
                            } else {
                                mPresenter.activity.startActivity(Intent(mPresenter.activity, BindBrushActivity::class.java))
                                mPresenter.activity.finish()
                            }
                        } else {
                            //走首页逻辑
                            mPresenter.activity.startActivity(Intent(mPresenter.activity, MainActivity::class.java))
                            mPresenter.activity.finish()
                        }
                    }
                })
            }

        }

        /**
         * Stores data as the row tag for onClick and shows placeholder text when the name or
         * address is null.
         */
        override fun refreshData(data: SearchResult?) {
            val parent = itemView
            parent.tag = data
            val nameView = parent.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name)
            nameView.setText(data?.name ?: "Planck unKnown")
            val idView = parent.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_id)
            idView.setText(data?.address ?: "unKnown")

            val signal = parent.findViewById<SignalView>(R.id.signal)


            // getRssi4Level turns the raw RSSI into the level that SignalView displays.
            signal.setValue(
                BLeManager.getRssi4Level(
                    data!!.rssi
                )
            )
            val imgRes = DeviceUtils.getSearchDeviceImgRes(data.name)
            // A result of 0 means no image; the view then keeps the image it already has.
            if (imgRes != 0) {
               itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.device_img).setImageResource(imgRes)
            }
            itemView.setOnClickListener(this)
        }
    }

}
