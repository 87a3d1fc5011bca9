/*
 * Repeatedly sends Wi-Fi configuration as sequences of empty UDP packets whose lengths carry the
 * data, until stopConfThread is called or no BSSID is available. run targets the gateway, or the
 * broadcast address for the k2pro series and "kit", and builds a time zone index. In each round it
 * asks KonkeEncrypt.packageSmartConfigData for the length sequence and hands it to sendMsg. The
 * static flags bStartConf and bConfStop are shared with KeepliveThread, which stops this thread
 * when a device answers.
 */
package com.norvoro.smartconf;

import android.content.Context;
import android.text.TextUtils;
import com.brilavel.smartknorns.commonutil.DataUtil;

import com.norvoro.util.KonkeEncrypt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Locale;

public class SmartConfThread extends Thread{

    private static  String TAG=SmartConfThread.class.getName();
    private Context mContext;
    private String password;
    private String deviceType;
    private String serverConneType;
    private DatagramSocket confSocket;
    public static volatile boolean bStartConf;
    public static volatile boolean bConfStop;
    /**
     * Static pacing switch, reset at the start of each run: true waits 20 ms after a whole
     * sequence, false waits 20 ms after every packet.
     */
    private static boolean bMiniSeries = true;


    public SmartConfThread(String p,String dt,String ct,Context c){
        password=p;
        mContext=c;
        deviceType=dt;
        // Clears the shared stop flag, so creating an instance also re-enables any other instance
        // still looping.
        bConfStop=false;
        serverConneType = ct;
    }

    public static void stopConfThread(){
        bConfStop=true;
        bStartConf=false;
    }

    private void sendMsg(int[] sendArray, InetAddress n) throws Exception{
        // A zero length ends the sequence early, so nothing from the first zero onward is sent.
        for (int size : sendArray) {

            if (size == 0) {
                break;
            }

            // 配置信息编码在包长中,按长度发送空数据包
            byte[] buff = new byte[size];
            // Packets go to port 15000 on the gateway or broadcast address chosen in run.
            DatagramPacket dp = new DatagramPacket(buff, buff.length, n, 15000);
            confSocket.send(dp);
            if(!bMiniSeries) {
                sleep(20);
            }
        }

        if(bMiniSeries)  sleep(20);
    }


    @Override
    public void run() {
        try {
            bStartConf=true;
            bMiniSeries = true;
            confSocket = new DatagramSocket();
            confSocket.setSoTimeout(3000);
            InetAddress n = InetAddress.getByName(DataUtil.getGateWay(mContext));

            // k2pro,kit需要使用广播,其它系列此目前还不开启广播
            if (CommonMap.TYPE_CONF_K2PRO_SERIES.equals(deviceType) ||
                    "kit".equals(deviceType)) {
                n = DataUtil.getBroadcastAddress(mContext);
                confSocket.setBroadcast(true);
                // Broadcast targets get per-packet pacing in sendMsg.
                bMiniSeries = false;
            }

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int timezoneint = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            long hour = timezoneint / (1000 * 60 * 60);
            long minute = (timezoneint / 1000) % 3600 / 60;

            String hourStr = null;
            String minuteStr = null;
            String unit = "+";

            if (hour < 0) {
                unit = "-";
            }
            if (Math.abs(hour) < 10) {
                // Unlike ApConfMannager, the hour is zero-padded and minutes are always kept, so
                // +8:00 gives "GMT+0800" and -3:30 gives "GMT-0330".
                hourStr = "0" + Math.abs(hour);
            } else {
                hourStr = Math.abs(hour) + "";
            }

            if (Math.abs(minute) < 10) {
                minuteStr = "0" + Math.abs(minute);
            } else {
                minuteStr = Math.abs(minute) + "";
            }

            String timeZone = "GMT" + unit + hourStr + minuteStr;
            // 未匹配到时区时为TIME_ZONES.length
            int timezoneIndex = CommonMap.TIME_ZONES.length;

            for (int i = 0; i < CommonMap.TIME_ZONES.length; i++) {
                if (timeZone.equals(CommonMap.TIME_ZONES[i])) {
                    timezoneIndex = i;
                    break;
                }
            }

            while (!bConfStop) {
                String bssid= new WifiUtil(mContext).getBSSID();
                // The BSSID is re-read every round, and an empty one ends the thread without any
                // Handler message.
                if(TextUtils.isEmpty(bssid)) return;

                // A non-numeric serverConneType throws NumberFormatException here; the outer catch
                // logs it and the finally block closes the socket.
                int[] sendbytes = KonkeEncrypt.packageSmartConfigData(bssid,password,timezoneIndex,Integer.parseInt(serverConneType),false);
                sendMsg(sendbytes,n);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (confSocket != null) {
                confSocket.close();
            }
        }

    }

}
