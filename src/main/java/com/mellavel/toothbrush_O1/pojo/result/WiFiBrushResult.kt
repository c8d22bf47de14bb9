/*
 * Result wrapper whose data is one Wi-Fi brush's status and settings.
 */
package com.mellavel.toothbrush_O1.pojo.result

class WiFiBrushResult : BaseResult() {
    var data: WiFiBrushInfo? = null
}
