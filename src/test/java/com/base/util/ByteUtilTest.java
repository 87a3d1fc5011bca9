/*
 * Checks the ByteUtil conversions that lock frames depend on: big-endian length fields, hex text
 * round trips, bounds on sub-arrays, byte-reversed MACs, XOR masking and decimal time bytes.
 */
package com.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void frameLengthFieldIsReadBigEndian() {
        // LockCommand writes the data-area length as {len >> 8, len} at bytes 3-4 of a frame.
        int len = 300;
        // 300 is 0x012C, so bytes 3 and 4 are 0x01 and 0x2C; read high byte first they give 1 *
        // 256 + 44 = 300.
        byte[] frame = {(byte) 0xA5, 0x01, 0x3E, (byte) (len >> 8), (byte) len, 0x00};
        assertEquals(len, ByteUtil.lessThan4bytesInt(ByteUtil.getSubbytes(frame, 3, 2)));
        // A lone 0xFF comes back as 255, so the byte is read unsigned rather than as -1; an empty
        // array gives null, not 0.
        assertEquals(Long.valueOf(0xFFL), ByteUtil.lessThan8bytesToLongInt(new byte[]{(byte) 0xFF}));
        assertNull(ByteUtil.lessThan8bytesToLongInt(new byte[0]));
    }

    @Test
    public void fingerIdTextTurnsBackIntoItsBytes() {
        byte[] finger = {0x0A, (byte) 0xB1, 0x00, 0x7F};
        String text = ByteUtil.bytesToHexString(finger).trim();
        // Each byte becomes two uppercase hex digits with spaces between; trim drops any space at
        // the ends.
        assertEquals("0A B1 00 7F", text);
        // the finger lock id joins such segments with "-", and callers turn "-" back into " "
        String fingerLockId = text + "-" + text;
        // Replacing "-" with " " turns the joined id into one run of space-separated pairs, so
        // both segments parse into a single eight-byte array.
        byte[] bytes = ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerLockId.replace("-", " "), 16);
        assertArrayEquals(new byte[]{0x0A, (byte) 0xB1, 0x00, 0x7F, 0x0A, (byte) 0xB1, 0x00, 0x7F}, bytes);
    }

    @Test
    public void subbytesBeyondTheEndAreNull() {
        byte[] data = {1, 2, 3};
        assertArrayEquals(new byte[]{2, 3}, ByteUtil.getSubbytes(data, 1, 2));
        // Offset 2 with length 6 would reach index 7 of a three-byte array, so null comes back
        // instead of a short array.
        assertNull(ByteUtil.getSubbytes(data, 2, 6));
        assertNull(ByteUtil.getSubbytes(null, 0, 1));
    }

    @Test
    public void lockMacIsSentInDeviceByteOrder() {
        // AddDeviceOnSmartKey reverses the MAC by bytes before turning it into six bytes
        String tmp = StringUtil.reserveString("A1:B2:C3:D4:E5:F6", true).replace(":", "");
        // Reversing by bytes gives F6:E5:D4:C3:B2:A1, and once the colons are gone each pair of
        // hex digits becomes one byte.
        assertArrayEquals(new byte[]{(byte) 0xF6, (byte) 0xE5, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1},
                ByteUtil.parseRadixStringToBytes(tmp, 16));
    }

    @Test
    public void xorWithTheChannelSecretIsUndoneBySecondXor() {
        byte[] secret = {0x11, 0x22};
        byte[] data = {0x01, 0x02, 0x03};
        // The two-byte secret repeats over the data: 0x01^0x11=0x10, 0x02^0x22=0x20,
        // 0x03^0x11=0x12.
        byte[] masked = ByteUtil.bytesXor(data, secret);
        assertArrayEquals(new byte[]{0x10, 0x20, 0x12}, masked);
        assertArrayEquals(data, ByteUtil.bytesXor(masked, secret));
    }

    @Test
    public void timeFieldsAreDecimalBytes() {
        // "09" gives 9, so the text is read as decimal and a leading zero is accepted.
        assertEquals(23, ByteUtil.parseTenDescToDescByte("23"));
        assertEquals(9, ByteUtil.parseTenDescToDescByte("09"));
    }
}
