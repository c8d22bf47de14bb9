/*
 * Rounds chart-style maximums up to a tidy value that is strictly larger than the input. The
 * single-argument form steps by the magnitude of the leading digit; the two-argument form steps by
 * a given multiple.
 */
package com.mellavel.toothbrush_O1.utils

import kotlin.math.pow

class FormatUtils {
    companion object {
        /**
         * For example, 347.5 gives intMax 347 of length 3, so gaus is 100. 347.5 / 100 truncates
         * to 3, plus 1 gives 4, for 400. An exact 300 also gives 400, and 7.3 gives 8.
         */
        fun formatValue(maxValue: Double): Double {
            val intMax = maxValue.toInt()
            val maxLength = intMax.toString().length
            return when (maxLength) {
                1 -> {
                    (intMax + 1).toDouble()
                }
                else -> {
                    val gaus = 10.0.pow(maxLength - 1)
                    val result = (maxValue / gaus).toInt() + 1
                    gaus * result
                }
            }
        }

        fun formatValue(value: Double, multiple: Double): Double {
            // Finds the smallest positive multiple strictly above value: value 23 with multiple 5
            // gives 25. If no multiple exceeds value within Int.MAX_VALUE steps, for example a
            // zero multiple, value itself is returned.
            for (i in 1..Int.MAX_VALUE) {
                val result = i * multiple
                if (result > value) return result.toDouble()
            }
            return value
        }
    }
}
