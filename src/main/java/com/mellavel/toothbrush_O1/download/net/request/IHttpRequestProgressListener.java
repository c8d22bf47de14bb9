/*
 * Callback that receives request progress as current and total sizes plus an error flag.
 */
package com.mellavel.toothbrush_O1.download.net.request;

public interface IHttpRequestProgressListener {
    void onHttpRequestProgress(IRequestParams requestParams, long curSize, long totalSize, boolean isError);
}
