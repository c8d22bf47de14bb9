/*
 * Formats numbers for display with a fixed decimal point.
 */
package com.mellavel.toothbrush_O1.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class MathUtils {
    companion object {

        fun m2(f: Double): String {
            // "#.00" always shows two decimals but drops a leading zero, so 0.5 gives ".50" and
            // 3.14159 gives "3.14". Locale.US forces '.' as the separator on every device, and
            // DecimalFormat's default HALF_EVEN rounding applies.
            val decimalFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
            return decimalFormat.format(f)
        }

    }
}
