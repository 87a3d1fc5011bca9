/*
 * Opens a MINA NIO TCP connection to CommonMap.MINAHOST:MINAPORT with a UTF-8 line codec, writes
 * one line and leaves the reply to the given handler. sendMsg tries up to a set number of
 * connects. Once connected, it waits on its thread until the session closes, which MinaHandler
 * does after a reply, an error or its timeout, then disposes the connector. sendMsgWithNoResponse
 * makes one attempt and waits only for the write to finish. Both start a new thread per call and
 * return at once.
 */
package com.brilavel.smartknorns.commonutil.mina;

import android.util.Log;

import com.brilavel.smartknorns.commonutil.CommonMap;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaUtil {

    private static String TAG = MinaUtil.class.getSimpleName();


    /**
     * Defaults: 3 attempts, each with a 3000 ms connect timeout.
     */
    public static void sendMsg(MinaHandler mMinaHandler, String msg) throws Exception {
        sendMsg(mMinaHandler, msg, 3, 3000);
    }

    /**
     * fRetryCount is the total number of attempts and fTimeout limits only connecting, not the
     * reply wait.
     */
    public static void sendMsg(final MinaHandler fMinaHandler, final String fMsg, final long fRetryCount, final long fTimeout)
            throws Exception {
        Log.e("sendMsg===", "sendMsg===" + fMsg);
        new Thread() {
            public void run() {
                long count = 0;
                while (true) {
                    try {
                        // With fRetryCount 3, attempts run at count 1, 2 and 3, and count 4 exits.
                        if (++count > fRetryCount) {
                            break;
                        }
                        // A new connector for each attempt, so its filter chain and handler are
                        // set up again every time.
                        NioSocketConnector connector = new NioSocketConnector();
                        connector.setConnectTimeoutMillis(fTimeout);
                        TextLineCodecFactory txtLineCodecFactory = new TextLineCodecFactory(
                                Charset.forName("UTF-8"));
                        // 最大收包400k
                        txtLineCodecFactory.setDecoderMaxLineLength(409600);
                        // A line longer than this makes the decoder throw, which reaches the
                        // handler's exceptionCaught.
                        txtLineCodecFactory.setEncoderMaxLineLength(409600);
                        connector.getFilterChain().addLast(
                                "codec",
                                new ProtocolCodecFilter(txtLineCodecFactory));
                        // 与IP SOCKET连接
                        connector.setHandler(fMinaHandler);
                        ConnectFuture connectFuture = connector
                                .connect(new InetSocketAddress(CommonMap.MINAHOST,
                                        CommonMap.MINAPORT));
                        // Blocks until the connect succeeds, fails or hits the connect timeout.
                        connectFuture.await();
                        if (!connectFuture.isDone()) {
                            continue;
                        }
                        if (!connectFuture.isConnected()) {
                            // A failed connect disposes this connector and moves to the next
                            // attempt.
                            connector.dispose();
                            continue;
                        }
                        // 向服务器端发送消息
                        connectFuture.getSession().write(fMsg);
                        // 等待会话关闭
                        connectFuture.getSession().getCloseFuture().await();
                        connector.dispose();
                        // Once connected there is no further attempt, whether or not a reply came.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 消息发送给服务器端不需要服务器端响应
     *
     * @param fMinaHandler
     * @param fMsg
     */
    public static void sendMsgWithNoResponse(final MinaHandler fMinaHandler, final String fMsg) {
        new Thread() {
            public void run() {
                NioSocketConnector connector = null;
                try {
                    connector = new NioSocketConnector();
                    connector.setConnectTimeoutMillis(3 * 1000);
                    connector.getFilterChain().addLast(
                            "codec",
                            new ProtocolCodecFilter(new TextLineCodecFactory(Charset
                                    .forName("UTF-8"))));
                    // MINA needs a handler before connect, so a null handler is replaced by
                    // IoHandlerAdapter, which ignores every event.
                    if (fMinaHandler == null) {
                        connector.setHandler(new IoHandlerAdapter());
                    } else {
                        connector.setHandler(fMinaHandler);
                    }
                    ConnectFuture connectFuture = connector
                            .connect(new InetSocketAddress(CommonMap.MINAHOST,
                                    CommonMap.MINAPORT));
                    connectFuture.await();
                    // If the connect failed, getSession throws; the catch logs it and finally
                    // disposes the connector.
                    connectFuture.getSession().write(fMsg).await();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connector != null) {
                        connector.dispose();
                    }
                }
            }

            ;
        }.start();
    }

}
