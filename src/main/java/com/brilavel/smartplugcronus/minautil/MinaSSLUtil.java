/*
 * Sends one line over a TLS socket with client-key authentication and passes the whole reply to a
 * MinaSSLReceiveListener. sendSSLMsg works on a new thread: it loads a client key store and a
 * trust store from raw resources, builds an SSLContext, connects, writes with getOut, then reads
 * with getIn until the server ends the stream. The listener is called on that background thread,
 * with an empty string after any setup or read failure. Client_sslSocket keeps the last socket so
 * closeSocket can close it from elsewhere.
 */
package com.brilavel.smartplugcronus.minautil;

import android.content.Context;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * 用java的SSL加密方法，以密钥认证的方式与服务器通信
 */
public class MinaSSLUtil {

	/**
	 * Holds the socket most recently created by sendSSLMsg, for closeSocket.
	 */
	private SSLSocket Client_sslSocket;
	/**
	 * Used both to open the raw key store resources and to log the reply through LogUtil.
	 */
	private Context context;
	
	public MinaSSLUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 发送ssl认证的消息
	 * @param msg
	 */
	public void sendSSLMsg(final String msg, final MinaSSLReceiveListener mrl) {


		new Thread() {
			public void run() {
				super.run();
				SSLSocket socket = null;
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
					TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
					// BKS is the Bouncy Castle key store format that Android supports.
					KeyStore kks = KeyStore.getInstance("BKS");
					KeyStore tks = KeyStore.getInstance("BKS");

					InputStream kin = context.getResources().openRawResource(R.raw.androidclient);
					try {
						kks.load(kin, "KEYSTORE_PASSWORD".toCharArray());
					} finally {
						kin.close();
					}
					InputStream tin = context.getResources().openRawResource(R.raw.androidclienttrust);
					try {
						tks.load(tin, "KEYSTORE_PASSWORD".toCharArray());
					} finally {
						tin.close();
					}
					// The key password has to open the private key entries in kks, otherwise init
					// throws and socket stays null.
					kmf.init(kks, "KEYSTORE_PASSWORD".toCharArray());
					tmf.init(tks);
					// A null SecureRandom makes the context use its default source of randomness.
					sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
					socket = (SSLSocket) sslContext
							.getSocketFactory().createSocket("secure-host.example", 50003);
					// Each call replaces the stored socket, so closeSocket only reaches the most
					// recent one.
					Client_sslSocket = socket;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If any setup step threw, the socket stays null and nothing is sent; the
				// listener is then called with an empty string, as after a read error.
				if(socket != null){
					getOut(socket,msg);
					getIn(socket,mrl);
				}else if(mrl != null){
					mrl.doReceive("");
				}
			}

		}.start();
	}

	/**
	 * Requires a socket from an earlier sendSSLMsg, and clears the field after closing it.
	 */
	public void closeSocket() {
		try {
			Client_sslSocket.close();
			Client_sslSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void init() {
	}
	@SuppressWarnings("unused")
	public void getOut(SSLSocket socket, String message) {
		PrintWriter out = null;
		
		try {
			// With autoflush on, println sends the line at once; the extra flush repeats that.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
			out.println(message);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does not close the socket, so it stays open until closeSocket is called.
	 */
	public void getIn(SSLSocket socket, MinaSSLReceiveListener mrl) {
		String str;
		StringBuilder sb = new StringBuilder("");
		BufferedReader bReader;

		try {
			bReader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "utf-8"));

			// readLine returns null only at end of stream, so this blocks until the server closes
			// its side or the socket is closed.
			while (true) {
				str = bReader.readLine();
				if (str==null) {
					break;
				}
				// Each line gets CRLF whatever its original ending, so a reply "a\nb" becomes
				// "a\r\nb\r\n".
				sb.append(str+ "\r\n");
			}
			
			// 通过循环完整读入Server返回过来的字符串，存入buffer中
		
				
				LogUtil.logMsg(context, "str.length()~===========" + sb.toString().length()+"");
				LogUtil.logMsg(context, "str~===========" + sb.toString()+"");
			

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Discarding partial input means a failed read always reports an empty string, never a
			// truncated reply.
			sb.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
			sb.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
			sb.setLength(0);
		}
		if(mrl != null){
			// Called even after a read error, with an empty string in that case.
			mrl.doReceive(sb.toString());
			
		}
	}
	

}
