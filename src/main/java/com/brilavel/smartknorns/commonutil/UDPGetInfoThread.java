/*
 * Asks one or more devices on the LAN over UDP port 27431 for their timer list and sends a delay
 * summary to a Handler. The constructor starts a sender thread that broadcasts the command once a
 * second. After its first send, that thread starts a receiver on the same socket. The first reply
 * from a non-"lan_phone" sender stops the broadcast, gives the timer count from a "check#N"
 * payload, and starts a detail thread. On a second socket, the detail thread asks for each timer
 * entry in turn, builds a DeviceInfoModel and posts it with arg1 113. All threads share the outer
 * fields without locking; stopUDPGetInfoThread ends them by setting the stop flag, interrupting
 * them and closing both sockets.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import smartplug.JniC;

/**
 * Work starts as soon as the constructor runs; callers keep the instance so they can call
 * stopUDPGetInfoThread.
 */
public class UDPGetInfoThread {

    private SendTotalUDPThread sendTotalUDPThread;
    private ReceiveTotalUDPThread receiveTotalUDPThread;
    private SendDetailUDPThread sendDetailUDPThread;
    /**
     * Set once the detail thread begins its body, so a second detail thread returns at once.
     */
    private boolean mIsDetailThreadStart = false;
    private String mac, cmd, userIp, brCmd, relayType;
    /**
     * checkTotalSocket is shared by the broadcast sender and its receiver; checkDetailSocket is
     * used only by the detail thread.
     */
    private DatagramSocket checkTotalSocket, checkDetailSocket;//校验包-socket
    private String ip, allCmd;
    private Context context;
    private int port;
    private Handler handler;
    private boolean isDirect, isSmart1, isAlwaysLan;
    String deviceTime = "", hardV = "", softV = "";
    DeviceInfoModel deviceInfo = new DeviceInfoModel();
    /**
     * timeLength is the timer count parsed from the device's "check#N" reply and sizes timeList; i
     * is set to 10 when the detail query finishes.
     */
    int timeLength = 0, i;
    String[] timeList;
    private List<String> macs = new ArrayList<>();
    private DeviceModel model = new DeviceModel();
    /**
     * The detail thread refuses to run when nowIndex is 3 or more and sets it to 4 when it starts.
     */
    private int sendIndex = 0, nowIndex = 0;
    JniC jnic = new JniC();
    /**
     * Ends both the broadcast loop and the broadcast receiver loop; the receiver sets it on the
     * first device reply.
     */
    private boolean isTotalStop = false;
    /**
     * Keeps the detail thread's inner receive loop running until one usable reply arrives for the
     * current query.
     */
    private boolean isChage;
    /**
     * Target MACs split from the comma-separated mac argument.
     */
    String[] macd;

