/*
 * Holds the data of one request in plain fields and implements IRequestParams with simple getters
 * and setters. Headers, params and upload files are collections created by the first add call, so
 * their getters return null until then. Adding a key that already exists replaces the earlier
 * value, while upload files may repeat. Beyond the interface, it adds setters for the progress
 * listener, the cancel flag and the download file.
 */
package com.mellavel.toothbrush_O1.download.net.request;

import com.mellavel.toothbrush_O1.download.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsRequestParams implements IRequestParams {
    private String mUrl;
    private String mContentType;
    private Object mBody;
    /**
     * Created on the first add; getHeaders returns this live map, so callers can change it
     * directly.
     */
    private Map<String, Object> mHeaders;
    private Map<String, Object> mParams;
    private List<File> mUploadFiles;
    private IHttpRequestProgressListener mRequestProgressListener;
    private File mDownloadFile;
    /**
     * Stays false until setCanCancel is called.
     */
    private boolean mIsCanCancel;


    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public Object getBody() {
        return mBody;
    }

    public void setBody(Object body) {
        mBody = body;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    /**
     * Shared by both header add methods. An addHeaders call with an empty map still creates the
     * map, so afterwards getHeaders returns an empty map rather than null.
     */
    private void checkHeader() {
        if (mHeaders == null)
            mHeaders = new HashMap<>(2);
    }

    @Override
    public void addHeader(String key, Object value) {
        checkHeader();
        mHeaders.put(key, value);
    }

    @Override
    public void addHeaders(Map<String, ? extends Object> headers) {
        checkHeader();
        // Copying is skipped whenever CollectionUtils.isEmpty reports the argument as empty.
        if (!CollectionUtils.isEmpty(headers))
            mHeaders.putAll(headers);
    }

    @Override
    public Map<String, Object> getParams() {
        return mParams;
    }

    private void checkParams() {
        if (mParams == null)
            mParams = new HashMap<>(2);
    }

    @Override
    public void addParams(String key, Object value) {
        checkParams();
        // put replaces any value already stored under key, so the last call for a key wins.
        mParams.put(key, value);
    }

    @Override
    public void addParams(Map<String, ? extends Object> params) {
        checkParams();
        if (!CollectionUtils.isEmpty(params))
            mParams.putAll(params);
    }

    @Override
    public List<File> getUploadFiles() {
        return mUploadFiles;
    }

    private void checkUpload() {
        if (mUploadFiles == null)
            mUploadFiles = new ArrayList<>(2);
    }

    @Override
    public void addUploadFile(File file) {
        checkUpload();
        // Uses list semantics: adding the same File twice stores it twice.
        mUploadFiles.add(file);
    }

    @Override
    public void addUploadFiles(List<File> fileList) {
        checkUpload();
        if (!CollectionUtils.isEmpty(fileList))
            mUploadFiles.addAll(fileList);
    }

    public IHttpRequestProgressListener getRequestProgressListener() {
        return mRequestProgressListener;
    }

    public void setHttpRequestProgressListener(IHttpRequestProgressListener requestProgressListener) {
        mRequestProgressListener = requestProgressListener;
    }

    public boolean isCanCancel() {
        return mIsCanCancel;
    }

    public void setCanCancel(boolean canCancel) {
        mIsCanCancel = canCancel;
    }

    public File getDownloadFile() {
        return mDownloadFile;
    }

    public void setDownloadFile(File file) {
        mDownloadFile = file;
    }
}
