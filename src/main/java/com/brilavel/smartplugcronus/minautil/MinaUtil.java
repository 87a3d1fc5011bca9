/*
 * Opens a fresh MINA NIO connection for each call on a new background thread, with a UTF-8 line
 * codec and the given MinaHandler. sendMsg blocks that thread until the session closes, which the
 * handler does after a reply or a timeout, and then disposes the connector. sendMsgWithNoResponse
 * disposes it as soon as the write completes. Both methods return at once. Failures inside the
 * thread are only printed, so callers learn the outcome through the handler's listeners.
 */
package com.brilavel.smartplugcronus.minautil;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 这个类通过静态方法，利用IoHandlerAdapter适配器，处理消息，发送消息
 */
public class MinaUtil {

    /**
     * 发送消息，并等待会话关闭
     *
     * @param minaHandler，处理消息的IoHandlerAdapter
     * @param msg，向服务器发送的消息
     * @throws Exception
     */
    public static void sendMsg(final MinaHandler minaHandler, final String msg) throws Exception{
        new Thread(){
            @Override
            public void run() {
                NioSocketConnector connector = null;
                try {
                    connector = new NioSocketConnector();
                    // A failed connect gives up after 9000 ms, before the handler's 12000 ms reply
                    // timer could matter, since that timer starts only once a session exists.
                    connector.setConnectTimeoutMillis(9000);
                    TextLineCodecFactory encoderFactory = new TextLineCodecFactory(Charset.forName("UTF-8"));
                    // 1024 * 400 = 409600 sets the longest line either side will handle, and a
                    // longer reply fails to decode.
                    encoderFactory.setDecoderMaxLineLength(1024 * 400);//设置解码器的最大行长度
                    encoderFactory.setEncoderMaxLineLength(1024 * 400);
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(encoderFactory));
                    connector.setHandler(minaHandler);

                    ConnectFuture cf = connector.connect(new InetSocketAddress("relay-host.example", 9123));

                    // 等待是否连接成功，相当于是转异步为同步
                    cf.awaitUninterruptibly();
                    // If the connect failed, getSession throws, and the catch and finally only
                    // dispose the connector.
                    cf.getSession().write(msg);
                    // 等待连接断开
                    cf.getSession().getCloseFuture().awaitUninterruptibly();
                    // The finally block disposes it again, so every exit path releases the
                    // connector's threads.
                    connector.dispose();

                    // Thread was created without a Runnable, so super.run() does nothing here.
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connector != null) {
                        connector.dispose();
                    }
                }
            }
        }.start();
    }


    /**
     * 这个方法用作发送消息，不用等待服务器的反馈
     * @param minaHandler，创造了IoHandlerAdapter一个类
     * @param msg，向服务器发送的消息
     * @throws Exception
     */
    public static void sendMsgWithNoResponse(final MinaHandler minaHandler, final String msg) throws Exception{
        new Thread(){
            @Override
            public void run() {
                NioSocketConnector connector = null;
                try {
                    connector = new NioSocketConnector();
                    connector.setConnectTimeoutMillis(9000);
                    // This codec keeps MINA's default line limits, unlike the raised limits in
                    // sendMsg.
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));

                    connector.setHandler(minaHandler);

                    ConnectFuture cf = connector.connect(new InetSocketAddress("relay-host.example", 9123));

                    // 等待是否连接成功，相当于是转异步为同步
                    cf.awaitUninterruptibly();
                    // Waiting for the write future makes sure the line is sent before the
                    // connector is disposed below.
                    cf.getSession().write(msg).awaitUninterruptibly();

                    // Disposed once the write completes, without waiting for a reply.
                    connector.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connector != null) {
                        connector.dispose();
                    }
                }
            }
        }.start();
    }
}
