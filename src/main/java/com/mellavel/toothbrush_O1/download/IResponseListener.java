package com.mellavel.toothbrush_O1.download;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;
import com.mellavel.toothbrush_O1.download.net.response.IHttpResponse;

/**
 * 基础的返回回调接口。
 */
public interface IResponseListener {
	/***
	 * 回调正常返回结果。
	 * @param response 回调结果
	 */
	void onResponse(IHttpResponse response);

	/***
	 * 回调异常结果。
	 * @param params 请求参数
	 * @param e 异常信息
	 */
	void onFailure(IRequestParams params, Exception e);
}
