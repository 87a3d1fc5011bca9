/*
 * Builds the full HTTPS addresses the client uses for its web pages and server actions by joining
 * a base address to a fixed path. Two static bases, apiBaseUrl for actions and pageBaseUrl for
 * pages, both start as secureIpUrl. Each ServerUrls object copies the current bases into its
 * string fields once, when it is constructed, and never re-reads them. Callers reach the addresses
 * through the shared object from getInstance. resetUrls points the bases at the two site hosts and
 * swaps in a freshly built object, so only objects obtained from getInstance after that call carry
 * the new addresses.
 */
package com.velvatec.xiaodi.biz.sdk.servercore;

import com.brilavel.smartknorns.commonutil.CommonMap;

public class ServerUrls {

    /**
     * Public and non-final, so other code can change it before resetUrls runs; resetUrls reads it
     * at call time and copies it into apiBaseUrl. Until then no field in this class is built from
     * it.
     */
    public static String partnerSiteUrl = "https://" + CommonMap.address("partner.lockvendor.example");
    /**
     * Copied into pageBaseUrl by resetUrls, so after that call every page field, such as mallUrl,
     * starts with this host instead of secureIpUrl.
     */
    public static String publicSiteUrl = "https://" + CommonMap.address("lockvendor.example");

    /**
     * The object getInstance hands out. It is null until the first getInstance call, and resetUrls
     * replaces it with a new object rather than updating the old one.
     */
    private static ServerUrls instance;
    /**
     * Must stay declared above apiBaseUrl and pageBaseUrl, because static initializers run in
     * source order and the two bases copy this value when the class loads.
     */
    private static String secureIpUrl = "https://" + CommonMap.address("203.0.113.10");

    /**
     * Every API field initializer reads this value when an instance is built, so changing it
     * affects only instances constructed afterwards. For example, before resetUrls loginUrl is
     * secureIpUrl + "/xiaodi/user/login.action"; after it, a new instance gives partnerSiteUrl +
     * "/xiaodi/user/login.action".
     */
    public static String apiBaseUrl = secureIpUrl;
    /**
     * Prefix for the page fields below. It equals apiBaseUrl until resetUrls gives the two bases
     * different hosts, publicSiteUrl here and partnerSiteUrl for the API.
     */
    public static String pageBaseUrl = secureIpUrl;

    // Web page URLs
    public String mallUrl = pageBaseUrl + "/lock2/mall.html";
    public String personalCenterUrl = pageBaseUrl + "/lock2/xiaodi3/jsp/base/propertymanager/main.jsp";
    public String payPageUrl = pageBaseUrl + "/lock2/xiaodi3/jsp/base/propertymanager/pay.jsp";
    public String orderListUrl = pageBaseUrl + "/lock2/appclient/aftersalesservice/user/orderlist.html";
    public String missOrderUrl = pageBaseUrl + "/lock2/appclient/aftersalesservice/salesman/missorder.html";
    /**
     * The page fields stop here; every field after this point is built from apiBaseUrl, even those
     * whose paths begin with /lock2.
     */
    public String userBasicInfoUrl = pageBaseUrl + "/lock2/appclient/aftersalesservice/worker/userbasicinfo.html";

    // API endpoint URLs
    public String loginUrl = apiBaseUrl + "/xiaodi/user/login.action";
    public String registerUrl = apiBaseUrl + "/xiaodi/user/register.action";
    public String updatePasswordDirectlyUrl = apiBaseUrl + "/xiaodi/user/updateUserPassDirectly.action";
    public String insertMessageNumUrl = apiBaseUrl + "/xiaodi/user/insertMessageNum.action";
    public String validShortNumUrl = apiBaseUrl + "/xiaodi/user/validShortNum.action";
    public String uploadPhotoUrl = apiBaseUrl + "/xiaodi/user/uploadBase64UserPhoto.action";
    public String modifyPasswordUrl = apiBaseUrl + "/xiaodi/user/modifyUserPassword.action";
    public String updateUserFullInfoUrl = apiBaseUrl + "/xiaodi/user/updateUserFullInfo.action";
    public String lockAdsUrl = apiBaseUrl + "/xiaodi/ads/getLockAdverList.action";
    public String standardPageItemUrl = apiBaseUrl + "/xiaodi/home/showStandardPageItem.action";
    public String groupHomePageUrl = apiBaseUrl + "/xiaodi/home/queryGroupHomePage.action";
    public String offlineLockSyncUrl = apiBaseUrl + "/xiaodi/lockinfo/offlineLockSync.action";
    public String insertDoorRecordUrl = apiBaseUrl + "/xiaodi/locklog/insertDoorRecordByLockSeq.action";
    public String opendoorTempUserUrl = apiBaseUrl + "/xiaodi/tempuser/opendoorByTempUser.action";
    public String opendoorFlagUrl = apiBaseUrl + "/xiaodi/tempuser/getOpendoorFlag.action";
    public String popupAdsUrl = apiBaseUrl + "/xiaodi/ads/getPopupAds.action";
    public String reNoticeListUrl = apiBaseUrl + "/xiaodi/reApp/queryReNoticeListByPhoneApp.action";
    /**
     * The /pay paths sit outside /xiaodi but still use apiBaseUrl, so resetUrls moves them to the
     * partner host along with the rest.
     */
    public String queryUserBriefFeeUrl = apiBaseUrl + "/pay/user/queryUserBriefFee.action";
    /**
     * Holds the same string as alipayParamStringUrl, so either field reaches the same action.
     */
    public String alipayParamUrl = apiBaseUrl + "/pay/alipay/alipayParamString.action";
    public String defaultHelpItemUrl = apiBaseUrl + "/xiaodi/help/showDefaultItem.action";
    public String insertQuestionUrl = apiBaseUrl + "/xiaodi/help/InsertQuestionItem.action";
    public String updatePushInfoUrl = apiBaseUrl + "/xiaodi/user/updateUserPushInfo.action";
    public String logoutUrl = apiBaseUrl + "/xiaodi/user/logout.action";
    public String standardDeviceUrl = apiBaseUrl + "/xiaodi/home/showStandardDevice.action";
    public String updateDeviceStateUrl = apiBaseUrl + "/xiaodi/home/updateUserDeviceState.action";

