/*
 * Open list-row model holding a fixed name, a mutable checked flag and a tag of any type.
 */
package com.mellavel.toothbrush_O1.pojo

open class DialogListItem(name: String, checked: Boolean, tag: Any?) {
    val name: String
    var checked = false
    var tag: Any? = null

    init {
        this.name = name
        this.checked = checked
        this.tag = tag
    }
}
