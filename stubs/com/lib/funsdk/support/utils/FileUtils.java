// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): file sizes as text and
// file copies.
package com.lib.funsdk.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /** A size in megabytes as text with the given decimals, e.g. "512.00M" or "1.50G". */
    public static String FormetFileSize(int sizeMb, int decimals) {
        String format = "%." + decimals + "f";
        if (sizeMb >= 1024) {
            return String.format(Locale.US, format, sizeMb / 1024f) + "G";
        }
        return String.format(Locale.US, format, (float) sizeMb) + "M";
    }

    /** Copies the file at from to to (making to's folder); false when that fails. */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
