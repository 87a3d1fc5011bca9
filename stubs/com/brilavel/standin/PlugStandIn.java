// Stand-in for the smart plug (a device) on the plug protocol: UDP datagrams enciphered with
// smartplug.JniC, text "lan_phone%<mac>%<password>%<value>%<kind>" answered by
// "lan_device%<mac>%<password>%<value>%<kind ack>" (relay -> rack, light -> lack, usb -> uack,
// brmode -> back, timer -> tack, power -> pack, heart -> hack), as UdpUtil, Smart1Thread,
// UDPGetInfoThread and BaseUdpBroadcastService send and read them. It keeps the switch states,
// the timers and delays (by id) and gives a power reading from the relay state. Several plugs can
// run at once: plugs started on the same port share one socket and each answers the datagrams
// that name its mac (the heartbeat, which names none, is answered by all). joinCloud() logs the
// plug in to the cloud's XMPP server as <mac>@<host>, where the app's Smart2Thread sends it
// "wan_phone..." chat messages ("encryption:" + Base64 of the cipher) and reads "wan_device..."
// answers. It binds on the loopback address the host setting (system property smartknorns.host)
// names, 127.0.0.1 when unset.
package com.brilavel.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import smartplug.JniC;

public class PlugStandIn {

    /** The port the app sends plug datagrams to (UdpUtil, Smart1Thread, UDPGetInfoThread) */
    public static final int PORT = 27431;
    /** The watts a switched-on plug reports */
    public static final int LOAD_WATTS = 60;

    private static final Map<Integer, Endpoint> ENDPOINTS = new HashMap<>();

    private final String mac;
    private final String password = "nopassword";
    private final Endpoint endpoint;
    private final Map<String, String> states = new HashMap<>();
    private final Map<String, String> timers = new TreeMap<>();
    private final long since = System.currentTimeMillis();
    private XMPPTCPConnection xmpp;

    /** A device with this mac on the given UDP port's endpoint, answering once start(...) adds it. */
    protected PlugStandIn(String mac, int port) throws IOException {
        this.mac = mac;
        this.endpoint = endpoint(port);
        states.put("relay", "close");
        states.put("light", "close");
        states.put("usb", "close");
        states.put("brmode", "open");
    }

    public static String host() {
        String host = System.getProperty("smartknorns.host");
        return host == null || host.equals("") ? "127.0.0.1" : host;
    }

    /** Starts a plug with this mac answering on the given UDP port (PORT for the app's threads). */
    public static PlugStandIn start(String mac, int port) throws IOException {
        return start(new PlugStandIn(mac, port));
    }

    /** Lets the device answer on its endpoint. */
    protected static <T extends PlugStandIn> T start(T device) {
        List<PlugStandIn> plugs = ((PlugStandIn) device).endpoint.plugs;
        synchronized (plugs) {
            plugs.add(device);
        }
        return device;
    }

    private static synchronized Endpoint endpoint(int port) throws IOException {
        Endpoint endpoint = ENDPOINTS.get(port);
        if (endpoint == null) {
            endpoint = new Endpoint(new DatagramSocket(port, InetAddress.getByName(host())));
            ENDPOINTS.put(port, endpoint);
            endpoint.start();
        }
        return endpoint;
    }

    public synchronized void stop() {
        if (xmpp != null) {
            xmpp.disconnect();
            xmpp = null;
        }
        synchronized (ENDPOINTS) {
            synchronized (endpoint.plugs) {
                endpoint.plugs.remove(this);
                if (endpoint.plugs.isEmpty()) {
                    endpoint.socket.close();
                    ENDPOINTS.values().remove(endpoint);
                }
            }
        }
    }

    public String getMac() {
        return mac;
    }

    /** The relay's state, "open" or "close" */
    public synchronized String getRelayState() {
        return states.get("relay");
    }

    /** The stored timer and delay records, by id */
    public synchronized Map<String, String> getTimers() {
        return new TreeMap<>(timers);
    }

    /** Registers (first time) and logs the plug in to the XMPP server on the host as its mac. */
    public void joinCloud(int xmppPort) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(host())
                .setHostAddress(InetAddress.getByName(host()))
                .setPort(xmppPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource("plug")
                .build());
        connection.connect();
        AccountManager accounts = AccountManager.getInstance(connection);
        accounts.sensitiveOperationOverInsecureConnection(true);
        try {
            accounts.createAccount(Localpart.from(mac), mac);
        } catch (Exception e) {
            // already registered
        }
        connection.login(mac, mac);
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
            String body = message.getBody();
            if (body == null || !body.startsWith("encryption:")) {
                return;
            }
            String reply = answer(decode(body.substring("encryption:".length())));
            if (reply == null) {
                return;
            }
            try {
                chat.send(encode(reply));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        synchronized (this) {
            xmpp = connection;
        }
    }

