/*
 * Contract for payloads that fill themselves from a parsed JSON object or array.
 */
package com.mellavel.toothbrush_O1.pojo

interface ResponseData {

    fun fromJson(jsonObjOrArray: Any)
}
