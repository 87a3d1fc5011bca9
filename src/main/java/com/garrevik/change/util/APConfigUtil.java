/*
 * Runs a blocking, step-by-step configuration exchange with a device that is reached through its
 * own Wi-Fi access point. startConfig builds a %-separated command and packs it with JniC, then
 * asks the handler to switch networks and waits to be connected to "0K_SP3" with an IP address. It
 * then connects over TCP on port 37092, writes the packed bytes and keeps the second %-field of
 * the reply in the static deviceMac, which ReceiveThread later compares with MACs arriving over
 * UDP. Finally it rejoins the SSID that was active at the start. Every outcome reaches the caller
 * only as Handler messages, and the repeated sleeps block the calling thread.
 */
package com.garrevik.change.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.WifiAdmin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import smartplug.JniC;

/**
 * 修改插座MAC 工具类
 */
public class APConfigUtil {
    /**
     * Written from the TCP reply in startConfig. ReceiveThread reads it and sets it back to ""
     * once a UDP reply carries the same MAC.
     */
    public static String deviceMac;
    /**
     * An empty name is sent as "none". For example, password "abc", name "" and zone UTC+8 give
     * "phone%abc%none%nopassword%name%GMT+0800" before packing.
     */
    public static void startConfig(final Context cxt, String wifiPwd,
                                   String name, final Handler handler) {
        JniC jniC = new JniC();
        WifiAdmin wifiAdmin = new WifiAdmin(cxt);
        wifiAdmin.startScan();
        String apName = "0K_SP3";
        // Read before any switching, because this is the network that is looked up and rejoined
        // after the command has been delivered.
        String nowSSID = wifiAdmin.getSSID();
        String sendStr = "";
        byte[] sendData = null;
        try {
            if (name.equals("")) {
                sendStr = "phone%" + wifiPwd +"%none%nopassword%name%"+ConfigUtil.getTimezone();
            } else {
                sendStr = "phone%" + wifiPwd +"%"+name+"%nopassword%name%"+ConfigUtil.getTimezone();
            }
            // Packed up front with the character count of sendStr, so the bytes are ready before
            // the phone leaves its current network.
            sendData = jniC.PackageSendData(sendStr, sendStr.length());
            Message message = Message.obtain();
            message.obj = "changeWifi";
            handler.sendMessage(message);
            String tempSsid = "";
            int switchCount = 0;
            Thread.sleep(3000);
            // Polls the SSID every 2 s and alternates the requests: counts 0, 1 and 2 send
            // "changeWifi", "changeWifi11" and "changeWifi".
            while (!tempSsid.equals(apName)) {
                tempSsid = new WifiAdmin(cxt).getSSID();
                try {
                    Thread.sleep(2000);
                    System.out.println("do switch.." + tempSsid);
                    if (switchCount%2==0)
                    {
                        message = Message.obtain();
                        message.obj = "changeWifi";
                        handler.sendMessage(message);
                    }
                    else
                    {
                        message = Message.obtain();
                        message.obj = "changeWifi11";
                        handler.sendMessage(message);
                    }
                    // Stops after the third request even if the AP has not been joined yet; the
                    // connection wait below covers that case.
                    if (++switchCount == 3)
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ConnectivityManager connectionManager = (ConnectivityManager) cxt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State state = null;
            int i = 0;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each pass waits for a non-disconnected Wi-Fi state, then checks that the SSID is the
            // AP. A pass that fails this check sleeps 1 s and advances i, which drives the retries
            // and the timeout further down.
            while (true) {
                state = null;
                int waitCount = 0;
                // 等待连接上插座热点
                while ((state == null) || "disconnected".equals(state.toString()) || "DISCONNECTED".equals(state.toString())) {
                    // The 21st one-second poll without a connection ends the whole attempt with
                    // "deviceTimeOut".
                    if (waitCount > 20) {
                        Message errorMessage = new Message();
                        errorMessage.obj = "deviceTimeOut";
                        handler.sendMessage(errorMessage);
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                        waitCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    state = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    if ((state == null) || "disconnected".equals(state.toString()) || "DISCONNECTED".equals(state.toString()))
                    {
                        // Each poll that is still disconnected registers the AP profile again
                        // through WifiAdmin.
                        wifiAdmin.addNetwork(wifiAdmin
                                .CreateWifiInfo("0K_SP3", "",
                                        1, 1));
                    }
                }
                wifiAdmin.updateWifi();
                String currentSSID = wifiAdmin.getSSID();
                // Spins with no sleep until WifiAdmin reports a non-empty SSID.
                while (currentSSID == null || currentSSID.equals("")) {
                    wifiAdmin.updateWifi();
                    currentSSID = wifiAdmin.getSSID();
                }
                // Both conditions must hold. A connected state on some other network falls through
                // to the retry counter below.
                if (NetworkInfo.State.CONNECTED == state && currentSSID.equals(apName)) {
                    //热点连接成功
                    Message configProgress = new Message();
                    configProgress.obj = "setProgress";
                    configProgress.what = 15;
                    handler.sendMessage(configProgress);
                    //等待获取到IP
                    wifiAdmin.updateWifi();

                    String mIP = intToIp(wifiAdmin.getIPAddress());
                    while (mIP.equals("0.0.0.0") || mIP == null) {
                        wifiAdmin.updateWifi();
                        mIP = intToIp(wifiAdmin.getIPAddress());
                    }
                    message = Message.obtain();
                    message.what = 2;
                    handler.sendMessage(message);
                    //连接插座，最多尝试5次
                    boolean connectDone = false;
                    int count = 0;
                    Socket client = null;
                    // Makes up to 5 attempts, and each failure posts what=3 with the attempt
                    // count. After the fifth failure the loop also ends, with the socket
                    // unconnected, so the stream calls below throw and lead to "deviceTimeOut". A
                    // 1 s sleep follows every attempt, including the one that succeeds.
                    while (!connectDone) {
                        try {
                            client = new Socket();
                            // Limits the single read below to 5 s. A SocketTimeoutException is an
                            // IOException, so it is caught below and reported as "deviceTimeOut".
                            client.setSoTimeout(5000);
                            InetAddress inetAddress =null;
                            // Picks the device address from the phone's own subnet: a
                            // 192.168.145.x address uses the .145.253 entry, and any other address
                            // uses the .10.253 entry.
                            if(intToIp(wifiAdmin.getIPAddress()).startsWith("192.168.145")){
                                inetAddress=InetAddress
                                        .getByName(CommonMap.address("192.168.145.253")) ;
                            }else{
                                inetAddress=InetAddress
                                        .getByName(CommonMap.address("192.168.10.253")) ;
                            }
                            client.connect(new InetSocketAddress(inetAddress, 37092), 5000);
                            connectDone = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            count++;
                            Message countMessage = Message.obtain();
                            countMessage.what = 3;
                            countMessage.obj = count;
                            handler.sendMessage(countMessage);
                            if (count == 5) {
                                connectDone = true;
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        InputStream is = client.getInputStream();
                        OutputStream os = client.getOutputStream();

                        os.write(sendData);
                        byte[] buf = new byte[512];
                        // Only one read is made, so only the bytes that arrive first, up to 512,
                        // are decoded.
                        int len = is.read(buf);
                        String clientIndex = jniC.AnalyzeRecvData(buf, len);
                        // A reply with fewer than two %-fields throws
                        // ArrayIndexOutOfBoundsException, which is caught below and reported as a
                        // timeout.
                        String[] clientRes = clientIndex.split("%");
                        deviceMac=clientRes[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            client.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        Message errorMessage = new Message();
                        errorMessage.obj = "deviceTimeOut";
                        handler.sendMessage(errorMessage);
                        return;
                    }
                    try {
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    message = Message.obtain();
                    message.what = 4;
                    message.obj = count;
                    //发送完配置命令，改变wifi连接
                    int index = 0;//wifi在list中的编号
                    // Saved configurations hold the SSID wrapped in double quotes, so nowSSID is
                    // quoted before the comparison. If no entry matches, index stays 0 and the
                    // first saved entry is joined.
                    for (int j = 0; j < wifiAdmin.getConfiguration().size(); j++) {
                        if (wifiAdmin.getConfiguration().get(j).SSID.equals("\""
                                + nowSSID + "\"")) {
                            index = j;
                            break;
                        }
                    }
                    wifiAdmin.connectConfiguration(index);
                    ConnectivityManager connectionManager2 = (ConnectivityManager)
                            cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
                    String currentSSID2 = "";
                    NetworkInfo.State state2 = null;
                    int stateWaitCount = 0;
                    try {
                        Thread.sleep(1000);
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    int reconnectWaitCount = 0;
                    // Waits up to about 21 s for any non-null state. It succeeds only when the
                    // state is CONNECTED on nowSSID and an IP is assigned, which posts progress
                    // 45.
                    while (true) {
                        state2 = null;
                        stateWaitCount = 0;

                        while (state2 == null) {
                            if (stateWaitCount > 20) {
                                Message errorMessage = new Message();
                                errorMessage.obj = "deviceTimeOut";
                                handler.sendMessage(errorMessage);
                                return;
                            }

                            try {
                                Thread.sleep(1000);
                                stateWaitCount++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            state2 = connectionManager2.getNetworkInfo(
                                    ConnectivityManager.TYPE_WIFI).getState();
                        }
                        wifiAdmin.updateWifi();
                        currentSSID2 = wifiAdmin.getSSID();
                        while (currentSSID2 == null || currentSSID2.equals("")) {
                            wifiAdmin.updateWifi();
                            currentSSID2 = wifiAdmin.getSSID();
                        }
                        if (NetworkInfo.State.CONNECTED == state2 && nowSSID.equals(currentSSID2)) {
                            wifiAdmin.updateWifi();
                            String tempIP = intToIp(wifiAdmin
                                    .getIPAddress());
                            while (tempIP.equals("0.0.0.0") || tempIP == null) {
                                wifiAdmin.updateWifi();
                                tempIP = intToIp(wifiAdmin
                                        .getIPAddress());
                            }
                            Message msg = new Message();
                            msg.obj = "setProgress";
                            msg.what = 45;
                            handler.sendMessage(msg);
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            reconnectWaitCount++;
                            // After 20 failed checks the attempt times out. At checks 3, 6, … 18
                            // the saved network is requested again.
                            if (reconnectWaitCount == 20) {
                                Message errorMessage = new Message();
                                errorMessage.obj = "deviceTimeOut";
                                handler.sendMessage(errorMessage);
                                return;
                            } else if (reconnectWaitCount % 3 == 0) {
                                wifiAdmin.connectConfiguration(index);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning here stops the outer AP loop from running another pass after
                    // success.
                    return;
                }
                try {
                    Thread.sleep(1000);
                    i++;
                    // Ends after 32 failed passes. Each pass can also spend up to about 21 s in
                    // the state wait, so the total wait can be far longer than 32 s.
                    if (i == 32) {
                        Message errorMessage = new Message();
                        errorMessage.obj = "deviceTimeOut";
                        handler.sendMessage(errorMessage);
                        return;
                    }
                    // Progress 10 is posted once, on the 15th failed pass.
                    if(i==15)
                    {
                        Message msg = new Message();
                        msg.obj = "setProgress";
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }
                    // Passes 4, 8, … 28 register the AP profile again, with 0 as the last argument
                    // instead of the 1 used above.
                    if (i % 4 == 0) {
                        wifiAdmin.addNetwork(wifiAdmin
                                .CreateWifiInfo("0K_SP3", "",
                                        1, 0));
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception is only printed, and the handler receives no final message.
            e.printStackTrace();
        }
    }

    private static String intToIp(int ip) {
        // 与上0xff目的：取ip之低8bit, 然后向高位依次取高8bit
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }
}
