/*
 * Each level carries an Int value: SOFT to ULTRA rise by 25 up to 100, and AUTO is 255.
 */
package com.mellavel.toothbrush_O1.pojo

enum class Level(
    val value: Int
) {
    SOFT(25),
    MEDIUM(50),
    STRONG(75),
    ULTRA(100),
    AUTO(255)
}
