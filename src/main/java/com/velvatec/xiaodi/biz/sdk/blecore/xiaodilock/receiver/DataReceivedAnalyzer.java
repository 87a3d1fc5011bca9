/*
 * Splits one complete reply frame from the lock into its fixed fields: one byte each for head,
 * attribute and command, a two-byte data-area length, one ack byte, a variable data area and a
 * two-byte checksum at the end. The constructor only stores the array, so parse must run before
 * the field getters return anything but null. parse checks no field values; it returns the marker
 * string CorretCode when slicing succeeds and ErrorCode otherwise, and the receiver validates the
 * fields afterwards.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;

public class DataReceivedAnalyzer {

    private static final String TAG = DataReceivedAnalyzer.class.getSimpleName();


    /**
     * Holds the whole frame as given; every field below is a slice of it, filled in by parse.
     */
    private byte[] bleDataReceived = null;

    private byte[] packageHead;
    private byte[] packageAttribute;//包属性
    private byte[] cmd;
    private byte[] dataAreaLength;//指示数据区的长度（包含应答位）
    private byte[] ack;//应答位：0x00、0x01 或 0x02
    private byte[] dataArea;//实际数据区数据(注意应答位)
    private byte[] crc;

    public DataReceivedAnalyzer(byte[] bleDataReceived) {
        this.bleDataReceived = bleDataReceived;
    }

    public byte[] getBleDataReceived() {
        return bleDataReceived;
    }

    public byte[] getPackageHead() {
        return packageHead;
    }

    public byte[] getPackageAttribute() {
        return packageAttribute;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public byte[] getDataAreaLength() {
        return dataAreaLength;
    }

    public byte[] getAck() {
        return ack;
    }

    public byte[] getDataArea() {
        return dataArea;
    }

    public byte[] getCrc() {
        return crc;
    }


    public String parse() {

        // Frames shorter than the eight fixed bytes are only logged here; parsing still goes on,
        // and any slice that fails inside the try block ends as ErrorCode.
        if (bleDataReceived.length < 8) {
            //数组越界异常
            LogUtil.e(TAG, "小嘀管家解析蓝牙锁设备返回的数据, 接收到数据的长度小于协议上蓝牙锁设备返回的数据的最小长度");
        }
        try {
            packageHead = ByteUtil.getSubbytes(bleDataReceived, 0, 1);
            LogUtil.i(TAG, "包头=" + ByteUtil.bytesToHexString(packageHead));

            packageAttribute = ByteUtil.getSubbytes(bleDataReceived, 1, 1);
            LogUtil.i(TAG, "包属性=" + ByteUtil.bytesToHexString(packageAttribute));

            byte[] _cmd = ByteUtil.getSubbytes(bleDataReceived, 2, 1);
            cmd = _cmd;
            LogUtil.i(TAG, "命令字=" + ByteUtil.bytesToHexString(cmd));


            byte[] _dataAreaLength = ByteUtil.getSubbytes(bleDataReceived, 3, 2);
            dataAreaLength = _dataAreaLength;
            LogUtil.i(TAG, "数据区长度(包含应答位，实际的数据区数据长度请减1)=" + ByteUtil.bytesToHexString(dataAreaLength));

            byte[] _ack = ByteUtil.getSubbytes(bleDataReceived, 5, 1);
            ack = _ack;
            LogUtil.i(TAG, "应答=" + ByteUtil.bytesToHexString(ack));

            // The checksum is sliced from the tail before the data area, since the data area size
            // below is derived from its length; a null slice ends parsing with ErrorCode.
            byte[] _crc = ByteUtil.getSubbytes(bleDataReceived, bleDataReceived.length - 2, 2);
            this.crc = _crc;
            if (crc == null) {
                return "ErrorCode";
            }

            // Data area size is the total minus the eight fixed bytes, e.g. a 10-byte frame gives
            // 10-1-1-1-2-1-2 = 2 bytes at offsets 6 and 7.
            byte[] _dataArea = ByteUtil.getSubbytes(bleDataReceived, 6, bleDataReceived.length - packageHead.length - packageAttribute.length - cmd.length - dataAreaLength.length - ack.length - crc.length);
            this.dataArea = _dataArea;
            LogUtil.i(TAG, "实际数据区数据=" + ByteUtil.bytesToHexString(dataArea));

            LogUtil.i(TAG, "校验位=" + ByteUtil.bytesToHexString(crc));

        } catch (Exception e) {
            e.printStackTrace();
            //数组越界异常
            return "ErrorCode";
        }

        // The receiver compares against this exact spelling, ignoring case, so both sides have to
        // change together.
        return "CorretCode";
    }

    @Override
    public String toString() {
        return "XIAODIBLEDataReceivedAnalyzer{" +
                "bleDataReceived=" + ByteUtil.bytesToHexString(bleDataReceived) +
                ", packageHead=" + ByteUtil.bytesToHexString(packageHead) +
                ", packageAttribute=" + ByteUtil.bytesToHexString(packageAttribute) +
                ", cmd=" + ByteUtil.bytesToHexString(cmd) +
                ", dataAreaLength=" + ByteUtil.bytesToHexString(dataAreaLength) +
                ", ack=" + ByteUtil.bytesToHexString(ack) +
                ", dataArea=" + ByteUtil.bytesToHexString(dataArea) +
                ", crc=" + ByteUtil.bytesToHexString(crc) +
                '}';
    }
}
