/*
 * Keeps five sets of 28 on/off flags and converts each set to and from four bytes that carry 7
 * flags each. setData turns four incoming bytes into a set's flags, and getDataBytes packs a set
 * back into four bytes. Bytes 0 and 2 are packed with getStatusBytePos and bytes 1 and 3 with
 * getStatusByteRev, which mirrors the bit order setData reads, so unpacking then packing returns
 * the same low 7 bits. The copy constructor and the array setters copy 28 entries into this
 * instance's own arrays.
 */
package com.mellavel.toothbrush_O1.pojo

class MinganInfo() {
    /**
     * Each array has 28 slots, indexed 0..27, that start null; every pack, unpack and copy path
     * assumes exactly that width.
     */
    val zhuya = arrayOfNulls<Boolean>(28)
    /**
     * Java callers reach this getter as getYyyts rather than getYyts.
     */
    @get:JvmName("getYyyts")
    val yyts = arrayOfNulls<Boolean>(28)
    val mgqy = arrayOfNulls<Boolean>(28)
    val ggzl = arrayOfNulls<Boolean>(28)
    val ytfg = arrayOfNulls<Boolean>(28)

    private val mValues = IntArray(28 + 4) { 0 }

    /**
     * Copies element by element into this object's own arrays, so later writes to either instance
     * do not show in the other.
     */
    constructor(info: MinganInfo) : this() {
        System.arraycopy(info.zhuya, 0, this.zhuya, 0, this.zhuya.size)
        System.arraycopy(info.yyts, 0, this.yyts, 0, this.yyts.size)
        System.arraycopy(info.mgqy, 0, this.mgqy, 0, this.mgqy.size)
        System.arraycopy(info.ggzl, 0, this.ggzl, 0, this.ggzl.size)
        System.arraycopy(info.ytfg, 0, this.ytfg, 0, this.ytfg.size)
    }

    /**
     * Copies the first 28 entries of datas; a shorter source makes System.arraycopy throw, and
     * entries past 28 are ignored.
     */
    fun setZhuya(datas: Array<out Boolean?>) {
        System.arraycopy(datas, 0, this.zhuya, 0, this.zhuya.size)
    }

    fun setYyts(datas: Array<out Boolean?>) {
        System.arraycopy(datas, 0, this.yyts, 0, this.zhuya.size)
    }

    fun setMgqy(datas: Array<out Boolean?>) {
        System.arraycopy(datas, 0, this.mgqy, 0, this.zhuya.size)
    }

    fun setGgzl(datas: Array<out Boolean?>) {
        System.arraycopy(datas, 0, this.ggzl, 0, this.zhuya.size)
    }

    fun setYtfg(datas: Array<out Boolean?>) {
        System.arraycopy(datas, 0, this.ytfg, 0, this.zhuya.size)
    }

    /**
     * Packs datas[0..6], [7..13], [14..20] and [21..27] into four bytes, treating null as false.
     * For example, if only datas[0], datas[2] and datas[13] are true, the result is 0x05, 0x01,
     * 0x00, 0x00; datas needs at least 28 entries.
     */
    fun getDataBytes(datas: Array<Boolean?>): Array<Byte> {
        val bytes = arrayOfNulls<Byte>(4)
        bytes[0] = getStatusBytePos(
            true == datas[0],
            true == datas[1],
            true == datas[2],
            true == datas[3],
            true == datas[4],
            true == datas[5],
            true == datas[6]
        )
        bytes[1] = getStatusByteRev(
            true == datas[7],
            true == datas[8],
            true == datas[9],
            true == datas[10],
            true == datas[11],
            true == datas[12],
            true == datas[13]
        )
        bytes[2] = getStatusBytePos(
            true == datas[14],
            true == datas[15],
            true == datas[16],
            true == datas[17],
            true == datas[18],
            true == datas[19],
            true == datas[20]
        )
        bytes[3] = getStatusByteRev(
            true == datas[21],
            true == datas[22],
            true == datas[23],
            true == datas[24],
            true == datas[25],
            true == datas[26],
            true == datas[27]
        )
        // All four slots were assigned above, so the cast yields no null elements.
        return bytes as Array<Byte>
    }

    fun setZhuyaData(b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        setData(zhuya, b1, b2, b3, b4)
    }

    fun setYytsData(b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        setData(yyts, b1, b2, b3, b4)
    }

