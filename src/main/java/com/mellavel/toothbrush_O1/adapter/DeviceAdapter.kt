/*
 * Shows the saved devices as rows that the user can connect to or delete. Tapping the connect
 * button either opens the scan screen or connects over BLE and records the device as bound. A long
 * press asks for confirmation, deletes the device on the server and then updates local state.
 * State is shared with BLeService (connection and sn), DataUtils (the bound device) and EventBus
 * listeners.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import com.mellavel.toothbrush_O1.MainActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.ScanActivity
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.TimeUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveSizeTextView

open class DeviceAdapter(context: Context, datas: MutableList<DeviceInfo>) : BaseAdapter<DeviceInfo>(context, datas) {

    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    /**
     * Hook with an empty body for subclasses. It is called with the index just removed from datas,
     * after the removal and before notifyDataSetChanged.
     */
    open fun delItem(index:Int){

    }

    inner class Holder() : ItemHolder(R.layout.ac_main_frg_device_add_item) {

        init {
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_connect).setOnClickListener {
                // adapterPosition is read when the click happens, so the item is the row currently
                // shown in this holder.
                var info: DeviceInfo = datas.get(this.adapterPosition)
                // An entry without a mac has no address to connect to, so the scan screen opens
                // instead.
                if (info.mac.isEmpty()) {

                    mContext.startActivity(Intent(mContext, ScanActivity::class.java))

                } else {
                    var progresDialog = CProgressDialog(mContext)
                    progresDialog.setMessage(R.string.connecting)
                    progresDialog.show()
                    // The result callback closes the progress dialog. On success it saves the
                    // device as bound, posts DEVICE_BINDED and starts MainActivity. On failure it
                    // only shows a toast.
                    BLeService.connect(info.mac)
                    BLeService.setOnConnectResultListener(object : BleServicePresenter.OnConnectResult {
                        override fun result(suc: Boolean) {
                            progresDialog.dismiss()
                            if (!suc) {
                                ToastUtils.show(mContext, R.string.connect_fail)
                            } else {
                                DataUtils.saveBindedDevice(info)
                                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, null))
                                mContext.startActivity(Intent(mContext, MainActivity::class.java))
                            }
                        }

                    })
                }
            }
            itemView.setOnLongClickListener {
                // Returning false leaves the long press unconsumed, so the row of the device that
                // is connected right now gets no delete dialog.
                if (BLeService.isConnected() && datas.get(this.adapterPosition).snCode.equals(BLeService.sn)) {//最后一个连接的不能删
                    false
                } else {
                    val tDialog = TDialog(mContext)
                    // The index is captured when the dialog opens. It is used for the message and
                    // again to read the sn once the user confirms.
                    val itemIndex = this.adapterPosition
                    tDialog.setMessage(mContext.getString(R.string.sure_dele_cus_dev, datas.get(itemIndex).nick))
                    tDialog.setTitle("")
                    tDialog.setButton(mContext.getString(R.string.const_label_cancel), mContext.getString(R.string.const_label_sure))
                    tDialog.setOnButtonClick(object : TDialog.OnButtonClick {
                        override fun onClick(index: Int) {
                            tDialog.dismiss()
                            // Buttons are set as cancel, then sure, so index 1 is the confirm
                            // button. Cancel (index 0) only closes the dialog.
                            if (index == 1) {
                                   val pg = CProgressDialog(mContext)
                                    pg.setMessage(R.string.dealing)
                                    pg.show()
                                    val ds = DeviceService()
                                    val dataSn = datas.get(itemIndex).snCode //先暂存 在调接口
                                    ds.delDevices(dataSn, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                                        override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                                            pg.dismiss()
                                            var checker = RespChecker(mContext, code, result)
                                            if (checker.checkResult()) {
                                                // The row is found again by sn rather than by
                                                // itemIndex, so a list that shifted during the
                                                // network call still loses the right entry. If no
                                                // match is found (-1), nothing is removed, but the
                                                // list is still refreshed.
                                                val delIndex = datas.indexOfFirst { it.snCode == dataSn }
                                                if (delIndex >= 0) {
                                                    datas.removeAt(delIndex)
                                                    delItem(delIndex)
                                                }
                                                notifyDataSetChanged()
                                                // Deleting the device BLeService reports drops the
                                                // BLE link and resets the service. It then posts the
                                                // clear and deleted events, both carrying the sn.
                                                if(dataSn.equals(BLeService.sn)){//正在连接中的删除
                                                    BLeService.disConnect()
                                                    BLeService.reset()
                                                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_CLEAR, dataSn))
                                                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_DELETED, dataSn))
                                                }
                                                // This check is separate from the one above, so
                                                // deleting a device that is both connected and bound
                                                // runs both blocks.
                                                if(dataSn.equals(DataUtils.getBindedDevice()?.snCode)){//删除绑定设备

                                                    DataUtils.removeBIndedBevice()
                                                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_UNBINDDEVICE, dataSn))
                                                }

                                            }
                                        }
                                    })
                            }
                        }
                    })
                    tDialog.show()
                // Returning true consumes the long press, so it does not also count as a normal
                // click.
                true
                }

            }
        }

        /**
         * Holders are reused, so every bind sets the text and both visibilities again.
         */
        override fun refreshData(data: DeviceInfo?) {
            if (data != null) {
                val nn = data.nick
                val sn = data.snCode
                // Only when both nick and sn are non-blank is the name formatted from the nick and
                // DeviceUtils.getDeviceName(sn). Otherwise the name BLeService holds is shown.
                if (nn.isNotBlank() && sn.isNotBlank()) {
                    itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name).setText(mContext.getString(R.string.wifi_device_nick_ph, nn, DeviceUtils.getDeviceName(sn)))

                } else {
                    itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_name).setText(BLeService.name)
                }
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_sn).setText("SN : " + data.snCode)
            }

            // Shows the day count TimeUtils.dateDisDay computes between now and the device's
            // createTime.
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).setText(mContext.getString(R.string.act_day, TimeUtils.dateDisDay(System.currentTimeMillis(), data?.createTime!!)))
            // For the connected device, the status label replaces the connect button. Every other
            // row shows the button. Both views are set in each branch so a recycled row never
            // keeps the previous row's state.
            if (BLeService.isConnected() && data?.snCode.equals(BLeService.sn)) {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_connectstatus).visibility = View.VISIBLE
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_connect).visibility = View.GONE
            } else {
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_connectstatus).visibility = View.GONE
                itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_connect).visibility = View.VISIBLE
            }
        }

    }

}
