/*
 * Converts between Java numbers and byte arrays with ByteBuffer, in big-endian (network) or
 * little-endian order.
 */
package com.mellavel.toothbrush_O1.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FormatTransfer {
    /**
     * Written in ByteBuffer's default big-endian order, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] htonl(int i) {
        return ByteBuffer.allocate(4).putInt(i)
                .order(ByteOrder.BIG_ENDIAN)
                .array();
    }

    public static byte[] htons(short s) {
        return ByteBuffer.allocate(2).putShort(s)
                .order(ByteOrder.BIG_ENDIAN)
                .array();
    }

    /**
     * Reads two bytes at offset, most significant first, as a signed value, so {0xFF, 0xFE} gives
     * -2. It throws if fewer than two bytes remain.
     */
    public static short ntohs(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 2)
                .order(ByteOrder.BIG_ENDIAN)
                .getShort();
    }

    public static int ntohl(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4)
                .order(ByteOrder.BIG_ENDIAN)
                .getInt();
    }

    public static byte[] stol(short s) {
        return ByteBuffer.allocate(2).putShort(s)
                .order(ByteOrder.LITTLE_ENDIAN)
                .array();
    }

    /**
     * Least significant byte first, so {0x34, 0x12} gives 0x1234.
     */
    public static short ltos(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort();
    }
    /**
     * The order is set before putFloat, so 1.0f becomes {0x00, 0x00, 0x80, 0x3F}.
     */
    public static byte[] ftol(float f) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(f)
                .array();
    }

    public static float ltof(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getFloat();
    }
}