    fun setMigqyData(b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        setData(mgqy, b1, b2, b3, b4)
    }

    fun setGgzlData(b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        setData(ggzl, b1, b2, b3, b4)
    }

    fun setYtfgData(b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        setData(ytfg, b1, b2, b3, b4)
    }


    // Bytes 1 and 3 fill their 7 slots from the lowest bit up, bytes 2 and 4 from bit 6 down
    private fun setData(array: Array<Boolean?>, b1: Byte, b2: Byte, b3: Byte, b4: Byte) {
        var value = b1.toInt()
        var bitString = Integer.toBinaryString(value)
        bitString = getMinString(bitString, 8)
        var index = bitString.length - 1
        array[0] = (bitString[index] == '1')
        array[1] = (bitString[index - 1] == '1')
        array[2] = (bitString[index - 2] == '1')
        array[3] = (bitString[index - 3] == '1')
        array[4] = (bitString[index - 4] == '1')
        array[5] = (bitString[index - 5] == '1')
        array[6] = (bitString[index - 6] == '1')

        value = b2.toInt()
        var bitString1 = Integer.toBinaryString(value)
        bitString1 = getMinString(bitString1, 8)
        index = bitString1.length - 1

        array[7] = (bitString1[index - 6] == '1')
        array[8] = (bitString1[index - 5] == '1')
        array[9] = (bitString1[index - 4] == '1')
        array[10] = (bitString1[index - 3] == '1')
        array[11] = (bitString1[index - 2] == '1')
        array[12] = (bitString1[index - 1] == '1')
        array[13] = (bitString1[index] == '1')

        value = b3.toInt()
        bitString = Integer.toBinaryString(value)
        bitString = getMinString(bitString, 8)
        index = bitString.length - 1

        array[14] = (bitString[index] == '1')
        array[15] = (bitString[index - 1] == '1')
        array[16] = (bitString[index - 2] == '1')
        array[17] = (bitString[index - 3] == '1')
        array[18] = (bitString[index - 4] == '1')
        array[19] = (bitString[index - 5] == '1')
        array[20] = (bitString[index - 6] == '1')

        value = b4.toInt()
        bitString = Integer.toBinaryString(value)
        bitString = getMinString(bitString, 8)
        index = bitString.length - 1

        array[21] = (bitString[index - 6] == '1')
        array[22] = (bitString[index - 5] == '1')
        array[23] = (bitString[index - 4] == '1')
        array[24] = (bitString[index - 3] == '1')
        array[25] = (bitString[index - 2] == '1')
        array[26] = (bitString[index - 1] == '1')
        array[27] = (bitString[index] == '1')
    }

    /**
     * Left-pads str with zeros up to minLen and returns longer strings unchanged; for example,
     * "101" with 8 gives "00000101".
     */
    fun getMinString(str: String, minLen: Int): String {
        val sb = StringBuilder()
        val need = minLen - str.length
        if (need > 0) {
            for (i in 0 until need) {
                sb.append("0")
            }
            sb.append(str)
            return sb.toString()
        } else {
            return str
        }
    }


    /**
     * Sets v1 to bit 0 through v7 to bit 6, leaving bit 7 clear, so v1 and v3 give 0x05.
     */
    fun getStatusBytePos(
        v1: Boolean, v2: Boolean, v3: Boolean, v4: Boolean,
        v5: Boolean, v6: Boolean, v7: Boolean
    ): Byte {
        var ret: Int = if (v1) 0x01 else 0
        if (v2) ret = ret or 0x02
        if (v3) ret = ret or 0x04
        if (v4) ret = ret or 0x08
        if (v5) ret = ret or 0x10
        if (v6) ret = ret or 0x20
        if (v7) ret = ret or 0x40
        return ret.toByte()
    }

    /**
     * Reversed order: v7 goes to bit 0 and v1 to bit 6, so v7 and v5 give 0x05.
     */
    fun getStatusByteRev(
        v1: Boolean, v2: Boolean, v3: Boolean, v4: Boolean,
        v5: Boolean, v6: Boolean, v7: Boolean
    ): Byte {
        var ret: Int = if (v7) 0x01 else 0
        if (v6) ret = ret or 0x02
        if (v5) ret = ret or 0x04
        if (v4) ret = ret or 0x08
        if (v3) ret = ret or 0x10
        if (v2) ret = ret or 0x20
        if (v1) ret = ret or 0x40
        return ret.toByte()
    }
}
