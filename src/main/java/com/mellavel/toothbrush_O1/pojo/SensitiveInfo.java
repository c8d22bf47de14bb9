/*
 * Keeps 32 slots, each an int used as a bit set over the five item flags 1, 2, 4, 8 and 16, so a
 * slot records which items are on at that position. Slots are filled either from four bytes per
 * item with setValues(byte...) or from one 32-bit int with setValues(int, int).
 * convertValues(int[]) packs the slots back into four bytes per item, using the byte layout, for
 * 20 bytes in all. convertWiFiData turns the same slots into one string of 0s and 1s per item.
 */
package com.mellavel.toothbrush_O1.pojo;

import java.util.HashMap;
import java.util.Map;

public class SensitiveInfo {
    /**
     * Indexes 0 to 31 are the slot positions; the static converters read all 32 indexes, so any
     * array passed to them needs at least 32 entries.
     */
    private int[] mValues = new int[32];

    /**
     * Returns the live array, so a caller's writes to it change this object's slots.
     */
    public int[] getValues() {
        return mValues;
    }

    /**
     * Copies values.length entries from the start; more than 32 throws IndexOutOfBoundsException,
     * and fewer leave the remaining slots unchanged.
     */
    public void copyValues(int[] values) {
        System.arraycopy(values, 0, mValues, 0, values.length);
    }

    /**
     * Each of the five setters that follow passes a fixed item flag to setValues: 1, 2, 4, 8 and
     * 16 in order.
     */
    public void setZhuyaData(byte b1, byte b2, byte b3, byte b4) {
        setValues(b1, b2, b3, b4, 1);
    }

    public void setYytsData(byte b1, byte b2, byte b3, byte b4) {
        setValues(b1, b2, b3, b4, 2);
    }

    public void setMigqyData(byte b1, byte b2, byte b3, byte b4) {
        setValues(b1, b2, b3, b4, 4);
    }

    public void setGgzlData(byte b1, byte b2, byte b3, byte b4) {
        setValues(b1, b2, b3, b4, 8);
    }

    public void setYtfgData(byte b1, byte b2, byte b3, byte b4) {
        setValues(b1, b2, b3, b4, 16);
    }

    /**
     * Each of the 32 bits in the four bytes sets or clears the item flag in one slot, and the
     * bytes do not share a bit order: b1 runs from slot 0 at 0x80 to slot 7 at 0x01, b2 from slot
     * 31 at 0x80 to slot 24 at 0x01, b3 from slot 23 at 0x01 to slot 16 at 0x80, and b4 from slot
     * 15 at 0x80 to slot 8 at 0x01. For example, b1 = 0x81 with item 2 adds 2 to slots 0 and 7 and
     * removes it from slots 1 to 6.
     */
    public void setValues(byte b1, byte b2, byte b3, byte b4, int item) {
        mValues[7] = changeItem((b1 & 0x01) != 0, mValues[7], item);
        mValues[6] = changeItem((b1 & 0x02) != 0, mValues[6], item);
        mValues[5] = changeItem((b1 & 0x04) != 0, mValues[5], item);
        mValues[4] = changeItem((b1 & 0x08) != 0, mValues[4], item);
        mValues[3] = changeItem((b1 & 0x10) != 0, mValues[3], item);
        mValues[2] = changeItem((b1 & 0x20) != 0, mValues[2], item);
        mValues[1] = changeItem((b1 & 0x40) != 0, mValues[1], item);
        mValues[0] = changeItem((b1 & 0x80) != 0, mValues[0], item);

        mValues[31] = changeItem((b2 & 0x80) != 0, mValues[31], item);
        mValues[30] = changeItem((b2 & 0x40) != 0, mValues[30], item);
        mValues[29] = changeItem((b2 & 0x20) != 0, mValues[29], item);
        mValues[28] = changeItem((b2 & 0x10) != 0, mValues[28], item);
        mValues[27] = changeItem((b2 & 0x08) != 0, mValues[27], item);
        mValues[26] = changeItem((b2 & 0x04) != 0, mValues[26], item);
        mValues[25] = changeItem((b2 & 0x02) != 0, mValues[25], item);
        mValues[24] = changeItem((b2 & 0x01) != 0, mValues[24], item);

        // b3 is read from its low bit up, unlike the other three bytes, so its 0x01 lands in slot
        // 23.
        mValues[23] = changeItem((b3 & 0x01) != 0, mValues[23], item);
        mValues[22] = changeItem((b3 & 0x02) != 0, mValues[22], item);
        mValues[21] = changeItem((b3 & 0x04) != 0, mValues[21], item);
        mValues[20] = changeItem((b3 & 0x08) != 0, mValues[20], item);
        mValues[19] = changeItem((b3 & 0x10) != 0, mValues[19], item);
        mValues[18] = changeItem((b3 & 0x20) != 0, mValues[18], item);
        mValues[17] = changeItem((b3 & 0x40) != 0, mValues[17], item);
        mValues[16] = changeItem((b3 & 0x80) != 0, mValues[16], item);

        mValues[15] = changeItem((b4 & 0x80) != 0, mValues[15], item);
        mValues[14] = changeItem((b4 & 0x40) != 0, mValues[14], item);
        mValues[13] = changeItem((b4 & 0x20) != 0, mValues[13], item);
        mValues[12] = changeItem((b4 & 0x10) != 0, mValues[12], item);
        mValues[11] = changeItem((b4 & 0x08) != 0, mValues[11], item);
        mValues[10] = changeItem((b4 & 0x04) != 0, mValues[10], item);
        mValues[9] = changeItem((b4 & 0x02) != 0, mValues[9], item);
        mValues[8] = changeItem((b4 & 0x01) != 0, mValues[8], item);
    }

