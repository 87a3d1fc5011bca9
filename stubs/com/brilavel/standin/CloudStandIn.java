// Stand-in for the maker's cloud (a server that relays commands to the plugs), on the host the
// setting (system property smartknorns.host) names, 127.0.0.1 when unset:
// - SSL (SSLMINAPORT 50003, MinaSSLUtil): one JSON request line {"method":..,"params"/"data":..},
//   answered with {"res":{"method":..,"code":..[,"des":..]},"datalist":..} and the connection
//   closed: the accounts (sendcheckcode, checkcode, register, doLogin, getUserInfo (its points:
//   the account's credits, WebStandIn's), updatePwdNew, updateNickname, updateUserSex,
//   updateBirthday, uploadImage: the code is the new value) and
//   the user's stored lists (uploadDevice/downDevice, uploadShortcutDevice/downShortcutDevice,
//   saveShortcutGroup/downShortcutGroup, uploadLabelList/downloadLabelList,
//   uploadScene/downloadScene, uploadRemoteControl/downloadRemoteControl,
//   uploadLinkage/downLinkage, getLastUploadTime). Server keys: stubs/ssl/*.p12.
// - Mina text lines (MINAPORT 9123, MinaUtil): "<command>:<Base64 of the JniC cipher>" (plain
//   Base64 for getDevicesVersion, getUpdateDescription and saveIsLinkageNeedPush), answered with
//   one line the same way.
//   The cloud's own: getAuthState (the device's state, asked of it with "check%state"; "offline",
//   or "noauth" off the user's lists), mainBind and mainBindNew (a camera, lock or newly configured
//   device bound to the user), getDevicesVersion (each device's updateDescription), getUpdateDescription for no device ("00-00-00-00-00-00":
//   the firmware the maker published for the module) or a camera's kind, getCameraPx (a running camera's
//   resolution, from the camera SDK's stand-in), getAllDevAuth (the user's authority on
//   each device), the push settings of a device's notifications (getBaiduPushStatus,
//   updateBaiduPushStatus, getPushTimer, savePushTimer: on/off and time window by device and
//   type, unless the device keeps them and answers; a lock's on/off is its records',
//   getSmartLockPushTimer gives both for its screen),
//   saveIsLinkageNeedPush (whether a linkage is pushed), synchroFriends/saveFriends (each phone's
//   devices) and getFriendsStatusNew (their states and modules, from each device's heartbeat),
//   subscribeWeixinService, saveDevice (a phone's XMPP account, kept), queryVideoLoginHistory (a
//   camera's logins: each getAuthState for it, when, by which account, from which address),
//   voipYunTongXun (the account's phone-alert service for door sensors, paid in its credits).
//   Every other command of four '%' fields or more (a device's "wan_phone%<mac>%...", a linkage
//   rule for the devices its conditions name) is relayed over UDP and the first answer
//   sent back, its head "wan_device" made the cloud's "wan_server". Its own lines to devices:
//   "wan_phone%<mac>%<pwd>%check%state" (answered "...%<state>%state_ack") and
//   "...%version#versioncontent%updateDescription".
// - UDP (45398, Smart1Thread's cloud route): an enciphered plug command datagram, relayed to the
//   plug the same way and its answer sent back ("wan_server" too).
// - HTTP (8080): /LoginValidate/check.do (MainActivity's login check), {"status":"success"|"fail"};
//   the old widget's switch, /KOAuthDemeter/KInter/operationSwitch (relay) and operatNightlight
//   (light): the switch relayed to the user's device, answered with its new state; and the web
//   services of WebStandIn, also on port 80.
// - XMPP (5222, XMPPUtil): a real server, Debian's prosody, started as a child process with
//   in-band registration on the host's domain; it carries the chat between the phone's JID and
//   the plug's (see PlugStandIn.joinCloud). Started only by startXmpp().
// State lives while it runs. The check code that a real cloud would text to the phone is
// readable with getCheckCode(telephone).
package com.brilavel.standin;

import com.lib.funsdk.support.FunSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import smartplug.JniC;

public class CloudStandIn {

    public static final int MINA_PORT = 9123;
    public static final int SSL_PORT = 50003;
    public static final int UDP_PORT = 45398;
    public static final int HTTP_PORT = 8080;
    public static final int XMPP_PORT = 5222;
    static final String KEY_PASSWORD = "KEYSTORE_PASSWORD";

    private static final class User {
        String userid;
        String mobilenum;
        String pwd;
        String nickname;
        String sex;
        String birthday = " ";
        String imageData = Base64.getEncoder().encodeToString(WebStandIn.png(0x9e9e9e));
        String imageType = "png";
        final Map<String, Object> stored = new HashMap<>();
        String lastUpload = "";
        final Set<String> bound = new HashSet<>();
        boolean weixin;
        /** The door sensor's phone-alert service: its switch, and while subscribed its start and end */
        String alertSwitch = "open";
        Date alertBegin, alertEnd;

