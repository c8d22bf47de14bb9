/*
 * Makes any IHttpResponse, including a null one, usable without null checks. Each method forwards
 * to the wrapped response when there is one and otherwise returns a fixed neutral value. With
 * nothing wrapped, the wrapper reports failure, no redirect, code -1, length 0, empty strings and
 * bytes, and close does nothing.
 */
package com.mellavel.toothbrush_O1.download.net;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;
import com.mellavel.toothbrush_O1.download.net.response.IHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppResponseWrapper implements IHttpResponse {
    /**
     * Set once in the constructor; it may be null, which selects the fallback values.
     */
    private IHttpResponse mHttpResponse;

    public AppResponseWrapper(IHttpResponse response) {
        mHttpResponse = response;
    }

    @Override
    public IRequestParams getRequestParams() {
        if (mHttpResponse != null)
            return mHttpResponse.getRequestParams();
        // Returns null here, unlike the string methods, so callers must still check this result
        // and the result of byteStream.
        return null;
    }

    @Override
    public boolean isSuccessful() {
        return mHttpResponse != null && mHttpResponse.isSuccessful();
    }

    @Override
    public boolean isRedirect() {
        return mHttpResponse != null && mHttpResponse.isRedirect();
    }

    @Override
    public int code() {
        if (mHttpResponse != null)
            return mHttpResponse.code();
        // -1 lies outside the range of HTTP status codes, so it cannot be mistaken for a real one.
        return -1;
    }

    @Override
    public String message() {
        if (mHttpResponse != null)
            return mHttpResponse.message();
        return "";
    }

    @Override
    public long contentLength() {
        if (mHttpResponse != null)
            return mHttpResponse.contentLength();
        return 0;
    }

    @Override
    public String contentType() {
        if (mHttpResponse != null)
            return mHttpResponse.contentType();
        return "";
    }

    @Override
    public InputStream byteStream() {
        if (mHttpResponse != null)
            return mHttpResponse.byteStream();
        return null;
    }

    @Override
    public byte[] bytes() throws IOException {
        if (mHttpResponse != null)
            return mHttpResponse.bytes();
        return EMPTY_BYTE_ARRAY;
    }

    @Override
    public String string() throws IOException {
        if (mHttpResponse != null)
            return mHttpResponse.string();
        return "";
    }

    @Override
    public String getHeader(String key) {
        if (mHttpResponse != null)
            return mHttpResponse.getHeader(key);
        return "";
    }

    @Override
    public List<String> getHeaders(String key) {
        if (mHttpResponse != null)
            return mHttpResponse.getHeaders(key);
        // Returns a fresh empty list on each call, so a caller that modifies it affects nothing
        // shared.
        return new ArrayList<>(0);
    }

    @Override
    public void close() {
        if (mHttpResponse != null)
            mHttpResponse.close();
    }
}
