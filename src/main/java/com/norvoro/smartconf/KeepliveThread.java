/*
 * Broadcasts an encrypted timestamp heartbeat over UDP every 2 seconds and listens on the same
 * socket for a device answer containing "config". run sends the heartbeats and, after the first
 * send, starts one RecvThread that shares udpSocket. The static stop flags are shared by every
 * instance. This class also stops SmartConfThread when a device answers or when sending fails. A
 * matching answer is parsed by dealRecvDevHeart into a JSON string sent to the Handler as
 * SEARCH_SUCCESS, and failures are sent as CONFIG_TIMEOUT.
 */
package com.norvoro.smartconf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvoro.util.KonkeEncrypt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class KeepliveThread extends Thread{

    private  static  final  String  TAG="KeepliveThread";
    private static final int port=27431;

    private static boolean bBusiness;
    /**
     * Static, so constructing any instance resets the stop flags for all instances;
     * stopKeepliveThread and RecvThread are what set them.
     */
    public static volatile boolean bSendStop;
    private static volatile boolean bRecvStop;
    private DatagramSocket udpSocket;
    private Handler mHandler;
    private Context mContext;

    public KeepliveThread(Context context,Handler h){
        mContext=context;
        mHandler=h;
        bSendStop=false;
        bRecvStop=false;

        try {
            // If this fails, udpSocket stays null, and run then fails at the first send; the outer
            // catch reports that failure as CONFIG_TIMEOUT.
            udpSocket=new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both static flags, so the send loop ends after its current sleep and RecvThread ends
     * once its current receive returns or throws.
     */
    public static void stopKeepliveThread(){
        bSendStop=true;
        bRecvStop=true;
    }

    /**
     * Reports CONFIG_TIMEOUT and stops both this thread and SmartConfThread, but only if no stop
     * was requested yet, so a deliberate stop produces no error message.
     */
    private void sendMsgError(){
        if(!bSendStop) {
            Message message = new Message();
            message.what = CommonMap.CONFIG_TIMEOUT;
            mHandler.sendMessage(message);

            stopKeepliveThread();
            SmartConfThread.stopConfThread();
        }
    }

    @Override
    public void run() {
        boolean bStartRecv=false;
        try {
            // Heartbeats go to the Wi-Fi broadcast address on port 27431, so any device on the
            // subnet can answer.
            InetAddress n = new WifiUtil(mContext).getBroadcastAddr();

            while (!bSendStop) {
                byte[] sendbytes = KonkeEncrypt.packageHeartData(DateUtil.getFormatDate("yyyy-MM-dd-HH:mm:ss"));
                DatagramPacket datagramPacket =
                        new DatagramPacket(sendbytes, sendbytes.length, n, port);

                try {
                    udpSocket.send(datagramPacket);
                }catch(IOException e){
                    e.printStackTrace();
                    sendMsgError();
                    return;
                }

                if(!bStartRecv){
                    bStartRecv=true;
                    // Started only once, guarded by bStartRecv, after the first successful send;
                    // it reads from the same udpSocket the heartbeats leave from.
                    new RecvThread().start();
                }
                // An interrupt here is caught by the outer handler and reported as CONFIG_TIMEOUT,
                // the same way as a send failure.
                sleep(2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMsgError();
            return;
        } finally {
            // Closing the socket makes a blocked receive in RecvThread throw; that thread then
            // sees bSendStop set and exits.
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

    }

    // 接收数据线程
    class RecvThread extends Thread{
        @Override
        public void run() {

            while (!bRecvStop) {
                if (bSendStop) { // 发送关闭了,接收也要关闭
                    bRecvStop = true;
                    break;
                }
                byte[] buf = new byte[1024];
                DatagramPacket recvLanPacket = new DatagramPacket(buf, buf.length);
                try {
                    // No timeout is set, so this blocks until a packet arrives or the socket is
                    // closed. Errors are skipped and the loop rechecks the stop flags.
                    udpSocket.receive(recvLanPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                byte[] recvLanBuf = recvLanPacket.getData();
                // Only the received length is decoded, not the whole 1024-byte buffer.
                recvLanBuf = KonkeEncrypt.decodeRecvData(recvLanBuf,recvLanPacket.getLength());

                String recvStr="";
                try {
                    recvStr = new String(recvLanBuf, "UTF-8");
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The first reply containing "config" ends both configuration and heartbeats
                // before it is parsed.
                if (recvStr.contains("config")){
                    SmartConfThread.stopConfThread();
                    stopKeepliveThread();
                    String deviceIp = recvLanPacket.getAddress().toString();
                    deviceIp = deviceIp.substring(deviceIp.lastIndexOf("/") + 1);

                    int devicePort = recvLanPacket.getPort();
                    dealRecvDevHeart(recvStr,deviceIp,devicePort+"");
                }
            }
        }
    }

    // 解析设备心跳回包并把设备信息发给Handler
    void dealRecvDevHeart(String recvStr,String deviceIp,String devicePort) {
        // Expects '%'-separated fields: field 1 is the MAC, field 2 the device password, and field
        // 3 a '#'-separated model string whose first part is reported as status for some types.
        // Replies with fewer than four fields are ignored.
        String type = "";
        String status = "";
        String datas[] = recvStr.split("%");
        if( datas.length < 4) // 如果获取信息的长度不足，则可以确定获取失败 
            return;
        String[] modlType = datas[3].split("#");//开关类型
        if(modlType.length>=1) { 
            String devicePasswd = "";
            // The new encryption type is chosen only when the whole reply contains "#1001%";
            // otherwise the old type is used.
            String encry_type_tmp = recvStr.contains("#1001%")
                    ? CommonMap.DEVICE_NEW_ECODE_TYPE : CommonMap.DEVICE_OLD_ECODE_TYPE;
            // Branches are tested in order and the first match wins, so specific tags such as
            // "#pro#" take precedence over the generic "#hv" branch. When bBusiness is true, short
            // literal names replace the CommonMap type constants.
            if (datas[3].contains("klight_hv")) {
                type = bBusiness ? "klight":CommonMap.DeviceType_KLIGHT;
                status=modlType[0];
            } else if (datas[3].contains("kbulb_hv")) {
                type = bBusiness ? "kbulb":CommonMap.DeviceType_KBULB;
                status=modlType[0];
            } else if (datas[3].toLowerCase().contains("#pro#")) {
                type = bBusiness ? "k2pro":CommonMap.DeviceType_K2_PRO;
                status=modlType[0];
            } else if (datas[3].contains("doorbell_hv")) {
                type = bBusiness ? "doorbell":CommonMap.DeviceType_DOORBELL;
            } else if (datas[3].contains("h8002_hv")) {
                type = bBusiness ? "h8002":"h8002";
            } else if (datas[3].contains("transparent")) {
                // Takes the second '#' part up to its first underscore, so "transparent#sensor_v2"
                // gives "sensor".
                type = modlType[1].split("_")[0];
            } else if (datas[3].contains("bridge")) {
                type = bBusiness ? "kit":CommonMap.DeviceType_FOXCONNN_KIT;
            } else if (datas[3].contains("mini_eu")) {
                type = bBusiness ? "mini_eu":CommonMap.DeviceType_MINI_EU;
                status=modlType[0];
            } else if (datas[3].contains("hub_rcl_hv")) {
                type = bBusiness ? "hub_rcl":CommonMap.DeviceType_HUB_RCL;
            } else if (datas[3].contains("hub_rc_hv")) {
                type = bBusiness ? "hub_rc":CommonMap.DeviceType_HUB_RC;
            } else if (datas[3].contains("plug_br_hv")) {
                type = bBusiness ? "plug_br":CommonMap.DeviceType_MINI_BR;
            } else if (datas[3].toLowerCase().contains("#hv")) {
                // Inside "#hv", "hv1" gives mini, or mini K when "sv" also appears, and "hv2"
                // gives mini pro. With neither, type stays empty while status is still set.
                if (datas[3].toLowerCase().contains("hv1")) {
                    type = bBusiness ? "mini_w":CommonMap.DeviceType_MINI;
                    if(datas[3].toLowerCase().contains("sv")){
                        type = bBusiness ? "mini_k":CommonMap.DeviceType_MINIK;
                    }else{
                        if (datas[3].toLowerCase().contains("us")) {
                            type = bBusiness ? "mini_w":CommonMap.DeviceType_MINI;
                        }else{
                            type = bBusiness ? "mini_w":CommonMap.DeviceType_MINI;}
                    }
                } else if (datas[3].toLowerCase().contains("hv2")) {
                    type = bBusiness ? "mini_b":CommonMap.DeviceType_MINI_PRO;
                }
                status=modlType[0];
            }else {
                // Unmatched models still produce a message, with type "unknown" and an empty
                // status.
                type = "unknown";
            }
            devicePasswd = datas[2];

            Message message = Message.obtain();
            // The fields are concatenated into a JSON object with mac, type, ip, port,
            // devEncryptType, devpassword and status.
            message.obj="{\"mac\":\""+ datas[1] +"\",\"type\":\""+type+"\",\"ip\":\""+deviceIp
               +"\" ,\"port\":\""+devicePort+"\",\"devEncryptType\":\""
               +encry_type_tmp+"\",\"devpassword\":\""+devicePasswd+"\",\"status\":\""+status+"\"}";

            message.what = CommonMap.SEARCH_SUCCESS;
            mHandler.sendMessage(message);
        }

    } 

}