    /**
     * Here bit n of value maps straight to slot n, which is not the layout that setValues(byte...)
     * and convertValues use. For example, value 0x101 with item 4 adds 4 to slots 0 and 8 and
     * removes it from the other 30 slots.
     */
    public void setValues(int value, int item) {
        mValues[0] = changeItem((value & 0x01) != 0, mValues[0], item);
        mValues[1] = changeItem((value & 0x02) != 0, mValues[1], item);
        mValues[2] = changeItem((value & 0x04) != 0, mValues[2], item);
        mValues[3] = changeItem((value & 0x08) != 0, mValues[3], item);
        mValues[4] = changeItem((value & 0x10) != 0, mValues[4], item);
        mValues[5] = changeItem((value & 0x20) != 0, mValues[5], item);
        mValues[6] = changeItem((value & 0x40) != 0, mValues[6], item);
        mValues[7] = changeItem((value & 0x80) != 0, mValues[7], item);

        mValues[8] = changeItem((value & 0x100) != 0, mValues[8], item);
        mValues[9] = changeItem((value & 0x200) != 0, mValues[9], item);
        mValues[10] = changeItem((value & 0x400) != 0, mValues[10], item);
        mValues[11] = changeItem((value & 0x800) != 0, mValues[11], item);
        mValues[12] = changeItem((value & 0x1000) != 0, mValues[12], item);
        mValues[13] = changeItem((value & 0x2000) != 0, mValues[13], item);
        mValues[14] = changeItem((value & 0x4000) != 0, mValues[14], item);
        mValues[15] = changeItem((value & 0x8000) != 0, mValues[15], item);

        mValues[16] = changeItem((value & 0x10000) != 0, mValues[16], item);
        mValues[17] = changeItem((value & 0x20000) != 0, mValues[17], item);
        mValues[18] = changeItem((value & 0x40000) != 0, mValues[18], item);
        mValues[19] = changeItem((value & 0x80000) != 0, mValues[19], item);
        mValues[20] = changeItem((value & 0x100000) != 0, mValues[20], item);
        mValues[21] = changeItem((value & 0x200000) != 0, mValues[21], item);
        mValues[22] = changeItem((value & 0x400000) != 0, mValues[22], item);
        mValues[23] = changeItem((value & 0x800000) != 0, mValues[23], item);

        mValues[24] = changeItem((value & 0x1000000) != 0, mValues[24], item);
        mValues[25] = changeItem((value & 0x2000000) != 0, mValues[25], item);
        mValues[26] = changeItem((value & 0x4000000) != 0, mValues[26], item);
        mValues[27] = changeItem((value & 0x8000000) != 0, mValues[27], item);
        mValues[28] = changeItem((value & 0x10000000) != 0, mValues[28], item);
        mValues[29] = changeItem((value & 0x20000000) != 0, mValues[29], item);
        mValues[30] = changeItem((value & 0x40000000) != 0, mValues[30], item);
        // 0x80000000 is the int sign bit, so slot 31 follows whether value is negative.
        mValues[31] = changeItem((value & 0x80000000) != 0, mValues[31], item);
    }

    /**
     * 将 32 位 value 按 5 个敏感项各转成 4 字节
     *
     * @param values value
     * @return 20 个 byte
     */
    public static byte[] convertValues(int[] values) {
        // Each item takes a four-byte block in flag order: 1 at offset 0, 2 at 4, 4 at 8, 8 at 12
        // and 16 at 16. Calling setValues(byte...) with a block's bytes and then this method
        // returns those same bytes for that item.
        byte[] converts = new byte[4 * 5];

        byte[] zhuya = convertValues(values, 1);
        byte[] yyts = convertValues(values, 2);
        byte[] migqy = convertValues(values, 4);
        byte[] ggzl = convertValues(values, 8);
        byte[] ytfg = convertValues(values, 16);

        System.arraycopy(zhuya, 0, converts, 0, zhuya.length);
        System.arraycopy(yyts, 0, converts, 1 * 4, yyts.length);
        System.arraycopy(migqy, 0, converts, 2 * 4, migqy.length);
        System.arraycopy(ggzl, 0, converts, 3 * 4, ggzl.length);
        System.arraycopy(ytfg, 0, converts, 4 * 4, ytfg.length);

        return converts;
    }

