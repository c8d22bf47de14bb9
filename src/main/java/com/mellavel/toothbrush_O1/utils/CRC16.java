/*
 * Computes a 16-bit checksum starting from 0xFFFF. Each loop step handles one byte: it swaps the
 * register's halves, mixes in the byte, and folds shifted copies back in. The short overloads just
 * cast the int result.
 */
package com.mellavel.toothbrush_O1.utils;

/**
 * 16位自定义位数的校验函数
 */
public class CRC16{

    public static int crc16(byte[] bytes) {
        return crc16(bytes, bytes.length);
    }
    public static int crc16(byte[] bytes, int len) {
        int crc = 0xFFFF;          // initial value
        for (int index = 0 ; index < len; index++) {
            crc = ((crc << 8) | (crc >>> 8)) & 0xffff;
            // Masking with 0xff stops negative bytes from sign-extending into the high bits.
            crc ^= bytes[index] & 0xff;
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        // A single zero byte gives 0xE1F0. The swap keeps 0xFFFF, the >>4 step gives 0xFFF0, the
        // <<12 step adds nothing, and the <<5 step xors in 0x1E00.
        return crc & 0xffff;
    }

    public static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0xFFFF;          // initial value
        for (int index = offset ; index < length; index++) {
            crc = ((crc << 8) | (crc >>> 8)) & 0xffff;
            crc ^= bytes[index] & 0xff;
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        return crc & 0xffff;
    }
    public static short crc16_short(byte[] bytes) {
        return crc16_short(bytes, 0, bytes.length);
    }
    public static short crc16_short(byte[] bytes, int len) {
        return (short)crc16(bytes, len);
    }
    public static short crc16_short(byte[] bytes, int offset, int length) {
        return (short)crc16(bytes, offset, length);
    }

}
