/*
 * Static helpers for network checks, an HTTP GET with short timeouts, and device identifiers such
 * as ANDROID_ID, the Wi-Fi MAC and a UUID stored in a file on external storage. isNetConnect
 * reports XMPP login state rather than link state.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtil {
    /**
     * Fixed path under external storage, shared by the read and save helpers.
     */
    private static String uuidFileName=Environment.getExternalStorageDirectory().getPath() + "/norvoro/uuid";

    private static String readUUIDFromFile(File f){
        if(f==null || !f.exists())
            return null;

        String result = null;
        FileInputStream fin = null;
        try{
            fin = new FileInputStream(f);
            // Reads the whole file in one call, sized by available(). Any read error is printed
            // and null is returned, as is a null or missing file.
            int length = fin.available();

            byte [] buffer = new byte[length];
            fin.read(buffer);
            result = new String(buffer, "UTF-8");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(fin != null)
            {
                try {
                    fin.close();
                } catch (Exception e) {}
            }
        }

        return result;
    }
    private static void saveUUIDToFile(File f, String uuid){
        if(f == null)
            return;

        FileOutputStream fos = null;
        try{
            // Missing parent directories are created first. An existing file is overwritten, not
            // appended to.
            if(!f.exists()){
                if(!f.getParentFile().exists()){
                    f.getParentFile().mkdirs();
                }
                f.createNewFile();
            }

            fos = new FileOutputStream(f);
            fos.write(uuid.getBytes("UTF-8"));
            fos.flush();

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(fos != null){
                try {
                    fos.close();
                } catch (Exception e) {}
            }
        }
    }

    private static String generateUUIDString() {
        return ""+UUID.randomUUID();
    }

    public static String getMacAddress(Context app) {
        // Returns the ANDROID_ID setting, not a hardware MAC address.
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network, or a null context, counts as not connected.
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isNetConnect(){
        // True only when XMPPUtil reports a login, so an online phone without an XMPP session
        // counts as offline here.
        if(XMPPUtil.isLogin()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * use httpclient doGet method to get msg
     * This method can config time out.
     */
    public static  String getContent(String url)throws Exception {
        //new instance a string StringBuilder for appending string
        StringBuilder s=new StringBuilder();
        //get httpclient object
        HttpClient client=new DefaultHttpClient();
        //obtain the connection parameters
        HttpParams params=client.getParams();
        //timeout for obtaining a connection from the connection manager
        ConnManagerParams.setTimeout(params, 1000);
        //connect and socket read timeouts
        HttpConnectionParams.setConnectionTimeout(params, 2000);
        // Timeouts are 1000 ms to get a pooled connection, 2000 ms to connect and 2000 ms between
        // reads. Exceeding any of them throws to the caller.
        HttpConnectionParams.setSoTimeout(params, 2000);
        //new instance a get request
        HttpGet get=new HttpGet(HttpUtil.local(url));
        try {
        // get  Request
        HttpResponse response=client.execute(get);
        //set response parameters
        response.setParams(params);
        //get responseEntity
        HttpEntity e=response.getEntity();
        //judge the state
        if (e!=null) {
            BufferedReader bufferedReader=
                    new BufferedReader(new InputStreamReader(e.getContent(),"UTF-8"),8192);
            try {
            String line=null;
            //read a line then append to StringBuilder
            while ((line=bufferedReader.readLine())!=null) {
            // Lines are joined without separators, so "a\nb" comes back as "ab". A response with
            // no entity returns "".
            s.append(line);

            }
            } finally {
            bufferedReader.close();
            }
            }
            return s.toString();
        } finally {
            // Runs even when execute or reading throws, releasing the client's connections each
            // call.
            client.getConnectionManager().shutdown();
        }
    }




    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = mWiFiNetworkInfo.getState();
            // CONNECTING also counts as connected.
            if (wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    private static String getWifiMac(Context app) {
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info=wifi.getConnectionInfo();
        if(info!=null && info.getMacAddress()!=null){
            // When the reported MAC equals this fixed value, the wlan0 hardware address is read
            // instead.
            if ("02:00:00:00:00:00".equals(info.getMacAddress().trim())) {
                return getNewMac();
            }
            // Colons become dashes, so the format matches getNewMac.
            return info.getMacAddress().trim().replace(":","-");
        }
        return null;
    }

    private static String getNewMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")){
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a dash, and the trailing
                        // dash is removed afterwards. For example, bytes 0A,1B give "0A-1B".
                        res1.append(String.format("%02X-",b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String deviceUuidFactory(Context context) {
        // Serialized on the class so concurrent callers run the lookup one at a time.
        synchronized (NetUtil.class) {
            final String androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try{
                // The same ANDROID_ID always yields the same name-based UUID. If it equals this
                // fixed value, the telephony device ID is used instead, or a random UUID when that
                // is null.
                if (!"9774d56d682e549c".equals(androidId)) {
                    UUID deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    return ""+deviceUuid;
                } else {
                    final String deviceId=((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    UUID deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                    return ""+deviceUuid;
                }
            }catch(UnsupportedEncodingException e){
                throw new RuntimeException(e);
            }
        }
    }

}
