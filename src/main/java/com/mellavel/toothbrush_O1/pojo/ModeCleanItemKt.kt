/*
 * Turns ModeClean constants into display items by resolving their strings through a Context, and
 * maps a command id back to its constant. The O2 list holds five modes without COMFORT, and the O1
 * list adds COMFORT last. Java callers reach these functions through the class ModeCleanItemKt.
 */
@file:JvmName("ModeCleanItemKt")

package com.mellavel.toothbrush_O1.pojo

import android.content.Context

/**
 * Resolves the strings each time it is called, so the text follows the Context's current
 * resources.
 */
fun ModeClean.parse(context: Context): ModeCleanItem {
    val name = context.getString(nameResId)
    val desc = context.getString(desResId)
    return ModeCleanItem(name, desc, iconResId, cmdId)
}

fun getO2CleanItems(context: Context): List<ModeCleanItem> {
    val items = arrayListOf<ModeCleanItem>()
        .apply {
            add(ModeClean.AUTO.parse(context))
            add(ModeClean.CLEAN.parse(context))
            add(ModeClean.WHITE.parse(context))
            add(ModeClean.SENSITIVE.parse(context))
            add(ModeClean.KNEAD.parse(context))
        }
    return items
}


fun getO1CleanItems(context: Context): List<ModeCleanItem> {
    val items = arrayListOf<ModeCleanItem>()
        .apply {
            add(ModeClean.AUTO.parse(context))
            add(ModeClean.CLEAN.parse(context))
            add(ModeClean.WHITE.parse(context))
            add(ModeClean.SENSITIVE.parse(context))
            add(ModeClean.KNEAD.parse(context))
            add(ModeClean.COMFORT.parse(context))
        }
    return items
}

/**
 * Returns null for any id outside 0x01..0x06; for example, 0x07 gives null.
 */
fun getCleanModeByCmd(cmdId: Int): ModeClean? {
    return when (cmdId) {
        ModeClean.AUTO.cmdId -> ModeClean.AUTO
        ModeClean.CLEAN.cmdId -> ModeClean.CLEAN
        ModeClean.WHITE.cmdId -> ModeClean.WHITE
        ModeClean.SENSITIVE.cmdId -> ModeClean.SENSITIVE
        ModeClean.KNEAD.cmdId -> ModeClean.KNEAD
        ModeClean.COMFORT.cmdId -> ModeClean.COMFORT
        else -> {
            null
        }
    }
}
