/*
 * Builds a fresh mutable list on every access. The list holds the soft, medium, strong, ultra and
 * auto levels in that display order, each with its label resource. Callers may modify their copy
 * without affecting later reads.
 */
@file:JvmName("StrengthLevelKt")

package com.mellavel.toothbrush_O1.pojo

import com.mellavel.toothbrush_O1.R

val strengthSettingList
    get(): MutableList<StrengthLevel> {
        val list = mutableListOf<StrengthLevel>()
        list.add(StrengthLevel(Level.SOFT.value, R.string.strength_level_soft))
        list.add(StrengthLevel(Level.MEDIUM.value, R.string.strength_level_medium))
        list.add(StrengthLevel(Level.STRONG.value, R.string.strength_level_strong))
        list.add(StrengthLevel(Level.ULTRA.value, R.string.strength_level_ultra))
        list.add(StrengthLevel(Level.AUTO.value, R.string.strength_level_atuo))
        return list
    }
