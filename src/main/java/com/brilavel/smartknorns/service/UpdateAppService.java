/*
 * Checks a server for a newer app version and, if the user agrees, downloads, verifies and opens
 * the new package for install. onStart builds a main-thread Handler and starts GetThread, which
 * fetches and parses the version JSON off the main thread. GetThread then posts a string-tagged
 * Message back to that handler. If the server code is higher, a system-alert prompt appears;
 * accepting it builds pBar and calls downFile. downFile streams into private storage on a worker
 * thread, posting progress messages and watching the shared isDown flag. After a full download the
 * signature check runs, then down() hands off to the main thread, which starts the installer.
 */
package com.brilavel.smartknorns.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.brilavel.smartknorns.commonutil.ConfigUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.database.model.UpdateAppModel;
import com.brilavel.smartplugcronus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateAppService extends Service {

    public static final String ACTION = "com.brilavel.smartplugcronus.service.UpdateAppService";
    private static final String TAG = "UpdateAppService";
    /**
     * Built during construction on the main thread, so down() can post UI work back to it from the
     * download thread.
     */
    private Handler handler = new Handler();
    /**
     * Set on the main thread after each version check: true when the server code exceeds the
     * installed one.
     */
    public static boolean isUpdate = false;
    /**
     * Written by GetThread before it sends "get ok", and read by the handler only after that
     * message arrives. Stays 0 if the server reply parses to null.
     */
    private int newVerCode = 0;
    static String newVerName = "";
    private Handler mHandler = null;
    /**
     * Cleared when the user backs out or the progress dialog is cancelled. The download loop
     * checks it after every chunk, and verification and install run only while it is still true.
     */
    private boolean isDown = true;
    public ProgressDialog pBar;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needed because pBar is not cancelable, so the back key does nothing by default. Only the
     * key-down event acts, so one press stops the download once. Returning false lets the dialog
     * handle the key as usual.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                isDown = false;
                if (pBar != null) {
                    pBar.dismiss();
                    stopSelf();
                }
            }
            return false;
        }
    };

    /**
     * Called by the default onStartCommand. Each start makes a fresh handler and a new
     * version-check thread.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        String isok = getResources().getString(R.string.ok);

        // Messages are told apart by the string in obj. For "setProgress", what carries the
        // percent from 0 to 100.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj.toString().equals("get ok")) {
                    int vercode = ConfigUtil.getVerCode(UpdateAppService.this);
                    // Example: server code 12 against installed 11 opens the update prompt; 11
                    // against 11 shows the latest-version toast and stops the service.
                    if (newVerCode > vercode) {
                        doNewVersionUpdate();// 更新版本
                        isUpdate = true;
                    } else {
                        isUpdate = false;
                        Toast.makeText(UpdateAppService.this, getResources().getString(R.string.the_latest_version_474), Toast.LENGTH_SHORT).show();
                        stopSelf();
                    }
                }

                if (msg.obj.toString().equals("get error")) {
                    stopSelf();
                }

                if (msg.obj.toString().equals("cancel")) {
                    if (pBar != null) {
                        pBar.dismiss();
                    }
                    stopSelf();
                }

                if (msg.obj.toString().equals("setProgress")) {
                    pBar.setProgress(msg.what);
                }

                if (msg.obj.toString().equals("down error")) {
                    Dialog dialog = new AlertDialog.Builder(
                            new ContextThemeWrapper(UpdateAppService.this, R.style.MaterialDesign))
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(getResources().getString(R.string.downloadError))
                            .setPositiveButton(isok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            if (pBar != null) {
                                                pBar.dismiss();
                                            }
                                            stopSelf();
                                        }
                                    }).create();
                    // A Service has no activity window, so the dialog is raised as a system alert
                    // window.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
            }
        };

        new GetThread().start();
    }

    /**
     * 获取服务器端版本
     */
    private boolean getServerVerCode() {
        try {
            String url = "http://app.vendor.example/ver.json";
            String result = NetUtil.getContent(url);
            Gson gson = new Gson();
            UpdateAppModel updateAppModel = gson.fromJson(result, UpdateAppModel.class);
            if(updateAppModel != null){
                // The server sends the code as a string, so a non-numeric value throws and is
                // reported as "get error".
                newVerCode =Integer.parseInt(updateAppModel.getVerCode());
                newVerName=updateAppModel.getVerName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void doNewVersionUpdate() {
        StringBuffer sb = new StringBuffer();
        sb.append(getResources().getString(R.string.findNewVersion));
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign))
                .setTitle(getResources().getString(com.base.R.string.app_name))
                .setMessage(sb.toString())
                .setPositiveButton(getResources().getString(R.string.updateapp),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Created before downFile runs, because downFile and the progress
                                // messages call pBar directly.
                                pBar = new ProgressDialog(UpdateAppService.this);
                                pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isDown = false;

                                        Message m = new Message();
                                        m.obj = "cancel";
                                        mHandler.sendMessage(m);
                                    }
                                });
                                pBar.setTitle(getResources().getString(R.string.waiting));
                                pBar.setMessage(getResources().getString(R.string.downloading));
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // Matches the 0 to 100 percent that the download loop computes.
                                pBar.setMax(100);
                                pBar.setIndeterminate(false);
                                // With cancel disabled, the back key goes to onKeyListener. The
                                // cancel listener fires only if cancel() is called on the dialog.
                                pBar.setCancelable(false);
                                pBar.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                pBar.setOnKeyListener(onKeyListener);
                                pBar.show();
                                pBar.setProgress(0);
                                /** 开始下载 */
                                downFile("http://app.vendor.example/app.apk");
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.temporarily_no_update_1531),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                stopSelf();
                            }
                        }).create();
        // Tapping outside closes the prompt without running either button's listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Set on the main thread before the worker starts. update() reuses it to find the same file.
     */
    String path;
    /**
     * 下载安装包
     * @param url
     */
    void downFile(final String url) {
        // Also reached after pBar.show() in the click handler, so the dialog is shown a second
        // time here.
        pBar.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pBar.show();
        // This is the directory openFileOutput writes to, so new File(path, "norvoro.apk") names
        // the downloaded file.
        path = getFilesDir().getPath().toString();

        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(com.brilavel.smartknorns.commonutil.HttpUtil.local(url));
                HttpResponse response;
                FileOutputStream output = null;
                InputStream is = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // 获取文件大小
                    long length = entity.getContentLength();

                    is = entity.getContent();

                    if (is != null) {
                        File file = new File(path, "norvoro.apk");
                        // MODE_PRIVATE overwrites any earlier download with the same name.
                        output = openFileOutput("norvoro.apk", MODE_PRIVATE);
                        byte[] buffer = new byte[4096];
                        int ch = -1;
                        long count = 0;

                        // A cancelled download stops between chunks and leaves a partial file
                        // behind.
                        while ((ch = is.read(buffer)) != -1 && isDown) {
                            output.write(buffer, 0, ch);
                            count += ch;
                            // 设置进度长度
                            int p = length > 0 ? (int) (count * 100 / length) : 0;

                            Message m = new Message();
                            m.obj = "setProgress";
                            m.what = p;
                            // One message per chunk of up to 4096 bytes, each processed later on
                            // the main thread.
                            mHandler.sendMessage(m);
                        }
                    }

                    output.flush();
                    if (output != null) {
                        output.close();
                    }
                    // A cancelled download never reaches verification, so no install prompt
                    // appears.
                    if (isDown) {
                        // The package is handed to the installer only if its signatures match
                        // those of the running app.
                        if (hasMatchingSignature(new File(path, "norvoro.apk"))) {
                            down();
                        } else {
                            Message m = new Message();
                            m.obj = "down error";
                            mHandler.sendMessage(m);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();

                    Message m = new Message();
                    m.obj = "down error";
                    mHandler.sendMessage(m);
                } catch (IOException e) {
                    e.printStackTrace();

                    Message m = new Message();
                    m.obj = "down error";
                    mHandler.sendMessage(m);
                } finally {
                    // Runs on success and failure alike. Closing a stream that was already closed
                    // above has no further effect.
                    client.getConnectionManager().shutdown();
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns false if the archive can't be parsed, carries no signatures, or names a package
     * other than this app's. Otherwise, the archive's signature array must equal the installed one
     * element by element, in the same order.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called from the download thread. The dismiss and activity start are posted to the
     * main-thread handler instead of running there.
     */
    void down() {
        handler.post(new Runnable() {
            public void run() {
                pBar.dismiss();
                update();
            }
        });
    }

    /**
     * The authority must match a FileProvider declared for this package. The read grant lets the
     * installer open a file in private storage.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(path, "norvoro.apk");
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 获取线程
     */
    public class GetThread extends Thread {
        @Override
        public void run() {
            boolean result = getServerVerCode();
            Message msg = new Message();
            if (result) {
                msg.obj = "get ok";
            } else {
                msg.obj = "get error";
            }
            mHandler.sendMessage(msg);
        }
    }
}
