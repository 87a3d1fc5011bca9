/*
 * Static helpers with no state of their own, used across the app for network facts, device and
 * shortcut bookkeeping, mapping types to display resources, and formatting values. The Wi-Fi
 * helpers read WifiManager and DhcpInfo, which give IPv4 addresses as ints with the first octet in
 * the low byte, and turn those ints into dotted strings or an InetAddress. Several SSID checks
 * recognise a device's own hotspot by a name prefix and a MAC suffix. Storage goes through
 * DeviceDao, LabelDeviceOrderDao and DeviceLabelDao, and the shortcut save and delete methods must
 * build and match the same composite label key. Type strings and numeric codes are translated by
 * parallel if/switch chains, so adding a type means editing each chain that should know it.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUtil {

    //  判断字符串是否是有效IP
    public static boolean isIP(String args) {
        if (args.length() < 7 || args.length() > 15 || "".equals(args)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(args);
        return mat.matches();
    }

    //  Integer转IP字符串
    public static String intToIp(int args) {
        return (args & 0xFF) + "." + ((args >> 8) & 0xFF) + "."
                + ((args >> 16) & 0xFF) + "." + (args >> 24 & 0xFF);

    }

    //  Integer转子网掩码
    public static String intToIp255(int args) {
        return (args & 0xFF) + "." + ((args >> 8) & 0xFF) + "."
                + ((args >> 16) & 0xFF) + "." + "255";
    }
    //16进制转10进制
    public static int HexToDec(String src) {
        // Null and empty input both return 0.
        if ("".equals(src) || src == null){
            return 0;
        }else {
            // Parsing as a long accepts eight hex digits with the top bit set. "FF" gives 255,
            // while "FFFFFFFF" is 4294967295 as a long and -1 after the cast. Only the low 32 bits
            // survive, and non-hex text throws NumberFormatException.
            return (int)Long.parseLong(src, 16);
        }
    }

    //获取连接上wifi的IP地址
    public static String getIp(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return FormatIP(ipAddress);
    }

    public static int checkMac(Context context, String lanmac) {
        // A stored device's own version wins. Only a MAC with no stored row falls back to the
        // prefix rule in checkMac(String).
        DeviceModel device = DeviceDao.getDeviceByMac(context, lanmac);
        int version = 1;
        if (device == null) {
            version = checkMac(lanmac);
        } else {
            version = device.getVersion();
        }
        return version;
    }

    //判断是新版本插座还是比较老的，1即为老版本。
    public static int checkMac(String lanmac) {
        // This is a plain case-sensitive prefix test, so "00:15:..." gives 1, while "00-15-..." or
        // "0015..." gives 2, as does every other MAC.
        if (lanmac.startsWith("00:15")) {
            return 1;
        }
        return 2;
    }
    public static String getData(String value, int sw, String pri) {
        if (value == null || "".equals(value)) {
            return "0";
        }
        // Text that is not a number throws NumberFormatException, because nothing here catches it.
        float summer = Float.parseFloat(value);
        // The BigDecimal is built from the float's exact binary value, and half-up rounding works
        // on that value. With sw 2, "3.14159" gives 3.14; with sw 0, "2.5" gives 3.0.
        BigDecimal b = new BigDecimal(summer);
        double summer1 = b.setScale(sw, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        // With pri "p", any result below 0.4 is reported as 0, so "0.35" with sw 2 becomes 0.
        // Values of 0.4 or more pass unchanged.
        if ("p".equals(pri) && summer1 < 0.4) {
            summer1 = 0;
        }
        // Concatenating a double always gives a decimal point, such as "3.14" or "0.0". Only the
        // empty-input path returns a bare "0".
        return summer1 + "";
    }

    public static boolean isDirect(Context context,String lanMac){
        // MACs shorter than 8 characters count as not direct, and the SSID is never read for them.
        if (lanMac.length() < 8){
            return false;
        }

        // Each test below strips ':' and '-' from the MAC and compares a fixed prefix plus a tail
        // of the MAC with the current SSID. For example, "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF".
        String SSID = new WifiAdminUtil(context).getSSID();
        // Keeps the last six hex digits in upper case. The MAC above matches only "0K_SP3_DDEEFF",
        // and the comparison is case-sensitive.
        if (SSID != null && !"".equals(SSID) && SSID.startsWith("0K_SP3_") && ("0K_SP3_" + lanMac.replace(":","").replace("-","").substring(6).toUpperCase()).equals(SSID)){
            return true;
        }
        // Keeps the last four hex digits in upper case, so the same MAC matches exactly
        // "mini_EEFF".
        if (SSID != null && !"".equals(SSID) && SSID.startsWith("mini_") && ("mini_" + lanMac.replace(":","").replace("-","").substring(8).toUpperCase()).equals(SSID)){
            return true;
        }
        // Strip hotspots compare both sides lower-cased, with dashes removed from the SSID.
        // "KKStrip_EEFF" and "kk-strip_eeff" both match the MAC above.
        if (SSID != null && SSID.replace("-","").toLowerCase().startsWith("kkstrip_") && ("kkstrip_" + lanMac.replace(":","").replace("-","").substring(8).toLowerCase()).equals(SSID.replace("-","").toLowerCase())){
            return true;
        }
        // Uses the same rule with the "wstrip_" prefix, so "WStrip_EEFF" matches.
        if (SSID != null && SSID.replace("-","").toLowerCase().startsWith("wstrip_") && ("wstrip_" + lanMac.replace(":","").replace("-","").substring(8).toLowerCase()).equals(SSID.replace("-","").toLowerCase())){
            return true;
        }
        return false;
    }
    public static boolean isMiniDirect(Context context){
        // Only the name prefix is checked here, not a MAC, and "0K_SP3_" hotspots are not counted.
        // The SSID is lower-cased first, so "Mini_1234" qualifies.
        String SSID = new WifiAdminUtil(context).getSSID().toLowerCase();
        if (SSID != null && !"".equals(SSID)  && (SSID.startsWith("mini_") || SSID.replace("-","").startsWith("wstrip_") || SSID.replace("-","").startsWith("kkstrip_"))){
            return true;
        }
        return false;
    }

    public static boolean containsEmoji(String source) {
        // Returns true at the first char outside the set isEmojiCharacter accepts, and false for
        // an empty string. An emoji such as U+1F600 is stored as two surrogate chars in
        // 0xD800–0xDFFF, which fall outside that set.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // Gives true for NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Surrogate halves, the
        // other control codes below 0x20, 0xFFFE and 0xFFFF all give false.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000))
                && (codePoint <= 0x10FFFF);
    }

    /**
     * 获取网关IP
     * @param context
     * @return
     */
    public static String getGateWay(Context context){
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifiManager.getDhcpInfo();
        return FormatIP(info.gateway);
    }

    /**
     * 获取广播地址
     * @param context
     * @return
     * @throws IOException
     */
    public static InetAddress getBroadcastAddress(Context context) throws IOException {
        WifiManager myWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        // With no DHCP info, the method returns null instead of an address.
        if (myDhcpInfo == null) {
            return null;
        } else {
            int brocastIpInt = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
                    | ~myDhcpInfo.netmask;
            byte[] brocastIpByte = new byte[4];
            for (int k = 0; k < 4; k++) {
                // Shifting by k*8 takes the lowest byte first, so the array comes out in dotted
                // order for the low-byte-first int.
                brocastIpByte[k] = (byte) ((brocastIpInt >> k * 8) & 0xFF);
            }
            // Given exactly four bytes, getByAddress builds an IPv4 address without any name
            // lookup.
            InetAddress broadcastAddress = InetAddress
                    .getByAddress(brocastIpByte);
            return broadcastAddress;
        }
    }

    /**
     * Int转字符串IP
     * @param i
     * @return
     */
    public static String FormatIP(int i) {
        // Formatter.formatIpAddress reads the int low byte first and handles IPv4 only.
        return Formatter.formatIpAddress(i);
    }

    /**
     * 获取WiFi MAC地址
     * @param context
     * @return
     */
    public static String getWifiMac(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns "" when Wi-Fi is off. Otherwise the result is the BSSID, which is the MAC of the
        // access point rather than of the phone, and it can be null when no network is joined.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getBSSID();
        }
        return "";
    }

    /**
     * 判断是否为直连WiFi
     * @param wifiName
     * @return
     */
    public static boolean isDirectWifi(String wifiName){
    	boolean isDirect = false;
    	if(wifiName!=null && !"".equals(wifiName)){
    		// The prefixes are compared case-sensitively and all in lower case, so an SSID
    		// starting "0K_SP3_", as isDirect expects, gives false unless lower-cased first.
    		// "wstrip" and "kkstrip" need no underscore after them.
    		if (wifiName.startsWith("0k_sp3_") || wifiName.startsWith("mini_") || wifiName.startsWith("wstrip") || wifiName.startsWith("kkstrip")){
    			isDirect = true;
    		}
    	}
    	return isDirect;
    }

    public static String getDevicePWD(Context context, String deviceID){
        // The lookup goes by MAC, so deviceID must be the MAC the device was stored under. An
        // unknown device yields the literal "nopassword" rather than null.
        DeviceModel device = DeviceDao.getDeviceByMac(context, deviceID);
        if (device != null){
            return device.getPassword();
        }else{
            return "nopassword";
        }
    }

    public static boolean isContainChinese(String str) {
        // Matches only the CJK Unified Ideographs range U+4E00–U+9FA5. Full-width punctuation and
        // other CJK blocks are not counted.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() needs just one such character anywhere, so "abc中" gives true and "abc" gives
        // false.
        if (m.find()) {
            return true;
        }
        return false;
    }



    public static boolean hasNewVersion(String currentVersion, String serverVersion, boolean check) {
        if ((currentVersion == null || serverVersion == null)) {
            return false;
        }

        // Uses plain String.compareTo, character by character. Server "1.10" against current "1.9"
        // compares '1' with '9', so the method returns false. Equal strings also return false.
        int status = serverVersion.compareTo(currentVersion);
        if (status > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @param version1 原版本
     * @param version2 新版本
     * @return true：有新版本，false:没有
     */
    public static boolean isUpdateVer(String version1, String version2){
        // A null or empty value on either side means no update.
        if ((version1 == null || "".equals(version1)) || (version2 == null || "".equals(version2))){
            return false;
        }
        // Each value must contain "_" followed by a yyyyMMdd date, as in "V1_20200315". A value
        // without "_" throws ArrayIndexOutOfBoundsException here, because this runs before the
        // try.
        String oldVersion = version1.split("_")[1];
        String newVersion = version2.split("_")[1];
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = sdf.parse(oldVersion);
            date2 = sdf.parse(newVersion);
            // Only a strictly later second date returns true. "V1_20200101" against "V1_20200315"
            // gives true, while equal or earlier dates give false.
            if (date1.getTime() > date2.getTime()){
                return false;
            }else if (date1.getTime() < date2.getTime()){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            // A date that fails to parse is logged and counts as no update.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param version1 版本1
     * @param version2 版本2
     * @param type 1: 版本1大于版本2
     *             2：版本1小于版本2
     *             3：版本1大于等于版本2
     *             4：版本1小于等于版本2
     *             5：版本1等于版本2
     * @return
     */
    public static boolean compareVersion(String version1, String version2, int type){
        // Dots are removed and the shorter string is padded with zeros on the right before a
        // lexicographic compare. "1.2" against "1.10" becomes "120" against "110", so version1 is
        // greater, and "2.0" against "2" becomes "20" against "20", so they are equal. Null input
        // throws.
        String ver1 = version1.replace(".", "");
        String ver2 = version2.replace(".", "");
        StringBuffer buffer1 = new StringBuffer(ver1);
        StringBuffer buffer2 = new StringBuffer(ver2);
        String temp = "";
        int ver1_len = ver1.length();
        int ver2_len = ver2.length();
        //补0操作
        if (ver1_len > ver2_len){
            for (int i = 0; i < ver1_len - ver2_len; i++){
                temp = temp + "0";
            }
            // Inserting at index ver2_len appends, so the zeros go on the right.
            buffer2.insert(ver2_len, temp);
        }else if (ver1_len < ver2_len){
            for (int i = 0; i < ver2_len - ver1_len; i++){
                temp = temp + "0";
            }
            buffer1.insert(ver1_len, temp);
        }
        // Only the sign of status matters; the type codes in the header decide which sign counts
        // as true.
        int status = buffer1.toString().compareTo(buffer2.toString());
        if (type == 1){
            if (status > 0){
                return true;
            }
        }else if (type == 2){
            if (status < 0){
                return true;
            }
        }else if (type == 3){
            if (status >= 0){
                return true;
            }
        }else if (type == 4){
            if (status <= 0){
                return true;
            }
        }else if (type == 5){
            if (status == 0){
                return true;
            }
        }
        // Any type outside 1–5 falls through to false.
        return false;

    }
    /**
     * 判断某天是否首次打开
     *
     * @return
     */
    public static boolean isFirstOpenForDay(Context context) {
        // The formatted date is the key, so each calendar day reads its own flag.
        String date = DateUtil.getNowDate("yyyy-MM-dd");
        if (LocalInfoUtil
                .getBooleanValueFromSP(context, "isFirstOpenForDay", date)) {
            LocalInfoUtil.clearValues(context, "isFirstOpenForDay");
            LocalInfoUtil.saveValue(context, "isFirstOpenForDay",
                    date, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断服务是否是开启状态
     *
     * @param mContext
     * @param className
     * @return
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 300 services are listed. Since Android 8.0 the list covers only the caller's own
        // services.
        List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(300);
        if (info.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < info.size(); i++) {
            // className must be the fully qualified name that ComponentName.getClassName returns.
            if (info.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    //获取插排对应背景
    public static int getPlugIcon(String type) {
        // Null and any unlisted type keep the second-generation plug icon. The chain stops at the
        // first match, and some types share an icon: "mcRemoteControl" and "fox_mc_module" both
        // give home_menci, and "fox_rt_module" and "rt_module" both give home_human_icon.
        int drawableId = R.drawable.home_plug_generation2_icon;
        if (type == null) {
            drawableId = R.drawable.home_plug_generation2_icon;
        } else if (type.equals("airRemoteControl")) {
            drawableId = R.drawable.home_aircondition_icon;
        } else if (type.equals("tvRemoteControl")) {
            drawableId = R.drawable.home_tvrc_icon;
        } else if (type.equals("curtainRemoteControl")) {
            drawableId = R.drawable.home_curtain;
        } else if (type.equals("universalRemoteControl")) {
            drawableId = R.drawable.home_masterrc_icon;
        } else if (type.equals("appleRemoteControl")) {
            drawableId = R.drawable.home_appletvrc_icon;
        } else if (type.equals("miRemoteControl")) {
            drawableId = R.drawable.home_mirc_icon;
        } else if (type.equals("radioRemoteControl")) {
            drawableId = R.drawable.home_stereo_icon;
        } else if (type.equals("garageRemoteControl")) {
            drawableId = R.drawable.home_garage;
        } else if (type.equals("ghRemoteControl")) {
            drawableId = R.drawable.home_gh;
        } else if (type.equals("mcRemoteControl")) {
            drawableId = R.drawable.home_menci;
        }else if (type.equals("magicRemoteControl")){
            drawableId = R.drawable.home_magic_control;
        } else if ("shortCut_mul_1_relay".equals(type) || "shortCut_mul_2_relay".equals(type) || "shortCut_mul_3_relay".equals(type)) {
            drawableId = R.drawable.home_shortcut_mul;
        } else if ("shortCut_mul_1_usb".equals(type) || "shortCut_mul_2_usb".equals(type)) {
            drawableId = R.drawable.home_shortcut_usb;
        } else if ("shortCut_micMul_1_relay".equals(type) || "shortCut_micMul_2_relay".equals(type) || "shortCut_micMul_3_relay".equals(type) || "shortCut_micMul_4_relay".equals(type)) {
            drawableId = R.drawable.home_shortcut_micmul;
        } else if ("fox_nl_module".equals(type)) {
            drawableId = R.drawable.home_fox_light;
        } else if ("fox_rt_module".equals(type)) {
            drawableId = R.drawable.home_human_icon;
        } else if ("fox_tp_module".equals(type)) {
            drawableId = R.drawable.home_env_icon;
        } else if ("fox_mc_module".equals(type)) {
            drawableId = R.drawable.home_menci;
        } else if ("klightgroup".equals(type)) {
            drawableId = R.drawable.home_klight_group_icon;
        } else if ("kbulbgroup".equals(type)) {
            drawableId = R.drawable.home_kbulb_group_icon;
        } else if (type != null && type.equals("kcamera")) {
            drawableId = R.drawable.kcamera_icon;
        } else if (type != null && type.equals("rt_module")) {
            drawableId = R.drawable.home_human_icon;
        } else if (type != null && type.equals("ir_module")) {
            drawableId = R.drawable.home_remotecontrol_icon;
        } else if (type != null && type.equals("tp_module")) {
            drawableId = R.drawable.home_env_icon;
        } else if (type != null && type.equals("rf_module")) {
            drawableId = R.drawable.home_rfid_icon;
        } else if (type != null && type.equals("vd_module")) {
            drawableId = R.drawable.vd_module;
        } else if (type != null && type.equals("yg_module")) {
            drawableId = R.drawable.home_yangan_icon;
        } else if (type != null && type.equals("fox_minik_module")) {
            drawableId = R.drawable.home_plug_generation3_icon;
        } else if (type != null && type.equals("fox_smartlock_module")){
            drawableId = R.drawable.home_smart_lock;
        }else if (type != null && type.equals("fox_wallswitch1_module") || type.equals("fox_singlefire1_module")) {
            drawableId = R.drawable.home_wallswitch1_zigbee;
        } else if (type != null && type.equals("fox_wallswitch2_module") || type.equals("fox_singlefire2_module")) {
            drawableId = R.drawable.home_wallswitch2_zigbee;
        } else if (type != null && type.equals("fox_wallswitch3_module") || type.equals("fox_singlefire3_module")) {
            drawableId = R.drawable.home_wallswitch3_zigbee;
        } else if (type != null && type.equals("fox_curtain_module")) {
            drawableId = R.drawable.home_curtain_zigbee;
        } else if (type != null && type.equals("fox_sceneswitch_module")) {
            drawableId = R.drawable.home_scene_switch;
        } else if (type != null && type.equals("fox_socket10a_module")) {
            drawableId = R.drawable.home_socket10a_zigbee;
        } else if (type != null && type.equals("fox_socket16a_module")) {
            drawableId = R.drawable.home_socket16a_zigbee;
        }

        return drawableId;
    }

    /**
     * WebActivity浏览器
     *
     * @param url
     */
    public static void openWeb(Context context, String url) {
        Log.d("openWeb==", "openWeb== url = " + url);
        // The web screen reads the address from the "url" extra. No intent flags are set, so the
        // caller passes a context that can start an activity directly, such as an Activity.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    //摄氏度华摄
    public static String cToF(String c) {
        // Null input gives "", and text that does not parse also gives "" through the catch below.
        if (c == null) {
            return "";
        }
        String temp = "";
        float s = 0;
        try {
            // Input ending in ℃ comes back in ℉: "25℃" is 25 × 1.8 + 32 = 77, returned as "77.0℉".
            // String.format follows the default locale, so some locales print "77,0".
            if (c.endsWith("\u2103")) {
                s = Float.parseFloat(c.split("\u2103")[0]);
                temp = temp + String.format("%.1f", (float) (s * 1.8 + 32)) + "\u2109";
            } else if (c.endsWith("\u00B0")) {
                s = Float.parseFloat(c.split("\u00B0")[0]);
                temp = String.format("%.1f", (float) (s * 1.8 + 32)) + "\u00B0";
            } else {
                s = Float.parseFloat(c);
                temp = temp + String.format("%.1f", (float) (s * 1.8 + 32));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return temp;
    }

    //华摄转摄氏度
    public static String fToC(String f) {
        if (f == null) {
            return "";
        }
        String temp = "";
        float s = 0;
        try {
            // Unlike cToF, ℉ may appear anywhere, and the number is whatever precedes it. "77℉"
            // gives (77 − 32) / 1.8 = 25, returned as "25.0℃".
            if (f.contains("\u2109")) {
                s = Float.parseFloat(f.split("\u2109")[0]);
                temp = temp + String.format("%.1f", (float) ((s - 32) / 1.8)) + "\u2103";
            } else if (f.endsWith("\u00B0")) {
                s = Float.parseFloat(f.split("\u00B0")[0]);
                temp = temp + String.format("%.1f", (float) ((s - 32) / 1.8)) + "\u00B0";
            } else {
                s = Float.parseFloat(f);
                temp = temp + String.format("%.1f", (float) ((s - 32) / 1.8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return temp;
    }


    //判断是摄氏度还是华摄
    public static String shiftTemperature(Context context, String temperature) {
        // The input is taken as Celsius. Only the stored value "f" converts it; anything else,
        // including a missing value, returns the text unchanged.
        String temperature_standard = LocalInfoUtil.getValueFromSP(context,
                "kit_nodes", "temperature_standard");
        if (temperature_standard != null && "f".equals(temperature_standard)) {
            temperature = cToF(temperature);
        }
        return temperature;
    }

    public static String shiftTemperatureUnit(Context context) {
        String temperature_standard = LocalInfoUtil.getValueFromSP(context,
                "kit_nodes", "temperature_standard");
        // The unit follows the same test as shiftTemperature, so a converted value and its unit
        // agree.
        if (temperature_standard != null && "f".equals(temperature_standard)) {
            return "\u2109";
        } else {
            return "\u2103";
        }
    }

    public static boolean isC(Context context) {
        String temperature_standard = LocalInfoUtil.getValueFromSP(context,
                "kit_nodes", "temperature_standard");
        // Celsius unless the preference is exactly "f", the mirror of the two methods above.
        if (temperature_standard == null || !"f".equals(temperature_standard)) {
            return true;
        }
        return false;
    }

    //返回shortCutType
    public static int isType(String type) {
        // A null type throws here, before any of the later null checks are reached. Unlisted
        // types, such as "kcamera", return 2.
        if (type.equals("airRemoteControl")) {
            return 303;
        } else if (type.equals("tvRemoteControl")) {
            return 304;
        } else if (type.equals("curtainRemoteControl")) {
            return 306;
        } else if (type.equals("universalRemoteControl")) {
            return 305;
        } else if (type.equals("appleRemoteControl")) {
            return 307;
        } else if (type.equals("miRemoteControl")) {
            return 302;
        } else if (type.equals("radioRemoteControl")) {
            return 300;
        } else if (type.equals("garageRemoteControl")) {
            return 301;
        } else if (type.equals("ghRemoteControl")) {
            return 309;
        } else if (type.equals("mcRemoteControl")) {
            return 310;
        }
        else if (type.equals("magicRemoteControl")) {
            return 311;
        }else if ("shortCut_mul_1_relay".equals(type) || "shortCut_mul_2_relay".equals(type) || "shortCut_mul_3_relay".equals(type)) {
            return 400;
        } else if ("shortCut_mul_1_usb".equals(type) || "shortCut_mul_2_usb".equals(type)) {
            return 402;
        } else if ("shortCut_micMul_1_relay".equals(type) || "shortCut_micMul_2_relay".equals(type) || "shortCut_micMul_3_relay".equals(type) || "shortCut_micMul_4_relay".equals(type)) {
            return 401;
        } else if ("fox_nl_module".equals(type)) {
            // Module codes 100–106 and 201–216 round-trip through shortCutType:
            // "fox_wallswitch2_module" gives 205, and shortCutType(205) gives it back. The
            // remote-control codes 300–311 and the 400s have no reverse entry there.
            return 106;
        } else if ("fox_rt_module".equals(type)) {
            return 201;
        } else if ("fox_tp_module".equals(type)) {
            return 203;
        } else if ("fox_mc_module".equals(type)) {
            return 202;
        } else if ("klightgroup".equals(type)) {
            return 403;
        } else if ("kbulbgroup".equals(type)) {
            return 406;
        } else if (type != null && type.equals("rt_module")) {
            return 102;
        } else if (type != null && type.equals("ir_module")) {
            return 100;
        } else if (type != null && type.equals("tp_module")) {
            return 103;
        } else if (type != null && type.equals("rf_module")) {
            return 101;
        } else if (type != null && type.equals("vd_module")) {
            return 105;
        } else if (type != null && type.equals("yg_module")) {
            return 104;
        } else if (type != null && type.equals("fox_minik_module")) {
            return 209;
        }  else if (type != null && type.equals("fox_smartlock_module")) {
            return 207;
        } else if (type != null && type.equals("fox_wallswitch1_module")) {
            return 204;
        } else if (type != null && type.equals("fox_wallswitch2_module")) {
            return 205;
        } else if (type != null && type.equals("fox_wallswitch3_module")) {
            return 206;
        } else if (type != null && type.equals("fox_curtain_module")) {
            return 208;
        } else if (type != null && type.equals("fox_sceneswitch_module")) {
            return 213;
        } else if (type != null && type.equals("fox_socket10a_module")) {
            return 215;
        } else if (type != null && type.equals("fox_socket16a_module")) {
            return 216;
        } else if (type != null && type.equals("fox_singlefire1_module")) {
            return 210;
        } else if (type != null && type.equals("fox_singlefire2_module")) {
            return 211;
        } else if (type != null && type.equals("fox_singlefire3_module")) {
            return 212;
        } else if (type != null && type.equals("fox_scenebutton_module")) {
            return 214;
        }

        return 2;
    }

    // 为fox节点设置默认名称
    public static void setFoxNodeDefaultName(Context context, DeviceNodeModel node) {
        // The match uses the *_zigbee node types that getZgbType produces. The node is changed in
        // place and not saved, an unlisted type keeps its current name, and a null node type
        // throws.
        if (node.getNodeType().equals("mc_zigbee")) {
            node.setNodeName(context
                    .getResources()
                    .getString(
                            R.string.doormagnet_sensing_90));
        } else if (node.getNodeType().equals("rt_zigbee")) {
            node.setNodeName(context.getResources()
                    .getString(R.string.body_sensing_88));
        } else if (node.getNodeType().equals("tp_zigbee")) {
            node.setNodeName(context.getResources()
                    .getString(R.string.huni_node_163));
        } else if (node.getNodeType().equals("nl_zigbee")) {
            node.setNodeName(context.getResources()
                    .getString(R.string.colorful_light_1263));
        } else if (node.getNodeType().equals("minik_zigbee")) {
            node.setNodeName(context.getResources().getString(R.string.mini_module));
        }else if (node.getNodeType().equals("smartlock_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.smartlock_module));
        }else if (node.getNodeType().equals("wallswitch1_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.wallswitch_sigle_module));
        }else if (node.getNodeType().equals("wallswitch2_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.wallswitch_double_module));
        }else if (node.getNodeType().equals("wallswitch3_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.wallswitch_triple_module));
        }else if (node.getNodeType().equals("curtain_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.smartcurtain_module));
        }else if (node.getNodeType().equals("sceneswitch_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.sceneswitch_module));
        }else if (node.getNodeType().equals("socket16a_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.socket_three_module));
        }else if (node.getNodeType().equals("socket10a_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.socket_five_module));
        }else if (node.getNodeType().equals("singlefire1_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.singlefire_sigle_module));
        }else if (node.getNodeType().equals("singlefire2_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.singlefire_double_module));
        }else if (node.getNodeType().equals("singlefire3_zigbee")){
            node.setNodeName(context.getResources().getString(R.string.singlefire_triple_module));
        }
    }

    /**
     * 点击快捷方式，若已添加,先删除
     *
     * @param context
     * @param labelMac
     */
    public static void deleteShortCutLabelData(Context context, String labelMac) {
        LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(context,
                labelMac);
        // When no order row exists for this key, nothing is deleted and no count changes.
        if (labelDeviceOrderModel == null) {
            return;
        }
        LabelDeviceOrderDao.deleteLabelDeviceByLabelMac(context,
                labelMac);
        // The save time comes from the row fetched before the delete and is used to refresh that
        // label's device count.
        String label_saveTime = labelDeviceOrderModel.getLabel_saveTime();
        DeviceLabelDao.updateDeviceLabelCount(
                context, label_saveTime);
    }

    /**
     * 添加快捷方式，在创建快捷方式判断LabelMac是否已添加
     *
     * @param context
     * @param label_saveTime
     * @param shortCut
     */
    public static void saveAddShortCutlabel(Context context, String label_saveTime, ShortCutModel shortCut) {
        // The key joins five fields with " #" and ends in a space, in the form "deviceMac
        // #shortcutType #pluginType #pluginMac #relatedid ". Null fields become "null".
        // deleteShortCutLabelData finds rows only by this exact string.
        String labelMac = shortCut.getDeviceMac() + " #" + shortCut.getShortcutType()
                + " #" + shortCut.getPluginType() + " #" + shortCut.getPluginMac()
                + " #" + shortCut.getRelatedid() + " ";
        LabelDeviceOrderModel labelDeviceOrderModel = new LabelDeviceOrderModel();
        // Stores the numeric code from isType, which is 2 for unknown types.
        labelDeviceOrderModel.setShortcut_version(isType(shortCut.getShortcutType()));
        // The order is the label's current item count, so a new shortcut goes after the existing
        // ones; with 3 items present, the order is 3.
        labelDeviceOrderModel.setDevice_order(LabelDeviceOrderDao.getLabelDeviceOrderCount(context, label_saveTime));
        labelDeviceOrderModel.setLabel_mac(labelMac);
        labelDeviceOrderModel.setLabel_saveTime(label_saveTime);
        LabelDeviceOrderModel labelDeviceOrderModel2 = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(context, labelMac);
        // A key that already exists leaves both the rows and the label count unchanged, so
        // repeated adds create no duplicates.
        if (labelDeviceOrderModel2 == null) {
            LabelDeviceOrderDao.saveLabelDeviceOrder(context, labelDeviceOrderModel);
            DeviceLabelDao.updateAddDeviceLabelCount(context, label_saveTime);
        }
    }

    /**
     * 获取zigbee固件升级的url
     * @param context
     * @param type 节点类型
     * @return
     */
    public static String getZigbeeFirmwareUpdateUrl(Context context, String type){
        String url = "";
        // Only panel, socket and mini node types have an upgrade URL; every other type, including
        // null, gets "".
        if ("wallswitch1_zigbee".equals(type) || "wallswitch2_zigbee".equals(type) || "wallswitch3_zigbee".equals(type)
                || "curtain_zigbee".equals(type) || "sceneswitch_zigbee".equals(type)){
            url = context.getResources().getString(R.string.url_firmware_upgrade_zigbee_panel);
        }else if ("socket10a_zigbee".equals(type) || "socket16a_zigbee".equals(type)){
            url = context.getResources().getString(R.string.url_firmware_upgrade_plug_socket);
        }else if ("minik_zigbee".equals(type)){
            url = context.getResources().getString(R.string.url_firmware_upgrade_plug_minik);
        }
        return url;
    }

    private static String getDeviceType(String type){
        // Unknown types, including null, return "". The three povos variants share "humi".
        if ("mini".equals(type)) return "mini";
        if ("k2".equals(type)) return "k2";
        if ("k2pro".equals(type)) return "k2pro";
        if ("povos_1".equals(type)) return "humi";
        if ("povos_2".equals(type)) return "humi";
        if ("povos_3".equals(type)) return "humi";
        if ("mul_device".equals(type)) return "strip";
        if ("mic_mul_device".equals(type)) return "mstrip";
        if ("k1".equals(type)) return "k1";
        if ("fox".equals(type)) return "foxconn";
        if ("doorbell".equals(type)) return "doorbell";
        if ("bottle".equals(type)) return "xxysh";
        if ("klight".equals(type)) return "klight";
        if ("snj".equals(type)) return "xxsn";
        if ("plc".equals(type)) return "plc";
        if ("renti".equals(type)) return "renti";
        if ("huanjing".equals(type)) return "huanjing";
        if ("menci".equals(type)) return "menci";
        if ("smartdoor".equals(type)) return "smartdoor";
        if ("ranqi".equals(type)) return "ranqi";
        return "";
    }

    public static String getShopURL(Context context, String type){
        String userId = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
        String shopURL = "";
        // Parameters are appended without URL encoding. A missing user id appears as "null", and
        // an unknown type leaves productId empty.
        shopURL = context.getResources().getString(R.string.url_buy_mall) + "userId=" + userId +"&productId=" + getDeviceType(type);
        return shopURL;
    }

    public static int getIcon(int produce_id) {
        // Unlisted ids, including 3, fall back to the third-generation plug icon. Ids 50 and 51
        // share an icon, as do 61 and 62.
        if (produce_id == 1) {
            return R.drawable.home_plug_online_icon;
        } else if (produce_id == 2) {
            return R.drawable.home_plug_generation2_icon;
        } else if (produce_id == 5) {
            return R.drawable.home_k2pro;
        } else if (produce_id == 6) {
            return R.drawable.home_plc;
        } else if (produce_id == 7) {
            return R.drawable.home_mul;
        } else if (produce_id == 8) {
            return R.drawable.home_mic_muldevice;
        } else if (produce_id == 9) {
            return R.drawable.home_fox;
        } else if (produce_id == 50 || produce_id == 51) {
            return R.drawable.home_povos;
        } else if (produce_id == 60) {
            return R.drawable.home_klight;
        }else if (produce_id == 70) {
            return R.drawable.home_snj;
        }else if (produce_id == 61 || produce_id == 62) {
            return R.drawable.home_doorbell;
        }else if (produce_id == 71) {
            return R.drawable.home_bottle;
        }else if (produce_id == 10) {
            return R.drawable.kcamera_icon;
        }else if (produce_id == 4) {
            return R.drawable.home_mini_pro_ico;
        }else if (produce_id == 72) {
            return R.drawable.home_door;
        }else if (produce_id == 65) {
            return R.drawable.home_kbulb;
        }else{
            return R.drawable.home_plug_generation3_icon;
        }
    }

    /**
     * 返回时序功能mul类型
     * @param type
     * @return
     */
    public static String getMulType(int type) {
        // Type 1 and any value outside 2–9 give "shortCut_mul_1_relay". Types 1–3 are relay, 4–5
        // are usb and 6–9 are micMul, and isType maps these strings to 400, 402 and 401.
        String mulType = "shortCut_mul_1_relay";
        switch (type) {
            case 2:
                mulType = "shortCut_mul_2_relay";
                break;
            case 3:
                mulType = "shortCut_mul_3_relay";
                break;
            case 4:
                mulType = "shortCut_mul_1_usb";
                break;
            case 5:
                mulType = "shortCut_mul_2_usb";
                break;
            case 6:
                mulType = "shortCut_micMul_1_relay";
                break;
            case 7:
                mulType = "shortCut_micMul_2_relay";
                break;
            case 8:
                mulType = "shortCut_micMul_3_relay";
                break;
            case 9:
                mulType = "shortCut_micMul_4_relay";
                break;
        }
        return mulType;
    }


    /**
     * Zigbee类型对应字符串
     * @param type
     * @return
     */
    public static String getZgbType(int type){
        // Codes outside 201–216 return null. Each name is the fox_*_module type that shortCutType
        // gives for the same code, with "fox_" dropped and "_module" replaced by "_zigbee": 204
        // gives "wallswitch1_zigbee".
        String zgbType = null;
        switch (type) {
            case 201:
                zgbType = "rt_zigbee";
                break;
            case 202:
                zgbType = "mc_zigbee";
                break;
            case 203:
                zgbType = "tp_zigbee";
                break;
            case 204:
                zgbType = "wallswitch1_zigbee";
                break;
            case 205:
                zgbType = "wallswitch2_zigbee";
                break;
            case 206:
                zgbType = "wallswitch3_zigbee";
                break;
            case 207:
                zgbType = "smartlock_zigbee";
                break;
            case 208:
                zgbType = "curtain_zigbee";
                break;
            case 209:
                zgbType = "minik_zigbee";
                break;
            case 210:
                zgbType = "singlefire1_zigbee";
                break;
            case 211:
                zgbType = "singlefire2_zigbee";
                break;
            case 212:
                zgbType = "singlefire3_zigbee";
                break;
            case 213:
                zgbType = "sceneswitch_zigbee";
                break;
            case 214:
                zgbType = "scenebutton_zigbee";
                break;
            case 215:
                zgbType = "socket10a_zigbee";
                break;
            case 216:
                zgbType = "socket16a_zigbee";
                break;
        }
        return zgbType;
    }

    public static String shortCutType(int shortCut_version){
        // Codes not listed, including the remote-control 300s and the 400s, return "device".
        String shortCutType = "device";
        switch (shortCut_version) {
            case 100:
                shortCutType = "ir_module";
                break;
            case 101:
                shortCutType = "rf_module";
                break;
            case 102:
                shortCutType = "rt_module";
                break;
            case 103:
                shortCutType = "tp_module";
                break;
            case 104:
                shortCutType = "yg_module";
                break;
            case 105:
                shortCutType = "vd_module";
                break;
            case 106:
                shortCutType = "fox_nl_module";
                break;
            case 201:
                shortCutType = "fox_rt_module";
                break;
            case 202:
                shortCutType = "fox_mc_module";
                break;
            case 203:
                shortCutType = "fox_tp_module";
                break;
            case 204:
                shortCutType = "fox_wallswitch1_module";
                break;
            case 205:
                shortCutType = "fox_wallswitch2_module";
                break;
            case 206:
                shortCutType = "fox_wallswitch3_module";
                break;
            case 207:
                shortCutType = "fox_smartlock_module";
                break;
            case 208:
                shortCutType = "fox_curtain_module";
                break;
            case 209:
                shortCutType = "fox_minik_module";
                break;
            case 210:
                shortCutType = "fox_singlefire1_module";
                break;
            case 211:
                shortCutType = "fox_singlefire2_module";
                break;
            case 212:
                shortCutType = "fox_singlefire3_module";
                break;
            case 213:
                shortCutType = "fox_sceneswitch_module";
                break;
            case 214:
                shortCutType = "fox_scenebutton_module";
                break;
            case 215:
                shortCutType = "fox_socket10a_module";
                break;
            case 216:
                shortCutType = "fox_socket16a_module";
                break;

        }
        return shortCutType;
    }
}
