/*
 * Checks whether the firmware on a lock, read over BLE, is older than the newest firmware the
 * server offers, and reports the outcome through the listener. walk validates the MAC address and
 * starts step one, a BLE query whose reply is trimmed and parsed into an 8-digit version and a
 * device type. Step two fetches the server's firmware record, takes the server version from the
 * appUrl file name, and requires its item1 device type to match. The two numbers are then compared
 * to choose onDiscoverNewVersion or onNoNewVersion. Most failures after the BLE reply first write
 * the BLE version back to the server and only then call onError. The fields carry state between
 * these asynchronous callbacks, so a second walk on the same instance would overwrite them
 * mid-check.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirewareVersionCheck {
    /**
     * Status tokens produced by checkLockSoftwareVersionUpdateStatus; only BLEVersionSmaller leads
     * to an update offer.
     */
    private static final String BLEVersionEquals   = "BLEVersionEquals";
    private static final String BLEVersionBigger   = "BLEVersionBigger";
    private static final String BLEVersionSmaller  = "BLEVersionSmaller";

    private static final String chineseTip = "固件更新检测";

    private static final String tag = FirewareVersionCheck.class.getSimpleName();
    /**
     * In onError, notify is true only when the error follows a successful write-back of the BLE
     * version.
     */
    public interface OnFirewareVersionCheckListener{
        void onDiscoverNewVersion(final String currentVersion, final String fileName, final String appUrl, final String deviceType, final String tip);
        void onError(final String errorMsg, final int level, final boolean notify);
        void onNoNewVersion(final String currentVersion,final String fileName, final String deviceType);
    }

    private String macAddress;

    private JSONObject    firewareVersion;
    /**
     * Trimmed BLE version string; it is reported to the listener and written back to the server on
     * failures.
     */
    private String        lockBLEVersion                  = null;
    /**
     * The 8 characters after the first underscore, set as a side effect of checkVersionOnBLE.
     */
    private String        lockSoftwareVersionOnBLE;
    /**
     * The 8 characters after "app" in the appUrl file name, set by checkServerData.
     */
    private String        lockSoftwareVersionOnServer;
    private String        appUrlFileName                  = null;//形式如：D820app20161101.zip
    private String        deviceType                      = null;//如：S800_T510
    private OnFirewareVersionCheckListener onFirewareVersionCheckListener;


    public FirewareVersionCheck(String macAddress, OnFirewareVersionCheckListener onFirewareVersionCheckListener) {
        this.macAddress                      = macAddress;
        this.onFirewareVersionCheckListener  = onFirewareVersionCheckListener;
    }

    /**
     * Requires a non-null listener; without one the check only logs and does nothing else.
     */
    public void walk(){
        if(onFirewareVersionCheckListener == null){
            LogUtil.e(tag,"onFirewareVersionCheckListener == null");
            return;
        }

        // A non-empty validation message is reported at INFO level with notify false, and no BLE
        // request is sent.
        String errorMessage = BusinessValidation.validateFirewareVersionCheck(ServerUnit.buildObjectData(new String[]{"macAddress"}, new Object[]{macAddress}));
        if(!TextUtils.isEmpty(errorMessage)){
            onFirewareVersionCheckListener.onError(errorMessage, Log.INFO, false);
            return;
        }

        getNearestSoftwareVersionFromBLE();
    }

    //第一步：从锁端获取当前版本号
    private void getNearestSoftwareVersionFromBLE(){
        // Cleared so that if decoding throws, the write-back sends null rather than a previous
        // run's value.
        lockBLEVersion = null;
        XiaodiBLECommands.sendAlternateQuery(macAddress, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceived) {
                LogUtil.i(tag,"蓝牙获取软件版本号成功，mDataReceived.getDataArea()="+ ByteUtil.bytesToHexString(dataReceived.getDataArea()));
                try {
                    lockBLEVersion = new String(dataReceived.getDataArea(),"utf-8");
                    LogUtil.i(tag,"从锁获取最新固件成功,处理前,lockBLEVersion="+lockBLEVersion);
                    //截取到最后一个下划线之后的8个字符为止
                    lockBLEVersion = lockBLEVersion.substring(0,Math.min(lockBLEVersion.length(), lockBLEVersion.lastIndexOf("_")+9));
                    LogUtil.i(tag,"处理后,lockBLEVersion="+lockBLEVersion);
                    // An empty result means the version string or device type was not recognised.
                    deviceType = checkVersionOnBLE(lockBLEVersion);
                    if(TextUtils.isEmpty(deviceType)){
                        //无法识别锁类型时，将从蓝牙获取的固件版本回写到服务器，再回调错误
                         updateLockSoftwareVersion(lockBLEVersion, XiaodiSdkLibInit.application.getString(R.string.on_fireware_version_check_failure_on_device), Log.ERROR);
                         return;
                    }
                    LogUtil.i(tag,"锁固件校验成功,当前锁类型为:"+deviceType);
                    getNearestSoftwareVersionFromServer();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    updateLockSoftwareVersion(lockBLEVersion,XiaodiSdkLibInit.application.getString(R.string.on_not_support_encode),Log.ERROR) ;
                }
            }
            @Override
            public void onFailure(String errorMsg, int level) {
                // A BLE failure is reported directly, with no write-back and notify false.
                onFirewareVersionCheckListener.onError(errorMsg, level, false);
            }
        });
    }

    //第二步：蓝牙软件版本字段校验成功后，向服务器获取最新的固件版本信息，固件版本要从appUrl中解出来
    //一、校验从服务器获取到的数据：
    //1、限制从服务器获取的数据为数组，并且数据个数一定为1，否则校验不通过。
    //2、校验appUrl字段的格式，要以http开头，zip作为结尾。
    //3、校验appUrl字段，从这个字段中解析出锁固件版本，失败则校验不通过。
    //二、比较锁端与服务器的固件版本，判定固件更新状态
    private void getNearestSoftwareVersionFromServer() {
        firewareVersion = null;
        ServerUnit.getInstance().loadNewestFirewareVersionInfo(macAddress,null,new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List listData, String jsonString) {
                try {
                    // The first list element is expected to be JSON array text; a cast or parse
                    // error falls to the catch below and triggers a write-back.
                    JSONArray jsonArray = new JSONArray((String)listData.get(0));

                    if(!checkServerData(jsonArray)){
                        updateLockSoftwareVersion(lockBLEVersion,XiaodiSdkLibInit.application.getString(R.string.on_fireware_version_check_failure_on_server),Log.ERROR);
                        return;
                    }
                    LogUtil.i(tag,"从服务器获取最新固件成功,"+ firewareVersion);

                    // item1 holds the server's device type, which must fit the type decoded from
                    // BLE.
                    if(!checkFirewareType(deviceType,firewareVersion.getString("item1"))){
                        updateLockSoftwareVersion(lockBLEVersion,XiaodiSdkLibInit.application.getString(R.string.on_fireware_version_equals_failure),Log.ERROR);
                        return;
                    }
                    LogUtil.i(tag,"锁固件与服务器比对成功,固件的版本类型为:"+deviceType);

                    //比较从蓝牙版本解析出的版本和服务器版本解析出的版本的大小
                    versionUpdatePrepare(checkLockSoftwareVersionUpdateStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                    updateLockSoftwareVersion(lockBLEVersion,XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_software_version_from_server_analysis_failure),Log.ERROR);
                }
            }

            @Override
            public void failure(String error, int errorLevel) {
                LogUtil.e(tag,"error="+error);
                // The server's own error text and level are passed on to the write-back.
                updateLockSoftwareVersion(lockBLEVersion,error,errorLevel);
            }

        });
    }

    //校验服务器返回的固件信息，并从appUrl中解析出服务器上的固件版本
    private boolean checkServerData(final JSONArray jsonArray){
        try {
            //数据为空或者数据个数不为1时，校验失败
            if(null == jsonArray || jsonArray.length() != 1){
                return false;
            }
            // Stored in the field because versionUpdatePrepare later reads appUrl from it.
            firewareVersion = jsonArray.getJSONObject(0);
            String appUrl = firewareVersion.getString("appUrl");

            //如果appUrl字段格式不正确，那么校验失败
            if(!appUrl.startsWith("http://") || !appUrl.endsWith(".zip")){
                return false;
            }
            //如：appUrlFileName=D820app20160801.zip
            appUrlFileName = appUrl.substring(appUrl.lastIndexOf("/") + 1);
            // For "D820app20160801.zip", "app" is at 4, so the substring is 7 to 15, giving
            // "20160801"; digits are not checked here, and a non-numeric value later fails
            // parseInt inside the caller's try block.
            lockSoftwareVersionOnServer = appUrlFileName.substring(appUrlFileName.indexOf("app") + 3, appUrlFileName.indexOf("app") + 11);
            if (TextUtils.isEmpty(lockSoftwareVersionOnServer)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the device type, or null when the string is invalid, and also fills
     * lockSoftwareVersionOnBLE.
     */
    private String  checkVersionOnBLE(String lockBLEVersion){
        //参数不合法
        if (TextUtils.isEmpty(lockBLEVersion) || !lockBLEVersion.contains("_")) {
            return null;
        }
        //第一个下划线之后的部分必须是8位
        if(TextUtils.isEmpty(lockSoftwareVersionOnBLE = lockBLEVersion.substring(lockBLEVersion.indexOf("_") +1)) || lockSoftwareVersionOnBLE.length() != 8){
            return null;
        }
        //如：20160825
        Integer versionInt;
        try {
            versionInt = Integer.parseInt(lockSoftwareVersionOnBLE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        //版本号不合法
        if(versionInt <= 0)   return null;
        //早期固件按日期判断锁类型
        if(versionInt < 20160829 ){
            if(versionInt == 20160704)   return "S800";
            if(versionInt == 20160720)   return "T710";
            return "T700_D700";
        }

        //格式不合法
        // Need to escape the dot so it doesn't take it as regex wildcard
        String[] fireVersion = lockBLEVersion.split("\\."); // Split
        if(fireVersion.length != 3)  return null;//如：D820app20160825.zip_1.0.029_20160825是4
        //第二段只允许是：0  1  2  3  4
        String deviceVersion = fireVersion[1];
        if(!deviceVersion.equalsIgnoreCase("0") && !deviceVersion.equalsIgnoreCase("1")
                && !deviceVersion.equalsIgnoreCase("2")
                && !deviceVersion.equalsIgnoreCase("3")
                && !deviceVersion.equalsIgnoreCase("4")
                ){
            return null;
        }

        // "0" and "1" both map to T700_D700; the check above means only "0" to "4" reach this
        // point.
        return (deviceVersion.equalsIgnoreCase("0") || deviceVersion.equalsIgnoreCase("1")) ?
                "T700_D700" : (deviceVersion.equalsIgnoreCase("2") ? "S800_T510" : (deviceVersion.equalsIgnoreCase("3") ? "T710" : deviceVersion.equalsIgnoreCase("4") ? "D820" : null));
    }

    /**
     * Since && binds before ||, the last clause needs both sides to be S800 or T510; e.g. BLE
     * "S800" with server "t510" fails the contains tests but passes this pair. deviceTypeFromBLE
     * is non-empty here because step one stops on an empty type.
     */
    private boolean checkFirewareType(String deviceTypeFromBLE,String deviceTypeFromServer){
        if (TextUtils.isEmpty(deviceTypeFromServer))    return  false;
        return ((deviceTypeFromBLE.contains(deviceTypeFromServer) || deviceTypeFromBLE.contains(deviceTypeFromServer.toUpperCase())) || (deviceTypeFromBLE.contains("S800") || deviceTypeFromBLE.contains("T510")) && (deviceTypeFromServer.equalsIgnoreCase("S800") || deviceTypeFromServer.equalsIgnoreCase("T510")));
    }

    /**
     * Compares the 8-digit versions as integers, e.g. BLE 20160825 against server 20160901 gives
     * BLEVersionSmaller; an empty server version counts as BLE bigger, so no update is offered.
     */
    private String checkLockSoftwareVersionUpdateStatus(){
        String ret;
        if(TextUtils.isEmpty(lockSoftwareVersionOnServer)){
            ret = BLEVersionBigger;
        }else{
            int lockSoftwareVersionFromBLEInt =  Integer.parseInt(lockSoftwareVersionOnBLE);
            int lockSoftwareVersionFromServerInt =  Integer.parseInt(lockSoftwareVersionOnServer);

            LogUtil.i(tag,"lockSoftwareVersionFromServerInt="+lockSoftwareVersionFromServerInt +",lockSoftwareVersionFromBLEInt="+lockSoftwareVersionFromBLEInt+
                    "\nlockSoftwareVersionFromBLEInt < lockSoftwareVersionFromServerInt = "+(lockSoftwareVersionFromBLEInt < lockSoftwareVersionFromServerInt));

            if(lockSoftwareVersionFromBLEInt < lockSoftwareVersionFromServerInt){  ret = BLEVersionSmaller;  }
            else
            if(lockSoftwareVersionFromBLEInt > lockSoftwareVersionFromServerInt){  ret = BLEVersionBigger; }
            else{  ret = BLEVersionEquals; }
        }
        return ret;
    }

    /**
     * BLEVersionEquals and BLEVersionBigger both lead to onNoNewVersion; a JSONException from
     * getString goes to the caller's catch.
     */
    private void versionUpdatePrepare(String updateStatus) throws JSONException {
            if(BLEVersionSmaller.equalsIgnoreCase(updateStatus)){
                onFirewareVersionCheckListener.onDiscoverNewVersion(lockBLEVersion, appUrlFileName, firewareVersion.getString("appUrl"),deviceType, "检测到新版本");
            }else {
                LogUtil.i(tag, "固件更新检测,锁上版本已经最新了,"+"当前锁上的软件版本为"+lockSoftwareVersionOnBLE+",服务器上软件版本为"+lockSoftwareVersionOnServer);
                LogUtil.i(tag,"回写到服务器的固件版本信息,lockBLEVersionWrittenBack="+lockBLEVersion);
                onFirewareVersionCheckListener.onNoNewVersion(lockBLEVersion, appUrlFileName, deviceType);
            }
    }

    /**
     * On write success, the given message and level reach onError with notify true; on failure,
     * the server's error replaces them and notify is false.
     */
    private void updateLockSoftwareVersion(final String fireWareVersion,final String message,final int logLevel){
        ServerUnit.getInstance().updateDeviceFirewareVersion(macAddress, fireWareVersion, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List listData, String jsonString) {
                LogUtil.i(tag, "更新锁具软件版本号成功");
                onFirewareVersionCheckListener.onError(message,logLevel,true);
            }

            @Override
            public void failure(String error, int errorLevel) {
                LogUtil.i(tag, "更新锁具软件版本号失败");
                onFirewareVersionCheckListener.onError(error,errorLevel,false);
            }
        });
    }
}
