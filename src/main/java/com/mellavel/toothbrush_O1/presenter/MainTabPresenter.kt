/*
 * Loads a toothbrush's brushing records and status from BrushInfoService and DeviceService and
 * keeps the latest results in this singleton's lists for the main tab. The day, week, month and
 * year fetches each replace their cached list and sort it by ascending startTime before the
 * caller's NetCallBack runs. Week, month and year fetches each allow one request at a time: calls
 * made while one is running queue their callbacks, and all of them get the first request's result.
 * getDatas works out a serial number before paging records, and getStatus merges two remote status
 * strings into the stored display config.
 */
package com.mellavel.toothbrush_O1.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushLiDuResult
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.GetSycInfoResult
import com.mellavel.toothbrush_O1.pojo.PeriodHealthData
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.SycInfoBasicResult
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.pojo.result.BrushCoverInfoResult
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadInfoResult
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadRemainResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.BrushInfoService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DateUtils
import com.mellavel.toothbrush_O1.utils.OrmShared
import com.mellavel.toothbrush_O1.utils.ext.appScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

import org.json.JSONException

/**
 * Since this is a Kotlin object, every caller shares the cached lists, busy flags and queued
 * callbacks below.
 */
object MainTabPresenter : BasePresenter() {
    private var mYearSycTime: Long = 0L
    private var mMonthSycTime: Long = 0L
    private var mWeekSycTime: Long = 0L
    private var mDaySycTime: Long = 0L
    private val mBleService = BrushInfoService()
    /**
     * Set only when a getDatas page succeeds, to the serial number used for that request.
     */
    var mSn = ""


    /**
     * Holds only the most recent page from getDatas; each successful page replaces the contents
     * rather than adding to them.
     */
    val day = ArrayList<UserBrushInfo>()
    /**
     * Outer list per entry of the response, each inner list sorted by startTime; it is reassigned
     * on success, so references taken earlier keep the old list.
     */
    var mDayDetail: ArrayList<ArrayList<SycInfoBasic>> = arrayListOf()
    private var mMonthDetail = ArrayList<SycInfoBasic>()
    private var mWeekDetail = ArrayList<SycInfoBasic>()
    var mYearDetail = ArrayList<SycInfoBasic>()

    /**
     * Uses the stored serial number first, then BLeService.sn, and an empty string if both are
     * missing.
     */
    fun getInfoSN(): String {
        val infoSn = DataUtils.getInfoSn()
        return if (infoSn.isNullOrBlank()) BLeService.sn ?: "" else infoSn
    }

