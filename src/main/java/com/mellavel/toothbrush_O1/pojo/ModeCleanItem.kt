/*
 * Cleaning mode with its text already resolved, plus its icon resource and command id.
 */
package com.mellavel.toothbrush_O1.pojo

class ModeCleanItem(
    val name: String,
    val desc: String,
    val icon: Int,
    val cmdId: Int,
)