    public String cleanLockInfoUrl = apiBaseUrl + "/xiaodi/lockinfo/cleanLockInfoFromDateBase.action";
    /**
     * Holds the same string as lockUserRelationDeleteUrl, so either field reaches the same action.
     */
    public String lockUserDeleteUrl = apiBaseUrl + "/xiaodi/lockuser/delLockUserItem.action";
    public String upUserOpenPwdUrl = apiBaseUrl + "/xiaodi/personel/upUserOpenPwd.action";
    public String upUserHandOpenPwdUrl = apiBaseUrl + "/xiaodi/personel/upUserHandOpenPwd.action";
    public String resetLockNameUrl = apiBaseUrl + "/xiaodi/lockinfo/resetLockName.action";
    public String upUserMusicUrl = apiBaseUrl + "/xiaodi/personel/upUserMusic.action";
    public String upUserOpenTypeUrl = apiBaseUrl + "/xiaodi/personel/upUserOpenType.action";
    public String updateLockWifiUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockWIFI.action";
    public String updateLockWifiStateUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockWIFIState.action";
    public String updateLockPasswordUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockPassword.action";
    public String checkHandOpenPwdUrl = apiBaseUrl + "/xiaodi/personel/checkHandOpenPwd.action";
    public String openDoorRecordListUrl = apiBaseUrl + "/xiaodi/locklog/getOpenDoorRecordList.action";
    public String familyDoorRecordListUrl = apiBaseUrl + "/xiaodi/locklog/getFamilyDoorRecordList.action";
    public String lockAlarmListUrl = apiBaseUrl + "/xiaodi/locklog/getLockAlarmList.action";
    public String insertTempLockPwdUrl = apiBaseUrl + "/xiaodi/temppass/insertTempLockPwd.action";
    /**
     * The path is under /lock2, like the page fields, but it is built from apiBaseUrl, so after
     * resetUrls it follows the partner host, not the public one.
     */
    public String baseAppMenuListUrl = apiBaseUrl + "/lock2/app/queryBaseAppMenuList.action";
    /**
     * Ends with an open content= parameter, so the caller appends the value straight onto this
     * string. No encoding happens here, and any extra parameter must be added with '&', because
     * '?' is already present.
     */
    public String lockMsgByMacUrl = apiBaseUrl + "/lock/getLockMsgByMac.action?content=";
    public String lockAccountListUrl = apiBaseUrl + "/xiaodi/lockuser/getaccountListBylockseq.action";
    public String advancedSettingFlagUrl = apiBaseUrl + "/lock/getAdvancedSettingFlagByUser.action";
    public String addLockUserPhoneInfoUrl = apiBaseUrl + "/xiaodi/extra/addLockUserPhoneInfo.action";
    public String distributeAuthUrl = apiBaseUrl + "/xiaodi/temppass/distributeAuthToMate.action";
    public String insertTempUserUrl = apiBaseUrl + "/xiaodi/tempuser/insertLockTempUserItem.action";
    public String timesetTempUserUrl = apiBaseUrl + "/xiaodi/tempuser/queryTimesetTempUser.action";
    public String disableTempUserUrl = apiBaseUrl + "/xiaodi/tempuser/disableTempUser.action";
    public String loveAccountRelationUrl = apiBaseUrl + "/xiaodi/locklove/getLoveAccountRelationByLockSeq.action";
    public String existLoveRelationUrl = apiBaseUrl + "/xiaodi/locklove/existLoveRelation.action";
    public String insertLoveRelationUrl = apiBaseUrl + "/xiaodi/locklove/insertLoveAccountRelationItem.action";
    public String listLoveUserUrl = apiBaseUrl + "/xiaodi/locklove/listLoveUserChoose.action";
    public String updateLoveTimeSetUrl = apiBaseUrl + "/xiaodi/locklove/updateLoveTimeSet.action";
    public String delLoveRelationUrl = apiBaseUrl + "/xiaodi/locklove/delLoveAccountRelationItem.action";
    public String lockAlarmBaseInfoUrl = apiBaseUrl + "/xiaodi/lockalarm/lockAlarmBaseInfo.action";
    public String updateAlarmPasswordStateUrl = apiBaseUrl + "/xiaodi/lockalarm/updateLockAlarmPasswordState.action";
    public String updateAlarmPasswordUrl = apiBaseUrl + "/xiaodi/lockalarm/updateLockAlarmPassword.action";
    public String pwdAlarmListUrl = apiBaseUrl + "/xiaodi/lockalarm/getPwdAlarmList.action";
    public String pwdAlarmUserListUrl = apiBaseUrl + "/xiaodi/lockalarm/getPwdAlarmUserList.action";
    public String insertPwdAlarmRelationUrl = apiBaseUrl + "/xiaodi/lockalarm/insertPasswdAlarmAccountRelationItem.action";
    public String delPwdAlarmRelationUrl = apiBaseUrl + "/xiaodi/lockalarm/delPwdAlarmRelation.action";
    public String fingerAlarmUserListUrl = apiBaseUrl + "/xiaodi/lockalarm/getFingerAlarmUserList.action";
    public String insertFingerAlarmRelationUrl = apiBaseUrl + "/xiaodi/lockalarm/insertFingerAlarmAccountRelationItem.action";
    public String delFingerAlarmRelationUrl = apiBaseUrl + "/xiaodi/lockalarm/delFingerAlarmRelation.action";
    public String lockFingerDetailUrl = apiBaseUrl + "/xiaodi/lockfinger/lockFingerDetail.action";
    public String lockFingerListUrl = apiBaseUrl + "/xiaodi/lockfinger/getLockFingerList.action";
    public String userFingerListUrl = apiBaseUrl + "/xiaodi/lockfinger/getUserFingerList.action";
    public String syncLockFingersUrl = apiBaseUrl + "/xiaodi/lockfinger/syncLockFingers.action";
    public String checkLockExistUrl = apiBaseUrl + "/xiaodi/lockinfo/checkLockExistOrNotExist.action";
    public String registerLockUrl = apiBaseUrl + "/xiaodi/lockinfo/registerlockinfo.action";
    public String updateUserLockOpenTypeUrl = apiBaseUrl + "/xiaodi/lockuser/updateUserLockOpenType.action";
    public String updateUserTimeSetUrl = apiBaseUrl + "/xiaodi/lockuser/updateUserTimeSet.action";
    public String saveFingerInfoUrl = apiBaseUrl + "/xiaodi/lockfinger/saveFingerInfo.action";
    public String updateFingerNameUrl = apiBaseUrl + "/xiaodi/lockfinger/updateFingerName.action";
    public String delFingerInfoUrl = apiBaseUrl + "/xiaodi/lockfinger/delFingerInfo.action";
    public String saveUserLockRelationUrl = apiBaseUrl + "/xiaodi/lockuser/saveUserLockRelation.action";
    public String lockUserRelationDeleteUrl = apiBaseUrl + "/xiaodi/lockuser/delLockUserItem.action";
    public String updateLockSoftVersionUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockSoftVersion.action";
    public String lockTwoVersionUrl = apiBaseUrl + "/xiaodi/appversion/getLockTwoVersion.action";
    public String updateLockPasswordStateUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockPasswordState.action";
    public String updateLockOpenRecordTypeUrl = apiBaseUrl + "/xiaodi/lockinfo/updateLockOpenRecordType.action";
    /**
     * Like lockMsgByMacUrl, this field and the next end in content=, so the caller appends the
     * query value to the string as it stands.
     */
    public String queryLockTempUserListUrl = apiBaseUrl + "/base/app/queryLockTempUserList.action?content=";
    public String updateLockTempUserItemUrl = apiBaseUrl + "/base/app/updateLockTempUserItem.action?content=";
    public String updateUserAdvancedSettingUrl = apiBaseUrl + "/xiaodi/lockuser/updateUserAdvancedSetting.action";
    public String queryDeviceSekeyUrl = apiBaseUrl + "/xiaodi/lockinfo/queryDeviceSekey.action";
    public String updateUserLockNickNameUrl = apiBaseUrl + "/xiaodi/lockuser/updateUserLockNickName.action";
    public String alipayParamStringUrl = apiBaseUrl + "/pay/alipay/alipayParamString.action";
    /**
     * Ends in macStr=, so the caller supplies the value by appending it. The path starts at /hire
     * rather than /xiaodi but still uses apiBaseUrl.
     */
    public String openDoorByRemoteUrl = apiBaseUrl + "/hire/OpenDoorByRemoteOperation.action?macStr=";
    public String communityListUrl = apiBaseUrl + "/xiaodi/gtApp/getCommunityList.action";
    public String addGreenTownDeviceUrl = apiBaseUrl + "/xiaodi/gtApp/addGreenTownDevice.action";
    /**
     * The path starts with /greentown/re, unlike addGreenTownDeviceUrl under /xiaodi/gtApp, but
     * both are joined to the same apiBaseUrl.
     */
    public String deleteGreenTownDeviceUrl = apiBaseUrl + "/greentown/re/deleteDevice.action";
    public String addReDeviceUrl = apiBaseUrl + "/xiaodi/reApp/addDevice.action";
    public String insertBugRecordUrl = apiBaseUrl + "/base/app/insertBugRecord.action";
    public String appVersionUrl = apiBaseUrl + "/xiaodi/appversion/getAppVersion.action";
    public String androidPuddingUrl = apiBaseUrl + "/base/app/getAndroidPudding.action";
    public String delLockSmartkeyUrl = apiBaseUrl + "/xiaodi/smartkey/delLockSmartkey.action";
    public String querySmartkeyRelationUrl = apiBaseUrl + "/xiaodi/smartkey/querySmartkeyRelation.action";
    public String queryLockSmartkeyUrl = apiBaseUrl + "/xiaodi/smartkey/queryLockSmartkey.action";
    public String addLockSmartkeyUrl = apiBaseUrl + "/xiaodi/smartkey/addLockSmartkey.action";
    public String updateSmartKeyNameUrl = apiBaseUrl + "/xiaodi/smartkey/updateSmartKeyName.action";
    public String updateSmartkeyStateUrl = apiBaseUrl + "/xiaodi/smartkey/updateSmartkeyState.action";
    public String resetSmartkeyUrl = apiBaseUrl + "/xiaodi/smartkey/resetSmartkey.action";
    public String cleanLockSmartkeyUrl = apiBaseUrl + "/xiaodi/smartkey/cleanLockSmartkey.action";
    public String availableEquesVersionUrl = apiBaseUrl + "/base/app/getAvailableEquesVersion.action";
    public String addEquesRelationUrl = apiBaseUrl + "/xiaodi/eques/addEquesRelation.action";
    public String delEquesRelationUrl = apiBaseUrl + "/xiaodi/eques/delEquesRelation.action";
    public String updateEquesRelationUrl = apiBaseUrl + "/xiaodi/eques/updateEquesRelation.action";
    public String queryEquesRelationUrl = apiBaseUrl + "/xiaodi/eques/queryEquesRelation.action";
    public String queryEquesRelationByBidUrl = apiBaseUrl + "/xiaodi/eques/queryEquesRelationByBid.action";
    public String delAllEquesRelationUrl = apiBaseUrl + "/xiaodi/eques/delAllEquesRelation.action";
    public String uploadDebugResourceUrl = apiBaseUrl + "/xiaodi/extra/uploadDebugResource.action";
    /**
     * Points at an .apk file under /base/appapk rather than at an .action endpoint, so it is
     * fetched as a plain file. After resetUrls it comes from the partner host like the actions.
     */
    public String appApkUrl = apiBaseUrl + "/base/appapk/DsmApp.apk";


    /**
     * Builds the object on the first call and returns that same object afterwards. After resetUrls
     * the next call returns the rebuilt object, whose fields already hold the site-host addresses.
     */
    public static ServerUrls getInstance(){
        if(instance == null){
            instance = new ServerUrls();
        }
        return instance;
    }

    // Switches the base URLs to the site hosts and rebuilds the instance so its URLs use them
    public void resetUrls(){
        // Both statics must be set before the constructor runs, because instance field
        // initializers read apiBaseUrl and pageBaseUrl during construction; building first would
        // keep the secureIpUrl addresses. Example: afterwards mallUrl becomes publicSiteUrl +
        // "/lock2/mall.html" and loginUrl becomes partnerSiteUrl + "/xiaodi/user/login.action".
        ServerUrls.apiBaseUrl = ServerUrls.partnerSiteUrl;
        ServerUrls.pageBaseUrl = ServerUrls.publicSiteUrl;
        // Any reference kept from an earlier getInstance call still holds the old addresses, so
        // callers must fetch again through getInstance. Nothing here restores secureIpUrl, and a
        // second call simply rebuilds the object with the same site hosts.
        instance = new ServerUrls();
    }

}
