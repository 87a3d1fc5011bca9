/*
 * Holds one door lock's record as plain mutable state: names, account and password strings, Wi-Fi
 * settings, location, version strings, flags and counts of bound phones, keys and fingerprints.
 * Each field has a matching getter and setter. Nothing is computed and no setter checks its
 * argument, so each getter returns exactly the value last given to its setter, or 0 or null if
 * none was. Every field is an int or a String, both serializable, so default Java serialization
 * can write a whole instance. The order of calls does not matter.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every int at 0 and every
 * String at null. Code that fills an instance from data must call the setters one by one, and any
 * field it skips keeps that default.
 */
public class LockInfo implements Serializable {

    /**
     * An int id defaults to 0, so a getId of 0 cannot be told apart from an instance whose id was
     * never set.
     */
    private int id;
    private String lockname;// 锁名
    private String hduuid;
    private int state;
    /**
     * A caller testing for the admin case must compare against the empty string itself, because an
     * instance that never had setShareUser called holds null, not "".
     */
    private String shareUser;//	分享用户uuid，如果为管理员则为空字符串 ""
    private String userHandPassword;// 用户手机开锁密码
    private String lockAlarmpassword;// 锁的密码
    private int parentid;
    private String manageaccount; // 锁绑定用户的账号
    private String managepassword; // 锁绑定用户的密码
    private String lockPassword;// 锁的设置密码
    private String manageaccountname;//	锁绑定用户的账号名
    private String lockHost;
    private String metertype;
    private String routerid;
    private String lockSalescode;//售后电话
    /**
     * This flag is an int, while the Wi-Fi name and password beside it are Strings. An unset flag
     * therefore reads 0 while the other two read null.
     */
    private int lockWifistate;//区分是否是路由锁
    private String lockWifissid;//路由器wifi名
    private String lockWifipwd;//路由器wifi密码
    private String remote;

    /**
     * lockPasswordstate is an int but lockAlarmpasswordstate is a String. Copying one into the
     * other, or comparing them, needs an explicit conversion such as String.valueOf or
     * Integer.parseInt.
     */
    private int lockPasswordstate;
    private String lockAlarmpasswordstate;
    private String usOpenType;
    private String usOpenPwd;
    private String usAppstyle;//锁列表显示样式
    private String usOpenMusic;
    private String usLockname;// app用户重新设置锁的名字
    private String usColor;// 锁的背景颜色
    private String softwareVersion;
    private String lockmac;//锁的mac地址
    private String deviceType;// 锁型号

    private int updateFlag;
    private int seniorPrivilege;//键盘打开应用标志
    private String lockTemppassNum;

    /**
     * Total phone count is an int, but the ordinary-user count on the next line is a String. To
     * combine them, parse the String first: Integer.parseInt("2") gives 2, and 3 - 2 = 1. parseInt
     * throws NumberFormatException on null or non-numeric text, so check both first.
     */
    private int phoneuserdnum;// 该锁绑定的总手机数（包括管理员）
    private String phoneunuserdnum;// 该锁绑定的普通用户手机数量
    private int opentypePhone;
    private String usertimeset;// 该锁绑定的手机的用户时间模式
    private int keyuserdnum;
    private int fingeruserdnum;

    /**
     * As with the phone counts, the key count here is an int and the count on the next line is a
     * String. Arithmetic across the two needs the same parsing and null handling.
     */
    private int keyunyserdnum;// 绑定管理员的钥匙数
    private String lockSmartkeyNum;// 该锁绑定的智慧钥匙数

    private int fingerunuserdnum;// 管理员绑定指纹数
    private int opentypeKey;
    private int opentypeFinger;
    private String haveOpentype;
    private String useropentype;// APP用户手机开锁时的开锁方式权限

    private String remark;

    /**
     * Latitude and longitude are kept as text. Code that needs numbers must parse them, for
     * example with Double.parseDouble, and handle null until the setters have run.
     */
    private String lockLat;// 锁登记的纬度
    private String lockLon;// 锁登记的经度
    /**
     * This count is stored as a String, like several other counters in the class, so an unset
     * value is null rather than 0.
     */
    private String lockLoveuserNum;// 锁布防用户数
    private String lockSalesname;// 销售渠道(销售名称)
    private String scanType;// 该锁扫描类型
    private String time;


    private String wildFinger;// 是否勾选了防拆报警
    private String item1;
    private String item2;
    private String serverType;
    private String sendkeysecond;
    /**
     * Both unixTime and time are plain Strings. This class never converts or checks them, so their
     * format is whatever the caller stored.
     */
    private String unixTime;// 锁新增时间
    private String channelpassword;
    private String hardwareVersion;// 硬件版本


    /**
     * No field in the class is transient, so default serialization writes this value and every
     * other password string along with the rest of the record.
     */
    private String lockManagepwd;//智慧管理员：修改密码，创建，修改，删除用户 者需要使用keyboard授权码进行验证

    /**
     * 锁的模式
     *
     * @return
     */
    public String getUsOpenType() {

        // Returns whatever setUsOpenType last stored, or null if it was never called.
        return usOpenType;
    }

