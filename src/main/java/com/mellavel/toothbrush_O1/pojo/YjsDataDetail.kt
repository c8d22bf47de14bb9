/*
 * Implements ResponseData with a fromJson that reads nothing from its input.
 */
package com.mellavel.toothbrush_O1.pojo

class YjsDataDetail : ResponseData {

    override fun fromJson(jsonObjOrArray: Any) {
    }

}
