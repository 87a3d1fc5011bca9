// Stand-in for the smart plug (a device) on the plug protocol: UDP datagrams enciphered with
// smartplug.JniC, text "lan_phone%<mac>%<password>%<value>%<kind>" answered by
// "lan_device%<mac>%<password>%<value>%<kind ack>" (relay -> rack, light -> lack, usb -> uack,
// brmode -> back, timer -> tack, power -> pack, heart -> hack), as UdpUtil, Smart1Thread,
// UDPGetInfoThread and BaseUdpBroadcastService send and read them. It keeps the switch states,
// the timers and delays (by id), a meter (the relay's switch log: live power, month totals, the
// day's hourly curve), its firmware versions (updateDescription, the upgrade "u"), the linkage
// conditions that name it (listed by getPlcLinklist), an IR/RF module (learns the key a remote
// sends it, emits it again) and
// a temperature/humidity/light module with its recorded readings and motion/door/gas events (door
// events kept per sensor: a kit's door node, an RF one); as a PLC it answers its access point's
// state, name and key (kept as set) and the plugs joined to it. One of the app's version 1 takes a
// bare "open"/"close" for its relay. Its heartbeat answer "<relay>#<kind>#<time>%hack" names the kind
// that the LAN scan maps back to its version (kind(version)).
// A plug of the app's version 2 (the one with module slots) has the humiture, gas, IR and body
// modules in them and names them in its heartbeat answer "<relay>#<module>#...%hack" (no "hv"),
// as BaseUdpBroadcastService reads it; the cloud asks it the same for the phone's friend list.
// Several plugs can run at once: plugs started on the same port share one socket and each answers
// the datagrams that name its mac (the LAN scan's heartbeat, which names none, is answered by all).
// joinCloud() logs the plug in to the cloud's XMPP server as <mac>@<host>, where the app's
// Smart2Thread sends it "wan_phone..." chat messages ("encryption:" + Base64 of the cipher) and
// reads "wan_device..." answers. It binds on the loopback address the host setting (system
// property smartknorns.host) names, 127.0.0.1 when unset.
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
    /** The relay's switch log: {time, watts drawn from then on} */
    private final List<long[]> switches = new ArrayList<>();
    private long powerCleared;
    private String softV = "SW_VER7.0.4";
    private final String hardV = "HW_VER1.0";
    /** The firmware the maker offers for this hardware, and its note */
    private final String offeredV = "SW_VER7.0.5";
    private final String offeredNote = "Timers kept over a power cut";
    /** How long it takes to install the offered firmware, and when it accepted its upgrade (0 for none) */
    private static final long INSTALL_MS = 4000;
    private long upgrading;
    /** Linkage rules naming this device, by number: their conditions on it, by trigger number */
    private final Map<String, Map<String, String>> linkages = new TreeMap<>();
    /** The remote module: the key being learned ("port#dname#code"), the learned signals, the last sent */
    private String learning;
    private final Map<String, String> learned = new HashMap<>();
    private String emitted;
    /** The sensor module's readings ("yyyy-MM-dd-HH&temp&humidity&light") and events ({time, kind, flag, sensor}), newest first */
    private final List<String> readings = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    /**
     * The modules in its slots, in its heartbeat's order: the app's LAN scan reads the USB slot's
     * (rf/tp) at 1 and the UART slot's (ir/rt) at 3
     */
    private final List<String> modules = new ArrayList<>();
    /** The video recorder module, answering once putModule puts "vd_module" in a slot */
    private final VideoModuleStandIn video = new VideoModuleStandIn();
    /** A plug of the app's version 1, the oldest kind, which takes a bare "open"/"close" for its relay */
    private boolean oldest;
    /** The kind its heartbeat names (kind(version)) */
    String kind = "hv1";
    /** As a PLC: its access point's key and name ("<key>#<name>", null for the first ones), the plugs joined to it */
    private String accessPoint;
    private final List<PlugStandIn> joined = new ArrayList<>();

    /** A device with this mac on the given UDP port's endpoint, answering once start(...) adds it. */
    protected PlugStandIn(String mac, int port) throws IOException {
        this.mac = mac;
        this.endpoint = endpoint(port);
        states.put("relay", "close");
        states.put("light", "close");
        states.put("usb", "close");
        states.put("brmode", "open");
        states.put("wifi", "open");
        switches.add(new long[] {since, 0});
        measure(23.5, 45, 2);
    }

    public static String host() {
        String host = System.getProperty("smartknorns.host");
        return host == null || host.equals("") ? "127.0.0.1" : host;
    }

    /** Starts a plug with this mac answering on the given UDP port (PORT for the app's threads). */
    public static PlugStandIn start(String mac, int port) throws IOException {
        return start(new PlugStandIn(mac, port));
    }

    /** Starts a plug of the app's device version: one of version 2 has its module slots filled. */
    public static PlugStandIn start(String mac, int port, int version) throws IOException {
        PlugStandIn plug = new PlugStandIn(mac, port);
        if (version == 2) {
            plug.modules.addAll(java.util.Arrays.asList("tp_module", "yg_module", "ir_module", "rt_module"));
        }
        plug.oldest = version == 1;
        plug.kind = kind(version);
        return start(plug);
    }

    /**
     * The kind a heartbeat names for the app's device version, as BaseUdpBroadcastService's
     * getTypeFromBackString maps it back to the version; hv1 for a version it doesn't name.
     */
    static String kind(int version) {
        switch (version) {
            case 4: return "hv2";
            case 5: return "pro";
            case 6: return "plc";
            case 7: return "kk-strip";
            case 8: return "w-strip";
            case 9: return "bridge";
            case 50: return "humi_hv1";
            case 51: return "h8002_hv1";
            case 60: return "klight_hv1";
            case 61: return "doorbell_hv1";
            case 62: return "sgebell_hv1";
            case 65: return "kbulb_hv1";
            case 70: return "xxsn_hv1";
            case 71: return "xxysh_hv1";
            default: return "hv1";
        }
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

    /** Switches the relay at a time, as a hand on the plug's button (past times give the meter a history). */
    public synchronized void switchRelay(boolean on, long at) {
        switches.add(new long[] {at, on ? LOAD_WATTS : 0});
        switches.sort((a, b) -> Long.compare(a[0], b[0]));
        states.put("relay", switches.get(switches.size() - 1)[1] > 0 ? "open" : "close");
    }

    /** The module measures: temperature, humidity and light level (0-4), recorded for this hour. */
    public synchronized void measure(double temperature, double humidity, int light) {
        String hour = new java.text.SimpleDateFormat("yyyy-MM-dd-HH").format(new java.util.Date());
        if (!readings.isEmpty() && readings.get(0).startsWith(hour + "&")) {
            readings.remove(0);
        }
        readings.add(0, hour + "&" + temperature + "&" + humidity + "&" + light);
    }

    /**
     * A sensor senses: "rt" (a body passing), "mc" with "on"/"off" (door opened/closed), "yg" with 0-3
     * (gas); the sensor is "" for the plug's module, or a door sensor's id (a kit's node, an RF one).
     */
    public synchronized void sense(String sensor, String kind, String flag) {
        events.add(0, new Object[] {System.currentTimeMillis(), kind, flag, sensor});
    }

    /** A remote's key pressed at the module: while it learns, it keeps the signal under the key's code. */
    public synchronized void receiveSignal(String signal) {
        if (learning != null) {
            learned.put(learning, signal);
            learning = null;
        }
    }

    /**
     * Puts a module in a slot, as a hand at the plug (index 0 the USB slot, 2 the UART slot, in the
     * heartbeat's order); the heartbeat names it from then on.
     */
    public synchronized void putModule(int slot, String module) {
        modules.set(slot, module);
    }

    public VideoModuleStandIn getVideo() {
        return video;
    }

    /** A plug joins this PLC's access point (its Wi-Fi set to it, a hand at the plug): the PLC lists it. */
    public synchronized void join(PlugStandIn plug) {
        joined.add(plug);
    }

    /** The signal the module sent last, null before one */
    public synchronized String getEmitted() {
        return emitted;
    }

    private synchronized void install() {
        softV = offeredV;
        upgrading = 0;
    }

    public synchronized String getSoftVersion() {
        return softV;
    }

    /** The plug's XMPP connection, once it has joined the cloud */
    protected synchronized XMPPTCPConnection getXmpp() {
        return xmpp;
    }

    public synchronized Map<String, Map<String, String>> getLinkages() {
        return new TreeMap<>(linkages);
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
        // a loaded test machine can take longer than Smack's 5 s to answer the login's SASL steps
        connection.setReplyTimeout(30000);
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
                // a PLC's list of plugs goes back as PlcMainActivity reads it: "plcDeviceList:" and Base64
                chat.send(reply.endsWith("%get_all_dev_name_rsp") ? "plcDeviceList:" + Base64.getEncoder()
                        .encodeToString(reply.getBytes(java.nio.charset.StandardCharsets.UTF_8)) : encode(reply));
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

    /**
     * Whether the request is for this plug: its mac (alone, in a comma list, or "<mac>#<module>"), any
     * plug (the LAN scan's heart, naming "mac"), or a linkage rule with a condition on it.
     */
    protected boolean isFor(String[] fields) {
        if (fields.length > 4 && "heart".equals(fields[4]) && "mac".equals(fields[1])) {
            return true;
        }
        if ("linkage".equals(fields[fields.length - 1])) {
            // a linkage rule names its devices in its conditions, "<mac>#<pwd>#..."
            for (String field : fields) {
                if (field.startsWith(mac + "#")) {
                    return true;
                }
            }
            return false;
        }
        for (String one : fields[1].split("[,#]")) {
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
        if (oldest && fields.length == 4 && fields[3].matches("open|close")) {
            // the oldest plugs' switch command (NewWidgetService): as "open|close%relay"
            return answer(request + "%relay");
        }
        if (fields.length < 5 || !fields[0].endsWith("_phone")) {
            return null;
        }
        String head = fields[0].replace("_phone", "_device") + "%" + mac + "%" + password + "%";
        if ("linkage".equals(fields[fields.length - 1])) {
            return head + linkage(request.split("%%")) + "%linkage_ack";
        }
        String value = fields[3];
        String command = fields[4];
        switch (command) {
            case "heart":
                if (!modules.isEmpty()) {
                    return head + states.get("relay") + "#" + String.join("#", modules) + "%hack";
                }
                return head + states.get("relay") + "#" + kind + "#" + new java.text.SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
                        .format(new java.util.Date()) + "%hack";
            case "relay":
            case "light":
            case "usb":
            case "brmode":
                if (value.startsWith("open") || value.startsWith("close")) {
                    // "open2"/"close2" switch one channel; this plug has one relay.
                    String state = value.startsWith("open") ? "open" : "close";
                    if (command.equals("relay") && !state.equals(states.get(command))) {
                        switchRelay(state.equals("open"), System.currentTimeMillis());
                    }
                    states.put(command, state);
                }
                return head + states.get(command) + "%" + ack(command);
            case "timer":
                return head + timer(value) + "%tack";
            case "state":
                return head + state() + "%state_ack";
            case "mc_requst":
                // a door sensor's records, asked of "<mac>#<sensor>": answered under that name
                String sensor = fields[1].startsWith(mac + "#") ? fields[1].substring(mac.length() + 1) : "";
                return head.replace("%" + mac + "%", "%" + fields[1] + "%")
                        + rows("mc", "yyyy-MM-dd-HH-mm-ss", value, sensor) + "%mc_ack";
            case "power":
                if (value.startsWith("get_power_day")) {
                    return head + powerDay() + "%power_ack";
                }
                int watts = "open".equals(states.get("relay")) ? LOAD_WATTS : 0;
                return head + "dl_module#power#" + watts + "#energy#" + kwh(since, System.currentTimeMillis())
                        + "%pack";
            default:
                String other = answerOther(head, value, command);
                return other != null ? other : modules(head, value, command);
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

    /**
     * The plug's meter, firmware, linkage rules, remote and sensor modules and PLC access point, after
     * answerOther (a device that has its own answers for these gives them there); null for none.
     */
    private String modules(String head, String value, String command) {
        switch (command) {
            case "energy":
                return head + energy() + "%energy_ack";
            case "power_clean":
                powerCleared = System.currentTimeMillis();
                return head + value + "%power_clean_ack";
            case "updateDescription":
                return head + softV + "#" + hardV + "#" + offeredV + "#"
                        + (offeredV.compareTo(softV) > 0 ? offeredNote : "nothing") + "%updateDescription_ack";
            case "u":
                // the upgrade for this hardware: the plug installs the offered firmware; one for
                // other hardware it refuses, and the state of its upgrade stays at 0. The oldest
                // plug's answer is uack; the others' starts the screen asking for the state.
                if (!value.equals(hardV)) {
                    return head + value + "#fail%u";
                }
                upgrading = System.currentTimeMillis();
                CompletableFuture.runAsync(this::install, CompletableFuture.delayedExecutor(INSTALL_MS, TimeUnit.MILLISECONDS));
                return head + value + (oldest ? "%uack" : "%u");
            case "firmware":
                // the state of its upgrade (UpdateFirewareDetailActivity polls it): the percent
                // installed while it installs, "ok" once installed, 0 before
                return head + "check#" + (upgrading > 0 ? (System.currentTimeMillis() - upgrading) * 100 / INSTALL_MS
                        : softV.equals(offeredV) ? "ok" : "0") + "%firmware_ack";
            case "video":
                String video = modules.contains("vd_module") ? this.video.answer(value) : null;
                return video == null ? null : head + video + "%vack";
            case "uart":
                return head + uart(value) + "%uack";
            case "temper":
                return head + String.join("#", readings) + "%tp_ack";
            case "wifi":
                // a PLC's Wi-Fi access point: "check" reads it, "open"/"close" switch it
                if (!"check".equals(value)) {
                    states.put("wifi", value);
                }
                return head + states.get("wifi") + "%wack";
            case "sk":
                // its access point's key and name; "<name>#<key>" sets them (PlcSsidPwdActivity)
                String[] set = value.split("#");
                if (set.length == 2) {
                    accessPoint = set[1] + "#" + set[0];
                }
                return head + (accessPoint != null ? accessPoint
                        : "12345678#PLC_" + mac.substring(mac.length() - 5).replace("-", "")) + "%skack";
            case "device":
                // the plugs behind a PLC (all%device), "#" between them
                return head + plugsJoined("", "#") + "%dack";
            case "get_all_dev_name_req":
                // the same list from PLC_SW_V2.0 on: "A_<mac>" each, "&" between them
                return head + plugsJoined("A_", "&") + "%get_all_dev_name_rsp";
            case "getPlcLinklist":
                // the conditions its linkage rules hold on it ("<trigger>#..." each, "&" between
                // them): none leaves "%%", which the linkage screens read as room for another
                List<String> held = new ArrayList<>();
                for (Map<String, String> rule : linkages.values()) {
                    for (String condition : rule.values()) {
                        held.add(condition.split("#", 3)[2]);
                    }
                }
                return head + String.join("&", held) + "%getPlcLinklist_ack";
            case "rt_requst":
                return head + motion() + "%rt_ack";
            case "rt_new_requst":
                return head + rows("rt", "yyyy-MM-dd-HH-mm", value, "") + "%rt_new_ack";
            case "yg_requst":
                return head + rows("yg", "yyyy-MM-dd-HH-mm", value, "") + "%yg_ack";
            default:
                return null;
        }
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
     * "check#total" answers "check#<count>#<time>#<softV>#<hardV>" (Smart1GetInfoThread), "check#relay"
     * "check#<count>|<record without its kind>|..." (Smart2GetInfoUtil), "check#<n>" the n-th record
     * followed by n; anything else is a record "<kind>#<id>#...#set[#<type>]" that is stored or, ending
     * in "unset[#<type>]", removed, and echoed.
     */
    private String timer(String value) {
        String[] parts = value.split("#");
        List<String> records = new ArrayList<>(timers.values());
        if ("check".equals(parts[0]) && parts.length > 1) {
            if ("total".equals(parts[1])) {
                return "check#" + records.size() + "#" + now() + "#" + softV + "#" + hardV;
            }
            if (!parts[1].matches("\\d+")) {
                StringBuilder out = new StringBuilder("check#" + records.size());
                for (String record : records) {
                    out.append('|').append(record.substring(record.indexOf('#') + 1));
                }
                return out.toString();
            }
            int n = Integer.parseInt(parts[1]);
            if (n < 1 || n > records.size()) {
                return "check#" + records.size();
            }
            return records.get(n - 1) + "#" + n;
        }
        if (parts.length > 1) {
            if (value.matches(".*#unset(#[a-z]+)?$")) {
                timers.remove(parts[1]);
            } else {
                timers.put(parts[1], value.replaceFirst("#set(?=(#[a-z]+)?$)", ""));
            }
        }
        return value;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new java.util.Date());
    }

    /** The kWh the meter counted between two times, from the relay's switch log. */
    private String kwh(long from, long to) {
        return String.format(java.util.Locale.ROOT, "%.3f", wattHours(from, to) / 1000);
    }

    private double wattHours(long from, long to) {
        double wh = 0;
        for (int i = 0; i < switches.size(); i++) {
            long start = Math.max(switches.get(i)[0], from);
            long end = Math.min(i + 1 < switches.size() ? switches.get(i + 1)[0] : to, to);
            if (end > start) {
                wh += switches.get(i)[1] * (end - start) / 3600000.0;
            }
        }
        return wh;
    }

    /** "<months>#yyyy-MM&kWh#..." for the last twelve months, this month first. */
    private String energy() {
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        month.set(java.util.Calendar.HOUR_OF_DAY, 0);
        month.set(java.util.Calendar.MINUTE, 0);
        month.set(java.util.Calendar.SECOND, 0);
        long end = System.currentTimeMillis();
        StringBuilder out = new StringBuilder("12");
        for (int i = 0; i < 12; i++) {
            out.append('#').append(new java.text.SimpleDateFormat("yyyy-MM").format(month.getTime()))
                    .append('&').append(kwh(month.getTimeInMillis(), end));
            end = month.getTimeInMillis();
            month.add(java.util.Calendar.MONTH, -1);
        }
        return out.toString();
    }

    /** "<series>%<max>%<min>": the mean watts of each hour of the last day since the last clean, newest first. */
    private String powerDay() {
        long now = System.currentTimeMillis();
        long hour = now - now % 3600000L;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd-HH");
        StringBuilder out = new StringBuilder();
        double max = 0;
        double min = Double.MAX_VALUE;
        for (long end = now; end > now - 24 * 3600000L && (end == now || end > powerCleared);
                end = hour, hour -= 3600000L) {
            long start = Math.max(hour, powerCleared);
            double watts = end > start ? wattHours(start, end) * 3600000.0 / (end - start) : 0;
            max = Math.max(max, watts);
            min = Math.min(min, watts);
            out.append(out.length() == 0 ? "" : "#").append(format.format(new java.util.Date(hour)))
                    .append('&').append(String.format(java.util.Locale.ROOT, "%.1f", watts));
        }
        return out + "%" + String.format(java.util.Locale.ROOT, "%.1f%%%.1f", max, min);
    }

    /**
     * A linkage rule as the app sends it, relayed by the cloud ("wan_phone%%<num>#save|#update|#<phone>
     * %%<cond>%<cond>..%%<actions>%%linkage"): the conditions "<mac>#<pwd>#<trignum>#<val1>#<val2>#
     * <repeat>#set|unset" that name this device are kept or dropped under the rule's number; the
     * answer is the number, or repeat_linkagenum for a new rule under a number it holds.
     */
    private String linkage(String[] line) {
        String num = line[1].split("#")[0];
        if (line[1].endsWith("#save") && linkages.containsKey(num)) {
            return "repeat_linkagenum";
        }
        Map<String, String> rule = linkages.computeIfAbsent(num, k -> new TreeMap<>());
        for (String condition : line[2].split("%")) {
            String[] c = condition.split("#");
            if (c.length > 6 && c[0].equals(mac)) {
                if ("unset".equals(c[6])) {
                    rule.remove(c[2]);
                } else {
                    rule.put(c[2], condition);
                }
            }
        }
        if (rule.isEmpty()) {
            linkages.remove(num);
        }
        return num;
    }

    /**
     * The remote module ("operate|check#<port>#..."): learn#<dname>#<code> waits for a remote's key
     * (receiveSignal), check#...#learn#<dname>#<code> tells "ok" once it has it (a door sensor's,
     * dname "dsens", the sensor's id it heard before it), "wait" before;
     * emit#<dname>#<code> sends it again ("fail" for a key never learned); learnyun learns a whole
     * remote and check#...#learnyun names its brand ("match#<brand>&<type>") from the signal; quit stops
     * learning. check#3032#status reads the sensor module.
     */
    private String uart(String value) {
        String[] p = value.split("#");
        if (p.length < 3) {
            return value;
        }
        String key = p[1] + "#" + (p.length > 4 ? p[3] + "#" + p[4] : "");
        if ("status".equals(p[2])) {
            String[] r = readings.get(0).split("&");
            return value + "#temp#" + r[1] + "#hum#" + r[2] + "#lum#" + r[3];
        }
        if ("operate".equals(p[0])) {
            if ("learn".equals(p[2]) || "learnyun".equals(p[2])) {
                learning = key;
                learned.remove(key);
            } else if ("quit".equals(p[2])) {
                learning = null;
            } else if ("emit".equals(p[2])) {
                if (!learned.containsKey(key)) {
                    return value + "#fail";
                }
                emitted = learned.get(key);
            } else if ("emityun".equals(p[2])) {
                emitted = p[3];
            }
            return value;
        }
        String signal = learned.get(key);
        if ("learnyun".equals(p[2])) {
            // the signal of a whole remote names its brand and type as "<brand>&<type>:<key>"
            return signal == null ? value + "#wait" : value + "#match#" + signal.split(":")[0];
        }
        return value + (signal == null ? "#wait" : key.contains("#dsens#") ? "#" + signal + "#ok" : "#ok");
    }

    /** The macs of the plugs joined to this PLC ('_' for '-'), each after the prefix; "none" for none. */
    private String plugsJoined(String prefix, String between) {
        List<String> macs = new ArrayList<>();
        for (PlugStandIn plug : joined) {
            macs.add(prefix + plug.mac.replace("-", "_"));
        }
        return macs.isEmpty() ? "none" : String.join(between, macs);
    }

    private static int parts(String value, int i) {
        String[] p = value.split("#");
        return p.length > i && p[i].matches("\\d+") ? Integer.parseInt(p[i]) : 0;
    }

    /** The bodies sensed in each of the last 24 hours: "yyyy-MM-dd-HH&<count>", this hour first. */
    private String motion() {
        long now = System.currentTimeMillis();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd-HH");
        StringBuilder out = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            String hour = format.format(new java.util.Date(now - h * 3600000L));
            int count = 0;
            for (Object[] event : events) {
                if ("rt".equals(event[1]) && format.format(new java.util.Date((Long) event[0])).equals(hour)) {
                    count++;
                }
            }
            out.append(h == 0 ? "" : "#").append(hour).append('&').append(count);
        }
        return out.toString();
    }

    /** Ten rows of one sensor's kind of event after the first offset ones ("get_<kind>_data#<offset>"): "<time>&<flag>". */
    private String rows(String kind, String time, String value, String sensor) {
        int offset = parts(value, 1);
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (Object[] event : events) {
            if (kind.equals(event[1]) && sensor.equals(event[3]) && n++ >= offset && n <= offset + 10) {
                out.append(out.length() == 0 ? "" : "#").append(new java.text.SimpleDateFormat(time)
                        .format(new java.util.Date((Long) event[0]))).append('&').append(event[2]);
            }
        }
        return out.toString();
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
                    if (fields.length < 4) {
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
