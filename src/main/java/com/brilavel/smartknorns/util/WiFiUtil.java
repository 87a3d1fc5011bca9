/*
 * Joins a named Wi-Fi access point through Android's network-request API on API 29 and later,
 * preferring a 5 GHz match from the last scan over a 2.4 GHz one. When a password is given, no
 * request is made; instead a background thread sets the shared isWiFiConnected flag after ten
 * seconds, and isWaiting stops a second timer from starting. Otherwise one request is made for a
 * single access point pinned by SSID and BSSID, and its callback logs the outcome and unregisters
 * on failure. For the SSIDs matched in the 2.4 GHz callback, the connection is dropped after three
 * seconds and switch2NullWiFi requests a fixed SSID for one second.
 */
package com.brilavel.smartknorns.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WiFiUtil {

    /**
     * Public flag cleared before each network request made here; within this class, only the
     * ten-second thread in the password path sets it to true.
     */
    public static boolean isWiFiConnected;
    /**
     * Keeps repeated password-path calls from starting more than one ten-second timer thread; the
     * thread clears it again when it finishes.
     */
    private static boolean isWaiting;

    /**
     * On API levels below 29 the method returns at once and does nothing. The context must be an
     * Activity because the 2.4 GHz callback posts work with runOnUiThread.
     */
    public static void switchWiFi(final Activity context, final String wifiName, final String password) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return;
            }

            // getScanResults returns the results of the last scan, so an access point missing from
            // that scan cannot be chosen, and an empty or null list ends the call with no request.
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            List<ScanResult> results_5g = new ArrayList<>();
            List<ScanResult> results_24g = new ArrayList<>();

            if (null != scanResultList && scanResultList.size() > 0) {

                for (ScanResult result : scanResultList) {

                    // Entries with an empty SSID are skipped before the comparison, so an empty
                    // wifiName never matches anything.
                    if (TextUtils.isEmpty(result.SSID)) {
                        continue;
                    }

                    // frequency is in MHz: a result at 2437 goes to the 2.4 GHz list and one at
                    // 5180 goes to the 5 GHz list, while anything from 3000 to 5000 inclusive is
                    // dropped.
                    if (result.SSID.equals(wifiName) && result.frequency < 3000) {
                        results_24g.add(result);
                    } else if (result.SSID.equals(wifiName) && result.frequency > 5000) {
                        results_5g.add(result);
                    }
                }

                // 密码不为空时不切换网络，10秒后标记为已连接
                if (!TextUtils.isEmpty(password)) {

                    // With a password, the first call starts the timer thread, and later calls
                    // during the ten seconds return without starting another.
                    if (!isWaiting) {

                        isWaiting = true;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                // The sleep runs on the new thread, not the caller's, so
                                // switchWiFi returns at once.
                                SystemClock.sleep(10 * 1000);
                                isWaiting = false;
                                isWiFiConnected = true;
                            }
                        }).start();
                    }

                    return;
                }

                // 优先连接5G频段的同名热点
                if (results_5g.size() > 0) {

                    // The loop breaks after the first entry for which a ConnectivityManager was
                    // obtained, so only one 5 GHz access point is requested.
                    for (final ScanResult scanResult : results_5g) {

                        WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
                        wifiNetworkSpecifierBuilder.setSsid(scanResult.SSID);
                        wifiNetworkSpecifierBuilder.setBssid(MacAddress.fromString(scanResult.BSSID));
                        // Matches the literal "WAP3" in the capabilities string; any other value
                        // gets a WPA2 passphrase. An empty password sets no passphrase.
                        if (!TextUtils.isEmpty(password) && scanResult.capabilities.contains("WAP3")) {
                            wifiNetworkSpecifierBuilder.setWpa3Passphrase(password);
                        } else if (!TextUtils.isEmpty(password)) {
                            wifiNetworkSpecifierBuilder.setWpa2Passphrase(password);
                        }
                        WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();

                        // Removing NET_CAPABILITY_INTERNET lets the request match a network
                        // without internet access; the specifier restricts the match to exactly
                        // this SSID and BSSID.
                        NetworkRequest networkRequest = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(wifiNetworkSpecifier)
                                .build();

                        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (connectivityManager != null) {

                            // Cleared before requesting; none of the callbacks below set it back
                            // to true.
                            isWiFiConnected = false;
                            // No timeout is passed here, unlike switch2NullWiFi, so the request
                            // stays open until the system calls one of the callbacks.
                            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {

                                @Override
                                public void onAvailable(Network network) {
                                    super.onAvailable(network);
                                    Log.d("AppWiFiUtil", "Wi-Fi切换成功 -> " + wifiName);
                                    // The callback stays registered so the requested network is
                                    // kept; it is unregistered once the network is lost.
                                }

                                @Override
                                public void onLost(Network network) {
                                    super.onLost(network);
                                    // Unregistering also releases the request, so a lost network
                                    // is not requested again.
                                    connectivityManager.unregisterNetworkCallback(this);
                                }

                                @Override
                                public void onUnavailable() {
                                    super.onUnavailable();

                                    Log.d("AppWiFiUtil", "Wi-Fi切换失败 -> " + wifiName);
                                    connectivityManager.unregisterNetworkCallback(this);
                                }
                            });

                            break;
                        }
                    }

                } else {

                    // Reached only when no 5 GHz match exists; the unconditional break at the end
                    // of the body means only the first 2.4 GHz entry is tried, even when no
                    // ConnectivityManager was obtained.
                    for (final ScanResult scanResult : results_24g) {

                        WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
                        wifiNetworkSpecifierBuilder.setSsid(scanResult.SSID);
                        wifiNetworkSpecifierBuilder.setBssid(MacAddress.fromString(scanResult.BSSID));
                        if (!TextUtils.isEmpty(password) && scanResult.capabilities.contains("WAP3")) {
                            wifiNetworkSpecifierBuilder.setWpa3Passphrase(password);
                        } else if (!TextUtils.isEmpty(password)) {
                            wifiNetworkSpecifierBuilder.setWpa2Passphrase(password);
                        }
                        WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();

                        NetworkRequest networkRequest = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(wifiNetworkSpecifier)
                                .build();

                        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (connectivityManager != null) {

                            isWiFiConnected = false;
                            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {

                                @Override
                                public void onAvailable(Network network) {
                                    super.onAvailable(network);
                                    Log.d("AppWiFiUtil", "Wi-Fi切换成功 -> " + wifiName);

                                    // For the SSIDs matched here, the connection is kept for three
                                    // seconds and then handed over to switch2NullWiFi; any other
                                    // 2.4 GHz network keeps its callback, and this callback has no
                                    // onLost handler.
                                    if ("0K_SP3".equals(scanResult.SSID) || scanResult.SSID.startsWith("KK-LIGHT_") || scanResult.SSID.startsWith("KK-BULB_")) {

                                        // Captures the callback, because inside the Runnable the
                                        // keyword this refers to the Runnable.
                                        final ConnectivityManager.NetworkCallback callback = this;
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {

                                                // The wait happens on a new thread so the callback
                                                // thread is not blocked; the rest is posted to the
                                                // Activity's UI thread.
                                                SystemClock.sleep(3 * 1000);
                                                context.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        // Unregistering first releases the current network
                                                        // before the next request is made.
                                                        connectivityManager.unregisterNetworkCallback(callback);
                                                        switch2NullWiFi(context);
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                }

                                @Override
                                public void onUnavailable() {
                                    super.onUnavailable();

                                    Log.d("AppWiFiUtil", "Wi-Fi切换失败 -> " + wifiName);
                                    connectivityManager.unregisterNetworkCallback(this);
                                }
                            });
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests a network with the fixed SSID below, pinned to the BSSID of the first cached scan
     * result, with a one-second timeout. Both outcomes unregister the callback, so nothing is held
     * afterwards. It does nothing when the scan list is empty, and it has no API-level check of
     * its own, so callers must already run on API 29 or higher.
     */
    public static void switch2NullWiFi(final Activity context) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return;
        }

        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (null != scanResultList && scanResultList.size() > 0) {

            WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
            wifiNetworkSpecifierBuilder.setSsid("e36778377048e0a6");
            // The BSSID comes from whichever access point is listed first in the scan results,
            // whatever its SSID.
            wifiNetworkSpecifierBuilder.setBssid(MacAddress.fromString(scanResultList.get(0).BSSID));
            WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();

            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                isWiFiConnected = false;
                // The 1000 ms timeout makes the system call onUnavailable if no matching network
                // appears within a second.
                connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);

                        // Unregistering as soon as the network is available also releases it.
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();

                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }, 1000);
            }
        }
    }

}
