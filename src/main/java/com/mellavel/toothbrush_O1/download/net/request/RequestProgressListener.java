/*
 * Progress callback like IHttpRequestProgressListener, but without the request parameters
 * argument.
 */
package com.mellavel.toothbrush_O1.download.net.request;

public interface RequestProgressListener {
    void onRequestProgress(long curSize, long totalSize, boolean isError);
}
