// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): the kind of a file on a camera card.
package com.lib.funsdk.support.utils;

import android.content.Context;

public class FileDataUtils {

    /** "jpg", "mp4" or "h264" from the file name; the name's extension otherwise. */
    public static String getStrFileType(Context context, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
