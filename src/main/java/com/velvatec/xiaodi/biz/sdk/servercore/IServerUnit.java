/*
 * Declares the server calls the SDK makes: a generic doAjax, a file download, and named requests
 * for accounts, locks, smart keys, fingerprints, alarm relations, users, notices, adverts and
 * payments. Apart from enableOnlineServer and download, every method ends with a
 * ServerUnit.OnServerUnitListener through which its result arrives. Many also take a resultClass,
 * the type the reply is returned as per the doAjax comment. Most arguments, including flags and
 * states, are plain Strings, so calls with long runs of String parameters still compile when two
 * are swapped. Members marked @Deprecated are still abstract and must be implemented.
 */
package com.velvatec.xiaodi.biz.sdk.servercore;

import android.graphics.Bitmap;

import com.base.util.net.NoHttpUtil;

import java.io.File;
import java.util.Map;

/**
 * 定义服务器接口
 */
public interface IServerUnit {
    /**
     * 异步请求网络
     *
     * @param isGet            true代表GET请求，false代表POST请求
     * @param url              网址
     * @param parameterMap     参数集合
     * @param resultClass      返回结果类型
     * @param onServerListener 执行结果回调
     */
    void doAjax(boolean isGet, String url, Map<String, String> parameterMap, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * 下载单个文件
     *
     * @param url                      下载地址
     * @param absoluteAppPath          保存的路径(自定义路径的文件夹)
     * @param fileName                 保存为文件的名字
     * @param downloadResponseListener 下载回调
     */
    void download(String url, String absoluteAppPath, String fileName, NoHttpUtil.DownloadResponseListener downloadResponseListener);

    /**
     * Still abstract despite the deprecation, so implementations must keep it; logoutDevice and
     * logoutAccount take a device id or an account instead of a client id.
     */
    @Deprecated
    void logout(String clientId, ServerUnit.OnServerUnitListener onServerListener);

    void logoutDevice(String deviceId, ServerUnit.OnServerUnitListener onServerListener);

    void logoutAccount(String account, ServerUnit.OnServerUnitListener onServerListener);

    //开启在线服务器
    void enableOnlineServer();

    /**
     * eventType and status travel as Strings, so this signature does not restrict their values.
     */
    void updateUserPushInfo(String clientId, String deviceId
            , String deviceType, String eventType, String status
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * No resultClass is taken, so this signature gives callers no typed result object.
     */
    void uploadPhoneInfo(String phoneBrand, String phoneModel, String version
            , String screen, String resolution, String sn
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * checkGesturePwd and updateGesturePwd share the mac, pwd, pwdType order; only the mac
     * parameter's name differs.
     */
    void checkGesturePwd(String deviceMac, String pwd, String pwdType
            , ServerUnit.OnServerUnitListener onServerListener);

    void updateGesturePwd(String lockMac, String pwd, String pwdType
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Paging uses int page and pageSize, and resultClass types the reply.
     */
    void getHelpFeedbackQuestion(String clientId, int page, int pageSize
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Same parameter list as the deprecated uploadHelpInfo below; only the last String's name
     * differs, questionType against question_type.
     */
    void commitFeedbackQuestion(String question, String userId
            , String advice, String questionType, ServerUnit.OnServerUnitListener onServerListener);

    @Deprecated
    void uploadHelpInfo(String question, String userId
            , String advice, String question_type, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Deprecated, yet still abstract; type is a String and the reply is typed by resultClass.
     */
    @Deprecated
    void searchHelpInfo(String key, String type, Class<?> resultClass
            , ServerUnit.OnServerUnitListener onServerListener);

    void getNewNotices(String clientId, Class<?> resultClass
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * loadAdvertiseList and loadActivityAdvertise share the adType, resultClass, listener shape,
     * so calling the wrong one still compiles.
     */
    void loadAdvertiseList(String adType, Class<?> resultClass
            , ServerUnit.OnServerUnitListener onServerListener);

    void loadActivityAdvertise(String adType, Class<?> resultClass
            , ServerUnit.OnServerUnitListener onServerListener);

    void loadAppVersion(String type, Class<?> resultClass
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * login and register have identical signatures, so a call to the wrong one compiles without
     * complaint.
     */
    void login(String account, String password, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void register(String account, String password, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * oldPwd comes before newPwd; both are Strings, so the compiler does not check their order.
     */
    void updateLoginPassword(String account, String oldPwd, String newPwd, ServerUnit.OnServerUnitListener onServerListener);

    void getCode(String account, String type, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * checkCode repeats getCode's account and type and puts vercode between them.
     */
    void checkCode(String account, String vercode, String type, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes no device or account argument, only the old and new passwords.
     */
    void updateLockPwd(String oldPwd, String newPwd, ServerUnit.OnServerUnitListener onServerListener);

    void registerUserInfo(String userName, String account, String password, String vercode, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * The smart-key calls identify the lock by deviceMac; resetSmartkey needs only the mac and an
     * admin password.
     */
    void resetSmartkey(String deviceMac, String adminPwd, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * code and pwd here line up with the code and pwd arguments of updateSmartkeyState.
     */
    void delLockSmartkey(String deviceMac, String code, String pwd, ServerUnit.OnServerUnitListener onServerListener);

    void queryLockSmartkey(String deviceMac, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void addLockSmartkey(String deviceMac, String code, String pwd, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes both an id and an alias, with pwd last before the listener.
     */
    void updateSmartKeyName(String deviceMac, String id, String alias, String pwd, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes only the mac, with no code or password.
     */
    void cleanLockSmartkey(String deviceMac, ServerUnit.OnServerUnitListener onServerListener);

    void loadUserPropertyOwingFeeInfo(String account, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void propertyFeeAlipay(String id, String account, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Four user fields come before resultClass, which types the reply.
     */
    void updateUserInfo(String account, String name, String phoneNumber, String email, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * deviceIds in the password-alarm calls is one String, so several ids, if used, share a single
     * argument.
     */
    void getPwdAlarmUserList(String deviceId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void getPwdAlarmList(String pwdId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void insertPasswdAlarmAccountRelationItem(String phone, String deviceIds, String bindName, String pwdId, String userId, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Removes by device ids and phone; delPwdAlarmRelationByRelationID below takes only pwdId.
     */
    void delPwdAlarmRelationByLockMacAndAlarmAccount(String deviceIds, String phone, ServerUnit.OnServerUnitListener onServerListener);

    void delPwdAlarmRelationByRelationID(String pwdId, ServerUnit.OnServerUnitListener onServerListener);

    void loadNewestFirewareVersionInfo(String deviceId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void updateDeviceFirewareVersion(String deviceId, String firewareVersion, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Button, wifi and similar states are passed as Strings, not booleans.
     */
    void updateDeviceButtonsOpenPasswordState(String deviceId, String buttonsOpenPasswordState, ServerUnit.OnServerUnitListener onServerListener);

    void updateDeviceWifiState(String deviceId, String wifiState, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * The wifi name and password travel together in one call.
     */
    void updateDeviceWifiConfig(String deviceID, String wifiName, String wifiPwd, ServerUnit.OnServerUnitListener onServerListener);

    void delFingerAlarmRelationByRelationId(String alarmID, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * vaid, fpid, fruser and ealarm recur across the finger calls, always as Strings.
     */
    void getFingerAlarmUserList(String vaid, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void delFingerAlarmRelationByLockMacAndLockFingerIdAndAlarmAccount(String vaid, String fpid, String ealarm, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Nine String parameters in a row; a swapped pair compiles, so the order must follow the
     * declaration.
     */
    void insertFingerAlarmAccountRelationItem(String vaid, String fpid, String ealarm, String bindName, String userId, String fruser, String fpname, String phone, ServerUnit.OnServerUnitListener onServerListener);

    void deleteLoveRelation(String userId, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * timeSet is a String here and in insertLoveRelation.
     */
    void updateLoveTimeSet(String userId, String timeSet, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes only the listener, so which log is uploaded is left to the implementation.
     */
    void uploadOperatorLog(ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Unlike the other upload calls, this one takes a File.
     */
    void uploadLog(File logFile, ServerUnit.OnServerUnitListener onServerListener);

    void existLoveRelation(String deviceID, String favUserID, String userId
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * validTime is a String, like the password and device id beside it.
     */
    void uploadTempSecretPwd(String pwd, String validTime, String deviceId
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * openTmpLock takes pwd before deviceMac, while checkTmpLock takes deviceId before lockPwd.
     */
    void openTmpLock(String pwd, String deviceMac, ServerUnit.OnServerUnitListener onServerListener);

    void checkTmpLock(String deviceId, String lockPwd, ServerUnit.OnServerUnitListener onServerListener);

    void lockAlarmBaseInfo(String deviceId, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * The alarm password state and the alarm password itself are set by separate calls for the
     * same device.
     */
    void updateLockAlarmPasswordState(String deviceId, String pwdState, ServerUnit.OnServerUnitListener onServerListener);

    void updateLockAlarmPassword(String deviceId, String alarmPwd, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * 在线获取图片
     */
    void loadImageFromNetwork(String url, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * 本地缓存获取图片列表
     */
    void loadImage(String url, ServerUnit.OnServerUnitListener onServerListener);

    void getGCCommunityList(Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes a raw parameter map, so its keys are not fixed by this interface;
     * addGreenCityTownDevice does the same.
     */
    void addGreenCityDevice(Map<String, String> parameterMap, ServerUnit.OnServerUnitListener onServerListener);

    void updateDeviceName(String deviceId, String name, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Keyed by clientId; resultClass types the reply.
     */
    void loadMainDeviceList(String clientId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void deleteLockUserItem(String deviceId, String clientId, ServerUnit.OnServerUnitListener onServerListener);

    void getUserDevice(String clientId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void uploadDeviceOpenRecord(String deviceId, String recordInfo, ServerUnit.OnServerUnitListener onServerListener);

    void updateDeviceOpenLogUploadState(String deviceId, String uploadState, ServerUnit.OnServerUnitListener onServerListener);

    void deleteUser(String clientId, String deviceId, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Thirteen String parameters before resultClass, all positional, so a swap compiles silently.
     */
    void registerDevice(String deviceId, String clientName
            , String ownerId, String deviceName, String inactiveCode, String deviceModel, String firewareModel
            , String product, String type, String number, String activeYear, String recallYear, String installCode
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Seven Strings before resultClass, with seq last.
     */
    void addDoorGuardDevice(String deviceId, String clientId
            , String deviceName, String deviceModel, String appVersion, String inactiveCode, String seq
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void loadUserListOnDevice(String deviceId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    @Deprecated
    void loadDeviceDetailInfo(String deviceId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void loadLoveRelationListOnDevice(String deviceId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Paging with int page and pageSize, as in getAlarmHistory and getLoveHistory.
     */
    void getOpenDoorHistory(String deviceId, int page, int pageSize
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void getAlarmHistory(String deviceId, int page, int pageSize
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void checkDexVersion(String deviceId, String version, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    @Deprecated
    void loadMenuList(String type, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void loadDeviceList(String userId, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    @Deprecated
    void loadDefaultHelpInfo(String type, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void updateUserBasicInfo(String userId, String name, String phone, ServerUnit.OnServerUnitListener onServerListener);

    void updatePhoneOpenMusic(String deviceId, String userId, String alarmMusic
            , ServerUnit.OnServerUnitListener onServerListener);

    void updatePhoneOpenPwd(String deviceId, String userId, String alarmPwd
            , ServerUnit.OnServerUnitListener onServerListener);

    void updatePhoneOpenType(String deviceId, String userId, String type
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Unlike most flags and states here, enabled is a boolean.
     */
    void updateUserAdvancedSetting(String userId, String permission, boolean enabled, ServerUnit.OnServerUnitListener onServerListener);

    void updateUserPasswordDirectly(String userId, String password, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void shareTempPwd(String pwd, String deviceMac, ServerUnit.OnServerUnitListener onServerListener);

    void updateUserLockNickName(String userId, String lockNickName
            , String lockMac, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes a Bitmap directly; uploadUserPhoto below takes a filename and absolutePath instead.
     */
    void updateUserPhoto(String memberId, Bitmap bitmap, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void uploadUserPhoto(String filename, String absolutePath, String memberId
            , Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * The openType and timeSet updates share the user, value, id order.
     */
    void updateUserOpenType(String user, String openType, String id, ServerUnit.OnServerUnitListener onServerListener);

    void updateUserOpenTimeSet(String user, String timeSet, String id, ServerUnit.OnServerUnitListener onServerListener);

    void queryTimesetTempUser(String id, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void disableUserTempKey(String deviceId, String tempUserId, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Seven String parameters whose order must follow the declaration.
     */
    void shareTempKey(String phone, String deviceMac, String remark, String message, String user, String type, ServerUnit.OnServerUnitListener onServerListener);

    void disableTempUser(String id, String tempUserId, ServerUnit.OnServerUnitListener onServerListener);

    @Deprecated
    void checkSeniorPermission(String id, String user, ServerUnit.OnServerUnitListener onServerListener);

    void checkUserTempKeyState(String id, String phone, ServerUnit.OnServerUnitListener onServerListener);

    void checkDeviceState(String id, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * querySmartkeyRelation, queryDeviceSekey and queryDeviceOwnSmartkey each take one id; only
     * the first and last take a resultClass.
     */
    void querySmartkeyRelation(String id, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void queryDeviceSekey(String id, ServerUnit.OnServerUnitListener onServerListener);

    void queryDeviceOwnSmartkey(String id, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * EnableDisableSmartKeyOnDevice calls this with the lock mac as id and "1" or "0" as state,
     * after the lock has accepted the change.
     */
    void updateSmartkeyState(String id, String code, String pwd, String state, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Seven Strings before resultClass, named with underscores unlike most parameters here.
     */
    void addGreenTownDoorGuardDevice(String id, String account, String device_name, String device_type, String device_version, String device_phone, String inactive_code, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void deleteGreenTownDoorGuardDevice(String id, ServerUnit.OnServerUnitListener onServerListener);

    void addGreenCityTownDevice(Map<String, String> parameterMap, ServerUnit.OnServerUnitListener onServerListener);

    void uploadBugRecord(String userId, String lockMac
            , String bugTitle, String bug_context, String phone_info
            , String android_sdk, ServerUnit.OnServerUnitListener onServerListener);

    void loadGreenTownCommunityList(Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void getLoveHistory(String deviceID, int page, int pageSize, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void getUserFingerList(String val, ServerUnit.OnServerUnitListener onServerListener);

    void listLoveUserChoose(String deviceID, String favUserID, String userId
            , ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Eight Strings before the listener, in a fixed positional order.
     */
    void insertLoveRelation(String deviceID, String favUserID, String favUserName, String alarmName, String alarmTone, String alarmVolume, String timeSet, String userId, ServerUnit.OnServerUnitListener onServerListener);

    void deleteFinger(String vaid, String fpid, ServerUnit.OnServerUnitListener onServerListener);

    void loadFingerDetail(String vaid, String fpid, String fruser, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void loadFingerList(String fruser, String model, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void updateFingerName(String vaid, String fpid, String fpname, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * allocate is a String, as is allocation state elsewhere in the finger calls.
     */
    void updateFingerInfo(String vaid, String fpid, String fpname, String fruser, String allocate, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    void allocateFinger(String vaid, String fpid, String fruser, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * status is an int here, while most states in this interface are Strings.
     */
    void updateUserDeviceState(String deviceId, int status, String userId, String clientName, String clientTel, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Ten String fields, wifi settings among them, go in one positional call.
     */
    void syncLockInfo(String deviceId, String shortName, String deviceType, String version, String address
            , String phone, String modelNumber, String wifiAddress, String wifiLabel, String wifiPsw, Class<?> resultClass, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * fingersString carries all fingers as one String, sent with firstHash.
     */
    void syncLockFingers(String deviceId, String firstHash, String fingersString, ServerUnit.OnServerUnitListener onServerListener);

    void remoteOpenDooorWithHainan(String deviceMac, ServerUnit.OnServerUnitListener onServerListener);

    /**
     * Takes the raw type Class rather than Class<?>, so callers pass a result type the same way as
     * elsewhere.
     */
    void createAliPayOrder(String price, String deviceMac, Class resultclass, ServerUnit.OnServerUnitListener onServerListener);
}
