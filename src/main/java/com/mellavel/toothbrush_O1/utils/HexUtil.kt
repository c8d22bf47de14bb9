package com.mellavel.toothbrush_O1.utils

import java.nio.ByteBuffer

/**
 * Byte helpers for the brush's BLE frames.
 */
object HexUtil {

    /** "3f" -> 0x3F */
    fun hexToByte(hex: String): Byte = hex.toInt(16).toByte()

    /** Bytes as hex text, "01 A0 ..." with spaces when [addSpace]. */
    fun formatHexString(data: ByteArray?, addSpace: Boolean): String {
        if (data == null) return ""
        return data.joinToString(if (addSpace) " " else "") { String.format("%02X", it) }
    }

    /** The big-endian IEEE float in bytes [offset, offset + 4), widened to Double. */
    fun getFloat(bytes: ByteArray, offset: Int): Double = ByteBuffer.wrap(bytes, offset, 4).float.toDouble()

    /** Two bytes, high then low, as an unsigned value. */
    fun twoByteToUnsignedInt(high: Byte, low: Byte): Long = ((high.toInt() and 0xFF) shl 8 or (low.toInt() and 0xFF)).toLong()

    fun byteToInt(b: Byte): Int = b.toInt() and 0xFF
}
