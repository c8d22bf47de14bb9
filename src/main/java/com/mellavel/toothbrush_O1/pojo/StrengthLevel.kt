/*
 * Pairs a strength level value with the string resource id for its label.
 */
package com.mellavel.toothbrush_O1.pojo

class StrengthLevel(val level: Int, val resId: Int)
