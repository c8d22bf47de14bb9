/*
 * Response type that accepts any payload and parses nothing from it.
 */
package com.mellavel.toothbrush_O1.pojo

class VoidResult : ResponseData {
    override fun fromJson(jsonObjOrArray: Any) {

    }
}
