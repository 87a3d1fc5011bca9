package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock;

/**
 * Checksum of a lock frame: CRC-16 (CCITT, start 0xFFFF), high byte first, over the whole frame
 * but its last two bytes, which are the checksum's place.
 */
public class ChecksumCalculator {

    public static byte[] calculate(byte[] frame) {
        int crc = 0xFFFF;
        for (int i = 0; i < frame.length - 2; i++) {
            crc ^= (frame[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    public static byte[] calculateCrc(byte[] frame) {
        return calculate(frame);
    }
}