    /**
     * 获取某个日的数据 1 天的
     */
    fun getSycInfosDetailDay(sn: String, isShared: Boolean, time: Long, callBack: NetCallBack<SycInfoBasicResult>) {
        // A count of 1 asks for a single day's detail starting at time.
        mBleService.getSycInfoDetailBasic(sn, time, 1, object : ResultCallBack<BaseNetResponseData<SycInfoBasicResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<SycInfoBasicResult>?) {
                if (result != null && result.success) {
                    // Empties the previous list object before the field is pointed at the new
                    // response list.
                    mDayDetail.clear()
                    mDayDetail = result.data!!.datas
                    for (inner in mDayDetail) {
                        // Orders each inner list by ascending startTime, for example 300 and 100
                        // become 100, 300; the comparator never returns 0, so equal times have no
                        // fixed order.
                        inner.sortWith { p0, p1 ->
                            if (p0!!.startTime!! - p1!!.startTime!! > 0) {
                                1
                            } else {
                                -1
                            }
                        }
                    }
                }
                // Runs on failure as well, so the caller must check code and result itself.
                callBack.set(code, result)
                callBack.run()
            }
        })
    }






    /**
     * True while a request of that range is in flight; cleared only after every waiting callback
     * has run.
     */
    private var mIsSycWeeking = false
    private var mIsSycMonthing = false
    private var mIsSycYearing = false

    /**
     * Callbacks from calls that arrived while a request was running; they are flushed and cleared
     * when it finishes.
     */
    private val mYearSycCallBacks = ArrayList<NetCallBack<SycInfoDateResult>>()
    private val mMonthSycCallBacks = ArrayList<NetCallBack<SycInfoDateResult>>()
    private val mWeekSycCallBacks = ArrayList<NetCallBack<SycInfoDateResult>>()


    /**
     * 获取 7 天的数据，同步进行中时回调排队，结束后一并通知
     */
    fun getSycInfosDetailWeek(sn: String, isShared: Boolean, time: Long, callBack: NetCallBack<SycInfoDateResult>?) {

        // While busy, no new request is made and this call's sn and time are ignored; its callback
        // gets the running request's result.
        if (mIsSycWeeking) {
            if (callBack != null) {
                mWeekSycCallBacks.add(callBack)
            }
            return
        }
        mIsSycWeeking = true
        // Fills mWeekDetail in place with 7 days of records starting at time.
        getSycInfosDetailDate(sn, isShared, time, 7, mWeekDetail, object : NetCallBack<SycInfoDateResult>() {
            override fun run() {
                if (callBack != null) {
                    // Copies the finished wrapper's code and result into the caller's callback
                    // before running it.
                    callBack.set(this)
                }
                callBack?.run()
                for (back in mWeekSycCallBacks) {
                    back.set(this)
                    back.run()
                }
                // Emptied after the loop so each queued callback runs exactly once.
                mWeekSycCallBacks.clear()
                isSuccess()
                mIsSycWeeking = false
            }
        })
    }

    fun getSycInfosDetailMonth(sn: String, isShared: Boolean, time: Long, callBack: NetCallBack<SycInfoDateResult>?) {
        if (mIsSycMonthing) {
            if (callBack != null) {
                mMonthSycCallBacks.add(callBack)
            }
            return
        }
        mIsSycMonthing = true
        // The day count comes from DateUtils.getDays(time), so the request length depends on the
        // given time.
        getSycInfosDetailDate(sn, isShared, time, DateUtils.getDays(time), mMonthDetail, object : NetCallBack<SycInfoDateResult>() {
            override fun run() {
                if (callBack != null) {
                    callBack.set(this)
                }
                callBack?.run()

                for (back in mMonthSycCallBacks) {
                    back.set(this)
                    back.run()
                }
                mMonthSycCallBacks.clear()
                isSuccess()
                mIsSycMonthing = false
            }
        })
    }

    fun getSycInfosDetailYear(sn: String, isShared: Boolean, time: Long, callBack: NetCallBack<SycInfoDateResult>?) {
        // Defaults the year request to 12 entries.
        getSycInfosDetailYear(sn, isShared, time, 12, callBack)
    }

    fun getSycInfosDetailYear(
        sn: String,
        isShared: Boolean,
        time: Long,
        count: Int,
        callBack: NetCallBack<SycInfoDateResult>?
    ) {
        if (mIsSycYearing) {
            if (callBack != null) {
                mYearSycCallBacks.add(callBack)
            }
            return
        }
        mIsSycYearing = true
        // Asks getSycInfoDetailMonth for count entries and caches them in mYearDetail.
        mBleService.getSycInfoDetailMonth(sn, time, count, object : ResultCallBack<BaseNetResponseData<SycInfoDateResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<SycInfoDateResult>?) {
                if (result != null && result.success) {
                    mYearDetail.clear()
                    mYearDetail.addAll(result.data!!.datas)
                    mYearDetail.sortWith { p0, p1 ->
                        if (p0!!.startTime!! - p1!!.startTime!! > 0) {
                            1
                        } else {
                            -1
                        }
                    }
                }
                if (callBack != null) {
                    callBack.set(code, result)
                }
                callBack?.run()
                for (back in mYearSycCallBacks) {
                    back.set(code, result)
                    back.run()
                }
                // Unlike week and month, the flag is cleared here before the queue is emptied.
                mIsSycYearing = false
                mYearSycCallBacks.clear()
            }
        })
    }

    /**
     * Writes into the caller's list instead of replacing it, so mWeekDetail and mMonthDetail keep
     * the same list object.
     */
    fun getSycInfosDetailDate(
        sn: String,
        isShared: Boolean,
        time: Long,
        count: Int,
        datas: ArrayList<SycInfoBasic>,
        callBack: NetCallBack<SycInfoDateResult>
    ) {
        mBleService.getSycInfoDetailDay(sn, time, count, object : ResultCallBack<BaseNetResponseData<SycInfoDateResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<SycInfoDateResult>?) {
                if (result != null && result.success) {
                    datas.clear()
                    datas.addAll(result.data!!.datas)
                    datas.sortWith { p0, p1 ->
                        if (p0!!.startTime!! - p1!!.startTime!! > 0) {
                            1
                        } else {
                            -1
                        }
                    }
                }
                callBack.set(code, result)
                callBack.run()
            }
        })
    }


    /**
     * Uses snStr when it isn't blank, else getInfoSN(); if both are blank, it asks
     * BLeService.listSn for devices and retries once a serial number can be found.
     */
    fun getDatas(snStr: String, idx: Int, callBack: NetCallBack<GetSycInfoResult>) {
        val service = BrushInfoService()
        var sn = snStr;
        if (sn.isNullOrBlank()) {
            if (getInfoSN().isNullOrBlank()) {
                BLeService.listSn {
                    // Moves the retry onto the main thread, since the listSn callback may run on
                    // another thread.
                    Handler(Looper.getMainLooper()).post{
                        val listedSn = getInfoSN()
                        if (listedSn.isBlank()) {
                            // No serial number is available, so the callback runs without set
                            // being called.
                            callBack.run()
                        } else {
                            getDatas(listedSn, idx, callBack)
                        }
                    }
                }
                return;
            } else {
                sn = getInfoSN();
            }
        }
        // Asks for page idx with 10 records per page.
        service.getSycInfosByPage(
            sn,
            10,
            idx,
            object : ResultCallBack<BaseNetResponseData<GetSycInfoResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<GetSycInfoResult>?) {
                    if (result != null && result.success) {
                        mSn = sn
                        day.clear()
                        day.addAll(result.data!!.datas)
                        // Saving the serial number lets later calls with a blank snStr go through
                        // getInfoSN() without listing devices.
                        DataUtils.saveInfoSn(sn)
                    }
                    callBack.set(code, result)
                    callBack.run()
                }
            }
        )
    }

    fun getLastLiDu(
        sn: String,
        type: Int, startTime: Long,
        callBack: ResultCallBack<BaseNetResponseData<BrushLiDuResult>>?
    ) {
        BrushInfoService().getLastLiDu(sn, type, startTime, callBack)
    }

    fun getBrushCoverData(sn: String, startDate: Long, endDate: Long, callback: ResultCallBack<BrushCoverInfoResult>?) {
        BrushInfoService().getBrushCoverData(sn, startDate, endDate, callback)
    }

    @Throws(JSONException::class)
    fun getBrushHeadInfo(sn: String, callback: ResultCallBack<BrushHeadInfoResult>?) {
        BrushInfoService().getBrushHeadInfo(sn, callback)
    }

    fun getBrushHeadRemain(sn: String, callback: ResultCallBack<BrushHeadRemainResult>?) {
        BrushInfoService().getBrushHeadRemain(sn, callback)
    }

    /**
     * Starts two DeviceService requests and combines their results; both flows start as "", so the
     * first emission is the stored config unchanged, and each later non-empty result causes
     * another save and callback. collect does not return while the flows exist, so the returned
     * Job is how the caller stops it; a null or empty sn ends the job with no callback.
     */
    fun getStatus(sn: String?,callback: ((DataShowStatus) -> Unit)?): Job = appScope.launch{
        if(sn.isNullOrEmpty()) return@launch
        val service = DeviceService()
        var dentalStatus = MutableStateFlow<String>("")
        var dymStatus = MutableStateFlow<String>("")
        service.getYjsStatus(sn, object: ResultCallBack<String>(){
            override fun call(code: Int, result: String?) {
                // Null or empty replies leave the flow at its current value, so they never
                // overwrite stored status.
                if(result.isNullOrEmpty()) return
                dentalStatus.value = result
            }
        })
        service.getDymStatus(sn, object: ResultCallBack<String>(){
            override fun call(code: Int, result: String?) {
                if(result.isNullOrEmpty()) return
                dymStatus.value = result
            }
        })
        combine<String, String, DataShowStatus>(dentalStatus, dymStatus){ dental, dym ->
            val status = OrmShared(GApplication.instance().applicationContext).getShowDataConfig(sn) ?: DataShowStatus()
            if(!dental.isNullOrEmpty())
                status.dentalCalculusStatus = dental
            if(!dym.isNullOrEmpty())
                status.periodHealthStatus = dym
            return@combine status
        }.collect{
            // Each merged status is saved before the callback gets it, so the stored config
            // follows the latest remote values.
            OrmShared(GApplication.instance().applicationContext).setShowDataConfig(sn , it)
            callback?.invoke(it)
        }
    }

    @Throws(JSONException::class)
    fun getPeriodHealthData(context: Context, sn: String? ,callback: (PeriodHealthData) -> Unit) {
        // A null or empty sn returns without calling callback.
        if(sn.isNullOrEmpty()) return
        DeviceService().getPeriodHealthData(sn, object: ResultCallBack<BaseNetResponseData<PeriodHealthData>>(){
            override fun call(code: Int, result: BaseNetResponseData<PeriodHealthData>?) {
                // callback runs only when RespChecker accepts the response; otherwise it is never
                // called.
                if(RespChecker(context, code, result).checkResult()) {
                    callback(result!!.data!!)
                }
            }
        })
    }

    fun openPeriodHealth(context: Context ,sn: String?, callback: ((Boolean) -> Unit)? ) {
        if(sn.isNullOrEmpty()) return
        // Always sends true, which turns the status on; callback reports whether RespChecker
        // accepted the reply.
        DeviceService().changeDymStatus(true, sn, object: ResultCallBack<BaseNetResponseData<VoidResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<VoidResult>?) {
                if(RespChecker(context, code, result).checkResult()) {
                    callback?.invoke(true)
                } else {
                    callback?.invoke(false)
                }
            }
        })
    }


}
