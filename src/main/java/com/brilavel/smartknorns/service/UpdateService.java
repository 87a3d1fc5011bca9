/*
 * Downloads a package from the URL given in the start intent into external storage on a worker
 * thread, showing progress in notification 0. When the download ends, the same notification is
 * replaced by one whose tap opens the installer, or by a failure notice. The worker thread and
 * updateHandler share the notification builder, the target file and the byte counters through
 * fields. Every handled result stops the service.
 */
package com.brilavel.smartknorns.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.base.R;
import com.brilavel.smartknorns.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/norvoro/";
    public static final String saveFileName = savePath + "norvoro.apk";
    public static int serverVersion;
    public static int localVersion;
    /**
     * Values of msg.what sent by updateRunnable to updateHandler.
     */
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private int titleId = 0;
    RemoteViews contentView;
    private String downurl;

    private File updateDir = null;
    private File updateFile = null;

    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;

    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    Notification.Builder builder;
    /**
     * Last progress step shown, in tens of percent. It decides when the next notification update
     * is due.
     */
    int downloadCount = 0;
    /**
     * When positive, the request asks for a byte range starting here.
     */
    int currentSize = 0;
    /**
     * Bytes written so far. It is a field, so it keeps adding up across calls to
     * downloadUpdateFile.
     */
    long totalSize = 0;
    int updateTotalSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handler
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Uri uri;
            switch (msg.what) {
                // Posting with id 0 replaces the progress notification, and its tap now opens the
                // installer for the downloaded file.
                case DOWNLOAD_COMPLETE:
                    // 点击安装PendingIntent
                    uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);

                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    updatePendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, installIntent, 0);

                    builder.setContentTitle(getResources().getString(R.string.app_name));
                    builder.setContentText(getResources().getString(com.brilavel.smartplugcronus.R.string.download_complete_1534));
                    builder.setContentIntent(updatePendingIntent);
                    updateNotification = builder.getNotification();
                    updateNotification.defaults = Notification.DEFAULT_SOUND;//声音默认
                    updateNotificationManager.notify(0, updateNotification);

                    stopService(updateIntent);
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    builder.setContentTitle(getResources().getString(R.string.app_name));
                    builder.setContentText(getResources().getString(com.brilavel.smartplugcronus.R.string.download_fail_1535));
                    builder.setContentIntent(updatePendingIntent);
                    updateNotification = builder.getNotification();
                    updateNotificationManager.notify(0, updateNotification);
                    stopService(updateIntent);
                    break;
                default:
                    stopService(updateIntent);
                    break;
            }
            // Runs for every message, so the service ends after any result.
            stopSelf();
        }
    };

    /**
     * service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; there is no URL to
        // download then, so the service stops without restarting.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        titleId = intent.getIntExtra("titleId", 0);
        downurl = intent.getStringExtra("downurl");
        doUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 升级操作
     */
    private void doUpdate() {
        // 下载新的APK，并安装
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // The target file is only set when external storage is mounted.
            updateDir = new File(savePath);
            updateFile = new File(updateDir.getPath(), "norvoro_" + titleId + ".apk");
        }
        // 创建通知
        updateNotificationManager = (NotificationManager) this
                .getSystemService((NOTIFICATION_SERVICE));
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        builder = new Notification.Builder(this);
        builder.setContentTitle(getResources().getString(com.brilavel.smartplugcronus.R.string.start_download_1532));
        builder.setContentText("0%");
        builder.setSmallIcon(xm.com.xmuilibrary.R.drawable.ic_launcher);
        builder.setContentIntent(updatePendingIntent);
        updateNotification = builder.getNotification();

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        updateNotificationManager.notify(0, updateNotification);

        // start
        new Thread(
                new updateRunnable()).start();
    }

    /**
     * runnable
     */
    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is built and defaults to DOWNLOAD_COMPLETE.
         * Any exception switches it to DOWNLOAD_FAIL.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    // Creates an empty file if it is missing; the download below overwrites it
                    // anyway.
                    updateFile.createNewFile();
                }

                // 下载函数
                long downloadSize = downloadUpdateFile(downurl, updateFile);
                // A zero-byte result sends no message, so neither notification nor stopSelf
                // follows.
                if (downloadSize > 0) {
                    // 下载成功
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 下载失败
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * 下载函数
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(com.brilavel.smartknorns.commonutil.HttpUtil.local(downloadUrl));
            conn = (HttpURLConnection) url.openConnection();
            // Ten-second connect timeout and twenty-second read timeout; a timeout throws, which
            // updateRunnable reports as a failure.
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            if (currentSize > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Reading the content length opens the connection; the value is the divisor for every
            // percentage below.
            updateTotalSize = conn.getContentLength();
            // A 404 is turned into an exception so the caller sends DOWNLOAD_FAIL.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();

            // Opened without append, so any earlier content of the file is replaced.
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 百分比增加10才通知一次
                if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
                    downloadCount += 10;

                    int percent = (int) (totalSize * 100 / updateTotalSize);

                    builder.setContentTitle(getResources().getString(com.brilavel.smartplugcronus.R.string.download_smart_k_1536));
                    builder.setContentText(percent + "%");
                    builder.setContentIntent(updatePendingIntent);
                    updateNotification = builder.getNotification();
                    updateNotification.contentView = new RemoteViews(getPackageName(), com.brilavel.smartplugcronus.R.layout.notification_item);
                    updateNotification.contentView.setTextViewText(com.brilavel.smartplugcronus.R.id.notificationTitle, getResources().getString(com.brilavel.smartplugcronus.R.string.download_smart_k_1536));
                    updateNotification.contentView.setTextColor(com.brilavel.smartplugcronus.R.id.notificationTitle, getResources().getColor(xm.com.xmuilibrary.R.color.white));
                    // The bar shows the step count, while the text above shows the exact
                    // percentage.
                    updateNotification.contentView.setProgressBar(com.brilavel.smartplugcronus.R.id.notificationProgress, 100, downloadCount, false);
                    updateNotificationManager.notify(0, updateNotification);
                }
            }
        } finally {
            // The connection is disconnected and both streams closed even when the read throws.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

}