    static String decode(String base64) {
        byte[] data = Base64.getDecoder().decode(base64);
        return new JniC().AnalyzeRecvData(data, data.length);
    }

    static String encode(String text) {
        return "encryption:" + Base64.getEncoder().encodeToString(new JniC().PackageSendData(text, text.length()));
    }

    /** Whether the request is for this plug: its mac (alone or in a comma list) or any plug. */
    protected boolean isFor(String[] fields) {
        if ("heart".equals(fields[4])) {
            return true;
        }
        for (String one : fields[1].split(",")) {
            if (one.equals(mac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plug's answer to one request ("<kind>_phone%<mac>%<password>%<value>%<command>"), or null
     * for none. Answers to wan_phone requests (relayed by the cloud) start with wan_device.
     */
    public synchronized String answer(String request) {
        String[] fields = request.split("%");
        if (fields.length < 5 || !fields[0].endsWith("_phone")) {
            return null;
        }
        String head = fields[0].replace("_phone", "_device") + "%" + mac + "%" + password + "%";
        String value = fields[3];
        String command = fields[4];
        switch (command) {
            case "heart":
                return head + states.get("relay") + "#hv1#" + new java.text.SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
                        .format(new java.util.Date()) + "%hack";
            case "relay":
            case "light":
            case "usb":
            case "brmode":
                if (value.startsWith("open") || value.startsWith("close")) {
                    // "open2"/"close2" switch one channel; this plug has one relay.
                    states.put(command, value.startsWith("open") ? "open" : "close");
                }
                return head + states.get(command) + "%" + ack(command);
            case "timer":
                return head + timer(value) + "%tack";
            case "state":
                return head + state() + "%state_ack";
            case "power":
                int watts = "open".equals(states.get("relay")) ? LOAD_WATTS : 0;
                long hours = (System.currentTimeMillis() - since) / 3600000L;
                return head + "dl_module#power#" + watts + "#energy#" + (watts * hours / 1000) + "%pack";
            default:
                return answerOther(head, value, command);
        }
    }

    /** The device's state as the app shows it (the cloud's auth answer): a plug's relay state. */
    protected String state() {
        return states.get("relay");
    }

    /** The answer to a command that is not a plug's, null for none; other devices add theirs. */
    protected String answerOther(String head, String value, String command) {
        return null;
    }

    private static String ack(String command) {
        switch (command) {
            case "relay":
                return "rack";
            case "light":
                return "lack";
            case "usb":
                return "uack";
            default:
                return "back";
        }
    }

    /**
     * "check#relay"/"check#total" answers "check#<count>"; "check#<n>" answers the n-th record
     * with n in its tenth field; anything else is a record "<kind>#<id>#..." that is stored (a set)
     * and echoed.
     */
    private String timer(String value) {
        String[] parts = value.split("#");
        if ("check".equals(parts[0]) && parts.length > 1) {
            if (!parts[1].matches("\\d+")) {
                return "check#" + timers.size();
            }
            int n = Integer.parseInt(parts[1]);
            List<String> records = new ArrayList<>(timers.values());
            if (n < 1 || n > records.size()) {
                return "check#" + timers.size();
            }
            String[] record = records.get(n - 1).split("#");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                out.append(i < record.length ? record[i] : "n").append('#');
            }
            return out.append(n).toString();
        }
        if (parts.length > 1) {
            timers.put(parts[1], value.replaceAll("(?<=#)set(#[a-z]+)?$", ""));
        }
        return value;
    }

    /** One UDP socket and the plugs answering on it. */
    private static class Endpoint extends Thread {
        final DatagramSocket socket;
        final List<PlugStandIn> plugs = new ArrayList<>();
        final JniC jniC = new JniC();

        Endpoint(DatagramSocket socket) {
            super("PlugStandIn-" + socket.getLocalPort());
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String request = jniC.AnalyzeRecvData(buf, packet.getLength());
                    String[] fields = request.split("%");
                    if (fields.length < 5) {
                        continue;
                    }
                    List<PlugStandIn> targets;
                    synchronized (plugs) {
                        targets = new ArrayList<>(plugs);
                    }
                    for (PlugStandIn plug : targets) {
                        String reply = plug.isFor(fields) ? plug.answer(request) : null;
                        if (reply != null) {
                            byte[] data = jniC.PackageSendData(reply, reply.length());
                            socket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
                        }
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }
    }
}
