package com.garrevik.change.util;

import com.brilavel.smartknorns.commonutil.CommonMap;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import smartplug.JniC;

/**
 * Broadcasts the phone's heartbeat on the LAN every second, from the socket ReceiveThread reads,
 * so the plugs answer to it (the same heartbeat BaseUdpBroadcastService sends).
 */
public class UdpBroadcast extends Thread {

    private DatagramSocket udpSocket;

    public UdpBroadcast(DatagramSocket udpSocket) {
        this.udpSocket = udpSocket;
    }

    @Override
    public void run() {
        JniC jniC = new JniC();
        while (udpSocket != null && !udpSocket.isClosed()) {
            try {
                InetAddress udpIp = InetAddress.getByName(CommonMap.address("255.255.255.255"));
                String date = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH)
                        .format(new Date(System.currentTimeMillis()));
                String str = "lan_phone%mac%nopassword%" + date + "%heart";
                byte[] bytes = jniC.PackageSendData(str, str.length());
                udpSocket.send(new DatagramPacket(bytes, bytes.length, udpIp, 27431));
                Thread.sleep(1000);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
