/*
 * Download progress callback; extending IFileListener gives implementers its STATE_ codes without
 * qualification.
 */
package com.mellavel.toothbrush_O1.download.net;

import java.io.File;

public interface IDownloadFileListener extends IFileListener {
    void onDownloadProgress(AppRequestParamsWrapper resParam, File file, long curSize, long totalSize, int state, String msg);
}
