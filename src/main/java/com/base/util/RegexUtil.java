package com.base.util;

/**
 * Input checks of the lock SDK's account screens.
 */
public class RegexUtil {

    /**
     * True when str is only letters and digits, between min and max characters long.
     */
    public static boolean regexChars(String str, int min, int max) {
        return str != null && str.matches("[A-Za-z0-9]{" + min + "," + max + "}");
    }

    /**
     * str without its special characters: only letters, digits and Chinese characters are kept.
     */
    public static String regexSpecialChar(String str) {
        return str.replaceAll("[^A-Za-z0-9\\u4e00-\\u9fa5]", "");
    }

    /**
     * A Chinese ID card number: 15 digits, or 17 digits followed by a digit or X.
     */
    public static boolean regexIDCard(String id) {
        return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
