/*
 * Payload type for replies whose data is ignored; its fromJson does nothing.
 */
package com.mellavel.toothbrush_O1.pojo

class CommResult : ResponseData {
    override fun fromJson(jsonObjOrArray: Any) {
    }
}