    /**
     * 将 32 位 value 和 某项敏感 按 bit 进行对应
     *
     * @return 4 个 byte
     */
    private static byte[] convertValues(int[] values, int item) {
        // Builds the four bytes with exactly the bit layout that setValues(byte...) reads, so for
        // one item the two undo each other. A slot sets its bit only when it contains item; any
        // other flags in the slot are ignored.
        byte[] results = new byte[4];
        byte value;

        value = 0;
        value = convertItem(value, values[0], 0x80, item);
        value = convertItem(value, values[1], 0x40, item);
        value = convertItem(value, values[2], 0x20, item);
        value = convertItem(value, values[3], 0x10, item);
        value = convertItem(value, values[4], 0x08, item);
        value = convertItem(value, values[5], 0x04, item);
        value = convertItem(value, values[6], 0x02, item);
        value = convertItem(value, values[7], 0x01, item);
        results[0] = value;

        value = 0;
        value = convertItem(value, values[31], 0x80, item);
        value = convertItem(value, values[30], 0x40, item);
        value = convertItem(value, values[29], 0x20, item);
        value = convertItem(value, values[28], 0x10, item);
        value = convertItem(value, values[27], 0x08, item);
        value = convertItem(value, values[26], 0x04, item);
        value = convertItem(value, values[25], 0x02, item);
        value = convertItem(value, values[24], 0x01, item);
        results[1] = value;

        value = 0;
        value = convertItem(value, values[23], 0x01, item);
        value = convertItem(value, values[22], 0x02, item);
        value = convertItem(value, values[21], 0x04, item);
        value = convertItem(value, values[20], 0x08, item);
        value = convertItem(value, values[19], 0x10, item);
        value = convertItem(value, values[18], 0x20, item);
        value = convertItem(value, values[17], 0x40, item);
        value = convertItem(value, values[16], 0x80, item);
        results[2] = value;

        value = 0;
        value = convertItem(value, values[15], 0x80, item);
        value = convertItem(value, values[14], 0x40, item);
        value = convertItem(value, values[13], 0x20, item);
        value = convertItem(value, values[12], 0x10, item);
        value = convertItem(value, values[11], 0x08, item);
        value = convertItem(value, values[10], 0x04, item);
        value = convertItem(value, values[9], 0x02, item);
        value = convertItem(value, values[8], 0x01, item);
        results[3] = value;

        return results;
    }

    /**
     * Builds, for each of the five item flags, a string with one character per entry of values in
     * array order: 1 where the entry holds the flag and 0 otherwise. The map is keyed by the flag.
     * For example, values {1, 3, 0} give 110 under key 1, 010 under key 2, and 000 under keys 4, 8
     * and 16. Unlike convertValues, this works for any array length, and an empty array gives five
     * empty strings.
     */
    public static Map<Integer, String> convertWiFiData(int[] values) {
        StringBuilder zhuya = new StringBuilder(values.length);
        StringBuilder yyts = new StringBuilder(values.length);
        StringBuilder migqy = new StringBuilder(values.length);
        StringBuilder ggzl = new StringBuilder(values.length);
        StringBuilder ytfg = new StringBuilder(values.length);

        for (int value : values) {
            appendValue(value, 1, zhuya);
            appendValue(value, 2, yyts);
            appendValue(value, 4, migqy);
            appendValue(value, 8, ggzl);
            appendValue(value, 16, ytfg);
        }

        Map<Integer, String> bssid = new HashMap<>(5);
        bssid.put(1, zhuya.toString());
        bssid.put(2, yyts.toString());
        bssid.put(4, migqy.toString());
        bssid.put(8, ggzl.toString());
        bssid.put(16, ytfg.toString());

        return bssid;
    }

    /**
     * Appends exactly one character per call, so each string's length equals the number of entries
     * in values.
     */
    private static void appendValue(int value, int item, StringBuilder sb) {
        if ((value & item) != 0) {
            sb.append("1");
        } else {
            sb.append("0");
        }
    }

    /**
     * Setting ORs item in and keeps any other bits. Clearing also masks the result to 0x1F, so
     * bits above the five flags are dropped; for example, 0x23 with item 1 cleared becomes 0x02.
     */
    private int changeItem(boolean flag, int value, int item) {
        if (flag) {
            return value | item;
        } else {
            return value & ~item & 0x1F;
        }
    }

    /**
     * bit is the output position and item the flag tested; for example, value 6, item 2 and bit
     * 0x40 turn result 0x01 into 0x41.
     */
    private static byte convertItem(byte result, int value, int bit, int item) {
        if ((value & item) != 0) {
            return (byte) (result | bit);
        } else {
            return result;
        }
    }
}
