/*
 * Marks a response whose body is read only through the inherited byteStream(); string() and
 * bytes() both throw UnsupportedEncodingException.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Response;

public class HttpStreamResponse extends HttpResponse {
    /**
     * Adds no state, so byteStream() and all status and header data come from HttpResponse.
     */
    public HttpStreamResponse(IRequestParams params, Response response) {
        super(params, response);
    }

    @Override
    public final String string() throws IOException {
        throw new UnsupportedEncodingException();
    }

    @Override
    public final byte[] bytes() throws IOException {
        throw new UnsupportedEncodingException();
    }

}
