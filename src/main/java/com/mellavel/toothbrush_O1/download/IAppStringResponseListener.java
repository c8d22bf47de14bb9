package com.mellavel.toothbrush_O1.download;

import com.mellavel.toothbrush_O1.download.net.AppRequestParamsWrapper;
import com.mellavel.toothbrush_O1.download.net.response.IBaseResult;

import java.util.Map;

/**
 * 返回为结果对象的返回接口。
 */
public interface IAppStringResponseListener<T extends IBaseResult> {
	/***
	 * 发生异常时回调。
	 * @param params 参数
	 * @param e 异常信息
	 */
	void onFailure(AppRequestParamsWrapper params, Exception e);

	/***
	 * 成功回调。
	 * @param headers 参数
	 * @param result 结果
	 * @param code 返回结果
	 * @param msg 提示语句
	 */
	void onResponse(Map<String, ? extends Object> headers, T result, int code, String msg);
}
