/*
 * Common view of an HTTP reply: status, headers, body access in three forms and close, plus the
 * request parameters that produced it.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface IHttpResponse {
    /**
     * HttpResponse.code() returns this when there is no underlying response.
     */
    int FLAG_INVALID = -1;
    byte[] EMPTY_BYTE_ARRAY = new byte[0];

    IRequestParams getRequestParams();

    boolean isSuccessful();

    boolean isRedirect();

    int code();

    String message();

    long contentLength();

    String contentType();

    InputStream byteStream();

    byte[] bytes() throws IOException;

    String string() throws IOException;

    String getHeader(String name);

    List<String> getHeaders(String name);

    void close();
}
