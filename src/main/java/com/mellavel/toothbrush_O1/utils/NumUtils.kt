/*
 * Computes checksums: a 16-bit CRC over a byte list and a lowercase hex MD5 of a UTF-8 string.
 * Neither keeps state between calls.
 */
package com.mellavel.toothbrush_O1.utils

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList

object NumUtils {
    /**
     * Bitwise CRC-16, least significant bit first, starting at 0xFFFF with no final XOR. The
     * result stays within 16 bits, and an empty list returns 65535.
     */
    fun getCRC(bytes: ArrayList<Byte>): Int {
        var crc = 0xffff // 预设值
        for (i in bytes.indices) {
            // Masking with 0xFF stops a negative byte such as -1 from sign-extending, so it is
            // mixed in as 255.
            crc = crc xor (bytes[i].toInt() and 0x00ff)
            for (j in 0..7) {
                if ((crc and 0x0001) != 0) {
                    crc = crc shr 1
                    crc = crc xor 0xa001
                } else {
                    crc = crc shr 1
                }
            }
        }
        return crc
    }

    /**
     * Returns 32 lowercase hex characters, because the digest is 16 bytes at two characters each.
     */
    fun getMD5Str(str: String): String {
        var messageDigest: MessageDigest? = null
        try {
            messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.reset()
            messageDigest.update(str.toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            println("NoSuchAlgorithmException caught!")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val byteArray = messageDigest!!.digest()
        val md5StrBuff = StringBuffer()
        for (i in byteArray.indices) {
            // toHexString drops leading zeros, so a byte of 0x0A prints "a" and is padded to "0a".
            // Masking with 0xFF turns a negative byte -1 into "ff".
            if (Integer.toHexString(0xFF and byteArray[i].toInt()).length == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF and byteArray[i].toInt()))
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF and byteArray[i].toInt()))
            }
        }
        return md5StrBuff.toString().toLowerCase()
    }
}
