/*
 * State codes and log tags for the download code, kept in a companion object so they are read as
 * DownloadConstants.X; STATE_INSTALLING and STATE_INSTALL_FAILED differ from STATE_FINISH only in
 * their lowest bits.
 */
package com.mellavel.toothbrush_O1.download

class DownloadConstants {
    companion object {
        const val TAG = "download"
        const val TAG_DOWNLOAD_ITEM = "download_item"

        const val STATE_DOWNLOAD_NONE = 0x00000000
        const val STATE_DOWNLOADING = 0x00010000
        const val STATE_RESUME = 0x00060000
        const val STATE_PAUSE = 0x00004000
        const val STATE_FINISH = 0x00002000
        const val STATE_NEW_VERSION = 0x00007000
        const val STATE_FAILED = 0x00005000
        const val STATE_INSTALLING = 0x00002001
        const val STATE_INSTALL_FAILED = 0x00002002
        const val STATE_INSTALLED = 0x00003000
    }
}
