/*
 * Reassembles a smart key's Bluetooth notifications into one response frame and passes the checked
 * result to an OnSmartKeyBLEListener. Each notification goes through receiveData. The first
 * chunk's length field sizes a buffer, later chunks are appended until it is full, and a bad or
 * overflowing chunk resets the counters. A full frame is wrapped in a ResponsePacket, checked
 * first by the packet's own validation result and then by validateResponse against the command
 * byte given through setSentBytes. The outcome reaches the listener as a success or an error
 * message, and the counters and buffer are instance state, so one handler follows one frame at a
 * time.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.elrovia.core.BLEUtil;
import com.elrovia.core.receive.OnBLEResponse;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener.OnSmartKeyBLEListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.ChecksumCalculator;

/**
 *智能钥匙通用蓝牙接收数据处理
 */
public class SmartKeyReceiveHandler extends OnBLEResponse {
    /**
     * 日志打印标识
     */
    private final static String TAG = SmartKeyReceiveHandler.class.getSimpleName();
    /**
     * 接收完成标志，true-一个完整的数据包已经收齐，false-数据包还没收齐
     */
    private boolean receiveCompleted = false;
    /**
     * 记录接收数据次数，如果只接收一次，计数为1
     */
    private int receiveCount = 0;
    /**
     * 已经接收的字节数
     */
    private int receivedLength = 0;
    /**
     * 总的接收的帧数据
     */
    private byte[] receivedBytes;
    /**
     * 命令发送的数据
     */
    private byte[] sentBytes;
    /**
     * 数据接收回调接口
     */
    private OnSmartKeyBLEListener listener;

    public SmartKeyReceiveHandler() {

    }

    /**
     * 配置发送数据
     *
     * @param sentBytes 发送的命令数据，首字节为命令号
     * @return 数据接收句柄实例
     */
    public SmartKeyReceiveHandler setSentBytes(byte[] sentBytes) {
        // Only byte 0 is read later, where validateResponse compares it with the response command
        // byte, so this must be set before a full frame arrives.
        this.sentBytes = sentBytes;
        return this;
    }

    /**
     * 设置数据接收解析后的回调
     *
     */
    public SmartKeyReceiveHandler setListener(OnSmartKeyBLEListener listener) {
        // Every outcome reaches the listener through finish; reportError skips the callback when
        // the listener is null.
        this.listener = listener;
        return this;
    }

