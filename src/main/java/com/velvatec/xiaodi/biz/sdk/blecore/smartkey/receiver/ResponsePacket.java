package com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver;

import com.base.util.ByteUtil;

/**
 * One reassembled answer of the smart key, split into its fields: head (1 byte), attribute (1),
 * command (1), data length (2, counting the ack), ack (1), data, checksum (2).
 */
public class ResponsePacket {

    private final byte[] frame;
    private byte[] packageHead;
    private byte[] packageAttribute;
    private byte[] command;
    private byte[] dataLength;
    private byte[] ack;
    private byte[] data;
    private byte[] checksum;
    private final String validateResult;

    public ResponsePacket(byte[] frame) {
        this.frame = frame;
        this.validateResult = parse();
    }

    private String parse() {
        if (frame == null || frame.length < 8) {
            return "ErrorCode";
        }
        packageHead = ByteUtil.getSubbytes(frame, 0, 1);
        packageAttribute = ByteUtil.getSubbytes(frame, 1, 1);
        command = ByteUtil.getSubbytes(frame, 2, 1);
        dataLength = ByteUtil.getSubbytes(frame, 3, 2);
        ack = ByteUtil.getSubbytes(frame, 5, 1);
        data = ByteUtil.getSubbytes(frame, 6, frame.length - 8);
        checksum = ByteUtil.getSubbytes(frame, frame.length - 2, 2);
        // Same spelling as DataReceivedAnalyzer's result, which the handler compares with.
        return "CorretCode";
    }

    /** "CorretCode" when the frame splits into its fields, "ErrorCode" when it is too short */
    public String getValidateResult() {
        return validateResult;
    }

    public byte[] getFrame() {
        return frame;
    }

    public byte[] getPackageHead() {
        return packageHead;
    }

    public byte[] getPackageAttribute() {
        return packageAttribute;
    }

    public byte[] getCommand() {
        return command;
    }

    public byte[] getDataLength() {
        return dataLength;
    }

    public byte[] getAck() {
        return ack;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getDataArea() {
        return data;
    }

    public byte[] getChecksum() {
        return checksum;
    }
}
