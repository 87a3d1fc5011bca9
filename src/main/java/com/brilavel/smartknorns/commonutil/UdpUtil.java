/*
 * Broadcasts one command over UDP and, unless isopen is the string "null", waits for device
 * replies and forwards at most one of them to a Handler. The constructor opens a socket with a
 * receive timeout of configSleepTime. It starts SendThread, which sends cmd up to sendTimes times
 * one second apart, and ReviceThread, which hands each packet to its own AnalyseThread.
 * AnalyseThread stops both loops once every MAC in list has answered, or on any device reply after
 * the second send. It then picks a message code from isopen and the reply text.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import smartplug.JniC;

public class UdpUtil {
    public String cmd;
    public Context context;
    /**
     * Receive timeout in milliseconds. It also sets how often the receive loop rechecks its flags
     * when no packet arrives.
     */
    public static int configSleepTime = 5000;

    SendThread sendThread;
    ReviceThread receiveThread;
    public DatagramSocket udpSocket;
    JniC jnic = new JniC();
    private Handler handler;
    private String isopen;
    private String mac = "";
    /**
     * MACs that have not answered yet. AnalyseThread removes entries while holding a lock on this
     * list.
     */
    private List<String> list = new ArrayList<>();
    String[] macd;

    public UdpUtil(String cmd, Context context, String isopen, Handler handler, String mac) {
        this.cmd = cmd;
        this.context = context;
        this.isopen = isopen;
        this.handler = handler;
        this.mac = mac;
        if (mac.contains(",")) {
            macd = this.mac.split(",");
        } else {
            macd = new String[1];
            macd[0] = "" + this.mac;
        }
        if (list.size() > 0) {
            list.clear();
        }
        for (int i = 0; i < macd.length; i++) {
            list.add(macd[i]);
        }
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(configSleepTime);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        receiveThread = new ReviceThread();
        sendThread = new SendThread();
        sendThread.start();
        // With isopen "null" no reply is awaited: the receiver never starts, and the sender sends
        // once and closes the socket itself.
        if (!"null".equals(isopen)) {
            receiveThread.start();
        }
    }

    private class ReviceThread extends Thread {
        volatile boolean needRun = !"null".equals(isopen);

        @Override
        public void run() {
            // Ends once AnalyseThread clears needRun or the sender finishes. Each receive waits at
            // most configSleepTime; the timeout exception is then logged and the conditions
            // checked again.
            while (needRun && sendThread.isAlive()) {
                try {
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket();
                    }
                    byte[] buf = new byte[1024];
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    udpSocket.receive(dp); // 堵塞;
                    int recvLen = dp.getLength();
                    if (recvLen > 0 && needRun) {
                        // Each packet is analysed on its own thread, so receiving goes on in the
                        // meantime.
                        new AnalyseThread(buf, recvLen).start();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // Winds the sender down by interrupting its one-second sleep every 50 ms, for
                // about one second at most, and then closes the shared socket.
                sendThread.needRun = false;
                int i = 0;
                while (sendThread.isAlive() && i < 20) {
                    sleep(50);
                    sendThread.interrupt();
                    i++;
                }
                if (sendThread.isAlive()) {
                    sendThread.join(50);
                }
                udpSocket.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private class AnalyseThread extends Thread {
        byte[] buf;
        int len;

        public AnalyseThread(byte[] buf, int len) {
            this.buf = buf;
            this.len = len;
        }

        @Override
        public void run() {
            String response = jnic.AnalyzeRecvData(buf, len);
            String[] receiveStr = response.split("%");
            String type = receiveStr[0];
            // Only lan_device replies matter, and other types return before touching shared state.
            if (!"lan_device".equals(type)) {
                return;
            }
            // The lock makes checking and clearing needRun a single step, so at most one analysis
            // thread gets past this block and at most one message is sent.
            synchronized (list) {
                if (!receiveThread.needRun) {
                    return;
                }
                // While i is 0 or 1 (the first two sends), every MAC must answer. With list [A,B],
                // a reply from A returns and a later reply from B goes on. From the third send on,
                // any device reply is accepted.
                if (sendThread.i < 2) {
                    if (list.contains(receiveStr[1])) {
                        list.remove(receiveStr[1]);
                    }
                    if (list.size() > 0) {
                        return;
                    }
                    receiveThread.needRun = false;
                    sendThread.needRun = false;
                } else {
                    receiveThread.needRun = false;
                    sendThread.needRun = false;
                }
            }
            Log.e("彩灯群组开关返回的数据", response + "--back");
            Message message;
            // The code depends on isopen and on whether the reply contains klack/kback or tack.
            // The delay, timer and delete cases share arg1 111, while the others set what, and
            // chageView forwards any reply. A reply that matches no case sends nothing.
            if ((response.contains("klack") || response.contains("kback")) && "isclose".equals(isopen)) {
                message = Message.obtain();
                message.what = 121;
                message.obj = response;
                handler.sendMessage(message);
            } else if ((response.contains("klack") || response.contains("kback")) && "isopen".equals(isopen)) {
                message = Message.obtain();
                message.what = 222;
                message.obj = response;
                handler.sendMessage(message);
            } else if (response.contains("tack") && "delay".equals(isopen)) {
                message = Message.obtain();
                message.arg1 = 111;
                message.obj = response;
                handler.sendMessage(message);
            } else if ("chageView".equals(isopen)) {
                message = Message.obtain();
                message.what = 22;
                message.obj = response;
                handler.sendMessage(message);
            } else if (response.contains("tack") && "timer".equals(isopen)) {
                message = Message.obtain();
                message.arg1 = 111;
                message.obj = response;
                handler.sendMessage(message);
            } else if ((response.contains("klack") || response.contains("kback")) && "doLongClick".equals(isopen)) {
                message = Message.obtain();
                message.what = 2020;
                message.obj = response;
                handler.sendMessage(message);
            } else if (response.contains("tack") && "delete".equals(isopen)) {
                message = Message.obtain();
                message.arg1 = 111;
                message.obj = response;
                handler.sendMessage(message);
            }
        }
    }

    private class SendThread extends Thread {
        /**
         * Three broadcasts when a reply is awaited, otherwise one.
         */
        int sendTimes = !"null".equals(isopen) ? 3 : 1;
        int i;
        volatile boolean needRun = true;

        @Override
        public void run() {
            try {
                i = 0;
                while (needRun && i < sendTimes) {
                    if (udpSocket == null) {
                        udpSocket = new DatagramSocket();
                    }
                    // Without WiFi nothing is sent, but the attempt still counts toward sendTimes.
                    if (NetUtil.isWifiConnected(context)) {
                        String ip = CommonMap.address("255.255.255.255");
                        if (DataUtil.isMiniDirect(context)) {
                            ip = CommonMap.address("192.168.145.253");
                        }
                        InetAddress inetAddress = InetAddress
                                .getByName(ip);
                        byte[] sendData = jnic.PackageSendData(
                                cmd, cmd.length());
                        DatagramPacket dp = new DatagramPacket(
                                sendData, sendData.length, inetAddress,
                                27431);
                        udpSocket.send(dp);
                    }
                    try {
                        // No sleep after a single send or once stopped, so the thread ends
                        // promptly.
                        if (needRun && sendTimes > 1) {
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                    }
                    i++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // In single-send mode no receiver runs, so the sender closes the socket; otherwise
                // ReviceThread closes it.
                if (sendTimes == 1) {
                    udpSocket.close();
                }
            }
        }
    }
}
