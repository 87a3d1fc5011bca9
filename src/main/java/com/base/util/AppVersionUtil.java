/*
 * Returns hard-coded version values as strings; getVersionName strips any "-debug" marker, so
 * "1.0" comes back unchanged.
 */
package com.base.util;

/**
 * 应用版本号工具类
 */
public class AppVersionUtil {

    // 版本号
    private static final int versionCode = 12;
    // 版本名
    private static final String versionName = "1.0";

    public static String getVersionName() {
        return versionName.replace("-debug", "");
    }

    public static String getVersionCode(){
        return String.valueOf(versionCode);
    }

}
