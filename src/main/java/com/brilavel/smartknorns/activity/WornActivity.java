/*
 * Shows a safety-warning screen that also contains two hidden device tools. A long press on nowV
 * opens device configuration in "ap" mode. A rapid burst of touches on hiddenUpdate starts a
 * firmware update. doStart opens kkeps.bin from external storage and asks for confirmation; it
 * then starts UpdateThread, which joins the open "0K_SP3" network, sends a JniC-packed header and
 * the file over a socket, reads one reply, and reconnects to the network the phone used before.
 * The thread and the screen share inputFileStream, fileLength and preWifiName. The thread reports
 * progress by posting string-keyed Messages to mHandler, and handleMessage turns them into toasts
 * or progress-dialog text. Cancelling the progress dialog sets configBack, which the thread checks
 * between its waits.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.WifiAdminUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import smartplug.JniC;



public class WornActivity extends RootActivity  implements Handler.Callback{

    private ImageButton hiddenUpdate;
    /**
     * Start of the current 300 ms touch window; it moves only when a touch arrives outside the
     * window, not on every counted touch.
     */
    private long lastClickTime = 0;
    /**
     * Touches counted inside windows. It is cleared only after doStart fires, so counts from
     * separate bursts add up.
     */
    private int clickNum = 0;
    /**
     * Opened by doStart and read directly by UpdateThread; closed by closeInputFileStream on
     * cancel, on failure, after a successful send and in onDestroy.
     */
    private FileInputStream inputFileStream = null;
    private int fileLength = 0;
    private ProgressDialog myDialog;
    /**
     * SSID saved just before the update, so the thread can find that network again in the saved
     * configurations once the transfer ends.
     */
    private String preWifiName;
    private WifiAdmin wifiAdmin;
    /**
     * Set together with the thread's own flag when the progress dialog is cancelled.
     */
    private boolean configBack;
    /**
     * Created in onCreate on the main thread; UpdateThread posts every status Message here.
     */
    private Handler mHandler;

    /**
     * Package-private so WornActivity$$ViewInjector can assign it directly.
     */
    TextView nowA;

    TextView nowV;

    /**
     * Opens device configuration with devicetype "ap". Returning true tells the long-click
     * listener the press was consumed.
     */
    public boolean LongClicknowV(){
        Bundle bundle=new Bundle();
        bundle.putString("devicetype", "ap");
        Intent intent=new Intent(this, DeviceConfigureNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Marks the analytics session start; any exception is only printed, so analytics can't
            // stop the screen from resuming.
            MobclickAgent.onResume(this);
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Either shows a "file missing" alert and stops, or shows a confirm dialog whose OK button
     * starts UpdateThread. The file is opened before the dialog, so Cancel must close it again.
     */
    private void doStart() {

        File file = new File(Environment.getExternalStorageDirectory(),"kkeps.bin");

        boolean fileFound=false;

        try {
            // Closes any stream left open by an earlier attempt before opening a new one.
            closeInputFileStream();
            inputFileStream = new FileInputStream(file);
            // The length is cast to int and goes into the "changefirm" header, so the device is
            // told the size before any file bytes are sent.
            fileLength = (int) file.length();
            fileFound=true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if(!fileFound){
            new AlertDialog.Builder(new ContextThemeWrapper(WornActivity.this,R.style.MaterialDesign)).setTitle(this.getResources().getString(R.string.prompt))
                    .setMessage(this.getResources().getString(R.string.update_file_no_exist_1446)).setCancelable(false)
                    .setNegativeButton(this.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();

            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(WornActivity.this,R.style.MaterialDesign));
        dialog.setMessage(this.getResources().getString(R.string.updatingFrimare));
        dialog.setTitle(this.getResources().getString(R.string.sureToUpdate));
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


                // Saved before anything changes the connection; the restore stage compares against
                // this name.
                preWifiName=wifiAdmin.getSSID();
                // With wifi disabled the thread is never started. The stream stays open until the
                // next doStart or onDestroy closes it.
                if (wifiAdmin.checkState()==WifiManager.WIFI_STATE_DISABLED) {
                    Message message = new Message();
                    message.obj = "wifiDisable";
                    mHandler.sendMessage(message);
                    return;
                }

                final UpdateThread updateThread = new UpdateThread(fileLength,inputFileStream);
                updateThread.start();
                myDialog = new ProgressDialog(WornActivity.this);
                // A cancel raises both flags. The thread only stops at its next configBack check,
                // so a connect or read already in progress runs until it finishes or times out.
                myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        configBack = true;
                        updateThread.configBack = true;
                    }
                });
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                myDialog.setTitle(WornActivity.this.getResources().getString(R.string.waiting));
                myDialog.setMessage(WornActivity.this.getResources().getString(R.string.updating));
                myDialog.setMax(100);
                myDialog.setIndeterminate(false);
                myDialog.show();
                // The bar stays at 5; later thread messages only change the dialog's text.
                myDialog.setProgress(5);

            }

        });

        dialog.setCancelable(false);
        dialog.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes the file opened above, since no thread will read it.
                closeInputFileStream();
            }

        });
        dialog.create().show();
        return;
    }



    /**
     * Switches the phone to the device's "0K_SP3" access point, sends the firmware file
     * over a socket and then reconnects to the previously used wifi network.
     */
    public class UpdateThread extends Thread {
        /**
         * Separate from the activity's WifiAdmin; it is created inside run, so all wifi switching
         * happens on the worker thread.
         */
        private WifiAdminUtil wifiAdmin;
        PrintStream output;
        String psd;
        private String cmd = null;
        private byte[] buf;
        /**
         * Retry counter shared by two stages: joining "0K_SP3", and reconnecting to the saved
         * network. It is reset to 0 before the socket stage and again before the restore stage.
         */
        private int number = 0;
        /**
         * Running total of file bytes written, used only for logging and reset to 0 after a
         * successful transfer.
         */
        private int size = 0;
        Socket socket = null;
        String offSsid = null;
        private int fileLength;
        private WifiConfiguration wcg;
        /**
         * Index in the saved configuration list of the network named preWifiName, or -1 if none
         * matches.
         */
        private int wifiIndex;
        /**
         * Second %-separated field of the device's reply, stored after a successful transfer.
         */
        private String device_mac;
        /**
         * volatile because it is written on the UI thread by the dialog's cancel listener and
         * polled by this thread.
         */
        private volatile boolean configBack = false;

        /**
         * The stream argument is not stored; run reads the activity's inputFileStream field.
         */
        public UpdateThread(int fileLength,InputStream InputStream){
            this.fileLength=fileLength;
        }


        private String intToIp(int i) {
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
        }



        public void run() {
            wifiAdmin = new WifiAdminUtil(getApplicationContext());

            // The header carries the file length, for example "phone%changefirm%65536" for a
            // 65536-byte file; JniC packs it into the bytes sent before the file.
            cmd = "phone%changefirm%" + Integer.toString(this.fileLength);

            JniC jniC = new JniC();
            byte[] sendData = jniC.PackageSendData(cmd, cmd.length());
            // Adds and joins the open "0K_SP3" network (empty password); the loop below waits for
            // the switch to take effect.
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (this.configBack) return;
            try {
                Thread.sleep(1000);
                if (this.configBack) return;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (this.configBack)
                return;
            // Stays in this loop while not connected to "0K_SP3": each pass waits for a wifi state
            // and an SSID, then either moves on to the socket stage or sleeps and retries.
            while (!this.configBack) {
                NetworkInfo.State state = null;
                int waited = 0;
                while (state == null) {

                    if (this.configBack)
                        return;
                    // The check comes before each one-second sleep and waited counts sleeps, so
                    // the wait gives up on the pass after the 21st sleep with code 289.
                    if (waited > 20) {

                        Message message = new Message();
                        message.obj = "up_deviceTimeOut";
                        message.what = 289;
                        mHandler.sendMessage(message);
                        return;
                    }
                    try {
                        Thread.sleep(1000);

                        waited++;
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    state = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

                }

                wifiAdmin.updateWifi();
                String name=wifiAdmin.getSSID();
                // Spins without sleeping until an SSID is reported, checking only for cancel.
                while(name == null || name.equals("")){
                    if (this.configBack)
                        return;
                    wifiAdmin.updateWifi();
                    name=wifiAdmin.getSSID();
                }
                if (NetworkInfo.State.CONNECTED == state && name.equals("0K_SP3")) {
                    Message message0 = new Message();
                    message0.obj = WornActivity.this.getResources().getString(R.string.swicth_network_start_update_1448);
                    mHandler.sendMessage(message0);

                    wifiAdmin.updateWifi();

                    String ip = intToIp(wifiAdmin.getIPAddress());

                    // Waits, without sleeping, for a non-zero address on the device network before
                    // opening the socket.
                    while(ip.equals("0.0.0.0") || ip == null){
                        if (this.configBack)
                            return;
                        wifiAdmin.updateWifi();
                        ip = intToIp(wifiAdmin.getIPAddress());
                    }

                }else{

                    try {
                        if (this.configBack)
                            return;
                        Thread.sleep(1000);
                        number++;
                        // At one second per failed pass, this gives up after 32 passes with code
                        // 325. At pass 15 the dialog text changes, and every fourth pass the
                        // network is added again.
                        if (number == 32) {
                            Message message = new Message();
                            message.obj = "up_deviceTimeOut";
                            message.what = 325;
                            mHandler.sendMessage(message);
                            return;
                        }
                        if (number == 15) {
                            Message message = new Message();
                            message.obj = WornActivity.this.getResources().getString(R.string.switch_to_0k_sp3_1447);
                            mHandler.sendMessage(message);
                        }
                        if (number % 4 == 0)
                            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                boolean connected = false;
                number = 0;

                // up to 5 connection attempts; afterwards the write below fails and reports a timeout
                int i = 0;
                while (!connected) {

                    try {
                        socket = new Socket();
                        socket.setSoTimeout(25000);
                        InetAddress ip = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253"));
                        int port = 51387;
                        socket.connect(new InetSocketAddress(ip, port), 25000);
                        connected = true;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        i++;
                        if (i == 5) {

                            connected=true;
                        }
                    }

                    try {
                        // The sleep runs after a successful connect too, so there is always a
                        // one-second pause before the header is written.
                        Thread.sleep(1000);

                        if (this.configBack)
                            return;


                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                try {
                    // The packed header goes out before any file bytes; a failure here (including
                    // after five failed connects) is reported as code 398.
                    socket.getOutputStream().write(sendData);
                    buf = new byte[512];
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    closeInputFileStream();
                    Message message = new Message();
                    message.obj = "up_deviceTimeOut";
                    message.what = 398;
                    mHandler.sendMessage(message);
                    return;
                }


                try {
                    OutputStream ops = socket.getOutputStream();
                    InputStream ips = socket.getInputStream();
                    byte[] buffer = new byte[1023];
                    int bytesRead;
                    while(true) {
                        // Streams the file in chunks of up to 1023 bytes until read returns -1.
                        bytesRead = inputFileStream.read(buffer);

                        if (bytesRead == -1) {
                            break;
                        }
                        ops.write(buffer, 0, bytesRead);
                        size += bytesRead;
                        LogUtil.logMsg(WornActivity.this,"size:"+size);
                    }
                    ops.flush();
                    Message message = new Message();
                    message.obj = WornActivity.this.getResources().getString(R.string.file_transfer_completed_1449);
                    mHandler.sendMessage(message);
                    buf = new byte[512];

                    // One read of at most 512 bytes is taken as the whole reply. It blocks for up
                    // to the 25000 ms socket timeout, and a timeout lands in the IOException
                    // branch.
                    bytesRead = ips.read(buf);
                    if (bytesRead == -1)
                        throw new IOException("end of stream");

                    String reciveInitMsg = jniC.AnalyzeRecvData(buf, bytesRead);

                    String[] dd = reciveInitMsg.split("%");
                    // A reply without a second %-separated field is treated as a failure, like a
                    // broken connection.
                    if (dd.length < 2)
                        throw new IOException("unexpected reply");
                    device_mac = dd[1];
                    message = new Message();
                    message.obj = WornActivity.this.getResources().getString(R.string.update_complets_wait_restart_1450);
                    mHandler.sendMessage(message);

                } catch (IOException e) {

                    e.printStackTrace();
                    try {
                        socket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    closeInputFileStream();
                    Message message = new Message();
                    message.obj = "up_deviceTimeOut";
                    message.what = 398;
                    mHandler.sendMessage(message);
                    return;

                }

                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                closeInputFileStream();
                size = 0;

                // Turns wifi on and busy-waits, with no sleep or cancel check, until it reports
                // enabled.
                wifiAdmin.openWifi();
                while (true) {
                    if (wifiAdmin.isWifiEnabled()) {
                        break;
                    }

                }

                wifiAdmin.startScan();

                // find the network the phone was on before the update
                wifiIndex = -1;
                for (int i2 = 0; i2 < wifiAdmin.getConfiguration().size(); i2++) {
                    wcg = (WifiConfiguration) wifiAdmin.getConfiguration().get(i2);

                    // Saved configurations keep the SSID wrapped in double quotes, so the saved
                    // name is quoted before comparing. The null check means a match, and so the
                    // restore loop below, only happens when preWifiName is set.
                    if (preWifiName != null && wcg.SSID.equals("\"" + preWifiName + "\"")) {
                        wifiIndex = i2;
                        break;
                    }

                }


                // With no saved network to return to, the update is reported as finished.
                if (wifiIndex == -1) {
                    Message message = new Message();
                    message.obj = "up_ok";
                    mHandler.sendMessage(message);
                    return;
                }
                wifiAdmin.connectConfiguration(wifiIndex);
                conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                number = 0;

                if (this.configBack)
                    return;
                try {
                    Thread.sleep(1000);
                    if (this.configBack)
                        return;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Same wait pattern as the first stage, now for the saved network. It times out
                // with 477 waiting for a state, or with 510 after 20 failed passes, and reconnects
                // every third pass.
                while(!this.configBack){
                    state = null;
                    waited = 0;
                    while (state == null) {
                        if (this.configBack)
                            return;
                        if (waited > 20) {

                            Message message = new Message();
                            message.obj = "up_deviceTimeOut";
                            message.what = 477;
                            mHandler.sendMessage(message);
                            return;
                        }

                        try {
                            Thread.sleep(1000);

                            waited++;
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                        state = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();


                    }


                    wifiAdmin.updateWifi();
                    name=wifiAdmin.getSSID();
                    while(name == null || name.equals("")){
                        if (this.configBack)
                            return;
                        wifiAdmin.updateWifi();
                        name=wifiAdmin.getSSID();
                    }
                    // preWifiName cannot be null here, because wifiIndex was only set after a
                    // non-null match.
                    if (NetworkInfo.State.CONNECTED == state && preWifiName.equals(name)) {
                        wifiAdmin.updateWifi();
                        String ip2 = intToIp(wifiAdmin.getIPAddress());

                        while(ip2.equals("0.0.0.0") || ip2 == null){
                            if (this.configBack)
                                return;
                            wifiAdmin.updateWifi();
                            ip2 = intToIp(wifiAdmin.getIPAddress());
                        }
                        Message message = new Message();
                        message.obj = "up_ok";
                        mHandler.sendMessage(message);
                        return;
                    }
                    try {
                        if (this.configBack)
                            return;
                        Thread.sleep(1000);

                        number++;
                        if (number == 20) {

                            Message message = new Message();
                            message.obj = "up_deviceTimeOut";
                            message.what = 510;
                            mHandler.sendMessage(message);
                            return;
                        }
                        if(number%3==0){
                            wifiAdmin.connectConfiguration(wifiIndex);
                        }
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                }
                // Reached only when the restore loop ends because configBack became true. The
                // outer loop repeats only through the continue in the joining stage.
                break;
            }

        }

    }

    /**
     * Closes the stream but leaves the field set, so it may be called again on an already closed
     * stream; IOException is only printed.
     */
    private void closeInputFileStream() {
        if (inputFileStream != null) {
            try {
                inputFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the firmware stream; a running UpdateThread is not stopped here.
        closeInputFileStream();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worn);
        // Must follow setContentView so the injector can find nowA and nowV in the layout.
        ButterKnife.inject(this);
        StatusBarUtil.setColor(WornActivity.this, this.getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.safeWorn));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mHandler=new Handler(this);
        wifiAdmin=new WifiAdmin(this);
        hiddenUpdate = (ImageButton) this.findViewById(R.id.hiddenUpdate);
        // hidden firmware update: triggered by a long series of rapid taps
        hiddenUpdate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime < 300) {
                    if (clickNum < 40)
                        clickNum++;
                    else {
                        doStart();
                        clickNum = 0;
                        lastClickTime = 0;
                    }

                } else
                    lastClickTime = time;
                // Returning true consumes every touch, so the button never sees a normal click.
                return true;
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            String str = msg.obj + "";
            // The obj string selects the action. For timeouts, what holds the code of the step
            // that failed (289, 325, 398, 477 or 510), and it is shown after the timeout text.
            if (str.equals("up_deviceTimeOut")) {
                Toast.makeText(this,
                        getResources().getString(R.string.timeout_nimber_1451) + msg.what, Toast.LENGTH_LONG).show();
                if (myDialog != null)
                    myDialog.dismiss();
            } else if (str.equals("setProgress")) {
                if (myDialog != null) {
                    myDialog.setMessage(getResources().getString(R.string.updateing_1452));
                    myDialog.setProgress(msg.what);
                }
            } else if (str.equals("up_ok")) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(this, getResources().getString(R.string.upgrade_completed_1217),
                        Toast.LENGTH_LONG).show();
            } else if (str.equals("wifiDisable")) {
                Toast.makeText(this, getResources().getString(R.string.open_phone_wifi_1453),
                        Toast.LENGTH_LONG).show();
            } else {
                if (myDialog != null) {
                    myDialog.setMessage(str);
                }
            }
        }

        // Returning false lets Handler go on to its own handleMessage, which does nothing for a
        // plain Handler built with a callback.
        return false;
    }

    @Override
    public void initHongMiHeader() {
        // Sets the same title used for the common header, with no extra header buttons.
        HMTitleUtil.setTitle(
                this.getResources().getString(R.string.safeWorn),
                null,
                null,
                this
        );
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
}
