/*
 * Wraps HttpClientWrapper for the app's HTTP calls: each public method packs the url, headers,
 * parameters or body and cancel flag into an AppRequestParamsWrapper, hands it to
 * HttpClientWrapper, and passes a callback that converts results for the caller. String requests
 * wrap each IHttpResponse in an AppResponseWrapper and each failure's request params in a new
 * AppRequestParamsWrapper before calling IAppResponseListener, and they drop failures judged to
 * come from cancellation. Downloads share one stream listener from downloadFile that writes the
 * body into saveFile and reports every outcome through IDownloadFileListener.onDownloadProgress
 * with an integer state code.
 */
package com.mellavel.toothbrush_O1.download;

import android.text.TextUtils;

import com.mellavel.toothbrush_O1.download.net.AppRequestParamsWrapper;
import com.mellavel.toothbrush_O1.download.net.AppResponseWrapper;
import com.mellavel.toothbrush_O1.download.net.IDownloadFileListener;
import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;
import com.mellavel.toothbrush_O1.download.net.response.IHttpResponse;
import com.mellavel.toothbrush_O1.download.net.response.IResponseStringListener;
import com.mellavel.toothbrush_O1.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http客户端包装器
 */

public class AppHttpWrapper {
    private static final String TAG = "AppHttpWrapper";

    /**
     * Convenience overload: the request is not cancellable, so every failure reaches the listener.
     */
    public static void getAsyn(String url, Map<String, String> headers, IAppResponseListener listener) {
        getAsyn(url, headers, false, listener);
    }

