package com.base.util;

import java.util.Arrays;

/**
 * Byte helpers for the lock protocol: hex text in both directions, sub-arrays, big-endian numbers
 * and XOR masking.
 */
public class ByteUtil {

    /**
     * Each byte as two upper-case hex digits followed by a space, e.g. {0x0A, 0x1B} gives
     * "0A 1B ". Null or empty input gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF)).append(" ");
        }
        return builder.toString();
    }

    /**
     * count bytes from begin, or null when src is null or too short.
     */
    public static byte[] getSubbytes(byte[] src, int begin, int count) {
        if (src == null || begin < 0 || count < 0 || begin + count > src.length) {
            return null;
        }
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * Up to 4 bytes read as an unsigned big-endian number, e.g. {0x01, 0x02} gives 258.
     */
    public static int lessThan4bytesInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Up to 8 bytes read as an unsigned big-endian number; null for null, empty or longer input.
     */
    public static Long lessThan8bytesToLongInt(byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes.length > 8) {
            return null;
        }
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static boolean compareTwoBytes(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }

    /**
     * XORs each byte of data with the key, the key repeating when data is longer.
     */
    public static byte[] bytesXor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Two characters per byte, each pair read in the given radix, e.g. "A1B2C3" with 16 gives
     * {0xA1, 0xB2, 0xC3}.
     */
    public static byte[] parseRadixStringToBytes(String str, int radix) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), radix);
        }
        return bytes;
    }

    /**
     * Space-separated values each read in the given radix, e.g. "0A 1B" with 16 gives
     * {0x0A, 0x1B}.
     */
    public static byte[] parseStringSplited2CharsBySpaceToBytesWithRadix(String str, int radix) {
        String[] parts = str.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], radix);
        }
        return bytes;
    }

    /**
     * A decimal string as one byte holding that value, e.g. "23" gives 23.
     */
    public static byte parseTenDescToDescByte(String str) {
        return (byte) Integer.parseInt(str, 10);
    }
}
