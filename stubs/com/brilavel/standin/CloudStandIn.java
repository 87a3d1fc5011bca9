// Stand-in for the maker's cloud (a server that relays commands to the plugs), on the host the
// setting (system property smartknorns.host) names, 127.0.0.1 when unset:
// - SSL (SSLMINAPORT 50003, MinaSSLUtil): one JSON request line {"method":..,"params"/"data":..},
//   answered with {"res":{"method":..,"code":..[,"des":..]},"datalist":..} and the connection
//   closed: the accounts (sendcheckcode, checkcode, register, doLogin, getUserInfo, updatePwdNew)
//   and the user's stored lists (uploadDevice/downDevice, uploadShortcutDevice/downShortcutDevice,
//   saveShortcutGroup/downShortcutGroup, uploadLabelList/downloadLabelList,
//   uploadScene/downloadScene, uploadRemoteControl/downloadRemoteControl,
//   uploadLinkage/downLinkage, getLastUploadTime). Server keys: stubs/ssl/*.p12.
// - Mina text lines (MINAPORT 9123, MinaUtil): "<command>:<Base64 of the JniC cipher>" carrying a
//   plug command "wan_phone%<plug mac>%..."; it is relayed to the plug over UDP and the plug's
//   answer goes back as one enciphered line. "saveDevice:" (a phone's XMPP account) is kept.
// - UDP (45398, Smart1Thread's cloud route): an enciphered plug command datagram, relayed to the
//   plug the same way and its answer sent back.
// - HTTP (8080): /LoginValidate/check.do (MainActivity's login check), {"status":"success"|"fail"}.
// - XMPP (5222, XMPPUtil): a real server, Debian's prosody, started as a child process with
//   in-band registration on the host's domain; it carries the chat between the phone's JID and
//   the plug's (see PlugStandIn.joinCloud). Started only by startXmpp().
// State lives while it runs. The check code that a real cloud would text to the phone is
// readable with getCheckCode(telephone).
package com.brilavel.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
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
        final Map<String, Object> stored = new HashMap<>();
        String lastUpload = "";
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Set<String> phones = new HashSet<>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private final ServerSocket minaSocket;
    private final SSLServerSocket sslSocket;
    private final HttpServer http;
    private final DatagramSocket udpSocket;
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
        SSLServerSocket ssl = (SSLServerSocket) sslContext().getServerSocketFactory()
                .createServerSocket(SSL_PORT, 50, host);
        ssl.setWantClientAuth(true);
        HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        DatagramSocket udp = new DatagramSocket(UDP_PORT, host);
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
            byte[] answer = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        cloud.serve(mina, false);
        cloud.serve(ssl, true);
        cloud.serveUdp();
        return cloud;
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
        stopXmpp();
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
            String answer = json ? answerJson(new JSONObject(line)).toString() : answerMina(line);
            if (answer != null) {
                out.print(answer + "\n");
                out.flush();
            }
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

    private String answerMina(String line) throws IOException {
        if (LockStandIn.isCloudQuery(line)) return LockStandIn.answerCloud(line);
        int colon = line.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String command = line.substring(0, colon);
        byte[] data = Base64.getDecoder().decode(line.substring(colon + 1).trim());
        String text = new JniC().AnalyzeRecvData(data, data.length);
        if ("saveDevice".equals(command)) {
            synchronized (this) {
                phones.add(text);
            }
            return null;
        }
        if (text.split("%").length < 5) {
            return null;
        }
        String reply = relay(text);
        if (reply == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(new JniC().PackageSendData(reply, reply.length()));
    }

    /** Sends the command to the plug on the LAN port and returns its answer, null on no answer. */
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
            return jniC.AnalyzeRecvData(buf, packet.getLength());
        }
    }

    // ---- SSL: accounts and the user's stored lists ----

    synchronized JSONObject answerJson(JSONObject request) throws Exception {
        String method = request.optString("method");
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
                users.put(telephone, added);
                return answer.put("res", res.put("code", added.userid));
            case "doLogin":
                User login = users.get(params.optString("mobilenum"));
                boolean ok = login != null && login.pwd.equals(params.optString("password"));
                return answer.put("res", res.put("code", ok ? login.userid : "fail"));
            case "getUserInfo":
                JSONArray info = new JSONArray();
                if (user != null) {
                    info.put(new JSONObject().put("birthday", " ").put("nickname", user.mobilenum).put("points", "0")
                            .put("sex", "0").put("userid", user.userid).put("mobilenum", user.mobilenum)
                            .put("pwd", user.pwd));
                }
                return answer.put("res", res.put("code", "success")).put("datalist", info);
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
        return answer.put("res", res.put("code", "success")).put("datalist", list);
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

    private User byId(String userid) {
        for (User user : users.values()) {
            if (user.userid.equals(userid)) {
                return user;
            }
        }
        return null;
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