    public UDPGetInfoThread(String mac, String cmd, Handler handler, int port, String allCmd, String brCmd,
                            boolean isDirect, Context context) {
        this.mac = mac;
        this.cmd = cmd;
        this.userIp = userIp;
        this.context = context;
        this.handler = handler;
        this.port = port;
        this.allCmd = allCmd;
        this.brCmd = brCmd;
        this.isDirect = isDirect;
        this.isSmart1 = false;
        model.setVersion(0);
        // For example, "AA,BB" gives {"AA","BB"} and "AA" gives {"AA"}.
        if (mac.contains(",")) {
            macd = mac.split(",");
        } else {
            macd = new String[1];
            macd[0] = "" + mac;
        }
        // Broadcast by default, or a fixed LAN address when DataUtil reports a mini-direct
        // connection.
        ip = CommonMap.address("255.255.255.255");
        if (DataUtil.isMiniDirect(context)) {
            ip = CommonMap.address("192.168.145.253");
        }
        i = 0;
        sendIndex = 0;
        nowIndex = 0;
        isChage = true;

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (nowIndex < 3) {
                    isTotalStop = false;
                    nowIndex++;
                    sendIndex++;
                }
            }
        };

        Timer timer = new Timer();
        timer.cancel();

        // Only the sender is started here; the receiver and detail threads are started lazily by
        // the threads before them in the chain.
        if (sendTotalUDPThread == null) {
            sendTotalUDPThread = new SendTotalUDPThread();
            sendTotalUDPThread.start();
        }
    }

    /**
     * The flag is set first so loops exit on their next check; closing the sockets makes any
     * blocked receive() throw, which ends the receiving threads.
     */
    public void stopUDPGetInfoThread() {
        isTotalStop = true;
        if (sendTotalUDPThread != null) {
            sendTotalUDPThread.interrupt();
        }
        if (receiveTotalUDPThread != null) {
            receiveTotalUDPThread.interrupt();
        }
        if (sendDetailUDPThread != null) {
            sendDetailUDPThread.interrupt();
        }
        if (checkTotalSocket != null) {
            checkTotalSocket.close();
        }
        if (checkDetailSocket != null) {
            checkDetailSocket.close();
        }
    }

    class SendTotalUDPThread extends Thread {
        public SendTotalUDPThread() {
            // macs holds MACs not yet heard from; matching replies remove entries from it.
            for (int i = 0; i < macd.length; i++) {
                macs.add(macd[i]);
            }
        }

        @Override
        public void run() {
            while (!isTotalStop) {
                try {
                    // Created once and reused for every broadcast and by the receiver thread.
                    if (checkTotalSocket == null) {
                        checkTotalSocket = new DatagramSocket();
                    }
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    // Replaces the whole mac string with the first MAC plus a comma, so "AA,BB" in
                    // cmd becomes "AA,".
                    String sendCmd = cmd.replace(mac, macd[0] + ",");
                    // JniC turns the command string into wire bytes; the string's char count is
                    // passed as its length.
                    byte[] sendData = jnic.PackageSendData(
                            sendCmd, sendCmd.length());
                    DatagramPacket dp = new DatagramPacket(sendData,
                            sendData.length, inetAddress, 27431);
                    checkTotalSocket.send(dp);
                    Log.e("=-=-=-=-=-=", "=-==SendTotalUDPThread-=-=-=" + sendCmd);

                    // The receiver starts only after a successful send, so the socket it reads
                    // from already exists and is bound.
                    if (receiveTotalUDPThread == null) {
                        receiveTotalUDPThread = new ReceiveTotalUDPThread();
                        receiveTotalUDPThread.start();
                    }
                    Thread.sleep(1_000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the loop waits a second before it retries; an interrupt during
                    // that wait ends the thread.
                    if (!isTotalStop) {
                        try {
                            Thread.sleep(1_000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }
    }

    class ReceiveTotalUDPThread extends Thread {
        @Override
        public void run() {
            try {
                while (!isTotalStop) {
                    // A datagram longer than 1024 bytes is cut to the buffer size.
                    byte[] buf = new byte[1024];
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    if (checkTotalSocket == null) {
                        break;
                    }
                    checkTotalSocket.receive(dp);
                    int recvLen = dp.getLength();
                    // A decoded reply is "%"-separated: field 0 is the sender kind, field 1 the
                    // MAC and field 3 a "#"-separated payload; replies with fewer than four fields
                    // are skipped.
                    String receData = jnic.AnalyzeRecvData(buf,
                            recvLen);
                    if (receData.split("%").length < 4) {
                        continue;
                    }
                    String mac = receData.split("%")[1];
                    // Packets whose kind is "lan_phone" are ignored; any other kind counts as a
                    // device reply.
                    if (!"lan_phone".equals(receData.split("%")[0])) {
                        for (int i = 0; i < macs.size(); i++) {
                            if (mac.equals(macs.get(i))) {
                                macs.remove(i);
                            }
                        }
                        Log.e("=-=-=-=-=-=", "=-==121212-=-=-=" + receData);

                        // The first device reply stops both the broadcast and this loop, so only
                        // one reply is handled.
                        isTotalStop = true;

                        String[] receArr = receData.split("%")[3]
                                .split("#");
                        // For example, a payload of "check#5" sets timeLength to 5; any other
                        // payload leaves it at 0, and the detail thread then sends no queries.
                        if (receArr[0].equals("check")) {
                            timeLength = Integer.parseInt(receArr[1]);
                        }

                        if (sendDetailUDPThread == null) {
                            sendDetailUDPThread = new SendDetailUDPThread();
                            sendDetailUDPThread.start();
                        }
                    }
                }
                if (checkTotalSocket != null) {
                    checkTotalSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 循环发包的线程、接收重复包
    class SendDetailUDPThread extends Thread {
        public SendDetailUDPThread() {
            for (int i = 0; i < macd.length; i++) {
                macs.add(macd[i]);
            }
        }

        @Override
        public void run() {
            try {
                // Both guards make a late or second start return without sending; nowIndex 4 and
                // the flag then block any later start.
                if (nowIndex >= 3) {
                    return;
                }
                if (nowIndex < 3) {
                    if (mIsDetailThreadStart) {
                        return;
                    }
                }
                nowIndex = 4;
                mIsDetailThreadStart = true;

                if (checkDetailSocket == null) {
                    checkDetailSocket = new DatagramSocket();
                    // The one-second timeout makes receive() throw, which leaves the inner loop
                    // with isChage still true.
                    checkDetailSocket.setSoTimeout(1_000);
                }

                InetAddress inetAddress = InetAddress.getByName(ip);
                timeList = new String[timeLength];
                String receData = "";
                String[] receArr;
                String[] sendArr = new String[timeLength];
                String checkCmd = "";
                // One-based index of the timer entry to request; the device's reply sets the next
                // value.
                int i = 1;

                try {
                    String timerCmd;
                    byte[] sendData;
                    // stopUDPGetInfoThread closes the socket, which ends the queries
                    while (i <= timeLength && !checkDetailSocket.isClosed()) {
                        try {
                            // For i = 2, the packet is allCmd + "check#2%timer", with the MAC list
                            // cut to the first MAC as in the broadcast.
                            checkCmd = "check#" + Integer.toString(i);
                            timerCmd = allCmd + checkCmd + "%timer";
                            timerCmd = timerCmd.replace(mac, macd[0] + ",");
                            sendData = jnic.PackageSendData(timerCmd, timerCmd.length());
                            DatagramPacket dp = new DatagramPacket(sendData, sendData.length, inetAddress, 27431);
                            checkDetailSocket.send(dp);

                            Thread.sleep(100);
                            Log.e("=-=-=-=-=-=", "=-==SendDetailUDPThread-=-=-=" + timerCmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Reads until a reply is neither from "lan_phone" nor an echo that
                            // contains "%check#", then clears isChage so that only one reply is
                            // taken per query.
                            while (isChage) {
                                byte[] buf = new byte[1024];
                                DatagramPacket dp1 = new DatagramPacket(buf, buf.length);

                                checkDetailSocket.receive(dp1);
                                int recvLen = dp1.getLength();
                                receData = jnic.AnalyzeRecvData(buf, recvLen);

                                if ("lan_phone".equals(receData
                                        .split("%")[0])
                                        || receData.contains("%check#")) {
                                    continue;
                                }
                                Log.e("=-=-=-=-=-=", "=-==-SendDetailUDPThread recv=-=-=" + receData);
                                if ("lan_device".equals(receData
                                        .split("%")[0]) && !receData.contains("%check#")) {
                                    String recvMac = receData.split("%")[1];
                                    for (int j = 0; j < macs.size(); j++) {
                                        if (recvMac.equals(macs.get(j))) {
                                            macs.remove(j);
                                        }
                                    }
                                }
                                isChage = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // a query whose reply timed out before any reply came is sent again
                        if (!"".equals(receData) && !receData.contains("%check#") && mac.contains(receData.split("%")[1])) {
                            // The entry is stored at slot i-1, and the next index is payload
                            // subfield 9 (subfield 8 when isSmart1) plus one; a reply whose
                            // subfield 9 is "3" sets i to 4.
                            timeList[i - 1] = receData.split("%")[3];
                            if (isSmart1) {
                                i = Integer.valueOf(receData.split("%")[3].split("#")[8]) + 1;
                            } else {
                                i = Integer.valueOf(receData.split("%")[3].split("#")[9]) + 1;
                            }
                        }
                        // Re-armed so that the next query waits for its own reply.
                        isChage = true;
                    }
                    isChage = false;

                    Log.e("=-=-=-=-=-=", "=-==-676767=-=-=" + receData);
                    String time00 = "";
                    for (i = 0; i < timeList.length; i++) {
                        // Only entries whose second subfield contains "1023" add to the delay
                        // summary; the MAC is checked against the last reply received.
                        receArr = timeList[i].split("#");
                        if (receArr[1].contains("1023")) {
                            String mac1 = receData.split("%")[1];
                            if (mac.contains(mac1)) {
                                if (model.getVersion() == 9) {
                                    // Versions 9 and 1, 2, 5 read fixed subfields: subfield 2 "y"
                                    // enables the entry, subfield 4 "y" picks subfield 3 tagged
                                    // "----y", and otherwise subfield 6 "y" picks subfield 5
                                    // tagged "----n".
                                    if ((("fox_usb".equals(relayType) && "usb".equals(receArr[8]))
                                            || ("fox_light".equals(relayType) && "foxlight".equals(receArr[8])))) {
                                        if (receArr[2].equals("y")) {
                                            if (receArr[4].equals("y")) {
                                                time00 = receArr[3] + "----y";
                                                deviceInfo.setShowMiniDelay("y");
                                            } else if (receArr[6].equals("y")) {
                                                time00 = receArr[5] + "----n";
                                                deviceInfo.setShowMiniDelay("y");
                                            }
                                        }
                                    }
                                } else if (model.getVersion() == 1 || model.getVersion() == 2
                                        || model.getVersion() == 5) {
                                    if (receArr[2].equals("y")) {
                                        if (receArr[4].equals("y")) {
                                            time00 = receArr[3] + "----y";
                                            deviceInfo.setShowMiniDelay("y");
                                        } else if (receArr[6].equals("y")) {
                                            time00 = receArr[5] + "----n";
                                            deviceInfo.setShowMiniDelay("y");
                                        }
                                    }
                                } else {
                                    // The nearer of the open and close times is chosen; a zero
                                    // time counts as absent and forces the other one, both zero
                                    // clear the delay, and a delay state other than "y" gives
                                    // "allen_close" and hides it.
                                    DelayModel delayModel = MiniUtil.getNearTime(timeList[i]);
                                    if (delayModel.getDelayOpenLongTime() > delayModel.getDelayCloseLongTime()) {
                                        time00 = delayModel.getDelayCloseRealTime() + "----n";
                                        deviceInfo.setShowMiniDelay("y");
                                    } else {
                                        time00 = delayModel.getDelayOpenRealTime() + "----y";
                                        deviceInfo.setShowMiniDelay("y");
                                    }
                                    if (delayModel.getDelayOpenLongTime() == 0) {
                                        time00 = delayModel.getDelayCloseRealTime() + "----n";
                                        deviceInfo.setShowMiniDelay("y");
                                    }
                                    if (delayModel.getDelayCloseLongTime() == 0) {
                                        time00 = delayModel.getDelayOpenRealTime() + "----y";
                                        deviceInfo.setShowMiniDelay("y");
                                    }
                                    if (delayModel.getDelayOpenLongTime() == 0 && delayModel.getDelayCloseLongTime() == 0) {
                                        time00 = "";
                                        deviceInfo.setShowMiniDelay("n");
                                    } else {
                                        if (delayModel.getDelayState() != null && "y".equals(delayModel.getDelayState())) {
                                            deviceInfo.setShowMiniDelay("y");
                                        } else {
                                            time00 = "allen_close";
                                            deviceInfo.setShowMiniDelay("n");
                                        }
                                    }
                                    deviceInfo.setMiniDelayStr(timeList[i]);
                                }
                            }
                        }
                    }
                    // Used as the device time when none was received, and as the cut-off for a
                    // delay in the past.
                    String current = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    deviceInfo.setDeviceTime(
                            "".equals(deviceTime)
                                    ? current
                                    : deviceTime);
                    deviceInfo.setHardV(hardV);
                    deviceInfo.setSoftV(softV);
                    deviceInfo.setTimerList(timeList);
                    // The comparison is by string, so "2020-01-01-00:00:00----y" is cleared as
                    // past, while "allen_close" sorts after any digit and is kept.
                    time00 = time00.compareTo(current) < 0 ? "" : time00;
                    deviceInfo.setDelayTime(time00);
                    deviceInfo.setTimerListLength(timeLength);
                    deviceInfo.setBrState("");
                    Message message = Message.obtain();
                    // arg1 113 tells the handler that obj is the DeviceInfoModel built here.
                    message.arg1 = 113;
                    message.obj = deviceInfo;
                    handler.sendMessage(message);
                    // Closing the socket and setting the counters ends the query; a later detail
                    // thread start returns at once.
                    checkDetailSocket.close();
                    UDPGetInfoThread.this.i = 10;
                    nowIndex = 4;
                    return;
                } catch (Exception e) {
                    // An exception while querying or building the summary is only printed, and no
                    // message is posted.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
