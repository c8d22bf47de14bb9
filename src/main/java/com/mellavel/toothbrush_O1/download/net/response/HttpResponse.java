/*
 * Adapts an OkHttp Response and its request parameters to IHttpResponse, and tolerates a null
 * response by returning fallbacks: FLAG_INVALID for code, "invalid" for message, 0 for length, and
 * empty values for body, type and headers. Subclasses override the body readers so they can serve
 * a body that was read ahead of time. close() releases the OkHttp response and then passes the
 * request URL to HttpClientWrapper.cancel.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import android.text.TextUtils;

import com.mellavel.toothbrush_O1.download.HttpClientWrapper;
import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Http请求结果
 */
public class HttpResponse extends AbsHttpResponse {
    private IRequestParams mRequestParams;
    /**
     * May be null; each method that reads it checks it for null first.
     */
    private Response mResponse;

    @Override
    public IRequestParams getRequestParams() {
        return mRequestParams;
    }

    public HttpResponse(IRequestParams params, Response response) {
        mRequestParams = params;
        mResponse = response;
    }

    @Override
    public boolean isSuccessful() {
        return mResponse != null && mResponse.isSuccessful();
    }

    @Override
    public boolean isRedirect() {
        return mResponse != null && mResponse.isRedirect();
    }

    @Override
    public int code() {
        return mResponse != null ? mResponse.code() : FLAG_INVALID;
    }

    @Override
    public String message() {
        return mResponse != null ? mResponse.message() : "invalid";
    }

    @Override
    public long contentLength() {
        // OkHttp reports -1 when the length is unknown, so callers can see -1, or 0 when there is
        // no response or no body.
        return mResponse != null && mResponse.body() != null
                ? mResponse.body().contentLength()
                : 0;
    }

    @Override
    public String contentType() {
        if (mResponse != null && mResponse.body() != null) {
            MediaType mediaType = mResponse.body().contentType();
            if (mediaType != null) {
                return mediaType.toString();
            }
        }
        return "";
    }

    /**
     * An OkHttp body can be consumed only once, so a caller should use just one of byteStream(),
     * bytes() or string() on each response.
     */
    @Override
    public InputStream byteStream() {
        if (mResponse != null) {
            return mResponse.body().byteStream();
        } else {
            return null;
        }
    }

    @Override
    public byte[] bytes() throws IOException {
        if (mResponse != null) {
            return mResponse.body().bytes();
        } else {
            return EMPTY_BYTE_ARRAY;
        }
    }

    @Override
    public String string() throws IOException {
        if (mResponse != null) {
            return mResponse.body().string();
        } else {
            return "";
        }
    }

    @Override
    public String getHeader(String name) {
        return mResponse != null ? mResponse.header(name) : "";
    }

    @Override
    public List<String> getHeaders(String name) {
        return mResponse != null ? mResponse.headers(name) : new ArrayList<String>(0);
    }

    @Override
    public void close() {
        // Closes the OkHttp response before the URL cancel runs; the cancel is skipped when the
        // request params are null or their URL is null or empty.
        if (mResponse != null) {
            mResponse.close();
        }
        if (mRequestParams != null && !TextUtils.isEmpty(mRequestParams.getUrl())) {
            HttpClientWrapper.cancel(mRequestParams.getUrl());
        }
    }

}
