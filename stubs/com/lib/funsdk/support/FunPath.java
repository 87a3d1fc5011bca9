// Stand-in for the camera SDK's file places (XM FunSDK, com.lib.funsdk.support): where pictures,
// recordings and downloaded thumbnails are kept, under the app's files directory once
// FunSupport.init has run (the system temp directory before).
package com.lib.funsdk.support;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.io.File;

public class FunPath {

    public static String PATH_PHOTO = root() + File.separator + "photo";

    private static String sptTempPath = root() + File.separator + "spt";

    static String root() {
        File dir = FunSupport.getInstance().getFilesDir();
        return (dir != null ? dir : new File(System.getProperty("java.io.tmpdir"))).getAbsolutePath()
                + File.separator + "funsdk";
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static String getCapturePath() {
        return dir(root() + File.separator + "capture");
    }

    public static String getTempPicPath() {
        return dir(root() + File.separator + "temp");
    }

    /** Makes the thumbnail folder of one camera the current one. */
    public static void onCreateSptTempPath(String devSn) {
        sptTempPath = dir(root() + File.separator + "spt" + File.separator + devSn);
    }

    public static String getSptTempPath() {
        return dir(sptTempPath);
    }

    /**
     * The local file name for a file on the camera: its name on the card without folders, with
     * "_unread" before the extension for a file not yet opened.
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data, int type, boolean unread) {
        String name = new File(data.getFileName()).getName();
        if (!unread) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + "_unread" : name.substring(0, dot) + "_unread" + name.substring(dot);
    }

    /** The file's size, or -1 when it does not exist. */
    public static long isFileExists(String path) {
        File f = new File(path);
        return f.exists() ? f.length() : -1;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean isValidPath(String path) {
        return path != null && path.length() > 0;
    }
}
