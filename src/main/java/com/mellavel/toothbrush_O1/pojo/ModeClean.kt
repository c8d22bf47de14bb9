/*
 * Lists the cleaning modes, each pairing a name string, a description string, an icon drawable and
 * a command id from 0x01 to 0x06.
 */
package com.mellavel.toothbrush_O1.pojo

import com.mellavel.toothbrush_O1.R

/**
 * getCleanModeByCmd matches on cmdId, so every mode needs a distinct value.
 */
enum class ModeClean(
    val nameResId: Int,
    val desResId: Int,
    val iconResId: Int,
    val cmdId: Int,
) {
    AUTO(
        R.string.tab_dev_mode_zsy,
        R.string.tab_dev_mode_zsy_dec,
        R.drawable.icon_24_mode_zsy,
        0x01
    ),
    CLEAN(
        R.string.tab_dev_mode_qj,
        R.string.tab_dev_mode_qj_dec,
        R.drawable.icon_24_mode_qingjie,
        0x02
    ),
    WHITE(
        R.string.tab_dev_mode_white,
        R.string.tab_dev_light_dec,
        R.drawable.icon_gray_sum,
        0x03
    ),
    SENSITIVE(
        R.string.tab_dev_mode_mingan,
        R.string.tab_dev_mode_mingan_dec,
        R.drawable.icon_24_mode_mingan,
        0x04
    ),
    COMFORT(
        R.string.tab_dev_mode_shuhuan,
        R.string.tab_dev_mode_shuhuan_dec,
        R.drawable.icon_24_mode_shuhuan,
        0x05
    ),
    KNEAD(
        R.string.tab_dev_mode_anmo,
        R.string.tab_dev_mode_anmo_dec,
        R.drawable.icon_24_mode_anmo,
        0x06
    );
}