    @Override
    public void receiveData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Each call brings one notification, which is either the start of a frame (receiveCount 0)
        // or an append to the buffer sized by that start.
        byte[] tempData = characteristic.getValue();
        LogUtil.i(TAG, "接收到的数据:" + ByteUtil.bytesToHexString(tempData) + "\n数据是否接收完成=" + receiveCompleted + ",接收数据的次数=" + receiveCount + ",完整包应该有的字节数=" + receivedLength + ",接收到的总数据=" + ByteUtil.bytesToHexString(receivedBytes));
        if (!receiveCompleted) {
            switch (receiveCount) {
                case 0:
                    //第一次接收数据
                    if (tempData != null && tempData.length >= 5) {
                        //计算数据帧的长度
                        int packageLength = ByteUtil.lessThan4bytesInt(ByteUtil.getSubbytes(tempData, 3, 2));
                        // A negative length, or a first chunk longer than the whole frame, can't
                        // be placed in the buffer. For example, a length field of 5 gives a
                        // 12-byte frame, so a 20-byte first chunk is rejected here.
                        if (packageLength < 0 || tempData.length > packageLength + 7) {
                            resetReceiveState();
                            reportError(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                            return;
                        }
                        //数据帧总长度为长度字段值加7字节
                        receivedBytes = new byte[packageLength + 7];
                        // Continuing the example, an 8-byte first chunk fills bytes 0 to 7 of the
                        // 12 and leaves 4 to come, while a 12-byte chunk would complete the frame
                        // at once.
                        System.arraycopy(tempData, 0, receivedBytes, 0, tempData.length);
                        receiveCount++;
                        receivedLength = tempData.length;
                        if (tempData.length < receivedBytes.length) {
                            //数据还没接收完
                            LogUtil.i(TAG, "数据接收次数:" + receiveCount + ",等待继续接收数据");
                            receiveCompleted = false;
                        } else {
                            //一次接收就结束了
                            receiveCompleted = true;
                        }
                    } else {
                        // A null chunk, or one shorter than 5 bytes, can't carry the length field
                        // at bytes 3 and 4; nothing was stored, so the counters stay at zero and
                        // the next chunk is again taken as a frame start.
                        reportError(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                        return;
                    }
                    break;
                case 1:
                    //第二次接收数据
                    if (!fitsInBuffer(tempData)) {
                        resetReceiveState();
                        reportError(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                        return;
                    }
                    //将接收到的数据存到接收缓冲区
                    System.arraycopy(tempData, 0, receivedBytes, receivedLength, tempData.length);
                    //计算已经接收的数据
                    receivedLength = receivedLength + tempData.length;
                    receiveCount++;
                    if (receivedLength < receivedBytes.length) {
                        //数据还没接收完
                        LogUtil.i(TAG, "数据接收次数:" + receiveCount + ",等待继续接收数据");
                        receiveCompleted = false;
                    } else {
                        //接收完
                        receiveCompleted = true;
                    }

                    break;
                // Third and later chunks use the same bounds check and append as case 1.
                default:
                    if (receiveCount >= 1) {
                        //第三次及以后接收数据
                        if (!fitsInBuffer(tempData)) {
                            resetReceiveState();
                            reportError(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                            return;
                        }
                        //将接收到的数据存到接收缓冲区
                        System.arraycopy(tempData, 0, receivedBytes, receivedLength, tempData.length);
                        //计算已经接收的数据
                        receivedLength = receivedLength + tempData.length;
                        receiveCount++;
                        if (receivedLength < receivedBytes.length) {
                            //数据还没接收完
                            LogUtil.i(TAG, "数据接收次数:" + receiveCount + ",等待继续接收数据");
                            receiveCompleted = false;
                        } else {
                            //接收完
                            receiveCompleted = true;
                        }
                    }
                    break;
            }
        }
        if (receiveCompleted) {
            //数据接收完成
            LogUtil.i(TAG, "数据接收完成");
            // If the frame is complete but the write callback has not arrived, this blocks the
            // callback thread for 1000 ms. If the write failed meanwhile, the frame is dropped
            // and the receive state is reset, so the next notification starts a new frame.
            if (!getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenFinish()) {
                //接收数据完成之后，还没有收到数据写入完成的回调.wait 1000 ms
                LogUtil.e(TAG, "数据接收完成之后还没有收到数据写入完成的回调,wait 1000 ms ...");
                SystemClock.sleep(1000L);
                // isDataWrittenState is read after the sleep; when it is false, this frame ends
                // with no listener callback at all.
                if (!getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenState()) {
                    LogUtil.e(TAG, "等待过程中收到数据写入失败的消息");
                    resetReceiveState();
                    return;
                } else {
                    if (!getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenFinish()) {
                        LogUtil.e(TAG, "数据接收完成,仍然没有收到数据写入完成的回调，通过反射改写了底层协议栈的繁忙状态，不再继续等待，继续写下一包数据");
                    } else {
                        LogUtil.e(TAG, "数据接收完成,已等到数据写入完成的回调，继续写下一包数据");
                    }
                }

            }
            // The flag is set before any validation, so it is also set for frames that later fail
            // their checks.
            getBleResponseManager().setTaskFinishFlag(true);
            //数据接收完成，重置
            receiveCompleted = false;
            receiveCount = 0;
            receivedLength = 0;
            LogUtil.i(TAG, "接收到的总数据:" + ByteUtil.bytesToHexString(receivedBytes));
            // The packet is given receivedBytes and the field is then cleared, so the next frame
            // allocates a fresh buffer instead of writing into this one.
            ResponsePacket packet = new ResponsePacket(receivedBytes);
            String validRs = packet.getValidateResult();
            receivedBytes = null;
            // The packet's own result string must match this exact text, ignoring case, before the
            // header fields and checksum are checked.
            if (validRs.equalsIgnoreCase("CorretCode")) {
                this.dispatchResponse(packet);
            } else {
                reportError(XiaodiSdkLibInit.application.getString(R.string.on_received_data_alalysis_failure), Log.ERROR);
            }

        } else {
            LogUtil.i(TAG, "===数据接收次数:" + receiveCount + ",等待继续接收数据");
        }
    }

    @Override
    public void onError(String errorMsg, int loglevel) {
        // Errors raised by the BLE layer reach the listener the same way as parse errors, as a
        // failed finish with no packet.
        this.reportError(errorMsg, loglevel);
    }

    /**
     * 校验接收到的数据帧及应答参数，校验通过后回调结果
     *
     * @param packet 返回的数据帧
     */
    private void dispatchResponse(ResponsePacket packet) {
        // Only an ack of 0 counts as success; validateResponse lets 1 and 2 through, and those end
        // here as a device failure report.
        byte[] cmd = packet.getCommand();
        byte[] ack = packet.getAck();
        LogUtil.i(TAG, "接收数据的命令号=" + ByteUtil.bytesToHexString(cmd) + ",发送数据的命令号=" + ByteUtil.bytesToHexString(sentBytes));
        if (this.validateResponse(packet)) {
            //数据包校验成功
            if (ack[0] == 0) {
                listener.finish(true, packet, "", -1);
            } else {
                //蓝牙设备应答数据状态报错
                LogUtil.e(TAG, "分发数据,0x" + ByteUtil.bytesToHexString(cmd) + "返回了失败的应答状态");
                reportError(XiaodiSdkLibInit.application.getString(R.string.on_device_ack_failure), Log.ERROR);
            }
        } else {
            reportError(XiaodiSdkLibInit.application.getString(R.string.on_received_data_format_validate_failure), Log.ERROR);
        }

    }


    /**
     * True only when a buffer exists and the chunk fits in what is left of it. With a 12-byte
     * buffer and 8 bytes received, a 4-byte chunk fits and a 5-byte chunk does not; a null chunk
     * also fails.
     */
    private boolean fitsInBuffer(byte[] data) {
        return data != null && receivedBytes != null && receivedLength >= 0
                && data.length <= receivedBytes.length - receivedLength;
    }

    /**
     * Returns to the state before any chunk, so the next notification is taken as a frame start at
     * receiveCount 0.
     */
    private void resetReceiveState() {
        receiveCompleted = false;
        receiveCount = 0;
        receivedLength = 0;
        receivedBytes = null;
    }

    /**
     * Every failure path ends here: it logs the message with its level name and calls the listener
     * with success false and a null packet.
     */
    private void reportError(String errorMsg, int loglevel) {
        LogUtil.i(TAG, "返回数据异常处理\nerrorMsg=" + errorMsg + "\nloglevel=" + BLEUtil.getLogTag(loglevel));
        if (listener != null)
            listener.finish(false, null, errorMsg, loglevel);
    }

    /**
     * 校验蓝牙通用返回的数据,成功返回true，失败返回false
     *
     * @param packet 返回的数据帧
     * @return 校验是否通过
     */
    private boolean validateResponse(ResponsePacket packet) {
        // Checks run field by field and stop at the first failure, each logging which field was
        // wrong; the checksum is computed last, over the whole frame.
        if (packet == null || packet.getFrame() == null) {
            //数据包校验
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回的数据包解析失败");
            return false;
        }
        byte[] packageHeadByte = packet.getPackageHead();
        byte[] packageAttributeByte = packet.getPackageAttribute();
        byte[] cmdByte = packet.getCommand();
        byte[] dataLenByte = packet.getDataLength();
        byte[] ackByte = packet.getAck();
        byte[] dataByte = packet.getData();
        byte[] checkOutByte = packet.getChecksum();
        //数据包校验
        if (packageHeadByte == null || packageHeadByte.length != 1 || packageHeadByte[0] != -2) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回数据包包头不正确,packageHead=" + ByteUtil.bytesToHexString(packageHeadByte));
            return false;
        }
        if (packageAttributeByte == null || packageAttributeByte.length != 1 || packageAttributeByte[0] != 9) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回数据包属性不正确,packageAttribute=" + ByteUtil.bytesToHexString(packageAttributeByte));
            return false;
        }
        // Reads sentBytes[0], so a response is only accepted for the command that was set with
        // setSentBytes.
        if (cmdByte == null || cmdByte.length != 1 || cmdByte[0] != sentBytes[0]) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回命令字不正确,cmd=" + ByteUtil.bytesToHexString(cmdByte));
            return false;
        }
        if (dataLenByte == null || dataLenByte.length != 2) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回数据长度不正确,cmd=" + ByteUtil.bytesToHexString(cmdByte));
            return false;
        }
        // The length field counts the ack byte plus the data, so an empty data area needs a length
        // of 1 and 4 data bytes need 5. Both bytes are read as unsigned values.
        if (!((dataByte == null || dataByte.length == 0) && (((dataLenByte[0] & 0xFF) << 8) + (dataLenByte[1] & 0xFF)) == 1) &&
                !(dataByte != null && dataByte.length != 0 && (((dataLenByte[0] & 0xFF) << 8) + (dataLenByte[1] & 0xFF)) == dataByte.length + 1)) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回的数据包数据区长度指示的长度与实际数据区数据长度不匹配");
            return false;
        }
        // Ack values 0, 1 and 2 pass the format check; whether the value means success is decided
        // later in dispatchResponse.
        if (ackByte == null || ackByte.length != 1 || (ackByte[0] != 0 && ackByte[0] != 1 && ackByte[0] != 2)) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回数据包应答参数不正确,ack=" + ByteUtil.bytesToHexString(ackByte));
            return false;
        }
        // The checksum is computed over the full frame held by the packet and must equal the
        // packet's checksum bytes as compared by ByteUtil.compareTwoBytes.
        byte[] checkOutBytesTemp = ChecksumCalculator.calculate(packet.getFrame());
        if (checkOutByte == null || !ByteUtil.compareTwoBytes(checkOutByte, checkOutBytesTemp)) {
            LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,蓝牙设备返回的数据包校验位校验失败");
            return false;
        }
        LogUtil.i(TAG, "智能钥匙通用蓝牙操作数据校验,0x" + ByteUtil.bytesToHexString(cmdByte) + ",应答数据格式校验成功");
        return true;
    }
}
