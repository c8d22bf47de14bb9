/*
 * Concrete subclass that adds nothing, so the field storage of AbsRequestParams can be
 * instantiated.
 */
package com.mellavel.toothbrush_O1.download.net.request;

public class RequestParamsWrapper extends AbsRequestParams {

}
