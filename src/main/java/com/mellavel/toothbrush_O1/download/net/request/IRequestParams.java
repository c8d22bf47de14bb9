/*
 * Describes the data of an HTTP request: URL, content type, body, headers, params and upload
 * files. Headers, params and files are added through add methods rather than replaced as a whole.
 * The listener, cancel flag and download file are read-only here, so setting them needs a concrete
 * class such as AbsRequestParams.
 */
package com.mellavel.toothbrush_O1.download.net.request;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IRequestParams {
    public String getUrl();

    public void setUrl(String url);

    public String getContentType();

    public void setContentType(String contentType);

    public Object getBody();

    public void setBody(Object body);

    public Map<String, Object> getHeaders();

    public void addHeader(String key, Object value);

    public void addHeaders(Map<String, ? extends Object> headers);

    public Map<String, Object> getParams();

    public void addParams(String key, Object value);

    public void addParams(Map<String, ? extends Object> params);

    public List<File> getUploadFiles();

    public void addUploadFile(File file);

    public void addUploadFiles(List<File> files);

    public IHttpRequestProgressListener getRequestProgressListener();

    public boolean isCanCancel();

    public File getDownloadFile();

}
