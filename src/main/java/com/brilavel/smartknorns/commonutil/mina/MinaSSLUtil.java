/*
 * Sends one line over a TLS socket that presents a client certificate and hands the server's whole
 * reply to a listener. sendSSLMsg does all work on a new thread. It loads a BKS key store and
 * trust store from raw resources, builds an SSLContext and connects. getOut then writes the
 * message, getIn reads until the server closes the stream, and the socket is closed. If setup or
 * connecting fails the listener gets "", and getIn also yields "" after a read error, so an empty
 * result can mean failure.
 */
package com.brilavel.smartknorns.commonutil.mina;

import android.content.Context;

import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartplugcronus.R;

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

public class MinaSSLUtil {
    private SSLSocket Client_sslSocket;
    private Context context;

    public MinaSSLUtil(Context fContext) {
        context = fContext;
    }

    public void init() {

    }

    /**
     * The listener is called on this background thread, not on the caller's.
     */
    public void sendSSLMsg(final String msg, final MinaSSLReceiveListener receiveListener) {
        new Thread() {
            public void run() {
                super.run();
                SSLSocket sslSocket = null;
                try {
                    // "X509" names the key and trust manager algorithms; "BKS" is the Bouncy
                    // Castle key store format that Android supports.
                    SSLContext sc = SSLContext.getInstance("TLS");
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                    KeyStore ks = KeyStore.getInstance("BKS");
                    KeyStore tks = KeyStore.getInstance("BKS");
                    // Each resource stream is closed in finally, even when load fails.
                    InputStream ksIn = context.getResources().openRawResource(R.raw.androidclient);
                    try {
                        ks.load(ksIn, "KEYSTORE_PASSWORD".toCharArray());
                    } finally {
                        ksIn.close();
                    }
                    InputStream tksIn = context.getResources().openRawResource(R.raw.androidclienttrust);
                    try {
                        tks.load(tksIn, "KEYSTORE_PASSWORD".toCharArray());
                    } finally {
                        tksIn.close();
                    }
                    kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());
                    tmf.init(tks);
                    // The client key manager supplies this side's certificate and the trust store
                    // decides which server certificates are accepted; null selects the default
                    // SecureRandom.
                    sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                    sslSocket = (SSLSocket) sc.getSocketFactory()
                            .createSocket(com.brilavel.smartknorns.commonutil.CommonMap.address("ssl-server.example"), 50003);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Writing then reading to end of stream means this thread blocks until the server
                // closes the connection.
                if (sslSocket != null) {
                    getOut(sslSocket, msg);
                    getIn(sslSocket, receiveListener);
                    try {
                        sslSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (receiveListener != null) {
                    receiveListener.doReceive("");
                }

            }
        }.start();
    }

    // 关闭
    public void closeSocket() {
        try {
            if (Client_sslSocket != null) {
                Client_sslSocket.close();
                Client_sslSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 发送
    public void getOut(SSLSocket socket, String msg) {
        try {
            // PrintWriter with autoflush; println appends the line separator the server uses to
            // end the request.
            PrintWriter out = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);
            out.println(msg);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 接收
    public void getIn(SSLSocket socket, MinaSSLReceiveListener listener) {
        StringBuilder receiveMsg = new StringBuilder("");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "utf-8"));
            String line = null;
            // readLine strips line endings and each line is re-appended with "\r\n", so "a\nb"
            // becomes "a\r\nb\r\n".
            while ((line = in.readLine()) != null) {
                receiveMsg.append(line + "\r\n");
            }
            LogUtil.logMsg(context, "str.length()~===========" + receiveMsg.toString().length());
            LogUtil.logMsg(context, "str~===========" + receiveMsg.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // After an I/O error, partial data is discarded so the listener sees "".
            receiveMsg.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
            receiveMsg.setLength(0);
        }

        if (listener != null) {
            listener.doReceive(receiveMsg.toString());
        }
    }

}
