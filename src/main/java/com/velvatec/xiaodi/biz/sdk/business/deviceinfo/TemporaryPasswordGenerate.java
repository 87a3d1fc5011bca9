/*
 * Asks a lock to produce temporary passwords over BLE, formats the returned bytes as text, and
 * uploads it to the server under the logged-in user's mobile number. walk registers the request
 * and rejects locks whose softwareVersion fails BusinessUtil's version check. The extended status
 * query's data area is then split into groups of six characters in generatedSecrets, which the
 * upload step reads.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/** 生成临时密码
 *
 * */
public class TemporaryPasswordGenerate {
    private String macAddress;
    private String softwareVersion;
    private String loginUserMobile;
    private BusinessResponse businessResponse;
    private static final String tag = TemporaryPasswordGenerate.class.getSimpleName();

    /**
     * Raw data area from the lock's reply. Its length sets how many characters and separators go
     * into generatedSecrets.
     */
    private byte[] generatedSecretBytes;//获取生成的密钥

    /**
     * Text form of the keys, built in the BLE callback and read by lockTempSecretKeysUpload.
     */
    private StringBuilder generatedSecrets = new StringBuilder();

    public TemporaryPasswordGenerate(String macAddress, String softwareVersion, String loginUserMobile, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.softwareVersion = softwareVersion;
        this.loginUserMobile = loginUserMobile;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if(businessResponse == null){
            throw new IllegalArgumentException("businessResponse == null");
        }
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{
                "macAddress",
                "softwareVersion",
                "loginUserMobile"
        }, new Object[]{
                macAddress,
                softwareVersion,
                loginUserMobile
        }))){
            // A refused start means no query is sent and this object reports no finish.
            return;
        }
        //判断程序版本
        if(!BusinessUtil.supportNewFunctionAfter_20160811(softwareVersion)){
            // Locks failing the version check end the flow with the device_is_too_old message
            // before any BLE traffic.
            businessResponse.finish(tag,false,null, XiaodiSdkLibInit.application.getString(R.string.device_is_too_old),Log.INFO);
            return;
        }
        generateTempSecretKeysReal();
    }

    //生成临时密钥
    private void generateTempSecretKeysReal(){
        XiaodiBLECommands.sendStatusQueryExtended(macAddress, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                // Any exception while reading or formatting the reply, such as a null data area,
                // ends the flow with a parse-error message at ERROR level instead of uploading.
                try{
                    generatedSecretBytes = response.getDataArea();

                    LogUtil.i(tag,"设备上临时密钥已生成");

                    //每6个字符一组，用"|"分隔
                    for(int i=0; i < generatedSecretBytes.length; i++){
                        // A separator goes before every sixth byte except the first. For example,
                        // the twelve bytes "123456654321" become "123456|654321", and a thirteenth
                        // byte adds "|" plus one character.
                        if(i!=0 && i% 6 == 0)
                            generatedSecrets.append("|");
                        // Each byte is decoded on its own with the platform default charset, so an
                        // ASCII digit byte such as 0x31 becomes "1".
                        generatedSecrets.append(new String(new byte[]{generatedSecretBytes[i]}));
                    }

                    LogUtil.i(tag,"密钥转换完成,保存到服务器...");


                    // The upload runs only after the whole string has been built.
                    lockTempSecretKeysUpload();
                }catch (Exception e){
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_temp_pwd_data_from_device_parse_exception), Log.ERROR);
                }
            }

            @Override
            public void onFailure(String _error, int loglever) {
                businessResponse.finish(tag,false,null,_error,loglever);
            }
        });
    }

    //上传保存临时密钥到服务器端
    private void lockTempSecretKeysUpload(){
        ServerUnit.getInstance().uploadTempSecretPwd(loginUserMobile, macAddress, generatedSecrets.toString(), new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List data, String _success) {
                // On success, the server's whole result list is passed to the caller.
                businessResponse.finish(tag,true,data,_success,Log.INFO);
            }

            @Override
            public void failure(String _error, int _loglevel) {
                // Server failures are reported as they are, and the keys already generated on the
                // lock are left alone.
                businessResponse.finish(tag,false,null,_error,_loglevel);
            }
        });
    }
}
