/*
 * Wraps an OkHttp response whose body was already read into a byte array, so bytes() serves that
 * array while string() and byteStream() throw.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import okhttp3.Response;

public class HttpByteArrayResponse extends HttpResponse {
    /**
     * Set only by the constructor and handed back as the same reference by bytes(), or null if the
     * caller passed null.
     */
    private byte[] mBytes;

    public HttpByteArrayResponse(IRequestParams params, Response response, byte[] bytes) {
        super(params, response);
        mBytes = bytes;
    }

    @Override
    public final String string() throws IOException {
        throw new UnsupportedEncodingException();
    }

    @Override
    public final InputStream byteStream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] bytes() throws IOException {
        return mBytes;
    }

}
