package com.mellavel.toothbrush_O1.download;

import com.mellavel.toothbrush_O1.download.net.AppRequestParamsWrapper;
import com.mellavel.toothbrush_O1.download.net.AppResponseWrapper;

/**
 * App请求的返回接口。
 */
public interface IAppResponseListener {
	/***
	 * 发生异常时回调。
	 * @param params 参数
	 * @param e 异常信息
	 */
	void onFailure(AppRequestParamsWrapper params, Exception e);

	/***
	 * 成功回调。
	 * @param response 回调信息
	 */
	void onResponse(AppResponseWrapper response);
}
