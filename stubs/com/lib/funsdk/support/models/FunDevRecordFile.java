// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): one recording found on a
// camera, its start and end as seconds from midnight.
package com.lib.funsdk.support.models;

import java.util.Locale;

public class FunDevRecordFile {

    public int recStartTime;
    public int recEndTime;
    /** Where the recording ends on the time strip, in pixels. */
    private float locationRight;

    public FunDevRecordFile(int recStartTime, int recEndTime) {
        this.recStartTime = recStartTime;
        this.recEndTime = recEndTime;
    }

    /** The start as "HH:mm:ss". */
    public String getRecStartTime() {
        return toTimeString(recStartTime);
    }

    public String getRecEndTime() {
        return toTimeString(recEndTime);
    }

    public float getLocationRight() {
        return locationRight;
    }

    public void setLocationRight(float locationRight) {
        this.locationRight = locationRight;
    }

    private static String toTimeString(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
