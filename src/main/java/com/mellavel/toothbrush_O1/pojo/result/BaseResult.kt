package com.mellavel.toothbrush_O1.pojo.result

/**
 * The envelope every reply carries, {code, success, message}, parsed by Gson; result classes with
 * a data part extend it.
 */
open class BaseResult {
    var code: String? = null
    var success: Boolean = false
    var message: String? = null
}
