/*
 * Checks the argument maps for lock, fingerprint, user, Wi-Fi, payment and smart-key operations.
 * Each static method reads its own keys from the map, casts them, and tests them in a fixed order.
 * The first failing check returns a Chinese message naming the bad field. When every check passes,
 * the methods up to validateConnSmartKey return an empty string, while the smart-key methods from
 * validateAddDeviceOnSmartKey on return null, so callers must treat both as success. The methods
 * share no state and can be called in any order; address checks go to BLEUtil.checkAddress and
 * finger-state and time-range checks to BusinessUtil.
 */
package com.velvatec.xiaodi.biz.sdk.business;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.elrovia.core.BLEUtil;

import java.util.Map;

/**
 * Only static methods that keep no fields, so each call depends solely on the map passed to it.
 */
public class BusinessValidation {

    /**
     * Validates device registration: the mobile must be exactly 11 characters, the management
     * password, name and model must be non-empty, and BLEUtil must accept the address. The keys
     * carry suffixes such as managepwdString and lockmacString, unlike the macAddress key most
     * other methods read, so callers must build this map with these exact names.
     */
    public static String validateAddDevice(Map<String, Object> args) {
        // Each cast throws ClassCastException if the map holds a non-String under the key, and a
        // null map throws NullPointerException here. An absent key yields null, which the isEmpty
        // checks below reject.
        String loginUserMobile = (String) args.get("loginUserMobile");
        String managePwd = (String) args.get("managepwdString");
        String lockName = (String) args.get("locknameString");
        String lockMac = (String) args.get("lockmacString");
        String meterType = (String) args.get("metertype");
        // isEmpty is evaluated first, so length() never runs on null. Only the length is tested:
        // "13800000000" passes, as would any 11 characters including letters, while
        // "+8613800000000" (14 characters) fails.
        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)){
            return "登录用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(managePwd)) {
            return "设备管理密码校验失败";
        }

        if (TextUtils.isEmpty(lockName)) {
            return "设备名称校验失败";
        }

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备地址校验失败";
        }

        if (TextUtils.isEmpty(meterType)) {
            return "设备型号校验失败";
        }

        return "";
    }

    /**
     * Requires a valid address, a non-empty state value and an alarm password of exactly six
     * characters. A missing state and a bad password both return the same "alarm password not set"
     * message.
     */
    public static String validateAlarmPwdEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String lockAlarmpasswordstate = (String) args.get("lockAlarmpasswordstate");
        String lockAlarmpassword = (String) args.get("lockAlarmpassword");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(lockAlarmpasswordstate)||TextUtils.isEmpty(lockAlarmpassword)||(lockAlarmpassword.length() != 6)) {
            return "未设置报警密码";
        }

        return "";
    }

    /**
     * Checks the address and that the new alarm password has exactly six characters; for example
     * "123456" passes and "12345" fails.
     */
    public static String validateAlarmPwdUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String oldAlarmPassword = (String) args.get("originAlarmPwd");
        String newAlarmPassword = (String) args.get("newAlarmPwd");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(newAlarmPassword)||(newAlarmPassword.length() != 6)) {
            return "新报警密码校验失败";
        }

        return "";
    }

    /**
     * Needs a valid address plus a non-empty relation ID and finger ID. Here the finger ID is
     * tested only for emptiness, not for the three-group shape that
     * validateFingerAlarmRelationUpdate and validateFingerDelete demand.
     */
    public static String validateFingerAlarmRelationDelete(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String fingeralarmid = (String) args.get("fingerAlarmRelationID");
        String alarmLockId = (String) args.get("alarmFingerLockId");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(fingeralarmid)) {
            return "指纹报警关联ID校验失败";
        }

        if (TextUtils.isEmpty(alarmLockId)) {
            return "发起指纹报警关联的设备指纹ID校验失败";
        }

        return "";
    }

    /**
     * Checks run in this order: address, 11-character mobile, finger ID shape, finger name, linked
     * account, linked account name. The first failure is the one returned.
     */
    public static String validateFingerAlarmRelationUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String loginUserMobile = (String) args.get("loginUserMobile");
        String alarmLockId = (String) args.get("fingerlockid");
        String fingerName = (String) args.get("fingerlockname");
        String relationedAccount = (String) args.get("lvPassiverelationaccount");
        String relationedAccountName = (String) args.get("lvPassiverelationaccountname");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if ((TextUtils.isEmpty(loginUserMobile))||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        // finger id: three "-"-separated groups, each of four space-separated parts
        if (TextUtils.isEmpty(alarmLockId)||alarmLockId.split("-").length!=3||alarmLockId.split("-")[0].split(" ").length!=4||alarmLockId.split("-")[1].split(" ").length!=4||alarmLockId.split("-")[2].split(" ").length!=4) {
            // Reached, for example, for "01 02 03-05 06 07 08-09 0A 0B 0C", whose first group has
            // three tokens; "01 02 03 04-05 06 07 08-09 0A 0B 0C" passes. The length!=3 test runs
            // before indexes [0] to [2] are read, so those lookups cannot go out of bounds.
            return "指纹ID校验失败";
        }

        if (TextUtils.isEmpty(fingerName)) {
            return "指纹名称校验失败";
        }

        if (TextUtils.isEmpty(relationedAccount)) {
            return "指纹报警被关联账号校验失败";
        }

        if (TextUtils.isEmpty(relationedAccountName)) {
            return "指纹报警被关联账号名称校验失败";
        }

        return "";
    }

    /**
     * Querying the firmware version needs only an accepted device address.
     */
    public static String validateFirewareVersionCheck(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        return "";
    }

    /**
     * Only the emptiness of the path is tested, not whether a file exists there.
     */
    public static String validateFirewareVersionUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String filePath = (String) args.get("filePathWithName");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(filePath)) {
            return "固件在本地存储路径校验失败";
        }

        return "";
    }

    /**
     * Reads the address under lockmac and the type under meterType, whose casing differs from the
     * metertype key read by validateAddDevice. Type and software version need only be non-empty.
     */
    public static String validateLockLogout(Map<String, Object> args) {
        String lockMac = (String) args.get("lockmac");
        String metertype = (String) args.get("meterType");
        String softwareVersion = (String) args.get("softwareVersion");

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(metertype)) {
            return "设备类型校验失败";
        }

        if (TextUtils.isEmpty(softwareVersion)) {
            return "软件版本号校验失败";
        }

        return "";
    }

    /**
     * Only the device address is checked.
     */
    public static String validateOpenRecordUpdateEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        return "";
    }

    /**
     * Password and state only need to be non-empty; unlike validateOpenPwdUpdate, no length is
     * enforced here.
     */
    public static String validateOpenPwdEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String lockPwd = (String) args.get("openpwd");
        String state = (String) args.get("lockPasswordState");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(lockPwd)) {
            return "开锁密码校验失败";
        }

        if (TextUtils.isEmpty(state)) {
            return "开锁密码状态校验失败";
        }

        return "";
    }

    public static String validateOpenPwdUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String newOpenPwd = (String) args.get("newOpenpwd");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        // The new unlock password must be exactly six characters, as the message states; "654321"
        // passes and "" or "1234567" fail.
        if (TextUtils.isEmpty(newOpenPwd)||(newOpenPwd.length() != 6)) {
            return "新密码不能为空且只能为6位字符";
        }

        return "";
    }

    /**
     * Checks run in this order: address, non-empty firmware version, then 11-character login
     * mobile.
     */
    public static String validateTemporaryPasswordGenerate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String softwareVersion = (String) args.get("softwareVersion");
        String loginUserMobile = (String) args.get("loginUserMobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(softwareVersion)) {
            return "固件版本号校验失败";
        }

        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        return "";
    }

    /**
     * Performs the same two checks as validateWifiPushTest: an accepted address and a non-empty
     * firmware version.
     */
    public static String validateWifiEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String softwareVersion = (String) args.get("softwareVersion");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(softwareVersion)) {
            return "固件版本号校验失败";
        }

        return "";
    }

    /**
     * Performs the same two checks as validateWifiEnableDisable.
     */
    public static String validateWifiPushTest(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String softwareVersion = (String) args.get("softwareVersion");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(softwareVersion)) {
            return "固件版本号校验失败";
        }

        return "";
    }

    public static String validateWifiUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String ssid = (String) args.get("ssid");
        String pwd = (String) args.get("pwd");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        // The SSID must be non-empty and at most 33 characters: 33 passes and 34 fails.
        if (TextUtils.isEmpty(ssid)||(ssid.length()>33)) {
            return "wifi ssid校验失败";
        }
        // The password is optional, so null or "" passes. Only a non-empty password longer than 65
        // characters fails; 65 is accepted and 66 is rejected.
        if (!TextUtils.isEmpty(pwd)&&(pwd.length() > 65)) {
            return "wifi密码校验失败";
        }

        return "";
    }

    /**
     * The initiating and receiving accounts must each be 11 characters. Nothing compares them, so
     * the same account may appear in both.
     */
    public static String validateCheckLoveExist(Map<String, Object> args) {
        String lockMac = (String) args.get("lockmac");
        String loveRelationAccount = (String) args.get("loveRelationAccount");
        String pLoveRelationAccount = (String) args.get("pLoveRelationAccount");

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(loveRelationAccount)||(loveRelationAccount.length() != 11)) {
            return "发起亲情的用户账号校验失败";
        }

        if (TextUtils.isEmpty(pLoveRelationAccount)||(pLoveRelationAccount.length() != 11)) {
            return "接收亲情的用户账号校验失败";
        }

        return "";
    }

    /**
     * The address is checked before the login mobile here, the reverse of validateAddDevice. When
     * several fields are bad, this order decides which message the caller sees.
     */
    public static String validateAddLove(Map<String, Object> args) {
        String loginUserMobile = (String) args.get("loginUserMobile");
        String macAddress = (String) args.get("macAddress");
        String relationAccountFrom = (String) args.get("relationAccountFrom");
        String toRelationAccount = (String) args.get("toRelationAccount");
        String timeSet = (String) args.get("timesetString");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(relationAccountFrom)||(relationAccountFrom.length() != 11)) {
            return "发起亲情的用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(toRelationAccount)||(toRelationAccount.length() != 11)) {
            return "接收亲情的用户手机号码校验失败";
        }

        return "";
    }

    public static String validateDeleteLove(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String loverelationID = (String) args.get("loverelationID");
        String relationAccountFrom = (String) args.get("relationAccountFrom");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        try {
            // parseInt accepts "42" and "-7". It throws NumberFormatException for null, "", "abc"
            // or "2147483648" (above int range), and the catch below turns that into the
            // relation-ID message.
            Integer.parseInt(loverelationID);
        } catch (Exception ex) {
            // Prints the trace to standard error before mapping the exception to a message; the
            // parsed value is discarded.
            ex.printStackTrace();
            return "亲情关联ID检验失败";
        }

        if (TextUtils.isEmpty(relationAccountFrom)||(relationAccountFrom.length() != 11)) {
            return "发起亲情的用户账号校验失败";
        }

        return "";
    }

    /**
     * Validates fingerprint enrollment. usedFinderNum only has to be non-empty, and its content is
     * not parsed. Both the logged-in mobile and the enrolling user's mobile must be 11 characters.
     * The raw userOpenType string, possibly null, is then passed to
     * BusinessUtil.checkUserFingerOpenTypeState.
     */
    public static String validateFingerInput(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String softwareVersion = (String) args.get("softwareVersion");
        String usedFinderNum = (String) args.get("usedFinderNum");
        String loginUserMobile = (String) args.get("loginUserMobile");
        String userAccount = (String) args.get("userAccount");
        String userOpenType = (String) args.get("userOpenType");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(softwareVersion)) {
            return "固件版本号校验失败";
        }

        if (TextUtils.isEmpty(usedFinderNum)) {
            return "已用指纹数量校验失败";
        }

        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)) {
            return "当前登录用户的手机号码校验失败";
        }

        if (TextUtils.isEmpty(userAccount)||(userAccount.length() != 11)) {
            return "当前录指纹用户的手机号码校验失败";
        }

        if (!BusinessUtil.checkUserFingerOpenTypeState(userOpenType)) {
            // Returned whenever checkUserFingerOpenTypeState reports false; the message asks the
            // user to enable the fingerprint function and retry.
            return "用户指纹功能已禁用，无法录入指纹，请开启指纹功能后重试";
        }

        return "";
    }

    public static String validateFingerDelete(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String fingerLockId = (String) args.get("fingerLockID");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        // finger id: three "-"-separated groups, each of four space-separated parts
        if ((TextUtils.isEmpty(fingerLockId))||fingerLockId.split("-").length!=3||fingerLockId.split("-")[0].split(" ").length!=4||fingerLockId.split("-")[1].split(" ").length!=4||fingerLockId.split("-")[2].split(" ").length!=4) {
            // Uses the same three-group shape as the update check; "01 02 03 04-05 06 07 08" has
            // only two groups and ends here.
            return "指纹ID校验失败";
        }

        return "";
    }

    /**
     * usedAccountNum need only be non-empty. The added user's mobile is read under lowercase
     * usermobile, while validateUserDelete reads userMobile.
     */
    public static String validateUserAdd(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String usedAccountNum = (String) args.get("usedAccountNum");
        String loginUserMobile = (String) args.get("loginUserMobile");
        String userMobile = (String) args.get("usermobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(usedAccountNum)) {
            return "已注册的用户数量校验失败";
        }

        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(userMobile)||(userMobile.length() != 11)) {
            return "添加用户的手机号码校验失败";
        }

        return "";
    }

    /**
     * The login, managing and target mobiles must each be 11 characters and are checked in that
     * order.
     */
    public static String validateUserDelete(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String loginUserMobile = (String) args.get("loginUserMobile");
        String manageUserMobile = (String) args.get("manageUserMobile");
        String userMobile = (String) args.get("userMobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(loginUserMobile)||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(manageUserMobile)||(manageUserMobile.length() != 11)) {
            return "管理用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(userMobile)||(userMobile.length() != 11)) {
            return "要删除的用户手机号码校验失败";
        }

        return "";
    }

    /**
     * Checks the address and that the current user's account is 11 characters.
     */
    public static String validateBLEOpenEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String userAccount = (String) args.get("userAccount");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(userAccount)||(userAccount.length() != 11)) {
            return "当前用户手机号码校验失败";
        }

        return "";
    }

    /**
     * After the address and account checks, the raw userTimeRange string, possibly null, goes to
     * BusinessUtil.timeRangeInvalid. A true result rejects the call as an expired user time range.
     */
    public static String validateFingerOpenEnableDisable(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String userAccount = (String) args.get("userAccount");
        String timeSet = (String) args.get("userTimeRange");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(userAccount)||(userAccount.length() != 11)) {
            return "当前录指纹用户的手机号码校验失败";
        }

        if (BusinessUtil.timeRangeInvalid(timeSet)) {
            return "用户时效过期";
        }

        return "";
    }

    /**
     * Performs the same checks as validateBLEOpenEnableDisable.
     */
    public static String validateTimePeriodUpdate(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String userAccount = (String) args.get("userAccount");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(userAccount)||(userAccount.length() != 11)) {
            return "当前用户手机号码校验失败";
        }

        return "";
    }

    /**
     * Only the device address is checked.
     */
    public static String validateOpenGuard(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        return "";
    }

    /**
     * Adds two checks to validateOpenGuard: an 11-character mobile and a non-empty uuid. The
     * uuid's format is not examined.
     */
    public static String validateOpenGuardHaiNan(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String mobile = (String) args.get("mobile");
        String hduuid = (String) args.get("hduuid");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(mobile)||(mobile.length() != 11)) {
            return "当前用户账号校验失败";
        }

        if (TextUtils.isEmpty(hduuid)) {
            return "设备uuid校验失败";
        }

        return "";
    }

    public static String validateOpenLock(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String lmKey = (String) args.get("channelPwd");
        String account = (String) args.get("mobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        // The channel password must be exactly 8 characters: "12345678" passes and "1234567"
        // fails.
        if (TextUtils.isEmpty(lmKey)||(lmKey.length() != 8)) {
            return "信道密码校验失败";
        }

        if (TextUtils.isEmpty(account)||(account.length() != 11)) {
            return "当前用户账号校验失败";
        }

        return "";
    }

    /**
     * Same as validateOpenLock plus a host account under lockHost. The host account is checked
     * before the current account, so a bad host reports first.
     */
    public static String validateOpenLockOnlyOneTime(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String lmKey = (String) args.get("channelPwd");
        String mobileHost = (String) args.get("lockHost");
        String account = (String) args.get("mobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(lmKey)||(lmKey.length() != 8)) {
            return "信道密码校验失败";
        }

        if (TextUtils.isEmpty(mobileHost)||(mobileHost.length() != 11)) {
            return "宿主用户账号校验失败";
        }

        if (TextUtils.isEmpty(account)||(account.length() != 11)) {
            return "当前用户账号校验失败";
        }

        return "";
    }

    public static String validateAliPay(Map<String, Object> args) {
        // Throws ClassCastException if the value stored under "activity" is not an Activity; an
        // absent key gives null, which the next check rejects.
        Activity activity = (Activity) args.get("activity");
        String account = (String) args.get("currentAccount");
        String companyCode = (String) args.get("propertyCompanyCode");

        if (activity==null) {
            return "活动上下文校验失败";
        }

        if (TextUtils.isEmpty(account)||(account.length() != 11)) {
            return "支付用户的手机号码校验失败";
        }

        // Only emptiness is tested; any non-empty company code passes.
        if (TextUtils.isEmpty(companyCode))
            return "物业公司编号校验失败";

        return "";
    }

    /**
     * Checks the address and that the login mobile is 11 characters.
     */
    public static String validateOpen(Map<String, Object> args) {
        String macAddress = (String) args.get("macAddress");
        String loginUserMobile = (String) args.get("loginUserMobile");

        if (!BLEUtil.checkAddress(macAddress)) {
            return "设备mac地址校验失败";
        }

        if ((TextUtils.isEmpty(loginUserMobile))||(loginUserMobile.length() != 11)) {
            return "登录用户手机号码校验失败";
        }

        return "";
    }

    /**
     * Returns "" on success, unlike the smart-key methods that follow it.
     */
    public static String validateConnSmartKey(Map<String, Object> args) {
        String smartKeyName = (String) args.get("smartKeyName");

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }

        return "";
    }

    /**
     * All four fields are required, and the order decides the message: key name, 11-character
     * mobile, linked lock address, then an 8-character channel password.
     */
    public static String validateAddDeviceOnSmartKey(Map<String, Object> args) {
        String smartKeyName = (String) args.get("smartKeyName");
        String mobile = (String) args.get("mobile");
        String relativedLockMac = (String) args.get("relativedLockMac");
        String relativedChannelPwd = (String) args.get("relativedChannelPwd");

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }

        if (TextUtils.isEmpty(mobile)||(mobile.length() != 11)) {
            return "用户手机号码校验失败";
        }

        if (!BLEUtil.checkAddress(relativedLockMac)) {
            return "关联的设备的mac地址校验失败";
        }

        if (TextUtils.isEmpty(relativedChannelPwd)||(relativedChannelPwd.length() != 8)) {
            return "关联设备的信道密码校验失败";
        }

        // Success is null here rather than "". TextUtils.isEmpty treats both as empty, whereas
        // calling isEmpty() on the result would throw.
        return null;
    }

    public static String validateAddSmartKeyOnDevice(Map<String, Object> args) {
        // Throws ClassCastException if the value stored under "application" is not an Application.
        Application application = (Application) args.get("application");
        String lockMac = (String) args.get("lockmac");
        String smartKeyName = (String) args.get("smartKeyName");
        byte[] openSecretKey = (byte[]) args.get("opensecretkey");

        if (application==null) {
            return "应用上下文校验失败";
        }

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }

        // Only the length is checked, so any 13-byte array passes and 12 or 14 bytes fail. Casting
        // a value that is not a byte[] throws ClassCastException at the read above.
        if ((openSecretKey==null) || (openSecretKey.length != 13)) {
            return "开锁秘钥校验失败";
        }

        return null;
    }

    /**
     * The key name is checked before the address here; the mobile must be 11 characters and the
     * channel password 8.
     */
    public static String validateDeleteDeviceOnSmartKey(Map<String, Object> args) {
        String smartKeyName = (String) args.get("smartKeyName");
        String lockMac = (String) args.get("lockmac");
        String mobile = (String) args.get("mobile");
        String lockChannelPwd = (String) args.get("lockChannelPwd");

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(mobile)||(mobile.length() != 11)) {

            return "用户手机号码校验失败";
        }

        if (TextUtils.isEmpty(lockChannelPwd)||(lockChannelPwd.length() != 8)) {
            return "关联设备的信道密码校验失败";
        }

        return null;
    }

    /**
     * Only a non-empty smart-key name is required.
     */
    public static String validateCleanSmartKey(Map<String, Object> args) {
        String smartKeyName = (String) args.get("smartKeyName");

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }

        return null;
    }

    /**
     * Reads the address under lockmac. keyCode failures report the smart-key name message, and
     * keyPass need only be non-empty.
     */
    public static String validateDeleteSmartKeyOnDevice(Map<String, Object> args) {
        String lockMac = (String) args.get("lockmac");
        String keyCode = (String) args.get("keyCode");
        String keyPass = (String) args.get("keyPass");

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(keyCode)) {
            return "智能钥匙名称校验失败";
        }

        if (TextUtils.isEmpty(keyPass)) {
            return "智能钥匙秘钥校验失败";
        }
        return null;
    }

    /**
     * Same checks as validateDeleteSmartKeyOnDevice, except that the address is read under
     * macAddress.
     */
    public static String validateEnableDisableSmartKeyOnDevice(Map<String, Object> args) {
        String lockMac = (String) args.get("macAddress");
        String keyCode = (String) args.get("keyCode");
        String keyPass = (String) args.get("keyPass");

        if (!BLEUtil.checkAddress(lockMac)) {
            return "设备mac地址校验失败";
        }

        if (TextUtils.isEmpty(keyCode)) {
            return "智能钥匙名称校验失败";
        }

        if (TextUtils.isEmpty(keyPass)) {
            return "智能钥匙秘钥校验失败";
        }

        return null;
    }

    /**
     * Only a non-empty smart-key name is required; on success this returns null.
     */
    public static String validateSelectDevicesOnSmartKey(Map<String, Object> args) {
        String smartKeyName = (String) args.get("smartKeyName");

        if (TextUtils.isEmpty(smartKeyName)) {
            return "智能钥匙名称校验失败";
        }
        return null;
    }
}
