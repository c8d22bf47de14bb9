/*
 * Presents request data through the AbsRequestParams API while optionally routing every read and
 * write to another IRequestParams given at construction. Each accessor checks the wrapped object:
 * if one is present the call goes to it, otherwise to the fields inherited from AbsRequestParams.
 * A wrapper built with no argument or with null therefore behaves like a plain AbsRequestParams.
 * Because writes go through to the wrapped object, anyone else holding that object sees the URL,
 * headers, params and files set here.
 */
package com.mellavel.toothbrush_O1.download.net;

import com.mellavel.toothbrush_O1.download.net.request.AbsRequestParams;
import com.mellavel.toothbrush_O1.download.net.request.IHttpRequestProgressListener;
import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AppRequestParamsWrapper extends AbsRequestParams {
    /**
     * Assigned only in the constructor, so whether calls delegate or use the inherited fields is
     * fixed for the object's whole life; null means the inherited fields are used.
     */
    private IRequestParams mRequestParams;

    /**
     * Leaves the wrapped object null, so all state lives in the inherited AbsRequestParams fields.
     */
    public AppRequestParamsWrapper() {

    }

    /**
     * Passing null is allowed and behaves the same as the no-argument constructor.
     */
    public AppRequestParamsWrapper(IRequestParams requestParams) {
        mRequestParams = requestParams;
    }

    @Override
    public String getUrl() {
        if (mRequestParams != null)
            return mRequestParams.getUrl();
        // With nothing wrapped this reads the inherited field, which is null until setUrl stores a
        // value here.
        return super.getUrl();
    }

    @Override
    public void setUrl(String url) {
        if (mRequestParams != null)
            mRequestParams.setUrl(url);
        else
            super.setUrl(url);
    }

    @Override
    public String getContentType() {
        if (mRequestParams != null)
            return mRequestParams.getContentType();
        return super.getContentType();
    }

    @Override
    public void setContentType(String contentType) {
        if (mRequestParams != null)
            mRequestParams.setContentType(contentType);
        else
            super.setContentType(contentType);
    }

    @Override
    public Object getBody() {
        if (mRequestParams != null)
            return mRequestParams.getBody();
        return super.getBody();
    }

    @Override
    public void setBody(Object body) {
        if (mRequestParams != null)
            mRequestParams.setBody(body);
        else
            super.setBody(body);

    }

    @Override
    public Map<String, Object> getHeaders() {
        // On the inherited path this is the live field, which stays null until the first addHeader
        // or addHeaders call.
        if (mRequestParams != null)
            return mRequestParams.getHeaders();
        return super.getHeaders();
    }

    @Override
    public void addHeader(String key, Object value) {
        if (mRequestParams != null)
            mRequestParams.addHeader(key, value);
        else
            super.addHeader(key, value);
    }

    @Override
    public void addHeaders(Map<String, ? extends Object> headers) {
        if (mRequestParams != null)
            mRequestParams.addHeaders(headers);
        else
            super.addHeaders(headers);

    }

    @Override
    public Map<String, Object> getParams() {
        // On the inherited path this is null until a params add method has run once.
        if (mRequestParams != null)
            return mRequestParams.getParams();
        return super.getParams();

    }

    @Override
    public void addParams(String key, Object value) {
        if (mRequestParams != null)
            mRequestParams.addParams(key, value);
        else
            super.addParams(key, value);

    }

    @Override
    public void addParams(Map<String, ? extends Object> params) {
        if (mRequestParams != null)
            mRequestParams.addParams(params);
        else
            super.addParams(params);

    }

    @Override
    public List<File> getUploadFiles() {
        // On the inherited path this is null until addUploadFile or addUploadFiles has run once.
        if (mRequestParams != null)
            return mRequestParams.getUploadFiles();
        return super.getUploadFiles();
    }

    @Override
    public void addUploadFile(File file) {
        if (mRequestParams != null)
            mRequestParams.addUploadFile(file);
        else
            super.addUploadFile(file);

    }

    @Override
    public void addUploadFiles(List<File> fileList) {
        if (mRequestParams != null)
            mRequestParams.addUploadFiles(fileList);
        else
            super.addUploadFiles(fileList);

    }

    /**
     * IRequestParams has no setters for the listener, cancel flag and download file, so they reach
     * a wrapped AbsRequestParams only; a wrapped object of another kind keeps its own values.
     */
    @Override
    public IHttpRequestProgressListener getRequestProgressListener() {
        if (mRequestParams != null)
            return mRequestParams.getRequestProgressListener();
        return super.getRequestProgressListener();
    }

    @Override
    public void setHttpRequestProgressListener(IHttpRequestProgressListener requestProgressListener) {
        // instanceof is false for null, so with no wrapped object the listener lands in the
        // inherited field, matching the null check the other methods use.
        if (mRequestParams instanceof AbsRequestParams)
            ((AbsRequestParams) mRequestParams).setHttpRequestProgressListener(requestProgressListener);
        else
            super.setHttpRequestProgressListener(requestProgressListener);
    }

    @Override
    public boolean isCanCancel() {
        if (mRequestParams != null)
            return mRequestParams.isCanCancel();
        return super.isCanCancel();
    }

    @Override
    public void setCanCancel(boolean canCancel) {
        // The same instanceof rule applies: a null wrapped object sends the flag to the inherited
        // field.
        if (mRequestParams instanceof AbsRequestParams)
            ((AbsRequestParams) mRequestParams).setCanCancel(canCancel);
        else
            super.setCanCancel(canCancel);
    }

    @Override
    public File getDownloadFile() {
        if (mRequestParams != null)
            return mRequestParams.getDownloadFile();
        return super.getDownloadFile();
    }

    @Override
    public void setDownloadFile(File file) {
        // The same instanceof rule applies: a null wrapped object sends the file to the inherited
        // field.
        if (mRequestParams instanceof AbsRequestParams)
            ((AbsRequestParams) mRequestParams).setDownloadFile(file);
        else
            super.setDownloadFile(file);
    }
}
