/*
 * Display name paired with a mutable selection flag that starts false.
 */
package com.mellavel.toothbrush_O1.pojo

class NameItem(
    val name: String,
    var selected: Boolean = false
)
