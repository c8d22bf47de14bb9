/*
 * Response type whose fromJson ignores its input and keeps no fields.
 */
package com.mellavel.toothbrush_O1.pojo

class RegisterResult: ResponseData{
    override fun fromJson(jsonObjOrArray: Any) {
    }
}
