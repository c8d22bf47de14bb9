/*
 * Pairs a resource id with a data type code, and both values are read-only.
 */
package com.mellavel.toothbrush_O1.pojo.home

class DataShowEntity(
    val resId: Int,
    val dataType: Int
)
