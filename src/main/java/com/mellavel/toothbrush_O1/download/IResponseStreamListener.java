package com.mellavel.toothbrush_O1.download;

/**
 * 返回原始流的返回回调接口。
 */
public interface IResponseStreamListener extends IResponseListener {
}