        /**
         * The user's device with this mac from the stored device lists (a shortcut's mac may
         * carry more, "camera#mac#pwd#10", "mac#node"...), an empty one for a bound camera.
         */
        JSONObject device(String mac) {
            for (String kind : new String[] {"Device", "ShortcutDevice"}) {
                JSONArray list = (JSONArray) stored.get(kind);
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject device = list.optJSONObject(i);
                    if (device != null && java.util.Arrays.asList(device.optString("deviceMac").split("#")).contains(mac)) {
                        return device;
                    }
                }
            }
            return bound.contains(mac) ? new JSONObject() : null;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Set<String> phones = new HashSet<>();
    /** Push settings by "<device>%<type>": on or off ("open"/"close"), and the time window "<open>#<close>#<repeat>" */
    private final Map<String, String> pushStates = new HashMap<>();
    private final Map<String, String> pushWindows = new HashMap<>();
    /** Whether a linkage's firing is pushed, by linkage number: its last "linkage_needPush" line */
    private final Map<String, String> linkagePushes = new HashMap<>();
    /** The firmware the maker published, by module ("smartdoor"...): {version, note} */
    private final Map<String, String[]> firmware = new HashMap<>();
    /** Each phone's friend devices (the devices it shows), by the phone's mac */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** Each camera's logins, newest first, "<time>&<account>&<address>", by its serial number */
    private final Map<String, java.util.LinkedList<String>> cameraLogins = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private final ServerSocket minaSocket;
    private final SSLServerSocket sslSocket;
    private final HttpServer http;
    private final DatagramSocket udpSocket;
    /** The maker's web services: adverts, the address check, the shop's orders, releases */
    public final WebStandIn web = new WebStandIn();
    private Process xmpp;
    private File xmppDir;

    private CloudStandIn(ServerSocket minaSocket, SSLServerSocket sslSocket, HttpServer http, DatagramSocket udpSocket) {
        this.minaSocket = minaSocket;
        this.sslSocket = sslSocket;
        this.http = http;
        this.udpSocket = udpSocket;
    }

