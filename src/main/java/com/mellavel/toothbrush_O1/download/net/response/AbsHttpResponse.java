/*
 * Empty abstract base that the HttpResponse classes extend to implement IHttpResponse.
 */
package com.mellavel.toothbrush_O1.download.net.response;

public abstract class AbsHttpResponse implements IHttpResponse {
}
