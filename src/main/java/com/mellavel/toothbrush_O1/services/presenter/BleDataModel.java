/*
 * Builds outgoing Bluetooth frames: a start byte, a length byte, five header bytes, the payload
 * and two checksum bytes. pack fills the frame in that order, and crc16 checksums everything after
 * the start byte plus one fixed extra byte, using CRC16 and FormatTransfer.
 */
package com.mellavel.toothbrush_O1.services.presenter;

import com.mellavel.toothbrush_O1.utils.CRC16;
import com.mellavel.toothbrush_O1.utils.FormatTransfer;

public class BleDataModel {

    // 按蓝牙协议排序
    private byte STX = -2;
    private byte LEN;
    private byte MSG;
    private byte MSG2 = 0x00;

    public BleDataModel() {
    }

    /**
     * Frame size is 9 plus the payload length, so 3 data bytes give a 12-byte frame with the
     * checksum at indices 10 and 11. The length byte keeps only the low 8 bits of the payload
     * length.
     */
    public byte[] pack(byte commandType,  byte channel, byte mode, byte from, byte[] data) {
        int len = data == null ? 0 : data.length;
        LEN = (byte) len;
        byte[] packet = new byte[9 + len];
        int index = 0;
        packet[index++] = STX;

        /* pack header(len) range : [len, msg1, msg2, data..., crc2, crc1] */
        packet[index++] = LEN;
        packet[index++] = commandType;
        packet[index++] = channel;
        packet[index++] = mode;
        packet[index++] = from;
        packet[index++] = MSG2;
        if (data != null) {
            System.arraycopy(data, 0, packet, 7 , len);
        }
        byte[] crc = crc16(packet, len);
        System.arraycopy(crc, 1, packet, 7 + len, 1);
        System.arraycopy(crc, 0, packet, 8 + len, 1);
        return packet;
    }

    /**
     * arr_buff must hold at least 7 + len bytes, because the copy starts at index 1.
     */
    public static byte[] crc16(byte[] arr_buff, int len) {
        byte[] headerAfterSTX = new byte[1 + 6 + len];
        System.arraycopy(arr_buff, 1, headerAfterSTX, 0, 6 + len);
        // fixed trailing byte included in the checksum
        headerAfterSTX[6 + len] = 102;

        return FormatTransfer.stol(CRC16.crc16_short(headerAfterSTX));
    }

}
