/*
 * Sends a UDP command to a device on a background thread and reports the reply to a Handler,
 * trying up to five times. Each attempt picks an address: the cloud host for the first two
 * non-direct attempts, otherwise getLocalIp. It sends cmd and, when confirmBeforeCmd is non-empty,
 * builds a confirm command from the reply and sends that too. getLocalIp rewrites cmd,
 * confirmBeforeCmd and port in place, so every later attempt uses the rewritten values. Success
 * posts arg1 111 with the reply; after the fifth failure it posts arg1 111 with a simulated state,
 * or 112.
 */
package com.brilavel.smartknorns.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.GetMobieIpUtil;
import com.brilavel.smartknorns.commonutil.OldConnectUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class SmartForWidget1Thread extends Thread {
    private String cmd;
    private String confirmBeforeCmd;
    private String confirmAfterCmd;
    private Handler handler;
    private boolean isDirect;
    private Context context;
    private String userIp;
    private int port;

    /**
     * userIp stays null with this constructor, so non-direct attempts from the third on get null
     * from getLocalIp and fall back to the cloud host below.
     */
    public SmartForWidget1Thread(String cmd, String confirmBeforeCmd, String confirmAfterCmd, Handler handler, int port, boolean isDirect, Context context) {
        this.cmd = cmd;
        this.confirmBeforeCmd = confirmBeforeCmd;
        this.handler = handler;
        this.port = port;
        this.confirmAfterCmd = confirmAfterCmd;
        this.context = context;
        this.isDirect = isDirect;
    }

    public SmartForWidget1Thread(String cmd, String confirmBeforeCmd, String confirmAfterCmd, Handler handler, int port, boolean isDirect, Context context, String userIp) {
        this.cmd = cmd;
        this.confirmBeforeCmd = confirmBeforeCmd;
        this.handler = handler;
        this.port = port;
        this.confirmAfterCmd = confirmAfterCmd;
        this.context = context;
        this.isDirect = isDirect;
        this.userIp = userIp;
    }

    @Override
    public void run() {
        //最多发送5次命令.如果都没有数据返回,发送结束
        for (int i = 0; i < 5; i++) {
            try {
                String ip;
                /** 非直连时前两次请求使用间接请求 */
                if (isDirect || i > 1) {
                    ip = getLocalIp();
                } else {
                    // A failed name lookup throws here and counts as a failed attempt.
                    ip = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("wis.plugcloud.example")).getHostAddress();
                }
                /** 连接socket,如果IP地址为null,使用间接IP地址 */
                if (null == ip || "".equals(ip)) {
                    ip = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("wis.plugcloud.example")).getHostAddress();
                }
                DatagramSocket socket = new DatagramSocket();
                String result;
                try {
                    // Bounds any blocking receive on this socket to 3000 ms, so a silent device
                    // makes the attempt fail rather than hang.
                    socket.setSoTimeout(3000);
                    result = OldConnectUtil.socketConnect(cmd, ip, socket, port);
                } finally {
                    socket.close();
                }
                /** 如果不为空则发送confirm命令 */
                if (!"".equals(confirmBeforeCmd)) {
                    // Takes the text between "confirm#" and the next "%": a reply "ok
                    // confirm#ab12%end" gives "ab12". A reply without "confirm#" throws here, and
                    // the whole attempt is retried.
                    String callbackInfo = result.split("confirm#")[1].split("%")[0];
                    String confirmCmd = confirmBeforeCmd + callbackInfo + confirmAfterCmd;
                    socket = new DatagramSocket();
                    try {
                        socket.setSoTimeout(3000);
                        // The confirm reply replaces the first reply as the value sent to the
                        // handler.
                        result = OldConnectUtil.socketConnect(confirmCmd, ip, socket, port);
                    } finally {
                        socket.close();
                    }
                }
                Message message = Message.obtain();
                message.arg1 = 111;
                message.obj = result;
                handler.sendMessage(message);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                //最后一次仍然失败时: brmode命令模拟开关结果,其他命令通知错误
                if (i >= 4) {
                    if (cmd.contains("brmode")) {
                        Message message = Message.obtain();
                        message.arg1 = 111;
                        // Example: a cmd containing both "brmode" and "open" posts "open"; any
                        // other brmode cmd posts "close".
                        if (cmd.contains("open")) {
                            message.obj = "open";
                        } else {
                            message.obj = "close";
                        }
                        handler.sendMessage(message);

                    } else {
                        Message message = Message.obtain();
                        message.arg1 = 112;
                        handler.sendMessage(message);
                    }

                }
            }
        }
    }

    /**
     * 获得后续请求的IP:直连时取局域网IP,否则使用用户IP;同时切换为局域网命令和端口
     */
    private String getLocalIp() {
        String ip;
        if (!isDirect) {
            ip = userIp;
        } else {
            ip = GetMobieIpUtil.getIP(context);
        }
        // In direct mode this address overrides the one from GetMobieIpUtil whenever
        // DataUtil.isMiniDirect holds.
        if (isDirect && DataUtil.isMiniDirect(context)) {
            ip = com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253");
        }
        // These rewrites persist in the fields, so the confirm command and all later attempts use
        // "lan_phone" and port 27431. Repeated calls change nothing more, since "wan_phone" is
        // already gone.
        cmd = cmd.replace("wan_phone", "lan_phone");
        confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone", "lan_phone");
        port = 27431;
        return ip;
    }
}
