/*
 * Holds a response body that was already decoded to a string, which string() returns; byteStream()
 * and bytes() throw instead of touching the OkHttp body.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import okhttp3.Response;

public class HttpStringResponse extends HttpResponse {
    /**
     * Supplied by the constructor; string() returns it without reading the wrapped response, so
     * the OkHttp body need not still be open.
     */
    private String mResult;

    public HttpStringResponse(IRequestParams params, Response response, String result) {
        super(params, response);
        mResult = result;
    }

    @Override
    public final InputStream byteStream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final byte[] bytes() throws IOException {
        throw new UnsupportedEncodingException();
    }


    @Override
    public String string() throws IOException {
        return mResult;
    }

}
