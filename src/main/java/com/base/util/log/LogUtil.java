package com.base.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Library log: every line goes to logcat and, once LibraryInit.init has filled the paths, is
 * appended to LOG_FILEPATH_RELEASE + LOG_FILENAME_, the file that the operator log upload sends.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    public static final String LOG_FILENAME = "log.txt";
    public static SimpleDateFormat log_sdf = new SimpleDateFormat("yyyy-MM-dd");
    public static String log_suffix = "";
    /**
     * Set by LibraryInit.init to the date, the version suffix and LOG_FILENAME.
     */
    public static String LOG_FILENAME_ = null;
    public static String LOG_FILEPATH = null;
    public static String LOG_FILEPATH_RELEASE = null;
    private static final SimpleDateFormat line_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        writeToFile("I", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        writeToFile("E", tag, msg);
    }

    /**
     * Before LibraryInit.init the paths are null and nothing is written; a write failure is only
     * reported to logcat.
     */
    private static synchronized void writeToFile(String level, String tag, String msg) {
        if (LOG_FILEPATH_RELEASE == null || LOG_FILENAME_ == null) {
            return;
        }
        File dir = new File(LOG_FILEPATH_RELEASE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, LOG_FILENAME_), true);
            writer.write(line_sdf.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeToFile: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "writeToFile: " + e.getMessage());
                }
            }
        }
    }
}
