/*
 * Abstract base for parsed reply payloads; it adds nothing to ResponseData.
 */
package com.mellavel.toothbrush_O1.pojo

abstract class BaseRespData : ResponseData
