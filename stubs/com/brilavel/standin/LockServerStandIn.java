// Stand-in for the lock maker's server (a sign-in and device service), at https://<host>/ on port
// 443, where ServerUrls' bases point through the address setting (system property
// smartknorns.host, 127.0.0.1 when unset). It answers NoHttpUtil's form posts with the JSON text
// their callers read, and a refusal with an HTTP error status (NoHttpUtil's failure):
// - accounts: /xiaodi/user/register.action, /xiaodi/user/login.action -> [{"account","token"}]
//   (tokens are handed out, not checked);
// - locks: /xiaodi/lockinfo/offlineLockSync.action (AddDevice records a lock for its manager),
//   /xiaodi/home/showStandardPageItem.action (the account's locks, as LockInfo reads them);
// - a user's way to open (upUserOpenType: "2" shake to open), in the lock info as usOpenType and
//   useropentype;
// - the newest lock firmware the maker published for a lock's type (getLockTwoVersion, as
//   UpdateVer reads it; [] when none is: publish(...));
// - a lock's users, fingerprints and temporary passwords: saveUserLockRelation and
//   getaccountListBylockseq, saveFingerInfo, getUserFingerList, getLockFingerList and
//   getFingerAlarmUserList, insertTempLockPwd and distributeAuthToMate (hands one stored password
//   out);
// - a user's validity period (updateUserTimeSet; a new user has the default one), in the users list
//   as usertimeset.
// Its certificate (stubs/ssl/lockserver.p12, for 127.0.0.1) becomes the phone's trusted one for
// HTTPS, as a user installs a CA on a phone. State lives while it runs.
package com.brilavel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockServerStandIn {

    public static final int PORT = 443;

    private static LockServerStandIn running;

    private final HttpsServer https;
    private final Map<String, String> passwords = new HashMap<>();
    /** The locks by their mac ("AA:BB:CC:DD:EE:10"), each as LockInfo reads it plus its lists */
    private final Map<String, JSONObject> locks = new LinkedHashMap<>();
    private int nextFingerId = 1;
    /** The firmware the lock maker published, by lock type (metertype) */
    private final Map<String, JSONObject> releases = new HashMap<>();

    private LockServerStandIn(HttpsServer https) {
        this.https = https;
    }

    /** Starts the server at the setting's host, once; later calls keep the running one. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        char[] password = CloudStandIn.KEY_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/ssl/lockserver.p12"))) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("lockserver", keys.getCertificate("lockserver"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(PlugStandIn.host()), PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        final LockServerStandIn server = new LockServerStandIn(https);
        https.createContext("/", server::handle);
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        running = server;
    }

    /** The lock maker publishes a firmware for a lock type, dated yyyyMMdd (its version "<type>_<date>"). */
    public static synchronized void publish(String type, String date) throws Exception {
        synchronized (running) {
            running.releases.put(type, new JSONObject().put("appVersion", type + "_" + date).put("item1", type)
                    .put("appUrl", "http://" + PlugStandIn.host() + "/lock/" + type + "app" + date + ".zip"));
        }
    }

    /** A lock's users as getaccountListBylockseq lists them, each with its usertimeset */
    public static synchronized JSONArray users(String lockmac) throws Exception {
        return new JSONArray(running.answer("getaccountListBylockseq.action", Map.of("lockseq", lockmac)));
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = WebStandIn.form(exchange);
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        byte[] body = (answer == null ? "refused" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 409 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The answer to one call, null to refuse it */
    synchronized String answer(String action, Map<String, String> form) throws Exception {
        String account = form.get("account");
        JSONObject lock = locks.get(first(form, "lockmac", "lockMac", "lockseq"));
        switch (action) {
            case "register.action":
                if (passwords.containsKey(account)) {
                    return null;
                }
                passwords.put(account, form.get("password"));
                return signedIn(account);
            case "login.action":
                return form.get("password") != null && form.get("password").equals(passwords.get(account)) ? signedIn(account) : null;
            case "offlineLockSync.action":
                if (lock != null && !lock.getString("manageaccount").equals(account)) {
                    return null;
                }
                if (lock == null) {
                    lock = new JSONObject().put("users", new JSONArray()).put("fingers", new JSONArray())
                            .put("temppasswords", new JSONArray()).put("lockWifistate", 0);
                    locks.put(form.get("lockmac"), lock);
                }
                lock.put("lockmac", form.get("lockmac")).put("lockname", form.get("lockname"))
                        .put("manageaccount", account).put("manageaccountname", form.get("accountName"))
                        .put("channelpassword", form.get("channelpwd")).put("metertype", form.get("metertype"))
                        .put("deviceType", form.get("metertype")).put("softwareVersion", form.get("softwareVersion"))
                        .put("lockLat", form.get("lockLatitude")).put("lockLon", form.get("lockLongitude"))
                        .put("time", form.get("time"));
                addUser(lock, account, form.get("accountName"));
                return new JSONArray().put(lockInfo(lock)).toString();
            case "showStandardPageItem.action":
                JSONArray mine = new JSONArray();
                for (JSONObject each : locks.values()) {
                    if (user(each, account) != null) {
                        // the user's way to open, also under the name the open command reads it by
                        String openType = user(each, account).optString("usOpenType", "0");
                        mine.put(lockInfo(each).put("usOpenType", openType).put("useropentype", openType));
                    }
                }
                return mine.toString();
            case "upUserOpenType.action":
                if (lock == null || user(lock, account) == null) {
                    return null;
                }
                return new JSONArray().put(user(lock, account).put("usOpenType", form.get("opentype"))).toString();
            case "saveUserLockRelation.action":
                if (lock == null || !lock.getString("manageaccount").equals(form.get("manageaccount"))) {
                    return null;
                }
                return new JSONArray().put(addUser(lock, account, form.get("nickname"))).toString();
            case "getaccountListBylockseq.action":
                return lock == null ? null : lock.getJSONArray("users").toString();
            case "saveFingerInfo.action":
                if (lock == null || user(lock, form.get("fingerAccount")) == null) {
                    return null;
                }
                JSONObject finger = new JSONObject().put("fingerId", String.valueOf(nextFingerId++))
                        .put("fingerLockId", form.get("fingerLockId")).put("fingerName", form.get("fingerName"))
                        .put("fingerType", "1").put("userAccont", form.get("fingerAccount"))
                        .put("manageAccount", lock.getString("manageaccount")).put("lockSeq", lock.getString("lockmac"))
                        .put("deleteState", "0");
                lock.getJSONArray("fingers").put(finger);
                return new JSONArray().put(finger).toString();
            case "getUserFingerList.action":
                if (lock == null) {
                    return null;
                }
                JSONArray byUser = new JSONArray();
                JSONArray users = lock.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    JSONArray own = new JSONArray();
                    JSONArray fingers = lock.getJSONArray("fingers");
                    for (int j = 0; j < fingers.length(); j++) {
                        if (fingers.getJSONObject(j).getString("userAccont").equals(user.getString("useraccount"))) {
                            own.put(fingers.getJSONObject(j).put("fingerNum", String.valueOf(own.length() + 1)).put("userName", user.getString("nickname")));
                        }
                    }
                    byUser.put(new JSONObject().put("fingerAccount", user.getString("useraccount"))
                            .put("fingerAccountName", user.getString("nickname")).put("fingerList", own));
                }
                return byUser.toString();
            case "getLockFingerList.action":
                // the lock's fingerprints, or one user's (fingerAccount), as TimePeriodUpdate reads them
                if (lock == null) {
                    return null;
                }
                JSONArray listed = new JSONArray();
                JSONArray all = lock.getJSONArray("fingers");
                for (int i = 0; i < all.length(); i++) {
                    if (!form.containsKey("fingerAccount") || all.getJSONObject(i).getString("userAccont").equals(form.get("fingerAccount"))) {
                        listed.put(all.getJSONObject(i));
                    }
                }
                return listed.toString();
            case "updateUserTimeSet.action":
                // the user's validity period, which getaccountListBylockseq then lists
                if (lock == null || user(lock, account) == null) {
                    return null;
                }
                return new JSONArray().put(user(lock, account).put("usertimeset", form.get("timeset"))).toString();
            case "getFingerAlarmUserList.action":
                // no finger is set to raise an alarm: nothing here stores such a relation
                return lock == null ? null : new JSONArray().toString();
            case "insertTempLockPwd.action":
                if (lock == null) {
                    return null;
                }
                for (String code : form.get("msgCodeList").split("\\|")) {
                    lock.getJSONArray("temppasswords").put(code);
                }
                return new JSONArray().put(lockInfo(lock).getString("lockTemppassNum")).toString();
            case "getLockTwoVersion.action":
                if (lock == null) {
                    return null;
                }
                JSONObject release = releases.get(lock.optString("metertype"));
                return (release == null ? new JSONArray() : new JSONArray().put(release)).toString();
            case "distributeAuthToMate.action":
                if (lock == null || lock.getJSONArray("temppasswords").length() == 0) {
                    return null;
                }
                return String.valueOf(lock.getJSONArray("temppasswords").remove(0));
            default:
                return null;
        }
    }

    private static String first(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
        }
        return null;
    }

    private static String signedIn(String account) throws Exception {
        return new JSONArray().put(new JSONObject().put("account", account)
                .put("token", UUID.randomUUID().toString().replace("-", ""))).toString();
    }

    private static JSONObject user(JSONObject lock, String account) throws Exception {
        JSONArray users = lock.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("useraccount").equals(account)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject addUser(JSONObject lock, String account, String nickname) throws Exception {
        JSONObject user = user(lock, account);
        if (user == null) {
            user = new JSONObject().put("useraccount", account)
                    .put("usertimeset", "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31");
            lock.getJSONArray("users").put(user);
        }
        return user.put("nickname", nickname == null ? account : nickname);
    }

    /** The lock as LockInfo reads it, its counts from its lists */
    private static JSONObject lockInfo(JSONObject lock) throws Exception {
        JSONObject info = new JSONObject(lock.toString());
        info.remove("users");
        info.remove("fingers");
        info.remove("temppasswords");
        JSONArray fingers = lock.getJSONArray("fingers");
        int managers = 0;
        for (int i = 0; i < fingers.length(); i++) {
            managers += fingers.getJSONObject(i).getString("userAccont").equals(lock.getString("manageaccount")) ? 1 : 0;
        }
        return info.put("phoneuserdnum", lock.getJSONArray("users").length())
                .put("phoneunuserdnum", String.valueOf(lock.getJSONArray("users").length() - 1))
                .put("fingeruserdnum", fingers.length()).put("fingerunuserdnum", managers)
                .put("lockTemppassNum", String.valueOf(lock.getJSONArray("temppasswords").length()));
    }
}
