/*
 * Handles the server reply for one upload of brush records and moves the batch loop on. On success
 * with batches left in days, it saves a sync point taken from the last batch, drops that batch and
 * its records from updater.mSycUserData, and hands the remaining batches back to the updater. A
 * success with days already empty posts SYC_DATA_COMPLETE with the updater's sn. A null result, or
 * a success flag other than true, posts SYC_DATA_FAILE and leaves days unchanged.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.UpdateInfoResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus

        class UpdateDatasCallBack(val days: ArrayList<ArrayList<UserBrushInfo>>,private val sn:String,val updater: BleServicePresenter.Updater) : ResultCallBack<BaseNetResponseData<UpdateInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<UpdateInfoResult>?) {
                if (result != null) {
                    // success is nullable, so comparing with true treats null as failure.
                    if(result.success == true){
                        if(days.isNotEmpty()){
                            //save last update data info
                            // The last batch is the one removed below. Its first record's time0,
                            // time1 and time2 are saved with the current time.
                            val day: ArrayList<UserBrushInfo> = days[days.size - 1]
                            // An empty last batch is still removed below, but no sync point is
                            // saved for it.
                            if (day.isNotEmpty()) {
                                val firstInfo = day[0]
                                BleDataUtils.saveLasterGetInfoData(
                                    sn,
                                    firstInfo.time0?.toInt() ?: 0,
                                    firstInfo.time1?.toInt() ?: 0,
                                    firstInfo.time2?.toInt() ?: 0,
                                    System.currentTimeMillis()
                                )
                            }
                            val uploads=days.removeAt(days.size-1)
                            // removeAll drops every record of the removed batch from the updater's
                            // pending list.
                            updater.mSycUserData.removeAll(uploads)
                            updater.updateDatasByUnPackeages(sn,days)
                            return
                        }
                        //上传成功
                        EventBus.post(EventBus.EventObject(BusEvent.SYC_DATA_COMPLETE,updater.mSn))
                        return
                    }
                }

                //上传失败
                EventBus.post(EventBus.EventObject(BusEvent.SYC_DATA_FAILE,updater.mSn))
            }
        }
