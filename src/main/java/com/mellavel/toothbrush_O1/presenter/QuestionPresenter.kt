/*
 * Loads questionnaire questions and saved answers, submits answers, and uploads a Yjs record that
 * may then be pushed to the brush over Bluetooth. The coroutine methods run in appScope. Each uses
 * a MutableStateFlow as a one-shot latch, so a callback-based service result is awaited before the
 * next request starts. The fields mQuestionDatas and mAnswers are filled by queryAnswerAndQuestion
 * and cleared together on failure. Every public method reports back only through a caller-supplied
 * lambda.
 */
package com.mellavel.toothbrush_O1.presenter

import android.content.Context
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.Answer
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.QuestionResp
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.services.AnsService
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.ext.appScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class QuestionPresenter : BasePresenter() {
    //问卷调查数据
    var mQuestionDatas: ArrayList<QuestionResp.Question>? = null
    /**
     * Comma-joined answer string from the server; null until loaded, after a failure, or when
     * answers were not requested.
     */
    var mAnswers: String? = null

    //问卷调查服务实例
    val mQuestionService: AnsService = AnsService()
    /**
     * Kept apart from mQuestionService so that a failure on one request can cancel the other one's
     * netManager.
     */
    val mAnswerService: AnsService = AnsService()
    val mDeviceService: DeviceService = DeviceService()

    //查询刷牙问卷调查数据
    fun queryAnswerAndQuestion(
        requestAns: Boolean, //是否必须去获取答案返回结果
        callback: () -> Unit //数据准备完成可操作的回调
    ) = appScope.launch {
        // Reset first so that a skipped or failed answer request leaves null rather than stale
        // data from an earlier call.
        mAnswers = null
        // 0 means pending, 1 means questions loaded and 2 means the question request failed; first
        // { it != 0 } suspends until the callback sets 1 or 2.
        val staFlow = MutableStateFlow(0)
        //请求问卷调查问题列表
        mQuestionService.questionList(object :
            ResultCallBack<BaseNetResponseData<QuestionResp>>() {
            override fun call(code: Int, result: BaseNetResponseData<QuestionResp>?) {
                if (RespChecker(null, code, result).checkResult()) { //请求成功
                    mQuestionDatas = result!!.data!!.datas
                    staFlow.value = 1
                } else {
                    mQuestionDatas = null
                    mAnswers = null
                    mAnswerService.netManager!!.cancel()
                    staFlow.value = 2
                }
            }
        })

        //检查请求
        staFlow.first { it != 0 }.let {
            when {
                // Only state 1 with requestAns true goes on to fetch answers. For example, state 1
                // with requestAns false calls back at once, with mAnswers still null.
                it == 2 || (it > 0 && !requestAns) -> {
                    callback()
                }
                else -> { //请求历史答案列表
                    mAnswerService.getAnswerList(object :
                        ResultCallBack<BaseNetResponseData<Answer>>() {
                        override fun call(code: Int, result: BaseNetResponseData<Answer>?) {
                            if (RespChecker(null, code, result).checkResult()) { //请求成功
                                mAnswers = result!!.data!!.answer
                            } else {
                                // A failed answer request clears the questions too, so callers see
                                // both as null; callback runs in either case.
                                mQuestionDatas = null
                                mAnswers = null
                                mQuestionService.netManager!!.cancel()
                            }
                            callback()
                        }
                    })
                }
            }
        }
    }

    /**
     * 提交答案
     * @param isFirst 是否是第一次提交答案  如果是第一次提交答案，需要先更改牙结石状态
     */
    fun submit(
        context: Context,
        isFirst: Boolean = false,
        snCode: String,
        answers: ArrayList<QuestionResp.Question>,
        callBack: (Boolean) -> Unit
    ) =
        appScope.launch {
            // Null means the status-change result is not known yet; filterNotNull().first() waits
            // until the callback sets true or false.
            val staFlow = MutableStateFlow<Boolean?>(null)

            // A submission that is not the first skips the status-change request and goes straight
            // to sending answers.
            if (!isFirst) staFlow.value = true
            else {
                //请求更改牙结石状态
                mDeviceService.changeYjsStatus(true, snCode,
                    object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                        override fun call(
                            code: Int,
                            result: BaseNetResponseData<VoidResult>?
                        ) {
                            // False here stops the submission and callBack receives false.
                            staFlow.value = RespChecker(context, code, result).checkResult()
                        }
                    })
            }

            staFlow.filterNotNull().first().let {
                if (!it) callBack(false)
                else {
                    val sbs = StringBuilder()
                    // A question becomes "1" only when isChecked is exactly true, and null counts
                    // as "0". For example, checked, unchecked, checked gives "1,0,1," before
                    // trimming.
                    answers.forEach { a -> sbs.append(if (true == a.isChecked) "1" else "0").append(",")}
                    // An empty answers list returns here without sending anything and without
                    // calling callBack.
                    if (sbs.isBlank()) return@let
                    // Drops the trailing comma, giving "1,0,1".
                    sbs.deleteCharAt(sbs.length - 1)
                    mAnswerService.answer(
                        sbs.toString(),
                        object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                            override fun call(
                                code: Int,
                                result: BaseNetResponseData<VoidResult>?
                            ) {
                                callBack(RespChecker(context, code, result).checkResult())
                            }
                        })
                }
            }
        }

    /**
     * 智能牙刷上传的牙结石记录
     */
    fun uploadYjsRecord(
        context: Context,
        sn: String,
        recordDate: String,
        callback: (Boolean, String) -> Unit
    ) = mAnswerService.recordYjs(context, sn, recordDate) { suc, msg ->
        if (suc) { //上传成功
            // After a successful upload, answers are pushed only to a non-WiFi device while BLE is
            // connected; otherwise success is reported straight away.
            if (!DeviceUtils.isWiFi(sn) && BLeService.isConnected()) sendAns(
                context,
                callback
            )
            else callback(true, context.getString(R.string.recode_suc))
        } else callback(false, msg ?: "")
    }

    /**
     * Fetches the saved answers with a fresh AnsService and writes them to the brush, reporting
     * the outcome through callback.
     */
    private fun sendAns(context: Context, callback: (Boolean, String) -> Unit) =
        AnsService().getAnswerList(object : ResultCallBack<BaseNetResponseData<Answer>>() {
            override fun call(code: Int, result: BaseNetResponseData<Answer>?) {
                val suc = RespChecker(null, code, result).checkResult()
                // The failure message prefers the server's msg and falls back to the net_error
                // string.
                if (!suc) return callback(false, result?.msg ?: context.getString(R.string.net_error))

                //蓝牙发送到智牙
                with(result!!.data!!.answer) {
                    if (trim().isBlank()) callback(false, context.getString(R.string.nodata)) //答案空
                    else {
                        // Each comma-separated token maps to one byte, where "1" becomes 1 and
                        // anything else becomes 0. For example, "1,0,1" gives [1, 0, 1].
                        val value = split(",")
                        val bytes = ByteArray(value.size)
                        value.forEachIndexed { i, s -> bytes[i] = (if (s == "1") 1 else 0).toByte() }
                        BLeService.sycYjs(bytes, object : TimeoutRunnable(10000) {
                            override fun business() {
                                // The timeout is checked first; only a completed send reads
                                // getResult(), which is cast to Boolean to choose the success or
                                // failure message.
                                if (isTimeout()) callback(
                                    false,
                                    context.getString(R.string.connect_timeout)
                                ) //超时
                                else {
                                    if (getResult() as Boolean) callback(
                                        true,
                                        context.getString(R.string.recode_suc)
                                    )
                                    else  callback(
                                        false,
                                        context.getString(R.string.recode_fail)
                                    )
                                }
                            }
                        })
                    }
                }
            }
        })
}
