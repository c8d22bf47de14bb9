/*
 * Holds an emotion option's resource id, name and mutable selection flag.
 */
package com.mellavel.toothbrush_O1.pojo

class EmotionItem(
    val resId: Int,
    val name: String,
    var isSelected: Boolean = false
) {

}
