/*
 * Response type whose fromJson ignores the input and keeps no fields.
 */
package com.mellavel.toothbrush_O1.pojo

class SendEmailYzmResult: ResponseData{
    override fun fromJson(jsonObjOrArray: Any) {
    }
}
