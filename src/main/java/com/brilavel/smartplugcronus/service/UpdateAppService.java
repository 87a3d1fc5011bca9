/*
 * Checks a remote version file and, when it lists a newer version code, downloads the APK and
 * hands it to the system installer. GetThread fetches and parses the JSON off the main thread and
 * posts "get ok" or "get error" to mHandler. mHandler dispatches on each message's string obj: it
 * compares versions, updates the progress bar, closes dialogs and reports download errors. The
 * download thread writes the APK to internal storage, and only when its signing certificates match
 * the installed app's does down() move to the main thread to start installation. isDown is the
 * stop flag that cancel and the back key clear.
 */
package com.brilavel.smartplugcronus.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.model.UpdateAppModel;
import com.brilavel.smartplugcronus.util.ConfigUtil;
import com.brilavel.smartplugcronus.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateAppService extends Service {
    public static final String ACTION = "com.brilavel.smartplugcronus.service.UpdateAppService";
    /**
     * True once a version code newer than the installed one has been found.
     */
    public static boolean isUpdate;
    private static final String TAG = "UpdateAppService";

    /**
     * Created with the service on the main thread; down() posts to it from the download thread.
     */
    private Handler handler = new Handler();
    private int newVerCode = 0;
    static String newVerName = "";

    /**
     * Internal files directory, set in downFile and used again by the signature check and the
     * install step.
     */
    String path;
    public ProgressDialog pBar;

    private Handler mHandler = null;
    /**
     * Cleared by cancel or the back key; the download loop and the install check both read it.
     */
    private boolean isDown = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        final String ok = getResources().getString(R.string.ok);
        // Every message sent here must carry a non-null obj, since dispatch calls obj.toString();
        // "setProgress" carries the percentage in what.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj.toString().equals("get ok")) {
                    int vercode = ConfigUtil.getVerCode(UpdateAppService.this);
                    // Example: server code 12 against installed code 11 shows the update prompt;
                    // equal or lower codes stop the service.
                    if (newVerCode > vercode) {
                        doNewVersionUpdate();
                        isUpdate = true;
                    } else {
                        isUpdate = false;
                        UpdateAppService.this.stopSelf();
                    }
                }
                if (msg.obj.toString().equals("get error")) {
                    UpdateAppService.this.stopSelf();
                }

                if (msg.obj.toString().equals("cancel")) {
                    if (pBar != null) {
                        pBar.dismiss();
                    }
                    UpdateAppService.this.stopSelf();
                }
                if (msg.obj.toString().equals("setProgress")) {
                    // pBar is set before downFile starts sending "setProgress" messages.
                    pBar.setProgress(msg.what);
                }
                if (msg.obj.toString().equals("down error")) {
                    Dialog dialog = new AlertDialog.Builder(UpdateAppService.this)
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(getResources().getString(R.string.downloadError))
                            .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (pBar != null) {
                                        pBar.dismiss();
                                    }
                                    UpdateAppService.this.stopSelf();
                                }
                            }).create();
                    // A service has no activity window, so its dialogs use the system alert window
                    // type, which requires the SYSTEM_ALERT_WINDOW permission.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
            }
        };
        // The version check runs on a separate thread because Android throws
        // NetworkOnMainThreadException for network calls on the main thread.
        GetThread gt = new GetThread();
        gt.start();
    }

    public class GetThread extends Thread {
        @Override
        public void run() {
            boolean result = getServerVerCode();
            Message msg = new Message();
            if (result)
                msg.obj = "get ok";
            else
                msg.obj = "get error";
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Returns false on network, JSON or number-format failures; a null parse result keeps the
     * previous version values and still returns true.
     */
    private boolean getServerVerCode() {
        try {
            String verjson = NetUtil.getContent("http://updates.example/ver.json");
            Gson gson = new Gson();
            UpdateAppModel verModel = gson.fromJson(verjson, UpdateAppModel.class);
            if (verModel != null) {
                // The model stores the version code as text; a non-numeric value throws
                // NumberFormatException and the check reports "get error".
                newVerCode = Integer.parseInt(verModel.getVerCode());
                newVerName = verModel.getVerName();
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
        Dialog dialog = new AlertDialog.Builder(UpdateAppService.this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(sb.toString())
                .setPositiveButton(getResources().getString(R.string.updateapp),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is built only after the user accepts; it is
                                // not cancelable, so onKeyListener handles the back key.
                                pBar = new ProgressDialog(UpdateAppService.this);
                                pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isDown = false;
                                        Message msgcancel = new Message();
                                        msgcancel.obj = "cancel";
                                        mHandler.sendMessage(msgcancel);
                                    }
                                });
                                pBar.setTitle(getResources().getString(R.string.pleaseWait));
                                pBar.setMessage(getResources()
                                        .getString(R.string.downloading));
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pBar.setMax(100);
                                pBar.setIndeterminate(false);
                                pBar.setCancelable(false);
                                pBar.getWindow().setType(
                                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                pBar.setOnKeyListener(onKeyListener);
                                pBar.show();
                                pBar.setProgress(0);
                                downFile("http://updates.example/client.apk");
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                UpdateAppService.this.stopSelf();
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Shows the progress bar on the calling thread, then streams the file on a new thread so the
     * UI stays responsive.
     */
    void downFile(final String url) {
        pBar.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pBar.show();
        path = getFilesDir().getPath().toString();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Content length is -1 when the server does not send it.
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {
                        File file = new File(path, "norvoro.apk");
                        // openFileOutput writes into getFilesDir(), so the file is the same
                        // path/norvoro.apk read later.
                        fileOutputStream = openFileOutput("norvoro.apk",
                                Context.MODE_WORLD_READABLE);
                        byte[] buf = new byte[4096];
                        int ch = -1;
                        long count = 0L;
                        // isDown is checked before each 4096-byte write, so clearing it stops the
                        // download within one chunk.
                        while ((ch = is.read(buf)) != -1 && isDown) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Example: length 2,000,000 and count 500,000 give 500,000 * 100 /
                            // 2,000,000 = 25; an unknown length shows 0.
                            int last = length > 0 ? (int) (count * 100 / length) : 0;
                            Message msg1 = new Message();
                            msg1.obj = "setProgress";
                            msg1.what = last;
                            mHandler.sendMessage(msg1);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // A cancelled download skips the signature check and the install, leaving the
                    // partial file in place.
                    if (isDown) {
                        // Only an APK signed with the same certificates as this app goes on to
                        // installation; any other file is reported as a download error.
                        if (hasSameSigner(new File(path, "norvoro.apk"))) {
                            down();
                        } else {
                            Message msg = new Message();
                            msg.obj = "down error";
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "down error";
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "down error";
                    mHandler.sendMessage(msg);
                } finally {
                    // Runs on success and failure alike, releasing the HTTP connection and both
                    // streams.
                    client.getConnectionManager().shutdown();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }.start();
    }

    /**
     * Compares signatures as sets, so their order does not matter; an unparseable archive, an
     * archive without signatures, or a missing installed package all give false.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called from the download thread, so it posts to the main-thread handler before touching the
     * dialog.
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
     * The APK is passed as a FileProvider content URI whose authority, package name plus
     * ".fileprovider", must match the provider declared in the manifest; the read grant lets the
     * installer open this internal file.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(path, "norvoro.apk");
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        startActivity(intent);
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
     * Back key down stops the download, closes the progress bar and stops the service; returning
     * false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                isDown = false;
                if (pBar != null) {
                    pBar.dismiss();
                    UpdateAppService.this.stopSelf();
                }
            }
            return false;
        }
    };

}