    /** Starts the Mina, SSL and HTTP services on their ports at the setting's host. */
    public static CloudStandIn start() throws Exception {
        LockServerStandIn.start();
        InetAddress host = InetAddress.getByName(PlugStandIn.host());
        ServerSocket mina = new ServerSocket();
        mina.setReuseAddress(true);
        mina.bind(new InetSocketAddress(host, MINA_PORT));
        SSLServerSocket ssl = bind(() -> (SSLServerSocket) sslContext().getServerSocketFactory()
                .createServerSocket(SSL_PORT, 50, host));
        ssl.setWantClientAuth(true);
        HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        DatagramSocket udp = bind(() -> new DatagramSocket(UDP_PORT, host));
        final CloudStandIn cloud = new CloudStandIn(mina, ssl, http, udp);
        http.createContext("/LoginValidate/check.do", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] nv = pair.split("=", 2);
                if (nv.length == 2) {
                    form.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
                }
            }
            String status;
            synchronized (cloud) {
                User user = cloud.users.get(form.get("mobilenum"));
                status = user != null && user.pwd.equals(form.get("pwd")) ? "success" : "fail";
            }
            respond(exchange, "{\"status\":\"" + status + "\"}");
        });
        http.createContext("/KOAuthDemeter/KInter/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith("/operationSwitch") && !path.endsWith("/operatNightlight")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            try {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                respond(exchange, cloud.operateSwitch(path.endsWith("/operationSwitch") ? "relay" : "light", request));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        cloud.web.accounts = cloud;
        cloud.web.start(http);
        http.start();
        cloud.serve(mina, false);
        cloud.serve(ssl, true);
        cloud.serveUdp();
        return cloud;
    }

    /**
     * Binds a service's port, waiting while the system has lent it to one of the app's own sockets:
     * the SSL and UDP ports lie in the system's ephemeral range.
     */
    private static <T> T bind(Callable<T> socket) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return socket.call();
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * The start command: java com.brilavel.standin.CloudStandIn [plug mac ...] (with
     * -Dsmartknorns.host=127.0.0.1) starts the cloud, its XMPP server and a plug for each mac,
     * logged in to the cloud, until the process is ended.
     */
    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = start();
        cloud.startXmpp();
        for (String mac : args) {
            PlugStandIn.start(mac, PlugStandIn.PORT).joinCloud(XMPP_PORT);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        Thread.currentThread().join();
    }

    public void stop() {
        LockServerStandIn.stop();
        try {
            minaSocket.close();
            sslSocket.close();
            udpSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        http.stop(0);
        web.stop();
        stopXmpp();
    }

    /** The maker publishes a firmware for a module (the answer to its updateDescription for no device or a camera's kind). */
    public synchronized void publishFirmware(String module, String version, String note) {
        firmware.put(module, new String[] {version, note});
    }

    /** The check code sent for this telephone by sendcheckcode, null before one. */
    public synchronized String getCheckCode(String telephone) {
        return checkCodes.get(telephone);
    }

    /**
     * Starts prosody on the XMPP port with a throw-away configuration and data folder, serving the
     * host as its domain with in-band registration, and waits until it listens.
     */
    public void startXmpp() throws Exception {
        try (Socket probe = new Socket(PlugStandIn.host(), XMPP_PORT)) {
            throw new IOException("the XMPP port " + XMPP_PORT + " is already served");
        } catch (java.net.ConnectException free) {
            // nothing listens there yet
        }
        xmppDir = Files.createTempDirectory("cloudstandin-xmpp").toFile();
        File config = new File(xmppDir, "prosody.cfg.lua");
        String dir = xmppDir.getAbsolutePath();
        Files.write(config.toPath(), ("run_as_root = true\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\n"
                + "data_path = \"" + dir + "\"\n"
                + "interfaces = { \"" + PlugStandIn.host() + "\" }\n"
                + "c2s_ports = { " + XMPP_PORT + " }\n"
                + "s2s_ports = { }\n"
                + "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\"; \"register\" }\n"
                + "modules_disabled = { \"s2s\" }\n"
                + "allow_registration = true\n"
                + "min_seconds_between_registrations = 0\n"
                + "c2s_require_encryption = false\n"
                + "allow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\n"
                + "log = { info = \"" + dir + "/prosody.log\" }\n"
                + "VirtualHost \"" + PlugStandIn.host() + "\"\n").getBytes(StandardCharsets.UTF_8));
        xmpp = new ProcessBuilder("prosody", "-F", "--config", config.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(xmppDir, "prosody.out")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket(PlugStandIn.host(), XMPP_PORT)) {
                return;
            } catch (IOException e) {
                if (!xmpp.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        throw new IOException("prosody did not start, see " + xmppDir);
    }

    public void stopXmpp() {
        if (xmpp != null) {
            xmpp.destroy();
            try {
                xmpp.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            xmpp = null;
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(xmppDir.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("user.dir"), "stubs/ssl");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "serverkeystore.p12"))) {
            keys.load(in, KEY_PASSWORD.toCharArray());
        }
        try (InputStream in = new FileInputStream(new File(dir, "servertruststore.p12"))) {
            trust.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void serve(final ServerSocket server, final boolean json) {
        Thread accept = new Thread("CloudStandIn-" + server.getLocalPort()) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread(() -> handle(client, json)).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private void handle(Socket client, boolean json) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String answer = json ? answerJson(new JSONObject(line)).toString() : answerMina(line, s.getInetAddress());
            if (answer != null) {
                out.print(answer + "\n");
                out.flush();
            } else if (!json) {
                // no answer: the connection stays until the app gives up on it (its own timeout)
                s.setSoTimeout(60000);
                in.read();
            }
        } catch (java.net.SocketTimeoutException e) {
            // the app never closed it
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- Mina and UDP: plug commands relayed to the plug ----

    private void serveUdp() {
        Thread receive = new Thread("CloudStandIn-udp") {
            @Override
            public void run() {
                JniC jniC = new JniC();
                byte[] buf = new byte[2048];
                while (!udpSocket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        udpSocket.receive(packet);
                        String reply = relay(jniC.AnalyzeRecvData(buf, packet.getLength()));
                        if (reply != null) {
                            byte[] data = jniC.PackageSendData(reply, reply.length());
                            udpSocket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
                        }
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        receive.setDaemon(true);
        receive.start();
    }

    private String answerMina(String line, InetAddress from) throws Exception {
        String push = pushSetting(line);
        if (push != null) {
            return push;
        }
        if (LockStandIn.isCloudQuery(line)) {
            return LockStandIn.answerCloud(line);
        }
        int colon = line.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String command = line.substring(0, colon);
        byte[] data = Base64.getDecoder().decode(line.substring(colon + 1).trim());
        // these come in plain Base64 and are answered so
        boolean plain = "getDevicesVersion".equals(command) || "getUpdateDescription".equals(command)
                || "saveIsLinkageNeedPush".equals(command) || "querySmartLockRecords".equals(command);
        String text = plain ? new String(data, StandardCharsets.UTF_8) : new JniC().AnalyzeRecvData(data, data.length);
        String[] fields = text.split("%");
        String reply;
        switch (command) {
            case "saveDevice":
                synchronized (this) {
                    phones.add(text);
                }
                return null;
            case "synchroFriends":
            case "saveFriends":
                // "<phoneMac>_<mac>,<mac>...": the phone's whole list, or one more device
                String[] phoneAndMacs = text.split("_", 2);
                synchronized (this) {
                    Set<String> macs = friends.computeIfAbsent(phoneAndMacs[0], phone -> new java.util.LinkedHashSet<>());
                    if (command.equals("synchroFriends")) {
                        macs.clear();
                    }
                    for (String mac : phoneAndMacs.length < 2 ? new String[0] : phoneAndMacs[1].split(",")) {
                        if (!mac.isEmpty()) {
                            macs.add(mac);
                        }
                    }
                }
                return null;
            case "getFriendsStatusNew":
                reply = "wan_server%" + fields[1] + "%nopassword%" + friendsStatus(fields[1]) + "%friend_ack";
                break;
            case "getAuthState":
                reply = "wan_device%" + fields[1] + "%" + authState(fields[1], fields[2], from) + "%relay_auth_rsp";
                break;
            case "queryVideoLoginHistory":
                // "wan_phone%<sn>%<pwd>%<first>%vd_loginHistory_req"
                reply = "wan_device%" + fields[1] + "%" + fields[2] + "%" + loginHistory(fields[1], Integer.parseInt(fields[3]))
                        + "%vd_loginHistory_rsp";
                break;
            case "mainBind":
                reply = "wan_device%" + fields[1] + "%" + bind(fields[1], fields[2]) + "%main_bind_rsp";
                break;
            case "mainBindNew":
                // a device the config flow added: "wan_phone%<mac>%<key>%<phone>%<userid>%main_bind_new_req"
                reply = "wan_device%" + fields[1] + "%" + bind(fields[1], fields[4]) + "%main_bind_new_rsp";
                break;
            case "subscribeWeixinService":
                reply = "wan_device%" + fields[1] + "%" + subscribeWeixin(fields[1], fields[2]) + "%subscribeWeixinService_rsp";
                break;
            case "voipYunTongXun":
                // the door sensor's phone-alert service: "wan_phone%<userid>%mc%check|open|close|open#<years>%voip_req"
                reply = "wan_device%" + fields[1] + "%mc%" + phoneAlert(fields[1], fields[3]) + "%voip_rsp";
                break;
            case "getDevicesVersion":
                reply = devicesVersion(fields[1].split("#"));
                break;
            case "getUpdateDescription":
                // "00-00-00-00-00-00" names no device: the maker's newest firmware for the module; so
                // does a camera's kind ("camera720", "camera1080")
                reply = fields[1].equals("00-00-00-00-00-00") || fields[3].startsWith("camera") ? published(fields) : relay(text);
                break;
            case "getCameraPx":
                // "wan_phone%<sn>%nopassword%check%getCameraPx": the running camera's resolution, by its model
                FunSupport.Camera camera = FunSupport.getInstance().reachable(fields[1]);
                reply = camera == null ? null : "wan_device%" + fields[1] + "%" + fields[2] + "%" + (camera.code == 80 ? "720" : "1080")
                        + "%getCameraPx_ack";
                break;
            case "getSmartLockPushTimer":
                reply = lockPushSettings(fields[1], fields[2]);
                break;
            case "getAllDevAuth":
                reply = "wan_device%" + fields[1] + "%" + deviceAuth(fields[1], fields[2].split("#")) + "%auth_rsp";
                break;
            case "saveIsLinkageNeedPush":
                // "wan%<linkage>%<y|n>%<name>%<phone>%linkage_needPush"
                synchronized (this) {
                    linkagePushes.put(fields[1], text);
                }
                reply = text.substring(0, text.lastIndexOf('%')) + "%linkage_push_ack";
                break;
            default:
                // a device's own command (records, firmware description, a linkage rule the devices
                // in its conditions keep...): the device answers
                reply = fields.length < 4 ? null : relay(text);
                break;
        }
        if (reply == null) {
            return null;
        }
        byte[] answer = plain ? reply.getBytes(StandardCharsets.UTF_8) : new JniC().PackageSendData(reply, reply.length());
        return Base64.getEncoder().encodeToString(answer);
    }

    /**
     * The push settings of a device's notifications: on or off
     * ("wan_phone%<mac>%<pwd>%check|open|close[%<type>]%push_request" -> "...%<state>[%<type>]%push_ack")
     * and the time window ("...%<type>#check%check_push_timer_req" ->
     * "...%<type>#<open>#<close>#<repeat>%check_push_timer_resp";
     * "...%<type>#<open>#<close>#<repeat>#set|unset%push_timer_req" -> "...%push_timer_resp"). A
     * device that keeps its own (a kit hub its nodes' arming) answers them; for the others the
     * cloud keeps them, by device and type. Null for other lines and for a lock's own push state,
     * which its records keep (LockStandIn).
     */
    private String pushSetting(String line) throws IOException {
        int colon = line.indexOf(':');
        String command = colon < 0 ? "" : line.substring(0, colon);
        if (!java.util.Arrays.asList("getBaiduPushStatus", "updateBaiduPushStatus", "getPushTimer", "savePushTimer")
                .contains(command)) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(line.substring(colon + 1).trim());
        String text = new JniC().AnalyzeRecvData(data, data.length);
        String[] fields = text.split("%");
        if (fields.length < 5 || (fields.length > 5 && fields[4].startsWith("smartLock"))) {
            return null;
        }
        String reply = relay(text);
        if (reply == null) {
            reply = keptPushSetting(command, fields);
        }
        return Base64.getEncoder().encodeToString(new JniC().PackageSendData(reply, reply.length()));
    }

    /** The push setting the cloud keeps for the device and type: "open" and "all" day until set. */
    private synchronized String keptPushSetting(String command, String[] fields) {
        String head = "wan_device%" + fields[1] + "%" + fields[2] + "%";
        if (command.endsWith("PushTimer")) {
            String[] window = fields[3].split("#");
            String key = fields[1] + "%" + window[0];
            if (command.equals("getPushTimer")) {
                return head + window[0] + "#" + pushWindows.getOrDefault(key, "all#all#0") + "%check_push_timer_resp";
            }
            pushWindows.put(key, ("set".equals(window[4]) ? window[1] + "#" + window[2] : "all#all") + "#" + window[3]);
            return head + fields[3] + "%push_timer_resp";
        }
        String type = fields.length > 5 ? fields[4] : "";
        String key = fields[1] + "%" + type;
        if (!fields[3].equals("check")) {
            pushStates.put(key, fields[3]);
        }
        return head + pushStates.getOrDefault(key, "open") + (type.isEmpty() ? "" : "%" + type) + "%push_ack";
    }

    /**
     * A lock's push settings screen ("wan_phone%<mac>%<pwd>%check%smartLock"): for its open and
     * alarm pushes the on/off its records keep (LockStandIn) and the time window kept here, as
     * {"smartLock":<state>,"smartLockTime":"...%smartLock#<open>#<close>#<repeat>%...",
     * "smartLockAlarm":..,"smartLockAlarmTime":..}; null when no lock of that mac runs.
     */
    private String lockPushSettings(String mac, String pwd) throws Exception {
        String check = "wan_phone%" + mac + "%" + pwd + "%check%smartLock%push_request";
        String records = LockStandIn.answerCloud("getBaiduPushStatus:" + Base64.getEncoder()
                .encodeToString(new JniC().PackageSendData(check, check.length())));
        if (records == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(records);
        String state = new JniC().AnalyzeRecvData(data, data.length).split("%")[3].split("#")[1];
        JSONObject settings = new JSONObject();
        synchronized (this) {
            for (String type : new String[] {"smartLock", "smartLockAlarm"}) {
                settings.put(type, state).put(type + "Time", "wan_device%" + mac + "%" + pwd + "%" + type + "#"
                        + pushWindows.getOrDefault(mac + "%" + type, "all#all#0") + "%check_push_timer_resp");
            }
        }
        return settings.toString();
    }

    /** The newest firmware published for the module "<module>#<content>": "##<version>#<note>", "###nothing" for none. */
    private synchronized String published(String[] fields) {
        String[] release = firmware.get(fields[3].split("#")[0]);
        return "wan_device%" + fields[1] + "%" + fields[2] + "%##" + (release == null ? "#nothing" : release[0] + "#" + release[1])
                + "%updateDescription_ack";
    }

    /** "<mac>&y" for each device the user holds, "<mac>&n" for one not on the user's lists. */
    private synchronized String deviceAuth(String userid, String[] macs) {
        User user = byId(userid);
        StringBuilder auth = new StringBuilder();
        for (String mac : macs) {
            if (mac.isEmpty()) {
                continue;
            }
            auth.append(auth.length() == 0 ? "" : "#").append(mac).append(user != null && user.device(mac) != null ? "&y" : "&n");
        }
        return auth.toString();
    }

    /**
     * The device's state as it reports it ("wan_phone%mac%pwd%check%state"), "offline" when it
     * does not answer, "noauth" when the device is not the user's. A camera's opening by the user
     * is kept as a login.
     */
    private String authState(String mac, String userid, InetAddress phone) throws IOException {
        JSONObject device;
        synchronized (this) {
            User user = byId(userid);
            device = user == null ? null : user.device(mac);
            if (device != null && device.optInt("deviceType", device.optInt("devType")) == 10) {
                cameraLogins.computeIfAbsent(mac, sn -> new java.util.LinkedList<>()).addFirst(
                        new SimpleDateFormat("yyyy/MM/dd-HH-mm").format(new Date()) + "&" + user.mobilenum + "&" + phone.getHostAddress());
            }
        }
        if (device == null) {
            return "noauth";
        }
        String reply = relay("wan_phone%" + mac + "%" + device.optString("devicePwd", device.optString("devPassswd"))
                + "%check%state");
        String[] fields = reply == null ? new String[0] : reply.split("%");
        return fields.length == 5 && fields[4].equals("state_ack") ? fields[3] : "offline";
    }

    /**
     * The phone's friend devices as MsgParseUtil.dealFriendsData reads them,
     * "<mac>&<state>&<share>&<module>&...#...": each device asked its heartbeat, the state its first
     * field ("offline" when it does not answer), the modules in its slots (not its USB or UART port).
     * Devices are not shared between users here ("no").
     */
    private String friendsStatus(String phone) {
        java.util.List<String> macs;
        synchronized (this) {
            macs = new java.util.ArrayList<>(friends.getOrDefault(phone, new HashSet<>()));
        }
        return String.join("#", macs.parallelStream().map(mac -> {
            JSONObject device;
            synchronized (this) {
                device = storedDevice(mac);
            }
            if (device != null && device.optInt("deviceType", device.optInt("devType")) == 10) {
                // a camera is reached through its own SDK, not this relay: left out
                return null;
            }
            String reply = null;
            try {
                reply = relay("wan_phone%" + mac + "%" + (device == null ? "nopassword"
                        : device.optString("devicePwd", device.optString("devPassswd"))) + "%"
                        + new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()) + "%heart");
            } catch (IOException e) {
                // no answer: offline
            }
            String[] fields = reply == null ? new String[0] : reply.split("%");
            if (fields.length != 5 || !fields[4].equals("hack")) {
                return mac + "&offline&no";
            }
            StringBuilder entry = new StringBuilder(mac + "&" + fields[3].split("#")[0] + "&no");
            for (String value : fields[3].split("#")) {
                if (value.endsWith("_module") && !value.equals("usb_module") && !value.equals("uart_module")) {
                    entry.append('&').append(value);
                }
            }
            return entry.toString();
        }).filter(java.util.Objects::nonNull).collect(java.util.stream.Collectors.toList()));
    }

    /** Ten of the camera's logins from the first asked, newest first, '#' between them ("" for none). */
    private synchronized String loginHistory(String sn, int first) {
        java.util.List<String> logins = cameraLogins.getOrDefault(sn, new java.util.LinkedList<>());
        first = Math.max(0, Math.min(first, logins.size()));
        return String.join("#", logins.subList(first, Math.min(first + 10, logins.size())));
    }

    /**
     * The old widget's switch {"username","password","device_mac","key","devicePwd"}: for the
     * account's device, the switch ("relay" or "light") to the key's state relayed to the device,
     * answered {"status":"success","key":<the state it answers>}; {"status":"fail"} for a wrong
     * account, another's device or no answer.
     */
    private String operateSwitch(String kind, JSONObject request) throws Exception {
        String mac = request.optString("device_mac");
        synchronized (this) {
            User user = users.get(request.optString("username"));
            if (user == null || !user.pwd.equals(request.optString("password")) || user.device(mac) == null) {
                return "{\"status\":\"fail\"}";
            }
        }
        String reply = relay("wan_phone%" + mac + "%" + request.optString("devicePwd") + "%" + request.optString("key") + "%" + kind);
        String[] fields = reply == null ? new String[0] : reply.split("%");
        if (fields.length != 5 || !fields[4].equals(kind.equals("relay") ? "rack" : "lack")) {
            return "{\"status\":\"fail\"}";
        }
        return new JSONObject().put("status", "success").put("key", fields[3]).toString();
    }

    /** Binds a device to the user (a camera's or lock's main bind, a configured device's). */
    private synchronized String bind(String sn, String userid) {
        User user = byId(userid);
        if (user == null) {
            return "fail";
        }
        user.bound.add(sn);
        return "success";
    }

    /** "subscribe" subscribes the user to the Weixin service; another value asks "open" or "close". */
    private synchronized String subscribeWeixin(String userid, String value) {
        User user = byId(userid);
        if (user == null) {
            return "fail";
        }
        if (!value.equals("subscribe")) {
            return user.weixin ? "open" : "close";
        }
        user.weixin = true;
        return "success";
    }

    /**
     * The account's phone-alert service for its door sensors, at 20 credits a year: "check" tells
     * "<open|close>#<switch>#<userid>#<mobile>#<credits>[#<start>#<end>]" (yyyy-MM-dd-HH-mm-ss, once
     * subscribed), "open"/"close" sets the switch and echoes it, "open#<years>" subscribes for those
     * years from now when the account's credits cover them:
     * "success", else "fail".
     */
    private synchronized String phoneAlert(String userid, String action) {
        User user = byId(userid);
        if (user == null) {
            return "fail";
        }
        boolean open = user.alertEnd != null && user.alertEnd.after(new Date());
        if (action.startsWith("open#")) {
            int years = Integer.parseInt(action.substring("open#".length()));
            if (years < 1 || !web.spend(userid, 20 * years)) {
                return "fail";
            }
            java.util.Calendar end = java.util.Calendar.getInstance();
            user.alertBegin = end.getTime();
            end.add(java.util.Calendar.YEAR, years);
            user.alertEnd = end.getTime();
            return "success";
        }
        if (action.equals("open") || action.equals("close")) {
            user.alertSwitch = action;
            return action;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return (open ? "open" : "close") + "#" + user.alertSwitch + "#" + userid + "#" + user.mobilenum + "#"
                + web.credits(userid) + (user.alertEnd == null ? "" : "#" + format.format(user.alertBegin) + "#" + format.format(user.alertEnd));
    }

    /**
     * FirewareService's list: "wan_device%<mac>&<current>#...%" then the newest version and its
     * text for each device type in the order FirewareService reads them, from the devices' own
     * updateDescription answers.
     */
    private String devicesVersion(String[] macs) throws IOException {
        int[] types = {2, 3, 4, 5, 6, 7, 8, 9, 50, 51, 60, 70, 71, 61, 62, 65};
        String[] newest = new String[types.length * 2];
        java.util.Arrays.fill(newest, "");
        StringBuilder current = new StringBuilder();
        for (String mac : macs) {
            JSONObject device;
            synchronized (this) {
                device = storedDevice(mac);
            }
            if (device == null) {
                continue;
            }
            String reply = relay("wan_phone%" + mac + "%" + device.optString("devicePwd", device.optString("devPassswd"))
                    + "%version#versioncontent%updateDescription");
            String[] fields = reply == null ? new String[0] : reply.split("%");
            if (fields.length != 5 || !fields[4].equals("updateDescription_ack")) {
                continue;
            }
            String[] versions = fields[3].split("#");
            current.append(current.length() == 0 ? "" : "#").append(mac).append('&').append(versions[0]);
            int type = device.optInt("deviceType", device.optInt("devType"));
            for (int i = 0; i < types.length && versions.length > 3; i++) {
                if (types[i] == type) {
                    newest[2 * i] = versions[2];
                    newest[2 * i + 1] = versions[3];
                }
            }
        }
        return "wan_device%" + current + "%" + String.join("%", newest);
    }

    /**
     * Sends the command to the plug on the LAN port and returns its answer as the cloud relays it
     * ("wan_server%..."), null on no answer.
     */
    String relay(String command) throws IOException {
        JniC jniC = new JniC();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            byte[] data = jniC.PackageSendData(command, command.length());
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(PlugStandIn.host()), PlugStandIn.PORT));
            byte[] buf = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (java.net.SocketTimeoutException e) {
                return null;
            }
            // the cloud's head on the device's answer: the app tells what the cloud relayed
            // (wan_server) from what the device sent itself by XMPP (wan_device)
            String reply = jniC.AnalyzeRecvData(buf, packet.getLength());
            return reply.startsWith("wan_device%") ? "wan_server" + reply.substring("wan_device".length()) : reply;
        }
    }

    // ---- SSL: accounts and the user's stored lists ----

    synchronized JSONObject answerJson(JSONObject request) throws Exception {
        String method = request.optString("method");
        if (method.equals("getMakeByMac")) {
            // the makers of other makes' devices by their macs' prefixes (the PLC's list, its data
            // "'<prefix>',..."): it knows none
            return new JSONObject().put("res", new JSONObject().put("method", method).put("code", "success"))
                    .put("datalist", new JSONArray());
        }
        JSONObject params = request.optJSONObject("params");
        JSONObject data = request.opt("data") instanceof String
                ? new JSONObject(request.getString("data")) : request.optJSONObject("data");
        if (params == null) {
            params = new JSONObject();
        }
        if (data == null) {
            data = new JSONObject();
        }
        JSONObject res = new JSONObject().put("method", method);
        JSONObject answer = new JSONObject().put("res", res);
        String telephone = params.optString("telephone");
        User user = byId(data.has("userId") ? data.optString("userId") : data.optString("userid", params.optString("userid")));
        switch (method) {
            case "sendcheckcode":
                if (users.containsKey(telephone)) {
                    return answer.put("res", res.put("code", "exist"));
                }
                checkCodes.put(telephone, String.valueOf(1000 + random.nextInt(9000)));
                return answer.put("res", res.put("code", "success"));
            case "checkcode":
                boolean right = params.optString("checkcode").equals(checkCodes.get(telephone));
                return answer.put("res", res.put("code", right ? "success" : "fail"));
            case "register":
                if (users.containsKey(telephone)) {
                    return answer.put("res", res.put("code", "exist"));
                }
                User added = new User();
                added.userid = String.valueOf(nextUserId++);
                added.mobilenum = telephone;
                added.pwd = params.optString("password");
                added.nickname = params.optString("nickname", telephone);
                added.sex = params.optString("sex", "0");
                users.put(telephone, added);
                return answer.put("res", res.put("code", added.userid));
            case "doLogin":
                User login = users.get(params.optString("mobilenum"));
                boolean ok = login != null && login.pwd.equals(params.optString("password"));
                return answer.put("res", res.put("code", ok ? login.userid : "fail"));
            case "getUserInfo":
                JSONArray info = new JSONArray();
                if (user != null) {
                    info.put(new JSONObject().put("birthday", user.birthday).put("nickname", user.nickname).put("points", String.valueOf(web.credits(user.userid)))
                            .put("sex", user.sex).put("userid", user.userid).put("mobilenum", user.mobilenum)
                            .put("pwd", user.pwd).put("imageData", user.imageData).put("imageType", user.imageType));
                }
                return answer.put("res", res.put("code", "success")).put("datalist", info);
            case "updateNickname":
            case "updateUserSex":
            case "updateBirthday":
                // the screens read the new value back in code
                if (user == null) {
                    return answer.put("res", res.put("code", "fail"));
                }
                String value;
                if (method.equals("updateNickname")) {
                    value = user.nickname = params.optString("nickname");
                } else if (method.equals("updateUserSex")) {
                    value = user.sex = params.optString("sex");
                } else {
                    value = user.birthday = params.optString("birthday");
                }
                return answer.put("res", res.put("code", value));
            case "uploadImage":
                if (user == null) {
                    return answer.put("res", res.put("code", "fail"));
                }
                user.imageData = params.optString("imageData");
                user.imageType = params.optString("imageType");
                return answer.put("res", res.put("code", "success"));
            case "updatePwdNew":
                if (user == null) {
                    return answer.put("res", res.put("code", "fail"));
                }
                if (!user.pwd.equals(params.optString("oldPwd"))) {
                    return answer.put("res", res.put("code", "oldPwdError"));
                }
                user.pwd = params.optString("pwd");
                return answer.put("res", res.put("code", "success"));
            case "getLastUploadTime":
                return answer.put("res", res.put("code", "success").put("des", user == null ? "" : user.lastUpload));
            default:
                break;
        }
        if (user == null) {
            return answer.put("res", res.put("code", "fail"));
        }
        String kind = listKind(method);
        if (kind == null) {
            return answer.put("res", res.put("code", "fail"));
        }
        if (method.startsWith("upload") || method.startsWith("save")) {
            // UploadUtil reads the first two answers as saveDevice and saveShortcutDevice
            res.put("method", method.replace("uploadDevice", "saveDevice").replace("uploadShortcutDevice", "saveShortcutDevice"));
            // the list is the request's one array value
            Object list = new JSONArray();
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                Object value = data.get(keys.next());
                if (value instanceof JSONArray) {
                    list = value;
                }
            }
            user.stored.put(kind, list);
            user.lastUpload = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            return answer.put("res", res.put("code", "success").put("des", user.lastUpload));
        }
        JSONArray list = (JSONArray) user.stored.get(kind);
        if (list == null) {
            list = new JSONArray();
        }
        if ("Linkage".equals(kind)) {
            // the linkages and their details come back in two lists
            JSONArray linkages = new JSONArray();
            JSONArray details = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject linkage = new JSONObject(list.getJSONObject(i).toString());
                JSONArray own = (JSONArray) linkage.remove("details");
                for (int j = 0; own != null && j < own.length(); j++) {
                    details.put(own.get(j));
                }
                linkages.put(linkage);
            }
            return answer.put("res", res.put("code", "success"))
                    .put("datalist", new JSONObject().put("linkages", linkages).put("linkageDetails", details));
        }
        if ("Scene".equals(kind) || "RemoteControl".equals(kind)) {
            list = withColumns(kind, list);
        }
        return answer.put("res", res.put("code", "success")).put("datalist", list);
    }

    /**
     * The stored scenes or remotes as their table rows read back: each scene's tasks carry the
     * scene's id, a task's groupString and a remote's brand and brand type are "" when the upload
     * left them out.
     */
    private static JSONArray withColumns(String kind, JSONArray list) throws Exception {
        JSONArray rows = new JSONArray(list.toString());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONArray details = row.optJSONArray("details");
            for (int j = 0; details != null && j < details.length(); j++) {
                JSONObject detail = details.getJSONObject(j);
                detail.put("sceneid", row.opt("sceneid")).put("groupString", detail.optString("groupString"));
            }
            if ("RemoteControl".equals(kind)) {
                row.put("brand", row.optString("brand")).put("brand_type", row.optString("brand_type"));
            }
        }
        return rows;
    }

    /** The stored list a method names: uploadDevice and downDevice both name "Device". */
    private static String listKind(String method) {
        for (String prefix : new String[] {"upload", "save", "download", "down"}) {
            if (method.startsWith(prefix) && method.length() > prefix.length()) {
                return method.substring(prefix.length());
            }
        }
        return null;
    }

    /** The device with this mac on any user's lists (getDevicesVersion names no user). */
    private JSONObject storedDevice(String mac) {
        for (User user : users.values()) {
            JSONObject device = user.device(mac);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    /** The account's nickname and photo (Base64), as the web's userImage.php answers them; null for none. */
    synchronized JSONObject owner(String userid) throws Exception {
        User user = byId(userid);
        return user == null ? null : new JSONObject().put("username", user.nickname).put("data", user.imageData);
    }

    private User byId(String userid) {
        for (User user : users.values()) {
            if (user.userid.equals(userid)) {
                return user;
            }
        }
        return null;
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
