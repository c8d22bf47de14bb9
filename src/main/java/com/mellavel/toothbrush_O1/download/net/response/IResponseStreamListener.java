/*
 * Adds no members to IResponseListener; it only gives the stream case its own type.
 */
package com.mellavel.toothbrush_O1.download.net.response;

import com.mellavel.toothbrush_O1.download.IResponseListener;

public interface IResponseStreamListener extends IResponseListener {
}
