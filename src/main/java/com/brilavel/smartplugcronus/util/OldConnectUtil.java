/*
 * Sends one command to a device over UDP, packed by JniC.PackageSendData, and decodes the single
 * reply with AnalyzeRecvData.
 */
package com.brilavel.smartplugcronus.util;

import com.brilavel.smartplugcronus.jni.SuperJNI;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import smartplug.JniC;

public class OldConnectUtil {
	
	public static SuperJNI getJnic(){
		return new SuperJNI();
	}
	

	/**
	 * Blocks in receive until a datagram arrives or the socket's timeout throws. A reply longer
	 * than 1024 bytes is truncated.
	 */
	public static String socketConnect(String cmd,String hostIp,DatagramSocket socket,int dev_port) throws Exception {
		JniC jnic = new JniC();
		InetAddress address = InetAddress.getByName(hostIp);
		byte[] cmd_buf = jnic.PackageSendData(cmd, cmd.length());
		DatagramPacket datapacket = new DatagramPacket(cmd_buf,
				cmd_buf.length, address, dev_port);
		socket.send(datapacket);
		byte[] backbuf = new byte[1024];
		DatagramPacket backPacket = new DatagramPacket(backbuf,
				backbuf.length);

		socket.receive(backPacket);
		int len = backPacket.getLength();
		return jnic.AnalyzeRecvData(backbuf, len);

	}
}
