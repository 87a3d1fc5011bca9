/*
 * Sets up library-wide static state from a context: it keeps the application context, derives the
 * package's last name segment and an internal data folder, then fills LogUtil's static log file
 * name and folder fields. init has to run before code that reads these statics, such as ToastUtil,
 * which builds toasts from application.
 */
package com.base;

import android.content.Context;
import android.os.Environment;

import com.base.util.log.LogUtil;

import java.util.Date;

public class LibraryInit {
    public static Context application = null;
    public static String packageSegment;
    public static String appInternalPath = null;
    private static final String TAG = LibraryInit.class.getSimpleName();
    
    /**
     * A null context throws IllegalArgumentException; VERSION only feeds the log suffix, so "3"
     * gives "oem_3".
     */
    public static void init(Context context,String VERSION)
    {
        if(context != null)
        {
            LogUtil.i(TAG, "BuildConfig.DEBUG=" + BuildConfig.DEBUG);
            application = context.getApplicationContext();
            // Keeps only the last dotted segment, e.g. "com.velvatec.secondlock" gives "secondlock",
            // used as the external log folder name.
            packageSegment = application.getPackageName().substring(application.getPackageName().lastIndexOf(".")+1);
            appInternalPath = "/data/data/"+application.getPackageName()+"/xiaodioemsdk";
            // log_suffix is set before the file name because the name embeds it, giving date +
            // "_oem_" + VERSION + "_" + LOG_FILENAME.
            LogUtil.log_suffix = "oem_"+VERSION;
            LogUtil.LOG_FILENAME_ = LogUtil.log_sdf.format(new Date()) + "_"+LogUtil.log_suffix+"_" + LogUtil.LOG_FILENAME;
            // External log folder is named after packageSegment, while the release folder sits
            // under appInternalPath.
            LogUtil.LOG_FILEPATH = Environment.getExternalStorageDirectory()+"/"+packageSegment+"/LogUtil/";
            LogUtil.LOG_FILEPATH_RELEASE = appInternalPath+"/LogUtil/";
        }
        else
        {
            throw new IllegalArgumentException("context can not is null");
        }
    }
}
