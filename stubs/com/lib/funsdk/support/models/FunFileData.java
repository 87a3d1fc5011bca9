// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): one file (picture or
// video) found on a camera's card, with the thumbnail request that belongs to it.
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.util.Locale;

public class FunFileData {

    private final H264_DVR_FILE_DATA fileData;
    private final OPCompressPic compressPic;

    public FunFileData(H264_DVR_FILE_DATA fileData, OPCompressPic compressPic) {
        this.fileData = fileData;
        this.compressPic = compressPic;
    }

    public H264_DVR_FILE_DATA getFileData() {
        return fileData;
    }

    public String getFileName() {
        return fileData.getFileName();
    }

    /** The extension of the file name, e.g. "jpg" or "h264". */
    public String getFileType() {
        String name = getFileName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** True once the file's start time is known. */
    public boolean hasSeachedFile() {
        return fileData.st_3_beginTime.st_0_year != 0;
    }

    public String getBeginTimeStr() {
        return timeString(fileData.st_3_beginTime);
    }

    public String getEndTimeStr() {
        return timeString(fileData.st_4_endTime);
    }

    private static String timeString(SDK_SYSTEM_TIME t) {
        return String.format(Locale.US, "%02d:%02d:%02d", t.st_4_hour, t.st_5_minute, t.st_6_second);
    }
}
