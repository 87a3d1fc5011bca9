/*
 * Builds text commands for server operations, encodes them, and passes each to MinaUtil.sendMsg
 * with a new MinaHandler whose timeout callback hides the wait dialog. Most commands are
 * '%'-separated fields starting with "wan_phone" and the phone number and ending in a command tag.
 * The message sent is a prefix, a colon and the encoded command. saveDeviceName and
 * getUpdateDescription use Base64Util.encode and pass false, so their replies reach the listener
 * undecoded; the other MinaUtil.sendMsg requests use EncryptUtil.minaEncode. One lazily created
 * instance holds the application Context, wait dialog and toast for all callers.
 */
package com.brilavel.smartknorns.commonutil.mina;

import android.content.Context;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;

/**
 * mina请求业务处理类
 */
public class MinaRequestTool {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static MinaRequestTool minaRequestTool;

    /**
     * Holds the application context rather than the caller's, so this static field does not keep
     * an Activity alive.
     */
    private static Context context;

    private DialogWaitting mWaitDialog = null;

    private Toast mToast = null;


    /**
     * Only the first call's Context is used; later arguments are ignored.
     */
    public static MinaRequestTool getInstance(Context fContext) {
        if (minaRequestTool == null) {
            minaRequestTool = new MinaRequestTool();
            if (context == null) {
                context = fContext.getApplicationContext();
            }
        }
        return minaRequestTool;
    }