    public static void getAsyn(String url, Map<String, String> headers, final boolean isCanCancel, final IAppResponseListener listener) {
        final AppRequestParamsWrapper paramsWrapper = new AppRequestParamsWrapper();
        paramsWrapper.setUrl(url);
        paramsWrapper.addHeaders(headers);
        paramsWrapper.setCanCancel(isCanCancel);
        Log.i("bluetooth","url: "+url+", headers: "+headers+", isCanCancel: "+isCanCancel);
        HttpClientWrapper.getAsyn(paramsWrapper, new IResponseStringListener() {
            @Override
            public void onFailure(IRequestParams requestParams, Exception e) {
                Log.w(TAG, e.getMessage(), e);
                // A failure of a cancellable request counts as a cancelled request, and the listener
                // is never told, when it is exactly SocketException (not a subclass) or an
                // IOException whose message contains "Canceled".
                if (isCanCancel && (SocketException.class.equals(e.getClass()) || (e instanceof IOException && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Canceled")))) {
                    Log.i(TAG, "last request has cancel.");
                    return;
                }
                if (listener != null) {
                    // The listener gets a wrapper around the requestParams passed to this
                    // callback, not the paramsWrapper built above.
                    listener.onFailure(new AppRequestParamsWrapper(requestParams), e);
                }
            }

            @Override
            public void onResponse(IHttpResponse httpResponse) {
                if (listener != null) {
                    AppResponseWrapper responseWrapper = new AppResponseWrapper(httpResponse);
                    listener.onResponse(responseWrapper);
                }
            }
        });
    }

    /**
     * Sends params as a map through addParams; the String overload below sends a raw body through
     * setBody instead.
     */
    public static void postAsyn(String url, Map<String, String> headers, Map<String, ?> params, final boolean isCanCancel, final IAppResponseListener listener) {
        final AppRequestParamsWrapper paramsWrapper = new AppRequestParamsWrapper();
        paramsWrapper.setUrl(url);
        paramsWrapper.addHeaders(headers);
        paramsWrapper.addParams(params);
        paramsWrapper.setCanCancel(isCanCancel);
        Log.i("bluetooth","map url: "+url+", headers: "+headers+", params: "+params+", isCanCancel: "+isCanCancel);
        HttpClientWrapper.postAsyn(paramsWrapper, new IResponseStringListener() {
            @Override
            public void onFailure(IRequestParams requestParams, Exception e) {
                Log.w(TAG, e.getMessage(), e);
                // Only the exact SocketException class of a cancellable request is dropped here.
                // Other failures, including a "Canceled" IOException, reach the listener.
                if (isCanCancel && SocketException.class.equals(e.getClass())) {
                    Log.i(TAG, "last request has cancel.");
                    return;
                }
                if (listener != null) {
                    listener.onFailure(new AppRequestParamsWrapper(requestParams), e);
                }
            }

            @Override
            public void onResponse(IHttpResponse response) {
                if (listener != null) {
                    AppResponseWrapper responseWrapper = new AppResponseWrapper(response);
                    listener.onResponse(responseWrapper);
                }
            }
        });
    }

    public static void postAsyn(String url, Map<String, String> headers, String params, final boolean isCanCancel, IAppResponseListener listener) {
        final AppRequestParamsWrapper paramsWrapper = new AppRequestParamsWrapper();
        paramsWrapper.setUrl(url);
        paramsWrapper.addHeaders(headers);
        paramsWrapper.setBody(params);
        paramsWrapper.setCanCancel(isCanCancel);
        Log.i("bluetooth","url: "+url+", headers: "+headers+", params: "+params+", isCanCancel: "+isCanCancel);
        HttpClientWrapper.postAsyn(paramsWrapper, new IResponseStringListener() {
            @Override
            public void onFailure(IRequestParams requestParams, Exception e) {
                Log.w(TAG, e.getMessage(), e);
                // Same rule as the map variant: only an exact SocketException of a cancellable
                // request is dropped.
                if (isCanCancel && SocketException.class.equals(e.getClass())) {
                    Log.i(TAG, "last request has cancel.");
                    return;
                }
                if (listener != null) {
                    listener.onFailure(new AppRequestParamsWrapper(requestParams), e);
                }
            }

            @Override
            public void onResponse(IHttpResponse response) {
                if (listener != null) {
                    AppResponseWrapper responseWrapper = new AppResponseWrapper(response);
                    listener.onResponse(responseWrapper);
                }
            }
        });
    }

    /**
     * Same request as downloadFileAsyn but issued through HttpClientWrapper.getSync; saveFile is
     * also recorded on the params wrapper via setDownloadFile.
     */
    public static void downloadFileSync(String url, Map<String, String> headers, Map<String, ?> params, File saveFile, boolean isCanCancel, IDownloadFileListener downloadListener) {
        AppRequestParamsWrapper paramsWrapper = new AppRequestParamsWrapper();
        paramsWrapper.setUrl(url);
        paramsWrapper.addHeaders(headers);
        paramsWrapper.addParams(params);
        paramsWrapper.setCanCancel(isCanCancel);
        paramsWrapper.setDownloadFile(saveFile);

        HttpClientWrapper.getSync(paramsWrapper, downloadFile(paramsWrapper, saveFile, downloadListener));
    }

    public static void downloadFileAsyn(String url, Map<String, String> headers, Map<String, ?> params, File saveFile, boolean isCanCancel, IDownloadFileListener downloadListener) {
        AppRequestParamsWrapper paramsWrapper = new AppRequestParamsWrapper();
        paramsWrapper.setUrl(url);
        paramsWrapper.addHeaders(headers);
        paramsWrapper.addParams(params);
        paramsWrapper.setCanCancel(isCanCancel);
        paramsWrapper.setDownloadFile(saveFile);

        HttpClientWrapper.getAsyn(paramsWrapper, downloadFile(paramsWrapper, saveFile, downloadListener));
    }

    /**
     * Builds the listener both download methods use. Outcomes are told apart only by the state
     * code passed to onDownloadProgress: 516 for an unsuccessful response or one with no content
     * type, 514 for a JSON body, 768 for each intermediate chunk, 256 or 768 for the last report,
     * 515 for an I/O error while copying and 513 for a request failure.
     */
    private static IResponseStreamListener downloadFile(final AppRequestParamsWrapper paramsWrapper, final File saveFile, final IDownloadFileListener listener) {
        return new IResponseStreamListener() {
            @Override
            public void onResponse(IHttpResponse httpResponse) {
                // Without a listener the response body is never read or written to disk.
                if (listener == null) {
                    return;
                }
                long contentLength = httpResponse.contentLength();
                // The message carries the HTTP status code when the response failed and a fixed
                // text when only the content type is missing; either way it goes out as JSON with
                // state -1 in the last argument.
                if (!httpResponse.isSuccessful() || TextUtils.isEmpty(httpResponse.contentType())) {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("state", -1);
                        jObj.put("message", !httpResponse.isSuccessful() ? "响应数据出错：" + httpResponse.code() : "下载出错，请检查网络再试");
                    } catch (JSONException e) {
                        Log.w("bluetooth", e.getMessage(), e);
                    }
                    listener.onDownloadProgress(paramsWrapper, saveFile, 0L, 0L, 516, jObj.toString());
                    return;
                }
                final String contentType = httpResponse.contentType();
                // A JSON reply is passed on as text rather than saved to the file; if reading it
                // fails, an empty string is passed instead.
                if (contentType.startsWith("application/json")) {
                    String json = "";
                    try {
                        json = httpResponse.string();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    listener.onDownloadProgress(paramsWrapper, saveFile, 0L, 0L, 514, json);
                    return;
                }
                BufferedInputStream bufferedInputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                // Seeded with the raw length so the catch block has a total to report if an
                // IOException is thrown before it is recomputed.
                long totalProgress = contentLength;
                try {
                    final byte[] data = new byte[4096];
                    int len;
                    long progress = 0L;
                    bufferedInputStream = new BufferedInputStream(httpResponse.byteStream());
                    // When the length is unknown, it is marked -1; progress then reports a total of
                    // 0 until the end of the stream gives the real one.
                    if (contentLength <= 0) {
                        contentLength = -1L;
                    }
                    // A Range header means a resumed download: the file is opened in append mode
                    // and every reported position and total is offset by the bytes already on
                    // disk. Example: a 1000-byte partial file and a Content-Length of 500 give a
                    // total of 1500, and after a 300-byte chunk the position reported is 1300.
                    boolean hasRange = paramsWrapper.getHeaders().containsKey("Range");
                    long fileLen = saveFile.length();
                    totalProgress = contentLength < 0 ? 0L : (hasRange ? fileLen + contentLength : contentLength);
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(saveFile, hasRange));
                    while ((len = bufferedInputStream.read(data)) != -1) {
                        bufferedOutputStream.write(data, 0, len);
                        progress += len;
                        // The chunk that makes progress equal to contentLength is not reported
                        // here; the call after the loop reports it, so the listener sees
                        // completion exactly once.
                        if (progress != contentLength) {
                            listener.onDownloadProgress(paramsWrapper, saveFile, hasRange ? fileLen + progress : progress, totalProgress, 768, "");
                        }
                    }
                    bufferedOutputStream.flush();

                    // 256 when the length was unknown or every announced byte arrived; a stream
                    // that ends short, say 400 of 500 bytes, ends with 768 like an intermediate
                    // report.
                    int finalState = (contentLength < 0 || progress == contentLength) ? 256 : 768;
                    if (contentLength < 0) {
                        // For an unknown length the total becomes the bytes actually written, plus
                        // the earlier file length when resuming.
                        totalProgress = hasRange ? fileLen + progress : progress;
                    }
                    listener.onDownloadProgress(paramsWrapper, saveFile, hasRange ? fileLen + progress : progress, totalProgress, finalState, "");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // The position is reported as 0 however much was written before the error.
                    listener.onDownloadProgress(paramsWrapper, saveFile, 0L, totalProgress, 515, "");
                } finally {
                    IoUtils.close(bufferedInputStream);
                    IoUtils.close(bufferedOutputStream);
                }
            }

            @Override
            public void onFailure(IRequestParams requestParams, Exception e) {
                Log.w(TAG, e.getMessage(), e);
                if (listener != null) {
                    // Request failures report zeros for position and total and an empty message.
                    listener.onDownloadProgress(paramsWrapper, saveFile, 0L, 0L, 513, "");
                }
            }
        };
    }

    /**
     * Delegates cancellation by tag to HttpClientWrapper.
     */
    public static void cancel(String tag) {
        HttpClientWrapper.cancel(tag);
    }

}
