/*
 * Wraps an OkHttp request body to report upload progress. Content type and length pass straight
 * through; writeTo puts a counting sink between the wrapped body and OkHttp's sink, and each chunk
 * passing through reports the running total, the full length and a done flag to the listener.
 */
package com.mellavel.toothbrush_O1.download;

import com.mellavel.toothbrush_O1.download.net.request.RequestProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far while it is sent.
 */
public class RequestProgressBody extends RequestBody {
    private final RequestBody body;
    private final RequestProgressListener listener;

    public RequestProgressBody(RequestBody body, RequestProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Done is true only when the count equals contentLength; with an unknown length of
                // -1 it never is.
                listener.onRequestProgress(written, total, written == total);
            }
        });
        body.writeTo(counting);
        // Pushes bytes still held in the outer buffer through the counting sink, so the last chunk
        // is sent and reported.
        counting.flush();
    }
}
