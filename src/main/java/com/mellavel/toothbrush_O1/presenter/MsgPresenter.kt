/*
 * Passes message-list and mark-all-read requests to a new MsgService on each call, with the
 * caller's callback handed on unchanged. No state is kept between calls.
 */
package com.mellavel.toothbrush_O1.presenter

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BaseRespData
import com.mellavel.toothbrush_O1.pojo.MsgInfoResult
import com.mellavel.toothbrush_O1.services.MsgService

class MsgPresenter :BasePresenter(){
    fun list( callBack: ResultCallBack<BaseNetResponseData<MsgInfoResult>>) {

        MsgService().list(callBack)


    }

    fun readAll( callBack: ResultCallBack<BaseNetResponseData<BaseRespData>>) {

        MsgService().readAll(callBack)


    }
}