    /**
     * 查询视频历史记录
     *
     * @param minaListener
     * @param phone
     * @param nums
     * @throws Exception
     */
    public void queryVideoHistory(MinaListener minaListener, String phone, int nums) throws Exception {
        // Example: phone "123", nums 20 gives "wan_phone%123%nopassword%20%vd_history_req".
        String cmdStr = "wan_phone%" + phone + "%nopassword%" + nums
                + "%vd_history_req";

        // The send runs on its own thread, so this returns at once. receiveMsg is later called
        // from MINA's I/O thread, not the main thread.
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                // Runs on mHandler's thread; handleMessage closes the session
                                // after this returns.
                                hideWaitDialog();
                            }
                        }), "queryVideoHistory:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 保存设备昵称
     *
     * @param minaListener
     * @param phone
     * @param deviceId
     * @param editNName
     * @throws Exception
     */
    public void saveDeviceName(MinaListener minaListener, String phone, String deviceId, String editNName) throws Exception {
        // Values are inserted as they are, with no escaping, so a '%' inside the nickname adds a
        // field to the command.
        String cmdStr = "wan_phone%" + phone + "%" + deviceId
                + "%" + editNName + "%saveDeviceName";

        // Passing false delivers the reply without EncryptUtil.minaDecode; the request itself is
        // Base64-encoded rather than minaEncode'd.
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }, false), "saveDeviceName:" + Base64Util.encode(cmdStr));
    }

    /**
     * 更新设备百度push状态
     *
     * @param minaListener
     * @param phone
     * @param sortId
     * @throws Exception
     */
    public void updateBaiduPushStatus(MinaListener minaListener, String phone, String sortId) throws Exception {
        // Example: phone "123", sortId "1" gives "wan_phone%123%nopassword%1%video%push_request".
        String cmdStr = "wan_phone%" + phone + "%nopassword%"
                + sortId + "%video%push_request";

        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "updateBaiduPushStatus:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 更新火玻璃设备的位置信息
     *
     * @param minaListener
     * @param phone
     * @param px
     * @throws Exception
     */
    public void moduleReport(MinaListener minaListener, String phone, String px) throws Exception {
        // The position is joined to "camera_px" with '#'; px "2" gives
        // "wan_phone%123%nopassword%camera_px#2%push_request".
        String cmdStr = "wan_phone%" + phone + "%nopassword%camera_px#"
                + px + "%push_request";

        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "moduleReport:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 获得视频信息推送状态
     *
     * @param minaListener
     * @param phone
     * @throws Exception
     */
    public void getBaiduPushStatus(MinaListener minaListener, String phone) throws Exception {
        // Fixed "check%video%push_request" tail; only the phone varies.
        String cmdStr = "wan_phone%" + phone + "%nopassword%" + "check%video%push_request";
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "getBaiduPushStatus:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 获得火玻璃设备摆放位置
     *
     * @param minaListener
     * @param phone
     * @throws Exception
     */
    public void getCameraPx(MinaListener minaListener, String phone) throws Exception {
        // Same query form as getBaiduPushStatus but with the getCameraPx tag.
        String cmdStrpx = "wan_phone%" + phone + "%nopassword%"
                + "check%getCameraPx";
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "getCameraPx:" + EncryptUtil.minaEncode(cmdStrpx));
    }

    /**
     * 向服务器上报模块登陆
     *
     * @param minaListener
     * @param phone
     * @param deviceId
     * @param sn
     * @throws Exception
     */
    public void moduleReport(MinaListener minaListener, String phone, String deviceId, String sn) throws Exception {
        // Minute-resolution local time using '/' and '-', so the '#'-joined field holds no '#' or
        // '%'.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH-mm");
        String cmdStr = "wan_phone%" + phone + "%nopassword%videoLogin#active#" +
                sdf.format(new Date()) + "#" + deviceId + "#" + sn + "%report";
        // Uses the same "moduleReport:" prefix as the position overload; only the encoded command
        // differs.
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "moduleReport:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 获取设置推送时间命令
     *
     * @param minaListener
     * @param phone
     * @param deviceId
     * @throws Exception
     */
    public void getPushTimer(MinaListener minaListener, String phone, String deviceId) throws Exception {
        // Example: phone "123", deviceId "d1" gives
        // "wan_phone%123%d1%video#check%check_push_timer_req".
        String cmdStr = "wan_phone%" + phone + "%" + deviceId + "%video#" + "check" + "%check_push_timer_req";
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "getPushTimer:" + EncryptUtil.minaEncode(cmdStr));
    }

    /**
     * 获取设备需要更新的内容描述
     *
     * @param minaListener
     * @param phone
     * @param deviceId
     * @param moduleName
     * @param version
     * @throws Exception
     */
    public void getUpdateDescription(MinaListener minaListener, String phone, String deviceId, String moduleName,
                                     String version) throws Exception {
        // Example: moduleName "cam", version "1.2" gives
        // "wan_phone%123%d1%cam#1.2%updateDescription".
        String cmdStr = "wan_phone%" + phone + "%" + deviceId + "%" + moduleName + "#" + version + "%updateDescription";
        // Logs the plain command before Base64 encoding.
        LogUtil.logMsg(context, "getUpdateDescription cmdStr:" + cmdStr);
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }, false), "getUpdateDescription:" + Base64Util.encode(cmdStr));
    }

    /**
     * 保存设置推送时间命令
     *
     * @param minaListener
     * @param phone
     * @param deviceId
     * @param checked
     * @param start
     * @throws Exception
     */
    public void savePushTimer(MinaListener minaListener, String phone, String deviceId, String checked, String start) throws Exception {
        // checked and start are joined with no separator: "1" and "0800" give
        // "...%d1%10800%push_timer_req".
        String cmdStr = "wan_phone%" + phone + "%" + deviceId + "%" + checked
                + start + "%push_timer_req";
        MinaUtil.sendMsg(
                new MinaHandler(minaListener,
                        new MinaResponseTimeOutListener() {

                            @Override
                            public void doWhenTimeOut(IoSession session) {
                                hideWaitDialog();
                            }
                        }), "savePushTimer:" + EncryptUtil.minaEncode(cmdStr));
    }


    /**
     * The dialog is created on first use with the application context and reused by all three show
     * overloads.
     */
    public void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(context);
        }
        mWaitDialog.show();
    }

    public void showWaitDialog(int resId) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(context);
        }
        mWaitDialog.show(resId);
    }

    public void showWaitDialog(String fMessage) {
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(context);
        }
        mWaitDialog.show(fMessage);
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }


    /**
     * A null message is ignored. The previous toast is cancelled so quick calls replace it instead
     * of queueing behind it.
     */
    public void showToast(String msg) {
        if (msg != null) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    public void showToast(int resId) {
        // A resId of zero or below is ignored.
        if (resId > 0) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }


    /**
     * 从好友列表中删除一个好友
     *
     * @param fMobile
     */
    public void deleteFriends(String fMobile) {
        // The MAC address is lower-cased with ':' replaced by '-', e.g. "0A:1B" becomes "0a-1b";
        // the command is that value, '_', then the mobile.
        String mac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
        String cmd = mac + "_" + fMobile;
        try {
            // The no-argument handler has no listeners, and the try catches failures from
            // EncryptUtil.minaEncode.
            MinaUtil.sendMsgWithNoResponse(new MinaHandler(),
                    "deleteFriends:" + EncryptUtil.minaEncode(cmd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
