/*
 * Sends one command over UDP and returns the decoded reply: socketConnect packs the command with
 * JniC, sends it through the caller's socket, blocks for one reply datagram and unpacks it.
 */
package com.brilavel.smartknorns.commonutil;

import com.brilavel.smartplugcronus.jni.SuperJNI;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import smartplug.JniC;

public class OldConnectUtil {
	
	public static SuperJNI getJnic(){
		return new SuperJNI();
	}

	public static String socketConnect(String cmd,String add,DatagramSocket sock,int port) throws Exception{

		JniC jnic = new JniC();
		
		InetAddress serverAddress = InetAddress.getByName(add);
        
        byte[] sendData = jnic.PackageSendData(cmd, cmd.length());

        // send request
        DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddress,port);
        
        sock.send(sendPacket);
        // get response
        byte[] recvBuf = new byte[1024];

        DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
        // Blocks unless the caller set a socket timeout; bytes beyond 1024 are discarded.
        sock.receive(recvPacket);

		// Passes the received length so only filled bytes are decoded.
		return jnic.AnalyzeRecvData(recvBuf, recvPacket.getLength());
		
	}
}
