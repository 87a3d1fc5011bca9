/*
 * Tests whether a TCP connection to a given host and port can be opened. run connects, records
 * success and closes the socket at once, and isConnected reports the outcome of the last run.
 */
package com.brilavel.smartknorns.activity.detection;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientDetection  {// 模拟客户端
	private int SERVER_HOST_PORT;
	private String SERVER_HOST_IP;
	Socket socket = null;
	private boolean isConnected = false;
	public ClientDetection(String ip,int port){//预先将IP地址和端口传入，用来填充socket
		this.SERVER_HOST_IP=ip;
		this.SERVER_HOST_PORT=port;
		
	}
	/**
	 * Runs on the caller's thread and blocks until the connect succeeds or fails. An
	 * UnknownHostException or IOException leaves the flag false.
	 */
	public void run() {
		try {
           /* 建立连接 */
			socket = new Socket(SERVER_HOST_IP, SERVER_HOST_PORT);
			socket.setOOBInline(true);
			System.out.println("ClientDetection== connected! "+SERVER_HOST_PORT);
		    isConnected = true;
            socket.close();
		} catch (UnknownHostException e) {
			System.out.println("ClientDetection== fuwuqoweikaiqi "+SERVER_HOST_PORT);
			e.printStackTrace();
			isConnected = false;
		} catch (IOException e) {   
			System.out.println("ClientDetection== ioerr "+SERVER_HOST_PORT);
            e.printStackTrace();
			// 如果出现异常就将标志设置为false
			isConnected = false;
		}
	}
    // 得到连接状态
    public boolean isConnected() {
        return isConnected;
    }
}
