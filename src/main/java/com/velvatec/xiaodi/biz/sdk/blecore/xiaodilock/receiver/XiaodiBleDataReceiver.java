/*
 * Reassembles a device response that may arrive over several BLE characteristic notifications into
 * one frame, then checks it and routes it. receiveData copies each packet into receiveBuffer,
 * whose size comes from the length field of the first packet, and tracks progress in receiveCount
 * and receivedLength. Once the frame is complete, it waits for the outgoing write to be confirmed,
 * marks the task finished and parses the frame with DataReceivedAnalyzer. The parsed frame is
 * posted to the main thread, where dispatchResponse checks it against sentData and picks a
 * listener by command byte and ack. Failures go through notifyFailure, which tells one registered
 * listener.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.elrovia.core.BLEUtil;
import com.elrovia.core.receive.OnBLEResponse;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.ChecksumCalculator;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECheckManagePasswordListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECollectFingerListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEConfigWifiListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;

public class XiaodiBleDataReceiver extends OnBLEResponse {

    private static final String TAG = XiaodiBleDataReceiver.class.getSimpleName();

    /**
     * Request frame that the reply is matched against. validateFrame reads only its first byte,
     * the command number, so it must be set with setSentData before the reply arrives.
     */
    private byte[] sentData = null;

    /**
     * Frame being assembled. It is allocated on the first packet at the full frame length and
     * cleared after parsing or on a continuation-packet error.
     */
    private byte[] receiveBuffer = null;

    /**
     * Becomes true when a packet completes the frame, and is set back to false later in that same
     * call.
     */
    private boolean receiveFinished = false;

    /**
     * Packets taken for the current frame. Zero means the next packet is read as a frame start
     * carrying the length header.
     */
    private int receiveCount = 0;

    /**
     * Bytes copied into receiveBuffer so far, which is also the write offset for the next packet.
     */
    private int receivedLength = 0;

    /**
     * Command-specific callbacks. The reply's command byte decides which one dispatchResponse
     * calls, while notifyFailure tries them in a fixed order.
     */
    private OnXIAODIBLECheckManagePasswordListener checkManagePasswordListener;
    private OnXIAODIBLECollectFingerListener collectFingerListener;
    private OnXIAODIBLEConfigWifiListener configWifiListener;
    private OnXIAODIBLEListener listener;
    /**
     * The setters return this so a caller can configure the receiver in one chained expression.
     */
    public XiaodiBleDataReceiver setSentData(byte[] data) {
        this.sentData = data;
        return this;
    }

    public XiaodiBleDataReceiver setCheckManagePasswordListener(OnXIAODIBLECheckManagePasswordListener checkManagePasswordListener) {
        this.checkManagePasswordListener = checkManagePasswordListener;
        return this;
    }

    public XiaodiBleDataReceiver setCollectFingerListener(OnXIAODIBLECollectFingerListener collectFingerListener) {
        this.collectFingerListener = collectFingerListener;
        return this;
    }

    public XiaodiBleDataReceiver setListener(OnXIAODIBLEListener listener) {
        this.listener = listener;
        return this;
    }

    public XiaodiBleDataReceiver setConfigWifiListener(OnXIAODIBLEConfigWifiListener configWifiListener) {
        this.configWifiListener = configWifiListener;
        return this;
    }


    /**
     * Called once per notification and keeps state across calls, so packets of one frame must
     * arrive in order and must not interleave with another frame's packets.
     */
    @Override
    public void receiveData(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {

        //数据可能分多包到达，接收方需要拼装接收到的数据

        byte[] data = characteristic.getValue();
        LogUtil.i(TAG, "接收到的数据:" + ByteUtil.bytesToHexString(data));

        if (!receiveFinished) {
            // A first packet must hold at least five bytes so that the two length bytes at offsets
            // 3 and 4 can be read.
            if (receiveCount == 0) {
                //数组越界异常
                if (data == null || data.length < 5) {
                    notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                    return;
                }
                byte[] dataAreaLengthByte = ByteUtil.getSubbytes(data, 3, 2);

                //最后的数据长度=7+数据区长度
                int totalLength = 7 + ByteUtil.lessThan4bytesInt(dataAreaLengthByte);
                // Seven bytes of framing surround the data area, so if the length bytes give 3 the
                // frame is 10 bytes. A first packet longer than that is rejected and nothing is
                // stored.
                if (data.length > totalLength) {
                    notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                    return;
                }

                receiveBuffer = new byte[totalLength];

                System.arraycopy(data, 0, receiveBuffer, 0, data.length);

                receiveCount++;
                receivedLength = data.length;

                // Example: with a total length of 10 and a first packet of 6 bytes, receivedLength
                // is 6 and the method returns to wait. A second packet of 4 bytes then fills the
                // buffer.
                if (data.length < receiveBuffer.length) {
                    LogUtil.i(TAG, "数据接收次数:" + receiveCount + ",等待继续接收数据");
                    receiveFinished = false;
                } else {
                    receiveFinished = true;
                }
            } else if (receiveCount >= 1) {
                // A continuation packet that would overflow the remaining space, or that arrives
                // with no buffer, discards the partial frame and zeroes the counters, so the next
                // packet starts a new frame.
                if (data == null || receiveBuffer == null || data.length > receiveBuffer.length - receivedLength) {
                    //重置接收状态
                    receiveBuffer = null;
                    receiveFinished = false;
                    receiveCount = 0;
                    receivedLength = 0;
                    notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                    return;
                }
                // Appends at the current offset. A packet that exactly fills the remaining space
                // marks the frame complete.
                System.arraycopy(data, 0, receiveBuffer, receivedLength, data.length);
                receivedLength += data.length;

                receiveCount++;

                if (receivedLength < receiveBuffer.length) {
                    LogUtil.i(TAG, "数据接收次数:" + receiveCount + ",等待继续接收数据");
                    receiveFinished = false;
                } else {
                    receiveFinished = true;
                }
            }
        }

        //此处对应的两种情况：
        //1,情况一的接收到数据小于完整包长度的情况
        //2,情况二的接收到数据等于完整包长度的情况

        if (!receiveFinished) {
            LogUtil.i(TAG, "===数据接收次数:" + receiveCount + ",等待继续接收数据");
            return;
        }

        LogUtil.i(TAG, "数据接收完成");

        // The task finish flag is not set until the outgoing write has been confirmed. When the
        // confirmation is late, this blocks the calling thread for one second and then re-checks.
        // If the write state reports failure, the response is dropped, the assembly state is reset
        // and the task is ended with one failure notified.
        boolean waitTime = getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenFinish();
        //加一个判断，判断数据写入成功
        if (!waitTime) {
            LogUtil.e(TAG, "数据接收完成之后还没有收到数据写入完成的回调,wait 1000 ms ...");
            SystemClock.sleep(1000);
            waitTime = getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenState();
            if (!waitTime) {
                LogUtil.e(TAG, "等待过程中收到数据写入失败的消息");
                //重置接收状态
                receiveBuffer = null;
                receiveFinished = false;
                receiveCount = 0;
                receivedLength = 0;
                getBleResponseManager().setTaskFinishFlag(true);
                notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_data_received_validate_failure), Log.ERROR);
                return;
            }
            waitTime = getBleResponseManager().getBleManage().getBleWriteData().isDataWrittenFinish();
            if (!waitTime) {
                LogUtil.e(TAG, "数据接收完成,仍然没有收到数据写入完成的回调，通过反射改写了底层协议栈的繁忙状态，不再继续等待，继续写下一包数据");
            } else {
                LogUtil.e(TAG, "数据接收完成,已等到数据写入完成的回调，继续写下一包数据");
            }
        }

        // Counters are reset before parsing so the next notification starts a fresh frame even if
        // parsing fails. receiveBuffer is kept until the analyzer has been built from it.
        getBleResponseManager().setTaskFinishFlag(true);
        //重置接收状态
        receiveFinished = false;
        //重置计数
        receiveCount = 0;
        //重置接收长度
        receivedLength = 0;

        LogUtil.i(TAG, "接收到的总数据:" + ByteUtil.bytesToHexString(receiveBuffer));

        final DataReceivedAnalyzer analyzer = new DataReceivedAnalyzer(receiveBuffer);
        String result = analyzer.parse();
        receiveBuffer = null;
        // parse must return the marker string "CorretCode", compared without case. Any other
        // result is reported as an analysis failure and nothing is dispatched.
        if (!result.equalsIgnoreCase("CorretCode")) {
            notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_received_data_alalysis_failure), Log.ERROR);
            return;
        }

        //切换到主线程分发结果
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Listener callbacks therefore run on the main thread, because the frame is handed
                // over through a Handler on the main Looper rather than dispatched on the thread
                // that delivered the notification.
                dispatchResponse(analyzer);
            }
        });
    }


    /**
     * Errors reported by the base BLE layer follow the same single-listener failure path as parse
     * errors.
     */
    @Override
    public void onError(String errorInfo, int loglevel) {
        notifyFailure(errorInfo, loglevel);
    }

    /**
     * Routes a parsed frame after validateFrame passes: the command byte picks the handler and the
     * ack byte picks the outcome. In every branch, ack 0x01 means the device refused the command.
     */
    private void dispatchResponse(final DataReceivedAnalyzer analyzer) {

        byte[] _cmd = analyzer.getCmd();
        byte[] _ack = analyzer.getAck();
        byte[] _dataArea = analyzer.getDataArea();

        LogUtil.i(TAG, "接收数据的命令号=" + ByteUtil.bytesToHexString(_cmd) + ",发送数据的命令号=" + ByteUtil.bytesToHexString(sentData));

        if (!validateFrame(analyzer)) {
            notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_received_data_format_validate_failure), Log.ERROR);
            return;
        }
        // Commands 0x24 and 0x53 both carry fingerprint collection results and go to
        // collectFingerListener.
        if (_cmd[0] == 0x24 || _cmd[0] == 0x53) {
            if (_ack[0] == 0x01) {
                notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_device_ack_failure), Log.ERROR);
            } else if (_ack[0] == 0x02) {
                //采集成功模版号
                Long templateId = ByteUtil.lessThan8bytesToLongInt(_dataArea);
                // Here the whole data area is read as the template number, which must fall between
                // 0 and 6 inclusive. A value of 7 or a null result is reported as a failure.
                if (templateId != null && templateId >= 0 && templateId <= 6) {
                    collectFingerListener.onTemplateCollectSuccess(templateId, analyzer);
                } else {
                    notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_collectioned_finger_count_not_at_0_and_6_exception), Log.ERROR);
                }
            } else {
                //采集指纹正常返回以下信息：
                //字节1-4 ---- 指纹信息
                //字节5   --- 模版号
                byte[] fingerData = ByteUtil.getSubbytes(_dataArea, 0, 4);
                String fingerStr = ByteUtil.bytesToHexString(fingerData);
                // An empty hex string from the first four bytes is reported straight to
                // collectFingerListener at INFO level, bypassing notifyFailure.
                if (TextUtils.isEmpty(fingerStr)) {
                    collectFingerListener.onCollectFailure(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_exception), Log.INFO);
                    return;
                }
                fingerStr = fingerStr.trim();
                //采集成功
                byte[] templateIdData = ByteUtil.getSubbytes(_dataArea, 4, 1);
                // The template number is the fifth data-area byte and is held to the same 0 to 6
                // range. For example, a data area ending in 0x03 gives template 3 together with
                // the four-byte finger string.
                Long templateId = ByteUtil.lessThan8bytesToLongInt(templateIdData);
                if (templateId != null && templateId >= 0 && templateId <= 6) {
                    collectFingerListener.onCollectSuccess(fingerStr, templateId, analyzer);
                } else {
                    notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_collectioned_finger_count_not_at_0_and_6_exception), Log.ERROR);
                }
            }
        } else if (_cmd[0] == 0x36) {
            //验证管理员密码是否有效
            if (_ack[0] == 0x01) {
                //手机发送的命令蓝牙锁无法执行,失败
                notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_device_ack_failure), Log.ERROR);
            } else if (_ack[0] == 0x02) {
                // For 0x36, ack 0x02 reports the lock as cleared. Any other accepted ack, which
                // after validation can only be 0x00, counts as a successful password check.
                LogUtil.i(TAG, "验证锁上管理密码,锁已被硬清空");
                {//锁内上传的管理密码不正确，但是锁已经被删除（硬清空了）
                    checkManagePasswordListener.onClear(analyzer);
                }
            } else {
                // 密码正确，而且锁内有密码
                checkManagePasswordListener.onCheckSuccess(analyzer);
            }
        } else if (_cmd[0] == (byte) 0xf5) {
            //配置wifi
            if (_ack[0] == 0x01) {
                //手机发送的命令蓝牙锁无法执行,失败
                notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_device_ack_failure), Log.ERROR);
            } else if (_ack[0] == 0x02) {
                // For 0xF5, ack 0x02 is reported as low battery, and 0x00 as a successful Wi-Fi
                // configuration.
                LogUtil.i(TAG, "配置wiif，锁电压低");
                {// 锁电压低
                    configWifiListener.onLowBattery(analyzer);
                }
            } else {
                // 配置成功
                configWifiListener.onConfigSuccess(analyzer);
            }
        } else {
            // Any other command uses only the general listener. On success it passes the analyzer,
            // so the caller can read the data area itself.
            if (_ack[0] == 0x01) {
                //手机发送的命令蓝牙锁无法执行,失败
                notifyFailure(XiaodiSdkLibInit.application.getString(R.string.on_device_ack_failure), Log.ERROR);
            } else {
                //普通命令，直接返回成功
                listener.finish(true, analyzer, XiaodiSdkLibInit.application.getString(R.string.on_receive_data_success), Log.INFO);
            }
        }
    }

    private void notifyFailure(String msg, int loglevel) {
        // Only the first non-null listener is told, checked in the order general, password check,
        // fingerprint collection, Wi-Fi. A receiver with several listeners set reports failures
        // only to the first of them.
        LogUtil.i(TAG, "返回数据异常处理" + "\n" + "errorMsg=" + msg + "\nloglevel=" + BLEUtil.getLogTag(loglevel));
        if (listener != null) {
            listener.finish(false, null, msg, loglevel);
            return;
        }
        if (checkManagePasswordListener != null) {
            checkManagePasswordListener.onCheckFailure(msg, loglevel);
            return;
        }
        if (collectFingerListener != null) {
            collectFingerListener.onCollectFailure(msg, loglevel);
            return;
        }
        if (configWifiListener != null) {
            configWifiListener.onConfigFailure(msg, loglevel);
        }
    }

    /**
     * -----------------------------------验证返回数据包的有效性----------------------------------
     * 1、各字节符号协议保持一致
     * 2、检验和字节校验正确
     */
    private boolean validateFrame(DataReceivedAnalyzer dataAnalyzer) {

        // Each frame field is checked in turn, and the first mismatch logs that field and returns
        // false.
        byte[] bleDataReceived = dataAnalyzer == null ? null : dataAnalyzer.getBleDataReceived();
        if (dataAnalyzer == null || bleDataReceived == null) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回的数据包解析失败" );
            return false;
        }

        byte[] packageHead = dataAnalyzer.getPackageHead();
        byte[] packageAttribute = dataAnalyzer.getPackageAttribute();
        byte[] cmd = dataAnalyzer.getCmd();
        byte[] dataAreaLength = dataAnalyzer.getDataAreaLength();
        byte[] ack = dataAnalyzer.getAck();
        byte[] dataArea = dataAnalyzer.getDataArea();
        byte[] crc = dataAnalyzer.getCrc();

        // The header must be the single byte 0xFE, and the attribute below must be the single byte
        // 0x09.
        if (packageHead == null || packageHead.length != 1 || packageHead[0] != (byte) 0xfe) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回数据包包头不正确,packageHead=" + ByteUtil.bytesToHexString(packageHead));
            return false;
        }
        if (packageAttribute == null || packageAttribute.length != 1 || packageAttribute[0] != 0x09) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回数据包属性不正确,packageAttribute=" + ByteUtil.bytesToHexString(packageAttribute));
            return false;
        }
        // A reply command of 0x24 is accepted when the sent command was 0x24 or 0x53. So sending
        // 0x53 and getting 0x24 passes, while sending 0x36 and getting 0x24 fails. Any other reply
        // command must equal the sent one.
        if (cmd == null || cmd.length != 1 || (cmd[0] == 0x24 && sentData[0] != 0x24 && sentData[0] != 0x53) || (cmd[0] != 0x24 && cmd[0] != sentData[0])) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回命令字不正确,cmd=" + ByteUtil.bytesToHexString(cmd));
            return false;
        }
        if (dataAreaLength == null || dataAreaLength.length != 2) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回数据长度不正确,cmd=" + ByteUtil.bytesToHexString(cmd));
            return false;
        }
        // The declared length must equal the data-area size plus 1 for the ack byte. An empty data
        // area therefore requires a declared length of exactly 1. The bytes are combined as unsigned
        // values.
        if (((dataArea == null || dataArea.length == 0) && ((((dataAreaLength[0] & 0xFF) << 8) + (dataAreaLength[1] & 0xFF)) != 1)) || (dataArea != null && dataArea.length != 0 && (((dataAreaLength[0] & 0xFF) << 8) + (dataAreaLength[1] & 0xFF)) != (dataArea.length + 1))) {
            // For example, a five-byte data area needs length bytes 0x00 0x06, whereas 0x01 0x00
            // would be read as 256 and fail.
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回的数据包数据区长度指示的长度与实际数据区数据长度不匹配");
            return false;
        }
        // Only ack values 0x00, 0x01 and 0x02 pass, which is what lets dispatchResponse treat
        // anything other than 0x01 and 0x02 as 0x00.
        if (ack == null || ack.length != 1 || (ack[0] != 0x00 && ack[0] != 0x01 && ack[0] != 0x02)) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回数据包应答参数不正确,ack=" + ByteUtil.bytesToHexString(ack));
            return false;
        }
        // The checksum is recomputed by ChecksumCalculator from the whole received frame and
        // compared with the crc field returned by the analyzer.
        byte[] crcValidate = ChecksumCalculator.calculateCrc(dataAnalyzer.getBleDataReceived());

        if (crc == null || !ByteUtil.compareTwoBytes(crc, crcValidate)) {
            LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,蓝牙设备返回的数据包校验位校验失败");
            return false;
        }

        LogUtil.i(TAG, "小嘀通用蓝牙操作数据校验,0x" + ByteUtil.bytesToHexString(cmd) + ",应答数据格式成功");

        return true;
    }

}
