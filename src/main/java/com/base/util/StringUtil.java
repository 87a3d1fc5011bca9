package com.base.util;

/**
 * String helpers for the lock SDK.
 */
public class StringUtil {

    /**
     * Reverses a string. With byByte the order of the bytes is reversed and each byte's two hex
     * digits keep their order, e.g. "A1:B2:C3" gives "C3:B2:A1" and "A1B2C3" gives "C3B2A1";
     * otherwise every character is reversed.
     */
    public static String reserveString(String str, boolean byByte) {
        if (!byByte) {
            return new StringBuilder(str).reverse().toString();
        }
        StringBuilder builder = new StringBuilder();
        if (str.contains(":")) {
            String[] parts = str.split(":");
            for (int i = parts.length - 1; i >= 0; i--) {
                builder.append(parts[i]);
                if (i > 0) {
                    builder.append(":");
                }
            }
        } else {
            for (int i = str.length() - 2; i >= 0; i -= 2) {
                builder.append(str, i, i + 2);
            }
        }
        return builder.toString();
    }
}
