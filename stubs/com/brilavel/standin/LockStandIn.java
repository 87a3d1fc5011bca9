// Stand-in for the BLE door lock (a device). It reads a command frame as the app writes it (head
// 0xFE, flag, command, length, payload, checksum) and answers with the lock's reply frame (head
// 0xFE, attribute 0x09, command, length, ack, data, checksum), checksums as the lock SDK's
// ChecksumCalculator makes them. A frame whose checksum is wrong is refused (ack 0x01).
package com.brilavel.standin;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.ChecksumCalculator;

import java.util.Arrays;

public class LockStandIn {

    /** The session key the lock hands out (answer to 0x3A) */
    public static final byte[] SESSION_KEY = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    /** The battery voltage the lock reports after opening (answer to 0x39), 360 = 3.60 V */
    public static final byte[] VOLTAGE = {0x01, 0x68};
    /** Finger data and template number of a collected finger (answer to 0x24 / 0x53) */
    public static final byte[] FINGER = {0x0A, 0x0B, 0x0C, 0x0D, 0x02};

    private byte lastCommand;
    private byte[] lastPayload;
    private byte[] received = new byte[0];

    public byte getLastCommand() {
        return lastCommand;
    }

    public byte[] getLastPayload() {
        return lastPayload;
    }

    /**
     * Takes one written packet (BLE writes a frame in packets of up to 20 bytes); returns the reply
     * once the frame is complete, else null.
     */
    public byte[] receive(byte[] packet) {
        byte[] joined = Arrays.copyOf(received, received.length + packet.length);
        System.arraycopy(packet, 0, joined, received.length, packet.length);
        received = joined;
        if (received.length < 5 || received.length < (((received[3] & 0xFF) << 8) | (received[4] & 0xFF)) + 7) {
            return null;
        }
        byte[] frame = received;
        received = new byte[0];
        return answer(frame);
    }

    /** The reply to one command frame, or null when it is no frame at all */
    public byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 7 || frame[0] != (byte) 0xFE) {
            return null;
        }
        int length = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
        if (frame.length != length + 7) {
            return null;
        }
        lastCommand = frame[2];
        lastPayload = Arrays.copyOfRange(frame, 5, 5 + length);
        if (!Arrays.equals(ChecksumCalculator.calculate(frame), Arrays.copyOfRange(frame, frame.length - 2, frame.length))) {
            return reply(lastCommand, (byte) 0x01, new byte[0]);
        }
        switch (lastCommand) {
            case 0x3A:
                return reply(lastCommand, (byte) 0x00, SESSION_KEY);
            case 0x39:
                return reply(lastCommand, (byte) 0x00, VOLTAGE);
            case 0x24:
            case 0x53:
                return reply((byte) 0x24, (byte) 0x00, FINGER);
            default:
                return reply(lastCommand, (byte) 0x00, new byte[0]);
        }
    }

    /** A reply frame of the lock */
    public static byte[] reply(byte command, byte ack, byte[] data) {
        byte[] frame = new byte[data.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x09;
        frame[2] = command;
        frame[3] = (byte) ((data.length + 1) >> 8);
        frame[4] = (byte) (data.length + 1);
        frame[5] = ack;
        System.arraycopy(data, 0, frame, 6, data.length);
        byte[] crc = ChecksumCalculator.calculate(frame);
        frame[frame.length - 2] = crc[0];
        frame[frame.length - 1] = crc[1];
        return frame;
    }
}
