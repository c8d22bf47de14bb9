/*
 * Contract for a parsed result that carries a status code, a message, the raw text and a success
 * check.
 */
package com.mellavel.toothbrush_O1.download.net.response;

public interface IBaseResult {

    int getCode();

    void setCode(int code);

    String getMessage();

    void setMessage(String message);

    void setRaw(String raw);

    /**
     * 请求是否成功
     *
     * @return true 成功
     */
    boolean isSuccessful();
}
