/*
 * Fetches the timer pages, device time, firmware versions and optional br state of one outlet of a
 * multi-outlet device over UDP, and posts the result to a Handler. Each attempt picks a cloud or
 * local address, sends cmd to learn the page count, requests each page with allCmd, and optionally
 * queries brCmd. The pages are then split into a delay timer and normal timers, and only the ones
 * belonging to relayType are kept. It makes up to five attempts. Success posts arg1 113 with a
 * DeviceInfoModel, and failure on the fifth attempt posts arg1 112. The static
 * Smart2GetInfoUtil.allTimerLength is reset and recounted on every attempt.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MulDeviceTimerThread extends Thread{
    private Handler handler;
    /**
     * Counts attempts. The loop runs while it is below 5, and success sets it to 10 so the loop
     * ends.
     */
    int retryCount = 0;
    private String cmd;
    private Context context;
    private String userIp;
    private String allCmd;
    private String brCmd;
    private int port;
    private boolean isDirect;
    /**
     * The constructor sets this to false and nothing here changes it, so the field-9 page index
     * branch is the one used.
     */
    private boolean isSmart1;
    private DeviceModel model;
    /**
     * Selects the outlet whose timers are kept: relay1 to relay4, usb1 or usb2.
     */
    private String relayType;


    public MulDeviceTimerThread(String cmd,Handler handler,int port,String allCmd,String brCmd,boolean isDirect,Context context,String userIp,DeviceModel model,String relayType) {
        this.cmd=cmd;
        this.userIp=userIp;
        this.context=context;
        this.handler = handler;
        this.port = port;
        this.allCmd = allCmd;
        this.brCmd = brCmd;
        this.isDirect = isDirect;
        this.isSmart1 = false;
        this.model = model;
        this.relayType = relayType;
    }
    @Override
    public void run(){

        DeviceInfoModel infoModel = new DeviceInfoModel();
        String devTime="";
        String hardV="";
        String softV="";
        String[] pageMsgs={};
        // Any exception inside the body, such as a receive timeout, a short reply or a bad number,
        // ends only the current attempt, and the loop tries again.
        while(retryCount<5){
            try {
                // Reset per attempt so a failed partial attempt does not leave its count behind.
                Smart2GetInfoUtil.allTimerLength = 0;

                String IpAddr =  userIp;
                retryCount++;
                /**
                 * pick the target address; local mode switches the commands to lan
                 */
                if ((!this.isDirect && retryCount <= 2 && NetUtil.isNetConnect())){
                    // Only attempts 1 and 2 can go to the cloud, and only when not direct and XMPP
                    // is logged in. Attempts 3 to 5 always take the local branch.
                    IpAddr = InetAddress.getByName(CommonMap.address("cloud.server.example")).getHostAddress();
                }else{
                    // Without a connection and without direct mode, the address stays the userIp
                    // passed in.
                    if(NetUtil.isNetConnect()|| this.isDirect){
                        IpAddr = GetMobieIpUtil.getIP(context);
                    }
                    /*** When in Mini Direct MOde*/
                    if(this.isDirect){
                        if(DataUtil.isMiniDirect(context)){
                            IpAddr = CommonMap.address("192.168.145.253");
                        }
                    }
                    // The replacement is written back to the fields, so once an attempt goes
                    // local, later attempts keep the lan_phone commands.
                    cmd = cmd.replace("wan_phone", "lan_phone");
                    allCmd = allCmd.replace("wan_phone", "lan_phone");
                    brCmd = brCmd.replace("wan_phone","lan_phone");
                    // The local branch always uses this fixed port, replacing the port given to
                    // the constructor.
                    port = 27431;

                }


                DatagramSocket socket = new DatagramSocket();
                String sunBackMsg;
                try {
                    // A 3000 ms read timeout makes a silent device throw, which uses up the
                    // attempt instead of blocking forever.
                    socket.setSoTimeout(3000);
                    sunBackMsg =  OldConnectUtil.socketConnect(cmd, IpAddr, socket, port);
                } finally {
                    socket.close();
                }
                // Reply fields are separated by '%', and the fourth field carries the
                // '#'-separated payload. A reply with fewer than four fields throws here.
                String[] pages = sunBackMsg.split("%")[3].split("#");
                int stepPageNum = 0;
                //check#[page count]#[devtime]#[softV]#[hardV]
                if(pages[0].equals("check")){
                    // If the first part is not "check", stepPageNum stays 0, no pages are
                    // requested, and devTime falls back to the phone's time below.
                    stepPageNum = Integer.parseInt(pages[1]);
                    devTime=pages[2];
                    hardV=pages[4];
                    softV=pages[3];
                }
                List<String> pageList = new ArrayList<String>();
                int sendPageNum=0;

                sendPageNum++;
                // Pages are numbered from 1. For example, with stepPageNum 3 it requests
                // "check#1", "check#2" and "check#3", unless a reply points past the last page.
                while(sendPageNum <= stepPageNum){
                    String get = "check#"+Integer.toString(sendPageNum);

                    DatagramSocket getMsgsock = new DatagramSocket();
                    try {
                        getMsgsock.setSoTimeout(3000);

                        // Each page request is allCmd followed by "check#N%timer", sent on its own
                        // short-lived socket.
                        sunBackMsg = OldConnectUtil.socketConnect(allCmd + get +"%timer", IpAddr, getMsgsock, port);
                    } finally {
                        getMsgsock.close();
                    }
                    pageList.add(sunBackMsg.split("%")[3]);
                    LogUtil.logMsg(context,sendPageNum+"===="+"sunBackMsg"+"=="+sunBackMsg);
                    /**
                     *  next page index comes from the reply; smart1 carries it in field 8
                     */
                    int nextPageNum;
                    if(isSmart1) {
                        nextPageNum = Integer.valueOf(sunBackMsg.split("%")[3].split("#")[8])+1;
                    } else {
                        // The reply reports the index of the page it holds. Adding 1 gives the
                        // page to ask for next, so page 1 answering 1 leads to a request for page
                        // 2.
                        nextPageNum = Integer.valueOf(sunBackMsg.split("%")[3].split("#")[9])+1;
                    }
                    // A reply pointing anywhere other than the next page, while still within
                    // range, aborts the attempt. An index past stepPageNum simply ends the loop.
                    if(nextPageNum != sendPageNum + 1 && nextPageNum <= stepPageNum){
                        throw new IllegalStateException("unexpected timer page index " + nextPageNum);
                    }
                    sendPageNum = nextPageNum;
                }
                // Guards against the loop ending early because a reply jumped past the last page,
                // which would leave fewer pages than announced.
                if(pageList.size() != stepPageNum){
                    throw new IllegalStateException("incomplete timer pages " + pageList.size() + "/" + stepPageNum);
                }
                pageMsgs = pageList.toArray(new String[pageList.size()]);
                /**
                 * get br_state
                 */
                boolean isDirectBr = this.isDirect;
                String brPageMsgs = "";
                // br state is queried only in cloud or local network mode. In direct mode
                // brPageMsgs stays "".
                if(!isDirectBr){
                    DatagramSocket brSocket = new DatagramSocket();
                    try {
                        brSocket.setSoTimeout(3000);
                        sunBackMsg = OldConnectUtil.socketConnect(brCmd, IpAddr, brSocket, port);
                    } finally {
                        brSocket.close();
                    }
                    String[] element = sunBackMsg.split("%");
                    // isDirect is always false inside this block, so the choice depends only on
                    // the reply having a fourth field. Without one, the marker "isDirectBr" is
                    // stored.
                    if(!this.isDirect && element.length > 3){
                        brPageMsgs = element[3];
                    }else{
                        brPageMsgs = "isDirectBr";
                    }
                }
                // Has one slot per page. Slots of delay pages and of timers outside this outlet's
                // range stay null.
                String[] arr= new String[stepPageNum];
                String timer="";
                for(int i=0;i<arr.length; i++){
                    /*
                     * delay timers of the single outlets
                     * */
                    if(pageMsgs[i].split("#")[1].equals("1023") || pageMsgs[i].split("#")[1].equals("1123")
                            || pageMsgs[i].split("#")[1].equals("1223") || pageMsgs[i].split("#")[1].equals("1323")
                            || pageMsgs[i].split("#")[1].equals("1027") || pageMsgs[i].split("#")[1].equals("1127")
                            ){

                        // Delay-timer pages carry one of six fixed ids, one per outlet. A page for
                        // another outlet is skipped with continue, which leaves its slot null and
                        // does not count it.
                        int timerDev = Integer.parseInt(pageMsgs[i].split("#")[1]);
                        if(timerDev == 1023){
                            if(!relayType.equals("relay1")){
                                continue;
                            }
                        } else if(timerDev == 1123){
                            if(!relayType.equals("relay2")){
                                continue;
                            }
                        } else if(timerDev == 1223){
                            if(!relayType.equals("relay3")){
                                continue;
                            }
                        } else if(timerDev == 1323){
                            if(!relayType.equals("relay4")){
                                continue;
                            }
                        } else if(timerDev == 1027){
                            if(!relayType.equals("usb1")){
                                continue;
                            }
                        } else if(timerDev == 1127){
                            if(!relayType.equals("usb2")){
                                continue;
                            }
                        }

                        DelayModel delayModel = MiniUtil.getNearTime(pageMsgs[i]);
                        // Picks the later of the open and close delays. For example, open 900 and
                        // close 500 shows the close time with "n", and open 300 and close 500
                        // shows the open time with "y".
                        if(delayModel.getDelayOpenLongTime() > delayModel.getDelayCloseLongTime()){
                            timer = delayModel.getDelayCloseRealTime()+"----"+"n";
                            infoModel.setShowMiniDelay("y");
                        }else{
                            timer = delayModel.getDelayOpenRealTime()+"----"+"y";
                            infoModel.setShowMiniDelay("y");
                        }

                        // A zero side means that delay is unset, so the other side wins. For
                        // example, open 0 and close 500 shows the close time with "n", whatever
                        // the comparison above chose.
                        if(delayModel.getDelayOpenLongTime() == 0){
                            timer = delayModel.getDelayCloseRealTime()+"----"+"n";
                            infoModel.setShowMiniDelay("y");
                        }

                        if(delayModel.getDelayCloseLongTime() == 0){
                            timer = delayModel.getDelayOpenRealTime()+"----"+"y";
                            infoModel.setShowMiniDelay("y");
                        }

                        // If both delays are unset, there is nothing to show. Otherwise the delay
                        // shows only when its state is "y", and any other state replaces the time
                        // with the marker "allen_close".
                        if(delayModel.getDelayOpenLongTime() == 0 && delayModel.getDelayCloseLongTime() == 0){
                            infoModel.setShowMiniDelay("n");
                            timer = "";
                        }else{

                            if(delayModel.getDelayState()!=null && "y".equals(delayModel.getDelayState())){
                                infoModel.setShowMiniDelay("y");
                            }else {
                                infoModel.setShowMiniDelay("n");
                                timer="allen_close";
                            }

                        }

                        // The raw page is kept. If several delay pages match this outlet, the last
                        // one processed wins.
                        infoModel.setMiniDelayStr(pageMsgs[i]);
                    } else {
                        /**
                         *  normal timer, kept when its index falls in the range of the outlet
                         */
                        Smart2GetInfoUtil.allTimerLength++;

                        // allTimerLength, incremented just above, counts every normal timer page
                        // of all outlets, not only the ones kept for this outlet.
                        int timerDev = Integer.parseInt(pageMsgs[i].split("#")[1]);
                        if("relay1".equals(relayType)){
                            // Bounds are exclusive except the 0 lower bound. Version 7 splits ids
                            // into 0–332, 334–665 and 667–998. Version 8 splits them into 0–232,
                            // 234–465, 467–698 and 700–999.
                            if ( model.getVersion() == 7) {
                                if(timerDev >= 0  && timerDev < 333){
                                    arr[i] = pageMsgs[i];
                                }
                            } else if(model.getVersion() == 8){
                                if(timerDev >= 0  && timerDev < 233){
                                    arr[i] = pageMsgs[i];
                                }
                            }


                        } else if("relay2".equals(relayType)){

                            if ( model.getVersion() == 7) {
                                if(timerDev > 333  && timerDev < 666){
                                    arr[i] = pageMsgs[i];
                                }
                            }else if(model.getVersion() == 8){
                                if(timerDev > 233  && timerDev < 466){
                                    arr[i] = pageMsgs[i];
                                }
                            }


                        } else if("relay3".equals(relayType)){

                            if ( model.getVersion() == 7) {
                                if(timerDev > 666  && timerDev < 999){
                                    arr[i] = pageMsgs[i];
                                }
                            }else if(model.getVersion() == 8){
                                if(timerDev > 466  && timerDev < 699){
                                    arr[i] = pageMsgs[i];
                                }
                            }


                        } else if("relay4".equals(relayType)){

                            // Only version 8 has a range for relay4. On version 7 every relay4
                            // timer slot stays null.
                            if ( model.getVersion() == 8) {
                                if(timerDev > 699  && timerDev < 1000){
                                    arr[i] = pageMsgs[i];
                                }
                            }

                        } else if("usb1".equals(relayType)){
                            // The USB ranges do not depend on the device version.
                            if(timerDev > 1333  && timerDev < 1666){
                                arr[i] = pageMsgs[i];
                            }
                        } else if("usb2".equals(relayType)){
                            if(timerDev > 1666  && timerDev < 1999){
                                arr[i] = pageMsgs[i];
                            }
                        }
                    }

                }

                /*
                 * current time, used when the device returns no time
                 */
                String currentTime = "";
                // This format matches the form that the delay time is compared against
                // lexicographically below.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                currentTime = formatter.format(curDate);

                // An empty devTime, for example when the first reply was not "check", is replaced
                // by the phone's current time.
                if("".equals(devTime)){
                    devTime = currentTime;
                }
                infoModel.setDeviceTime(devTime);
                infoModel.setHardV(hardV);
                infoModel.setSoftV(softV);
                infoModel.setTimerList(arr);
                // Plain string comparison: a delay time earlier than now is dropped. The marker
                // "allen_close" starts with a letter, so it sorts after any timestamp beginning
                // with a digit and is kept.
                timer = timer.compareTo(currentTime) >=0 ? timer : "" ;
                infoModel.setDelayTime(timer);
                infoModel.setTimerListLength(stepPageNum);
                infoModel.setBrState(brPageMsgs);

                Message m = Message.obtain();
                m.arg1 = 113;
                m.obj=infoModel;
                handler.sendMessage(m);
                // Ends the retry loop after a single success message.
                retryCount=10;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure on attempts 1 to 4 posts nothing. Only the fifth failure reports 112,
                // right before the loop ends.
                if(retryCount>4){
                    Message m = Message.obtain();
                    m.arg1 = 112;
                    handler.sendMessage(m);
                }
            }
        }
    }
}
