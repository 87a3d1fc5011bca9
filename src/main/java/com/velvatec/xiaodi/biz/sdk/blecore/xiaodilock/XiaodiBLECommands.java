package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock;

import com.elrovia.core.BLEConfig;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.LockParams;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.XiaodiCommandSender;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.XiaodiBleDataReceiver;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECheckManagePasswordListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECollectFingerListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEConfigWifiListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;

public class XiaodiBLECommands {
    private static XiaodiBleDataReceiver wrapListener(
            byte command, final OnXIAODIBLEListener listener) {
        byte[] cmd = new byte[1];
        cmd[0] = command;

        return new XiaodiBleDataReceiver()
                .setSentData(cmd)
                .setListener(listener);
    }


    public static void sendPayloadCommand(String mac, byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setPayload(payload),
                false,
                wrapListener((byte) 35, listener));
    }

    public static void startFingerCollect(String mac, final OnXIAODIBLECollectFingerListener listerner) {
        XiaodiBleDataReceiver dataReceiver = new XiaodiBleDataReceiver()
                .setSentData(new byte[]{36})
                .setCollectFingerListener(new OnXIAODIBLECollectFingerListener() {
                    @Override
                    public void onTemplateCollectSuccess(long pos, DataReceivedAnalyzer analyzer) {
                        listerner.onTemplateCollectSuccess(pos, analyzer);
                    }
                    @Override
                    public void onCollectSuccess(String info, long pos, DataReceivedAnalyzer analyzer) {
                        listerner.onCollectSuccess(info, pos, analyzer);
                    }

                    @Override
                    public void onCollectFailure(String info, int logLevel) {
                        listerner.onCollectFailure(info, logLevel);
                    }
                });
        XiaodiCommandSender.sendCommand(mac, "",
                null,
                false,
                dataReceiver);
    }

    public static void addUser(String mac, String text, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setText(text),
                false,
                wrapListener((byte) 37, listener));
    }

    public static void sendTwoPayloadCommand(String mac, byte[] clearTxt, byte[] encryptedTxt, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setClearText(clearTxt).setEncryptedText(encryptedTxt),
                false,
                wrapListener((byte) 38, listener));
    }


    public static void sendBytesCommand(String mac, byte[] bytes, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setRandomKey(bytes),
                false,
                wrapListener((byte) 40, listener));
    }

    public static void sendTextCommand(String mac, String text, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setText(text),
                false,
                wrapListener((byte) 41, listener));
    }

    public static void sendMaskedCommand(String mac, byte[] clearTxt, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setClearText(clearTxt),
                false,
                wrapListener((byte) 42, listener));
    }

    public static void sendMultiFieldCommand(String mac, byte[] randomKey, byte param1, byte param2,
                                             byte[] encryptedTxt, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setRandomKey(randomKey).setFirstParam(new byte[]{param1}).setSecondParam(new byte[]{param2}).setEncryptedData(encryptedTxt),
                false,
                wrapListener((byte) 43, listener));
    }

    public static void sendBlockCommand(String mac, byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setBlockPayload(payload),
                false,
                wrapListener((byte) 48, listener));
    }

    public static void sendQueryCommand(String mac, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                null,
                false,
                wrapListener((byte) 52, listener));
    }

    public static void sendWithOptionalListener(String mac, Object listerner) {
        if (listerner instanceof OnXIAODIBLEListener) {
            XiaodiCommandSender.sendCommand(mac, "",
                    null,
                    false,
                    wrapListener((byte) 53 , (OnXIAODIBLEListener) listerner));
        } else {
            XiaodiCommandSender.sendCommand(mac , "" ,
                    null ,
                    false ,
                    listerner);
        }
    }

    public static void checkManagePassword(String mac , final OnXIAODIBLECheckManagePasswordListener listener) {
        XiaodiBleDataReceiver dataReceiver = new XiaodiBleDataReceiver()
                .setSentData(new byte[]{54})
                .setCheckManagePasswordListener(new OnXIAODIBLECheckManagePasswordListener() {
                    @Override
                    public void onCheckSuccess(DataReceivedAnalyzer analyzer) {
                        listener.onCheckSuccess(analyzer);
                    }

                    @Override
                    public void onClear(DataReceivedAnalyzer analyzer) {
                        listener.onClear(analyzer);
                    }

                    @Override
                    public void onCheckFailure(String info, int logLevel) {
                        listener.onCheckFailure(info, logLevel);
                    }
                });
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setManagePassword("88888888".getBytes()),
                false ,
                dataReceiver);
    }

    public static void sendAlternateQuery(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "" ,
                null ,
                false ,
                wrapListener((byte) 55,listener));
    }

    public static void sendIndexedCommand(String mac , byte[] indices , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setIndices(indices),
                false ,
                wrapListener((byte) 56, listener));
    }

    public static void sendStringPairCommand(String mac , String text1, String text2, byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "",
                new LockParams().setText(text1).setExtraText(text2).setEncryptedText(payload),
                true,
                wrapListener((byte) 57 , listener));
    }

    public static void sendStringPairCommandWithExtras(String mac , String text1, String text2, byte[] payload, String extra1, String extra2, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommandWithExtras(mac, "",
                new LockParams().setText(text1).setExtraText(text2).setEncryptedText(payload),
                true,
                extra1, extra2,
                wrapListener((byte) 57 , listener));
    }

    public static void sendResetCommand(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "" ,
                        null ,
                        false ,
                         wrapListener((byte) 58, listener));
    }

    public static void sendResetWithParams(String mac , String text1, String text2, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommandWithExtras(mac, "" ,
                null,
                false,
                text1, text2,
                wrapListener((byte) 58, listener));
    }

    public static void sendStatusQuery(String mac, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac, "" ,
                null ,
                false,
                wrapListener((byte) 62 , listener));
    }

    public static void sendStatusQueryExtended(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null ,
                false ,
                wrapListener((byte) 63, listener));
    }

    public static void sendRawWrite(String mac , OnBLEWriteDataListener listener) {
        XiaodiCommandSender.sendCommand(mac, "" ,
                null ,
                false,
                listener);
    }

    public static void sendFlagCommand(String mac , boolean flag , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setFlag(flag),
                false,
                wrapListener((byte) 65, listener));
    }

    public static void startFingerCollectFlow(String mac , final OnXIAODIBLECollectFingerListener listener) {
        XiaodiBleDataReceiver dataReceiver = new XiaodiBleDataReceiver()
                .setSentData(new byte[]{83})
                .setCollectFingerListener(new OnXIAODIBLECollectFingerListener() {
                    @Override
                    public void onTemplateCollectSuccess(long pos, DataReceivedAnalyzer analyzer) {
                        listener.onTemplateCollectSuccess(pos, analyzer);
                    }
                    @Override
                    public void onCollectSuccess(String info, long pos, DataReceivedAnalyzer analyzer) {
                        listener.onCollectSuccess(info, pos, analyzer);
                    }

                    @Override
                    public void onCollectFailure(String info, int logLevel) {
                        listener.onCollectFailure(info, logLevel);
                    }
                });
        XiaodiCommandSender.sendCommand(mac , "" ,
                null,
                false,
                dataReceiver);
    }

    public static void sendSessionCommand(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null ,
                false,
                wrapListener((byte) 84 , listener));
    }

    public static void sendControlCommand(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null ,
                false,
                wrapListener((byte) 87, listener));
    }

    public static void sendDataCommand(String mac , byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setRandomKey(payload),
                false,
                wrapListener((byte) 88, listener));
    }

    public static void sendQuadPayloadCommand(String mac , byte[] randomKey, byte[] firstParam, byte[] secondParam, byte[] encryptedData, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setRandomKey(randomKey).setFirstParam(firstParam).setSecondParam(secondParam).setEncryptedData(encryptedData),
                false,
                wrapListener((byte) 89, listener));
    }

    public static void sendLockCommand(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null ,
                false ,
                wrapListener((byte) 96,listener));
    }

    public static void sendKeyedCommand(String mac , OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null ,
                false,
                wrapListener((byte) 97,listener));
    }

    public static void sendNestedCommand(String mac , byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setNestedPayload(payload),
                false,
                wrapListener((byte) 98, listener));
    }

    public static void sendRawWriteForced(String mac , OnBLEWriteDataListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null,
                true,
                listener);
    }

    public static void sendRawWriteQuiet(String mac , OnBLEWriteDataListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                null,
                false,
                listener);
    }

    public static void configWifi(String mac , byte[] ssid, byte[] password, final OnXIAODIBLEConfigWifiListener listener) {
        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = 60000;

        XiaodiBleDataReceiver dataReceiver = new XiaodiBleDataReceiver()
                .setSentData(new byte[]{-11})
                .setConfigWifiListener(new OnXIAODIBLEConfigWifiListener() {
                    @Override
                    public void onConfigSuccess(DataReceivedAnalyzer analyzer) {
                        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = 12000;
                        listener.onConfigSuccess(analyzer);
                    }

                    @Override
                    public void onLowBattery(DataReceivedAnalyzer analyzer) {
                        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = 12000;
                        listener.onLowBattery(analyzer);
                    }

                    @Override
                    public void onConfigFailure(String info, int logLevel) {
                        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = 12000;
                        listener.onConfigFailure(info, logLevel);
                    }
                });
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setSsid(ssid).setWifiPassword(password),
                false,
                dataReceiver);
    }

    public static void sendKeyedCommand(String mac , byte[] payload, OnXIAODIBLEListener listener) {
        XiaodiCommandSender.sendCommand(mac , "" ,
                new LockParams().setKeyedPayload(payload),
                false,
                wrapListener((byte) -7, listener));
    }
}