    /**
     * Like every setter in this class, this stores the reference with no validation. Passing null
     * is accepted, and the getter then returns null.
     */
    public void setUsOpenType(String usOpenType) {
        this.usOpenType = usOpenType;
    }

    public String getUsOpenMusic() {
        return usOpenMusic;
    }

    public void setUsOpenMusic(String usOpenMusic) {
        this.usOpenMusic = usOpenMusic;
    }

    /**
     * 锁的别名
     *
     * @return
     */
    public String getUsLockname() {
        return usLockname;
    }

    public void setUsLockname(String usLockname) {
        this.usLockname = usLockname;
    }

    /**
     * 锁列表显示样式
     *
     * @return
     */
    public String getUsAppstyle() {
        return usAppstyle;
    }

    public void setUsAppstyle(String usAppstyle) {
        this.usAppstyle = usAppstyle;
    }

    /**
     * 锁的颜色
     *
     * @return
     */
    public String getUsColor() {
        return usColor;
    }

    public void setUsColor(String usColor) {
        this.usColor = usColor;
    }

    public String getLockPassword() {
        return lockPassword;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getSendkeysecond() {
        return sendkeysecond;
    }

    public void setSendkeysecond(String sendkeysecond) {
        this.sendkeysecond = sendkeysecond;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLockname() {
        return lockname;
    }

    public void setLockname(String lockname) {
        this.lockname = lockname;
    }

    /**
     * The backing field is declared further down. Java resolves fields regardless of their
     * position in the class, so this works the same as the other accessors.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Declared after its accessors, and defaults to 0 until setType is called.
     */
    private int type;

    public String getHduuid() {
        return hduuid;
    }

    public void setHduuid(String hduuid) {
        this.hduuid = hduuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShareUser() {
        return shareUser;
    }

    public void setShareUser(String shareUser) {
        this.shareUser = shareUser;
    }

    public String getUserHandPassword() {
        return userHandPassword;
    }

    public void setUserHandPassword(String userHandPassword) {
        this.userHandPassword = userHandPassword;
    }

    public String getLockAlarmpassword() {
        return lockAlarmpassword;
    }

    public void setLockAlarmpassword(String lockAlarmpassword) {
        this.lockAlarmpassword = lockAlarmpassword;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getManageaccount() {
        // The explicit "this." used from here on reads the same field that the bare names read in
        // the earlier getters; the two styles behave identically.
        return this.manageaccount;
    }

    public void setManageaccount(String manageaccount) {
        this.manageaccount = manageaccount;
    }

    public String getManagepassword() {
        return this.managepassword;
    }

    public void setManagepassword(String managepassword) {
        this.managepassword = managepassword;
    }

    public String getManageaccountname() {
        return this.manageaccountname;
    }

    public void setManageaccountname(String manageaccountname) {
        this.manageaccountname = manageaccountname;
    }

    public String getLockHost() {
        return this.lockHost;
    }

    public void setLockHost(String lockHost) {
        this.lockHost = lockHost;
    }

    public String getMetertype() {
        return this.metertype;
    }

    public void setMetertype(String metertype) {
        this.metertype = metertype;
    }

    public String getRouterid() {
        return this.routerid;
    }

    public void setRouterid(String routerid) {
        this.routerid = routerid;
    }

    public String getLockSalescode() {
        return this.lockSalescode;
    }

    public void setLockSalescode(String lockSalescode) {
        this.lockSalescode = lockSalescode;
    }

    public String getHaveOpentype() {
        return this.haveOpentype;
    }

    public void setHaveOpentype(String haveOpentype) {
        this.haveOpentype = haveOpentype;
    }

    public String getLockAlarmpasswordstate() {
        return this.lockAlarmpasswordstate;
    }

    public void setLockAlarmpasswordstate(String lockAlarmpasswordstate) {
        this.lockAlarmpasswordstate = lockAlarmpasswordstate;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUsertimeset() {
        return this.usertimeset;
    }

    public void setUsertimeset(String usertimeset) {
        this.usertimeset = usertimeset;
    }

    public String getLockLat() {
        return this.lockLat;
    }

    public void setLockLat(String lockLat) {
        this.lockLat = lockLat;
    }

    public String getLockLon() {
        return this.lockLon;
    }

    public void setLockLon(String lockLon) {
        this.lockLon = lockLon;
    }

    public String getLockLoveuserNum() {
        return this.lockLoveuserNum;
    }

    public void setLockLoveuserNum(String lockLoveuserNum) {
        this.lockLoveuserNum = lockLoveuserNum;
    }

    public String getLockSmartkeyNum() {
        return this.lockSmartkeyNum;
    }

    public void setLockSmartkeyNum(String lockSmartkeyNum) {
        this.lockSmartkeyNum = lockSmartkeyNum;
    }

    public String getLockTemppassNum() {
        return this.lockTemppassNum;
    }

    public void setLockTemppassNum(String lockTemppassNum) {
        this.lockTemppassNum = lockTemppassNum;
    }

    public String getLockSalesname() {
        return this.lockSalesname;
    }

    public void setLockSalesname(String lockSalesname) {
        this.lockSalesname = lockSalesname;
    }

    public String getScanType() {
        return this.scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Declared in the middle of the accessors rather than with the other fields at the top. It
     * starts as null, like the other Strings.
     */
    private String lockseq;

    public String getLockseq() {
        return this.lockseq;
    }

    public void setLockseq(String lockseq) {
        this.lockseq = lockseq;
    }

    /**
     * This getter returns an int even though the matching alarm-password flag above is exposed as
     * a String.
     */
    public int getLockPasswordstate() {
        return this.lockPasswordstate;
    }

    public void setLockPasswordstate(int lockPasswordstate) {
        this.lockPasswordstate = lockPasswordstate;
    }

    public String getUsOpenPwd() {
        return this.usOpenPwd;
    }

    public void setUsOpenPwd(String usOpenPwd) {
        this.usOpenPwd = usOpenPwd;
    }

    public int getOpentypePhone() {
        return this.opentypePhone;
    }

    public void setOpentypePhone(int opentypePhone) {
        this.opentypePhone = opentypePhone;
    }

    public int getKeyuserdnum() {
        return this.keyuserdnum;
    }

    public void setKeyuserdnum(int keyuserdnum) {
        this.keyuserdnum = keyuserdnum;
    }

    public int getFingerunuserdnum() {
        return this.fingerunuserdnum;
    }

    public void setFingerunuserdnum(int fingerunuserdnum) {
        this.fingerunuserdnum = fingerunuserdnum;
    }

    public int getFingeruserdnum() {
        return this.fingeruserdnum;
    }

    public void setFingeruserdnum(int fingeruserdnum) {
        this.fingeruserdnum = fingeruserdnum;
    }

    public int getPhoneuserdnum() {
        return this.phoneuserdnum;
    }

    public void setPhoneuserdnum(int phoneuserdnum) {
        this.phoneuserdnum = phoneuserdnum;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2= item2;
    }

    public String getWildFinger() {
        return this.wildFinger;
    }

    public void setWildFinger(String wildFinger) {
        this.wildFinger = wildFinger;
    }

    /**
     * Returns the String-typed count, so callers get null rather than 0 when it was never set.
     */
    public String getPhoneunuserdnum() {
        return phoneunuserdnum;
    }

    public void setPhoneunuserdnum(String phoneunuserdnum) {
        this.phoneunuserdnum = phoneunuserdnum;
    }

    public int getKeyunyserdnum() {
        return keyunyserdnum;
    }

    public void setKeyunyserdnum(int keyunyserdnum) {
        this.keyunyserdnum = keyunyserdnum;
    }

    public int getOpentypeKey() {
        return opentypeKey;
    }

    public void setOpentypeKey(int opentypeKey) {
        this.opentypeKey = opentypeKey;
    }

    public int getOpentypeFinger() {
        return opentypeFinger;
    }

    public void setOpentypeFinger(int opentypeFinger) {
        this.opentypeFinger = opentypeFinger;
    }

    public String getUseropentype() {
        return useropentype;
    }

    public void setUseropentype(String useropentype) {
        this.useropentype = useropentype;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getLockmac() {
        return this.lockmac;
    }

    public void setLockmac(String lockmac) {
        this.lockmac = lockmac;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The update flag is an int and reads 0 until setUpdateFlag is called. This class attaches no
     * meaning to any particular value.
     */
    public int getUpdateFlag() {
        return this.updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getUnixTime() {
        return unixTime;
    }

    public void setUnixTime(String unixTime) {
        this.unixTime = unixTime;
    }

    public String getChannelpassword() {
        return channelpassword;
    }

    public void setChannelpassword(String channelpassword) {
        this.channelpassword = channelpassword;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getLockWifissid() {
        return lockWifissid;
    }

    public void setLockWifissid(String lockWifissid) {
        this.lockWifissid = lockWifissid;
    }

    public String getLockWifipwd() {
        return lockWifipwd;
    }

    public void setLockWifipwd(String lockWifipwd) {
        this.lockWifipwd = lockWifipwd;
    }

    /**
     * Returns 0 for a lock whose Wi-Fi state was never set, which is the same value an explicit
     * setLockWifistate(0) would leave.
     */
    public int getLockWifistate() {
        return lockWifistate;
    }

    public void setLockWifistate(int lockWifistate) {
        this.lockWifistate = lockWifistate;
    }

    public int getSeniorPrivilege() {
        return seniorPrivilege;
    }

    public void setSeniorPrivilege(int seniorPrivilege) {
        this.seniorPrivilege = seniorPrivilege;
    }

    public String getLockManagepwd() {
        return lockManagepwd;
    }

    public void setLockManagepwd(String lockManagepwd) {
        this.lockManagepwd = lockManagepwd;
    }

    /**
     * The last accessor pair. remote is a String that this class stores and returns unchanged
     * without interpreting it.
     */
    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }
}
