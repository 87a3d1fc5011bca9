package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightGroupActivity;
import com.brilavel.smartknorns.activity.klightgroup.KlightGroupActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.OnFunDeviceListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import smartplug.JniC;

// OperationThread sends commands to a device or light group over UDP, reads the replies,
// updates the stored device state and opens the matching group screen.
public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {
    private DatagramSocket cmdSocket;
    private Handler handler;
    private String pwdStr = "nopassword";
    private MainActivity sfa;

    private class OperationThread extends Thread {
        String host_ip;
        String dev_mac;
        String sendcmd;
        String type;
        boolean dev_isInet;

        @Override
        public void run() {
            try {
                JniC jniC = new JniC();
                DeviceModel dbDeviceModel = null;
                if (!type.equals("klightgroup") && !type.equals("kbulbgroup")) {
                    dbDeviceModel = DeviceDao.getDeviceByMac(sfa, dev_mac);
                }
                String Ip = "";
                String pwd = "";
                String status = "";
                String port = "";
                if (type.equals("klightgroup") || type.equals("kbulbgroup")) {

                    String devMac = kLightGroupModel.getLightmacs();
                    String[] macs = devMac.split(",");
                    pwd = DeviceDao.getDeviceByMac(sfa, macs[0]).getPassword();
                } else {
                    Ip = dbDeviceModel.getIp();
                    pwd = dbDeviceModel.getPassword();
                }
                if (pwd == null || pwd.equals("")) {
                    pwd = pwdStr;
                    if (dbDeviceModel != null) {
                        dbDeviceModel.setPassword(pwdStr);
                    }
                }

                if (dbDeviceModel != null) {
                    status = dbDeviceModel.getStatus();
                    port = dbDeviceModel.getPort();
                }
                int udpTimeOutNum = 5000;
                cmdSocket = new DatagramSocket();
                cmdSocket.setSoTimeout(udpTimeOutNum);
                DatagramPacket datagramPacket;
                boolean flagSendAndRecv = false;
                //获取wifi开关灯状态信息
                String sendStr = null;
                int ioExceptionCount = 0;
                String st = "open";
                String light = "6500";
                String lum = "50";
                String mode = "0";
                if (!type.equals("klightgroup") && !type.equals("kbulbgroup")) {
                    try {
                        host_ip = InetAddress.getByName("cmd-server.example").getHostAddress();

                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    while (!flagSendAndRecv) {
                        try {
                            DatagramPacket datagramPacket1;
                            InetAddress adds1 = InetAddress.getByName(host_ip);
                            sendStr = "wan_phone%" + dev_mac + "%" + pwd + "%" + sendcmd;
                            byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                            datagramPacket1 = new DatagramPacket(datebyte, datebyte.length, adds1, 45398);
                            cmdSocket.send(datagramPacket1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] receMsgBytes = new byte[1024];
                        datagramPacket = new DatagramPacket(receMsgBytes, receMsgBytes.length);

                        try {
                            cmdSocket.receive(datagramPacket);
                            String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytes, datagramPacket.getLength());
                            String[] str_array = receMsgByteStr.split("%");
                            if (str_array[4].equals("rack")) {
                                status = str_array[3];
                                flagSendAndRecv = true;
                            }
                        } catch (IOException e) {
                            ioExceptionCount++;
                            if (ioExceptionCount > 2) {
                                break;
                            }
                        }

                    }

                } else {
                    while (!flagSendAndRecv) {
                        if (dev_mac.endsWith(",")) {
                            dev_mac = dev_mac.substring(0, dev_mac.length() - 1);
                        }
                        if (NetUtil.isWifiConnected(sfa.getApplicationContext())) {
                            String getAdds = "255.255.255.255";
                            if (DataUtil.isMiniDirect(sfa)) {
                                getAdds = "192.168.145.253";
                            }
                            try {
                                InetAddress adds = InetAddress.getByName(getAdds);
                                sendStr = "lan_phone" + "%" + dev_mac.split(",")[0] + "%" + pwd + "%" + sendcmd;
                                byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                                datagramPacket = new DatagramPacket(datebyte, datebyte.length, adds, 27431);
                                cmdSocket.send(datagramPacket);
                            } catch (IOException e) {
                                ioExceptionCount++;
                                if (ioExceptionCount > 2) {
                                    dev_isInet = true;
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                    break;
                                }
                                e.printStackTrace();
                            }
                            try {

                                byte[] receMsgBytesInet = new byte[1024];
                                DatagramPacket recivePacket = new DatagramPacket(receMsgBytesInet, receMsgBytesInet.length);
                                cmdSocket.receive(recivePacket);
                                String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytesInet, recivePacket.getLength());
                                String[] str_array = receMsgByteStr.split("%");
                                if (str_array[0].equals("lan_phone")) {
                                    //不做处理，这是硬件直接发送过来的，格式与包含UniCmd的不一样。
                                } else {
                                    if (str_array.length > 3) {
                                        if (str_array[4].equals("klack")) {
                                            status = str_array[4];
                                            flagSendAndRecv = true;
                                        } else if (str_array[4].equals("kback")) {
                                            status = str_array[4];
                                            flagSendAndRecv = true;
                                        }

                                        if (type.equals("kbulbgroup")) {
                                            if ("retry".equals(str_array[3])) {
                                                sfa.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(sfa, getResources().getString(R.string.device_has_been_reset_248), Toast.LENGTH_SHORT).show();
                                                        if (klightmyDialog != null) {
                                                            klightmyDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                return;
                                            } else {
                                                String[] kbulbStatuss = str_array[3].split("#");
                                                if (kbulbStatuss.length > 1) {
                                                    st = kbulbStatuss[0];
                                                    String[] lightSettings = kbulbStatuss[1].split("&");
                                                    light = lightSettings[0].split(",")[0];
                                                    lum = lightSettings[0].split(",")[1];
                                                    mode = lightSettings[0].split(",")[2];
                                                }
                                            }
                                        }
                                    }
                                    sfa.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (klightmyDialog != null) {
                                                klightmyDialog.dismiss();
                                            }

                                        }
                                    });
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                }
                            } catch (IOException e) {
                                ioExceptionCount++;
                                if (ioExceptionCount > 2) {
                                    dev_isInet = true;
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                    break;
                                }
                            }
                        } else {
                            sfa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(sfa, "" + getResources().getString(R.string.kli_timeout), Toast.LENGTH_SHORT).show();
                                    if (klightmyDialog != null) {
                                        klightmyDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }
                    }

                }
                //内网方式
                dev_isInet = false;
                ioExceptionCount = 0;
                while (!flagSendAndRecv) {
                    try {
                        InetAddress adds = InetAddress.getByName(Ip);
                        sendStr = "lan_phone" + "%" + dev_mac + "%" + pwd + "%" + sendcmd;
                        byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                        datagramPacket = new DatagramPacket(datebyte, datebyte.length, adds, Integer.valueOf(port));
                        cmdSocket.send(datagramPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        byte[] receMsgBytes = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receMsgBytes, receMsgBytes.length);
                        cmdSocket.receive(receivePacket);
                        String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytes, receivePacket.getLength());
                        String[] str_array = receMsgByteStr.split("%");
                        if (str_array.length > 3) {
                            if (str_array[4].equals("rack")) {
                                status = str_array[3];
                                flagSendAndRecv = true;
                            }

                        }
                    } catch (IOException e) {
                        ioExceptionCount++;
                        if (ioExceptionCount > 2) {
                            dev_isInet = true;
                            break;
                        }
                    }
                }
                if (status.equals("retry")) {

                    Message message = new Message();
                    message.what = 4;
                    message.obj = dbDeviceModel;
                    handler.sendMessage(message);
                    return;
                }
                if (dbDeviceModel != null) {
                    dbDeviceModel.setStatus(status);
                    if (flagSendAndRecv) {
                        if (status.equals("open")) {
                            dbDeviceModel.setIsOnline(1);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = dbDeviceModel;
                            handler.sendMessage(message);
                        } else {
                            dbDeviceModel.setIsOnline(0);
                        }
                        dbDeviceModel.setStatus(status);
                        dbDeviceModel.setFlag("old");
                    } else {
                        dbDeviceModel.setIsOnline(0);
                        dbDeviceModel.setFlag("off");
                        dbDeviceModel.setStatus(status);
                    }
                    DeviceDao.updateDevice(sfa, dbDeviceModel);
                }
                if (type.equals("klightgroup") && (status != null && "klack".equals(status))) {
                    ShortCutModel shortCutModel = ShortcutDao.getShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                    if (shortCutModel != null) {
                        shortCutModel.setIsOnline(1);
                        ShortcutDao.updateShortcut(sfa, shortCutModel);
                    }
                    Intent intent = new Intent(sfa, KlightGroupActivity.class);
                    intent.putExtra("groupMac", klightGroupMac);
                    intent.putExtra("groupId", klightGroupId);
                    sfa.startActivity(intent);
                } else if (type.equals("kbulbgroup") && (status != null && "kback".equals(status))) {
                    ShortCutModel shortCutModel = ShortcutDao.getKBulbGroupShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                    if (shortCutModel != null) {
                        shortCutModel.setIsOnline(1);
                        ShortcutDao.updateShortcut(sfa, shortCutModel);
                    }
                    Intent intent = new Intent(sfa, K2LightGroupActivity.class);
                    intent.putExtra("groupMac", klightGroupMac);
                    intent.putExtra("groupId", klightGroupId);
                    intent.putExtra("status", st);
                    intent.putExtra("ctp", light);
                    intent.putExtra("lum", lum);
                    intent.putExtra("mode", mode);
                    sfa.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SuperProgressDialog klightmyDialog;
    KLightGroupModel kLightGroupModel;

    private String klightGroupMac = "";
    private String klightGroupId = "";

}
