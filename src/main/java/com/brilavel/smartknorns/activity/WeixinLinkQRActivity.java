/*
 * Shows a WeChat QR code that binds the device whose MAC arrives in the "mac" intent extra, and
 * saves that image on request. The work passes between background threads and a main-thread
 * Handler. The first thread fetches an access token and posts message 1. handleMessage then builds
 * an authorize_device request and starts a second thread, which calls authorize_device and then
 * create_qrcode and posts the returned ticket as message 2. Message 2 renders the ticket with
 * ZXing and sets isGetAuthOK, which the save button checks before it writes the image to external
 * storage and the media store.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.WeixinUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeixinLinkQRActivity extends RootActivity implements Handler.Callback{
    /**
     * The device identifier as received; a lowercased copy without '-' or ':' is used for the
     * "mac" field and the file name.
     */
    private String mac;
    private Handler handler;
    /**
     * Raw response text, written by the first background thread and read in handleMessage only
     * after that thread posts message 1.
     */
    private String token;
    private ImageView weixin_qr;
    private Button weixin_qr_btn;
    private Bitmap qrcodeBitmap;
    private String filePath;
    /**
     * Set on the main thread once the QR image is displayed; until then the save button only shows
     * a "still acquiring" toast.
     */
    private boolean isGetAuthOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_link_qr);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeixinLinkQRActivity.this.finish();
            }
        });
        commonheadertitle.setText(getResources().getString(R.string.wechat_qr_code_1079));
        // A Handler created here is bound to the main looper, so handleMessage may touch views; it
        // is assigned before the thread starts, so that thread never sees it null.
        handler = new Handler(this);
        mac = getIntent().getExtras().getString("mac");
        new Thread(){
            @Override
            public void run() {
                super.run();
                LogUtil.logMsg(WeixinLinkQRActivity.this, "=======tokenBack====");
                token = WeixinUtil.getWeixinToken("YOUR_WEIXIN_APP_ID",
                        "YOUR_WEIXIN_APP_SECRET");
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }.start();
        weixin_qr = (ImageView)findViewById(R.id.weixin_qr);
        weixin_qr_btn = (Button)findViewById(R.id.weixin_qr_btn);
        weixin_qr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isGetAuthOK){
                    Toast.makeText(WeixinLinkQRActivity.this, getResources().getString(R.string.acquiring_two_dimensional_1444),Toast.LENGTH_LONG).show();
                }else {
                    // The cast holds because case 2 sets the image with setImageBitmap, which
                    // wraps it in a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable) weixin_qr.getDrawable()).getBitmap();
                    saveBitmap(bitmap);
                    // saveBitmap sets filePath to null when writing fails, which suppresses the
                    // success toast.
                    if (filePath != null) {
                        Toast.makeText(WeixinLinkQRActivity.this, getResources().getString(R.string.has_save_1445) + filePath + "目录", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    String originToken = token;
                    // If the text is not JSON or lacks access_token, this throws, the outer catch
                    // logs it, and no QR is ever shown.
                    JSONObject tokenObject = new JSONObject(originToken);
                    final String w_token = tokenObject.getString("access_token");
                    final JSONObject cmObject = new JSONObject();
                    cmObject.put("device_num", 1);
                    JSONArray deviceListArray = new JSONArray();
                    JSONObject deviceObject = new JSONObject();
                    deviceObject.put("id", mac);
                    // For "AA:BB-CC" this gives "aabbcc", while "id" keeps the original form.
                    deviceObject.put("mac", mac.replace("-", "").replace(":", "").toLowerCase());
                    deviceObject.put("connect_protocol", "4");
                    deviceObject.put("auth_key", "YOUR_WEIXIN_APP_SECRET");
                    deviceObject.put("close_strategy", "1");
                    deviceObject.put("conn_strategy", "1");
                    deviceObject.put("crypt_method", "0");
                    deviceObject.put("auth_ver", "0");
                    deviceObject.put("manu_mac_pos", "-1");
                    deviceObject.put("ser_mac_pos", "-2");
                    deviceListArray.put(deviceObject);
                    cmObject.put("device_list", deviceListArray);
                    cmObject.put("op_type", "0");
                    LogUtil.logMsg(WeixinLinkQRActivity.this, "============cmObject===" + cmObject.toString());
                    // The HTTP calls block, so they run off the main thread; w_token and cmObject
                    // are final so the anonymous thread can capture them.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                String urlStr = "https://api.weixin.qq.com/device/authorize_device?access_token=" + w_token;
                                String autoBack = HttpUtil.post(urlStr, cmObject.toString());
                                LogUtil.logMsg(WeixinLinkQRActivity.this, "============autoBack===" + autoBack);
                                JSONObject autoObject = new JSONObject(autoBack);
                                // Success is judged by the substrings "resp" and "base_info" in
                                // the raw reply, not by an error code; only then is a QR code
                                // requested.
                                if (autoBack.toString().contains("resp") && autoBack.toString().contains("base_info")){
                                    JSONObject macsObject = new JSONObject();
                                    JSONArray macsArray = new JSONArray();
                                    // The id list uses the unmodified mac, matching the "id" sent
                                    // during authorization.
                                    macsArray.put(0,mac);
                                    macsObject.put("device_num",1);
                                    macsObject.put("device_id_list",macsArray);
                                    LogUtil.logMsg(WeixinLinkQRActivity.this, "============macsObject===" + macsObject.toString());
                                    String qrUrl = "https://api.weixin.qq.com/device/create_qrcode?access_token=" + w_token;
                                    String getQR = HttpUtil.post(qrUrl,macsObject.toString());
                                    LogUtil.logMsg(WeixinLinkQRActivity.this, "============getQR===" + getQR);
                                    JSONObject getQRObject = new JSONObject(getQR);
                                    if (getQRObject.getInt("errcode")==0){
                                        JSONArray codeList = getQRObject.getJSONArray("code_list");
                                        // Only one device is requested, so only the first entry's
                                        // ticket is read.
                                        JSONObject codeListItemObject = (JSONObject) codeList.get(0);
                                        String ticket = codeListItemObject.getString("ticket");
                                        Message msg = Message.obtain();
                                        msg.what = 2;
                                        msg.obj = ticket;
                                        handler.sendMessage(msg);
                                    }else{
                                        LogUtil.logMsg(WeixinLinkQRActivity.this, "============获取二维码返回出错" + getQR);
                                    }
                                }else if (autoObject.getInt("errcode") == 42001){
                                    LogUtil.logMsg(WeixinLinkQRActivity.this, "============授权返回出错" + autoBack);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                case 2:
                    // Concatenating with "" converts the ticket object to a String.
                    String qr = msg.obj + "";
                    LogUtil.logMsg(WeixinLinkQRActivity.this, "==================qr==" + qr);
                    qrcodeBitmap = createQRCode(qr, 300);
                    weixin_qr.setImageBitmap(qrcodeBitmap);
                    isGetAuthOK = true;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    /**
     * Each set module of the matrix becomes an opaque black pixel and each clear one an opaque
     * white pixel, stored row by row at index y*w + x; in a 300-wide matrix, (10, 2) lands at 610.
     */
    public static Bitmap createQRCode(String data, int size) throws WriterException {

        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The bitmap takes its dimensions from the returned matrix, not from size.
        BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        int h = matrix.getHeight();
        int w = matrix.getWidth();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * w + x] = 0xff000000;
                } else {
                    pixels[y * w + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 将生成的二维码保存到sdcard或者手机的内存里面
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) {

        // For mac "AA:BB:CC:DD:EE:FF", the file is <external
        // storage>/norvoro/qr_file/aabbccddeeff.png, so saving the same device again overwrites
        // that file.
        filePath = Environment
                .getExternalStorageDirectory().getPath()
                + "/norvoro/qr_file/"
                + mac.replace("-",
                "").replace(":", "")
                .toLowerCase()
                + ".png";
        File file = new File(filePath);

        /* 若文件所在的目录还不存在，则创建目录 */
        if (!file.getParentFile().exists()) {
            // mkdirs creates every missing directory on the path, not just the last one.
            file.getParentFile().mkdirs();
        }

        // 将图像保存到SD卡中
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The PNG format is lossless, so Android ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A null filePath tells the button handler that nothing was saved.
            filePath = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
            return;
        }

        try {
            // This also adds a copy to the system image store; a failure here is only logged, and
            // filePath stays set.
            MediaStore.Images.Media.insertImage(this.getContentResolver(),
                    file.getAbsolutePath(), "konkeQR.png", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知相册更新
        this.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + filePath)));
    }
}
