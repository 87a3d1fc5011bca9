// Stand-in for the app's other devices (each a device), on the transports of PlugStandIn: UDP on
// PlugStandIn.PORT through its shared endpoint (the cloud relays wan_phone lines there) and XMPP
// chat as <mac>@<host>. One class for the kinds, chosen by the app's device version; each keeps
// its own state and answers in the form its screens parse:
// - 60 KLight: on/off (the relay), the setting of each mode and the current mode. Its heartbeat
//   answer names its kind ("<on>#klight_hv1#<time>%hack"), as the K2 bulb's does (kbulb_hv1), for
//   the LAN scan that fills their group screens. "check%klight" -> "<open|close>#<mode1>&<mode2>&
//   <mode3>&<mode5>&<mode>%klack" on the LAN ("lan_phone"), "<mode1>&..&<mode>%klightack" by the
//   cloud ("wan_phone"); "open|close|set#<setting>%klight" ->
//   "%klack" (a setting "r#g#b#w#<mode>,<angle>#1", the stream "..#5,<speed>#1", selects its mode).
// - 65 K2 bulb: on/off (the relay), colour temperature, brightness, mode and one saved setting.
//   "%kbulb" -> "%kback" ("check" -> "<on>#<ctp>,<lum>,<mode>[&<ctp>,<lum>]"), "check%klight" ->
//   "<ctp>,<lum>,<mode>[&<ctp>,<lum>]%klightack".
// - 9 kit hub: arming, USB (the plug's) and its zigbee nodes (type, long and short address,
//   state, arming). Its state is "[<module>]#<type>&<long>&<short>&online..." (the module a hand
//   put in its USB port, putModule: the colour light "nl_module", which its heartbeat names too)
//   as HomeDeviceFragment reads the auth answer. The light: "check%foxlight|light" ->
//   "<on>,<auto>,<y>,<u>,<v>,<bar>%lack", and "operate#3039#open|close|AutoOpen|AutoClose|
//   set#<y>#<u>#<v>#<bar>%usb" kept and echoed "%uack".
//   "%defence", "%zigbee" (join on/off, remove, node operations, humiture readings),
//   "%zigbee_node_status_req", "%nodesMs", "%push_request".
//   A lock node (smartlock_zigbee) holds its state, its password (lockPassword, as its owner sets it
//   at the lock) and records (lockEvent, a hand at the lock): "smartlock_status_req" ->
//   "x&<on|off>%smartlock_status_ack", "<offset>%smartlock_records_req" ->
//   "<time>&off|&password_error|&x&<who>#..%smartlock_records_ack"; "operate#smartlock_zigbee#<short>#
//   <password padded to 12 with f>#on%zigbee" opens it and is echoed "..#on" for its password,
//   "..#passworderror" for another. A battery node (motion, door, humiture sensor, lock) holds its
//   level (battery, as it runs down): "battery_req" -> "<level>%battery_ack", the lock's in hex.
//   A node's timer "alarm#..#set|unset#<type>#<short>%timer" is kept among that node's own and
//   acked "<type>#<short>#alarm#..#set|unset%zigbeeack"; "check#zigbee%timer" to a node answers
//   its records in the check form "check#<n>|<id>#..|..%tack".
//   A node put in pairing mode (pair(type), the user's press on the node) joins while the join is
//   open, and the hub reports it ("<type>#on#<long>#<short>%report") by XMPP to that phone; a
//   wallswitch<N>/singlefire<N> node starts with N states ("off,off"), one for each gang.
//   Its firmware: the Wi-Fi side and the zigbee chip ("ZCB_SW<version>"), the newest of both
//   offered in "%updateDescription". "<address>%ZCB_firmware" and "<address>%firmware" (the
//   maker's download address) fetch the image there, through the host setting, and install the
//   version it names ("%ZCB_firmwareack", "%fack"); "check%ZCB_firmware|firmware" tells
//   "check#ok" once installed, "check#0" before.
// - 61/62 doorbell: learned buttons and its alarm records (per button: silence, sound, volume).
//   "getDoorbellNode_req", "check#doorbell|alarm#..%timer", "operate#learn|check_rf#learn|
//   operate#quit|check_musicid|play#node#<id>%doorbell"; a button pressed (press(id)) while it
//   learns is learned.
// - 70 yogurt maker (D101) and 71 health pot (D102): transparent hex frames, "F1 D1 0x E2 .. FA"
//   asks the status and "F1 D1 0x E0 <settings> .. FA" starts or stops a programme; both answer
//   "F1 D1 0x <status bytes> <sum> FA%trans_rsp". The remaining time runs down with the clock.
//   The yogurt maker keeps a record of each run, "yyyy-MM-dd-HH-mm-ss&<its status frame at the start>",
//   newest first: "get_tt_data#<offset>%tt_req" -> "<record>#<record>..%tt_ack", 13 a page.
// - 50/51 humidifier: on/off (the relay), mist level, constant humidity, room readings.
//   "open|close|check|<level>|open#<humidity>|close#<humidity>%humi" -> "%humiack",
//   "check#3032#status%uart" -> "%uack".
// All answer "check#version%request" (version_ack; asked of a kit node, its zigbeeNodeVersion_ack)
// and "%updateDescription" with their firmware.
package com.brilavel.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jxmpp.jid.impl.JidCreate;

public class DeviceStandIn extends PlugStandIn {

    /** The device versions this class stands in for */
    public static final List<Integer> VERSIONS = Arrays.asList(9, 50, 51, 60, 61, 62, 65, 70, 71);
    static final String FIRMWARE = "1.0.0";
    static final String HARDWARE = "1.0";
    /** The newest kit firmware the maker published (WebStandIn serves its images): Wi-Fi side, zigbee chip */
    static final String KIT_NEWEST = "1.0.1";
    static final String ZCB_NEWEST = "ZCB_SW1.0.1";
    /** A room's temperature and humidity, read by the humidifier and the hub's humiture nodes */
    public static final String ROOM_TEMP = "24.5";
    public static final String ROOM_HUMI = "48.0";

    private final int version;
    private String addressed = "";

    // KLight: mode number -> setting, and the current mode; K2 bulb
    private final Map<Integer, String> modes = new TreeMap<>();
    private int mode = 1;
    private String ctp = "4000", lum = "80", bulbMode = "0", saved;

    // kit hub
    private String armed = "close";
    private final Map<String, String[]> nodes = new LinkedHashMap<>(); // long -> type, short, state, push, battery, a lock's password
    private final Map<String, Map<String, String>> nodeTimers = new TreeMap<>(); // short -> id -> timer record
    private final Map<String, List<String>> lockRecords = new TreeMap<>(); // long -> records, newest first
    private final List<String> pairing = new ArrayList<>();
    private String joinPhone;
    private String joinHead;
    private int joined;
    private String kitV = FIRMWARE, zcbV = "ZCB_SW" + FIRMWARE;
    /** The module in the hub's USB port; the colour light's on, auto, Y, U, V and colour bar */
    private String usbModule;
    private final String[] lamp = {"close", "close", "160", "128", "128", "0"};
    /** The firmware commands whose last upgrade installed its image */
    private final List<String> installed = new ArrayList<>();

    // doorbell
    private final List<String> buttons = new ArrayList<>();
    private final Map<String, String> alarms = new TreeMap<>();
    private boolean learning;
    private String heard;

    // yogurt maker, health pot: the programme's setting bytes, its mode (0: none) and its start
    private int[] program;
    private int programMode;
    private long started;
    private final List<String> runs = new ArrayList<>();

    // humidifier
    private int level = 50;
    private String constant = "close";
    private int constantValue = 60;

    protected DeviceStandIn(String mac, int version) throws IOException {
        super(mac, PORT);
        this.version = version;
        kind = kind(version);
        modes.put(1, "255#214#170#80#1,0.0#1");
        modes.put(2, "255#0#0#80#2,0.0#1");
        modes.put(3, "255#147#41#10#3,0.0#1");
        modes.put(5, "5,40#1");
        // the yogurt maker's last programme: 8 h at 38.9 degrees
        program = version == 70 ? new int[] {8, 0, 38, 9, 0, 0, 0, 0} : new int[8];
    }

    /** Starts the device of this version with this mac on the app's UDP port. */
    public static DeviceStandIn start(String mac, int version) throws IOException {
        return start(new DeviceStandIn(mac, version));
    }

    /** A kit node of this type (e.g. "tp_zigbee") in pairing mode: it joins while the hub's join is open. */
    public synchronized void pair(String nodeType) {
        pairing.add(nodeType);
        if (joinPhone != null) {
            joinWaiting();
        }
    }

    /** A module put in the hub's USB port (its one slot), as a hand does: its state names it. */
    @Override
    public synchronized void putModule(int slot, String module) {
        usbModule = module;
    }

    /** At the lock node: opened by a user ("x&<who>"), locked ("off") or a wrong password ("password_error"). */
    public synchronized void lockEvent(String node, String event) {
        String[] lock = nodes.get(node);
        lock[2] = event.startsWith("x&") ? "on" : "off".equals(event) ? "off" : lock[2];
        lockRecords.computeIfAbsent(node, k -> new ArrayList<>())
                .add(0, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + "&" + event);
    }

    /** A battery node's level, in percent, as its battery runs down. */
    public synchronized void battery(String node, int level) {
        nodes.get(node)[4] = "" + level;
    }

    /** The lock node's password, as its owner sets it at the lock. */
    public synchronized void lockPassword(String node, String password) {
        nodes.get(node)[5] = password;
    }

    /** A doorbell button with this id is pressed: rings, or is learned while the doorbell learns. */
    public synchronized void press(String buttonId) {
        if (learning) {
            heard = buttonId;
        }
    }

    @Override
    protected boolean isFor(String[] fields) {
        // hub requests may name a node ("<long>") or "<mac>#<node>"
        String to = fields[1].split("#")[0];
        synchronized (this) {
            if (nodes.containsKey(to)) {
                return true;
            }
        }
        String[] own = fields.clone();
        own[1] = to;
        return super.isFor(own);
    }

    @Override
    public synchronized String answer(String request) {
        String[] fields = request.split("%");
        addressed = fields.length > 1 ? fields[1] : "";
        if (fields.length == 5 && "timer".equals(fields[4]) && isDoorbell()) {
            // the doorbell's alarms, not the plug's timers
            return super.answer(request.substring(0, request.lastIndexOf('%')) + "%doorbell_timer");
        }
        if (fields.length == 5 && ("light".equals(fields[4]) || fields[3].startsWith("operate#3039#")) && version == 9) {
            // the light in the USB port, not the plug's night light or USB switch
            return super.answer(request.substring(0, request.lastIndexOf('%')) + "%foxlight");
        }
        if (fields.length == 4 && version == 9) {
            // a lock node's state or battery, asked with no value
            return super.answer(request.substring(0, request.lastIndexOf('%')) + "%%" + fields[3]);
        }
        String[] nodeTimer = fields.length == 5 && "timer".equals(fields[4]) && version == 9
                ? fields[3].split("#(?=[^#]+#[^#]+$)") : new String[0];
        if (nodeTimer.length == 2 && nodeTimer[0].matches("alarm#.*#(un)?set")
                || nodeTimer.length == 1 && "check#zigbee".equals(nodeTimer[0])) {
            // a node's timers, apart from the other nodes'
            return super.answer(request.substring(0, request.lastIndexOf('%')) + "%node_timer");
        }
        String reply = super.answer(request);
        // the hub's heartbeat names the module in its USB port too, for the cloud's module tiles
        return usbModule != null && reply != null && reply.endsWith("%hack") ? reply.replace("%hack", "#" + usbModule + "%hack") : reply;
    }

    @Override
    protected String state() {
        if (version == 9) {
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String[]> node : nodes.entrySet()) {
                String[] n = node.getValue();
                // the nodes in reach of the hub are online
                out.append('#').append(n[0]).append('&').append(node.getKey()).append('&').append(n[1]).append("&online");
            }
            return (usbModule == null ? "" : usbModule) + (out.length() == 0 ? "#" : out.toString());
        }
        if (version == 70 || version == 71) {
            return running() ? "open" : "close";
        }
        return super.state();
    }

    @Override
    protected String answerOther(String head, String value, String command) {
        switch (command) {
            case "request":
                // a node's, asked of its long address, is the node's own
                if ("check#version".equals(value) && nodes.containsKey(addressed)) {
                    return head + FIRMWARE + "#" + HARDWARE + "%zigbeeNodeVersion_ack";
                }
                return "check#version".equals(value) ? head + (version == 9 ? zcbV + "#ZCB_HW" + HARDWARE
                        : FIRMWARE + "#" + HARDWARE) + "%version_ack" : null;
            case "updateDescription":
                // the kit's: Wi-Fi side, zigbee chip, IR, RF and mini zigbee nodes
                String newest = version == 9 ? String.join(",", KIT_NEWEST, ZCB_NEWEST, FIRMWARE, FIRMWARE, FIRMWARE) : FIRMWARE;
                return head + (version == 9 ? kitV : FIRMWARE) + "#" + HARDWARE + "#" + newest + "#"
                        + (version == 9 && KIT_NEWEST.compareTo(kitV) > 0 ? "Zigbee nodes join faster" : "-") + "%updateDescription_ack";
            case "ZCB_firmware":
            case "firmware":
                return version == 9 ? head + upgrade(value, command) + ("firmware".equals(command) ? "%fack" : "%ZCB_firmwareack") : null;
            case "klight":
                return version == 60 ? klight(head, value) : version == 65 && "check".equals(value)
                        ? head + bulb().split("#")[1] + "%klightack" : null;
            case "kbulb":
                return version == 65 ? head + kbulb(value) + "%kback" : null;
            case "defence":
            case "zigbee":
            case "zigbee_node_status_req":
            case "nodesMs":
            case "push_request":
            case "mc":
                return version == 9 ? hub(head, value, command) : null;
            case "foxlight":
                return version == 9 && "nl_module".equals(usbModule) ? head + lamp(value) : null;
            case "smartlock_status_req":
            case "smartlock_records_req":
                String[] lock = version == 9 ? nodes.get(addressed) : null;
                return lock == null || !"smartlock_zigbee".equals(lock[0]) ? null : "wan_device%" + addressed + "%" + lockNode(lock, value, command);
            case "battery_req":
                // the lock's screens read its level in hex, a node's Device info shows it as it comes
                String[] powered = version == 9 ? nodes.get(addressed) : null;
                return powered == null || powered[4] == null ? null : "wan_device%" + addressed + "%"
                        + ("smartlock_zigbee".equals(powered[0]) ? String.format("%02x", Integer.parseInt(powered[4])) : powered[4]) + "%battery_ack";
            case "node_timer":
                return nodeTimer(head, value);
            case "doorbell_timer":
                return head + doorbellTimer(value) + "%tack";
            case "getDoorbellNode_req":
                return isDoorbell() ? head + (buttons.isEmpty() ? "no_node" : String.join("#", buttons)) + "%getDoorbellNode_resp" : null;
            case "doorbell":
                String ack = isDoorbell() ? doorbell(value) : null;
                return ack == null ? null : head + ack + "%doorbell_vack";
            case "tt_req":
                int from = version == 70 ? Integer.parseInt(value.split("#")[1]) : runs.size();
                return from < runs.size() ? head + String.join("#", runs.subList(from, Math.min(runs.size(), from + 13))) + "%tt_ack" : null;
            case "trans_req":
                return version == 70 || version == 71 ? head + trans(value) + "%trans_rsp" : null;
            case "humi":
                return version == 50 || version == 51 ? head + humi(value) + "%humiack" : null;
            case "uart":
                return version == 50 || version == 51 ? head + "3032#temp#" + ROOM_TEMP + "#humi#" + ROOM_HUMI + "%uack" : null;
            default:
                return null;
        }
    }

    private boolean isDoorbell() {
        return version == 61 || version == 62;
    }

    /** Switches the relay (the device's power) through the plug's own command; its new state. */
    private String power(String value) {
        super.answer("x_phone%" + getMac() + "%%" + value + "%relay");
        return getRelayState();
    }

    // ---- KLight and K2 bulb ----

    private String klight(String head, String value) {
        if ("check".equals(value)) {
            String settings = String.join("&", modes.values()) + "&" + mode;
            // asked straight from the phone, it puts its on/off first and acks klack
            return head.startsWith("lan_") ? head + getRelayState() + "#" + settings + "%klack" : head + settings + "%klightack";
        }
        if (value.startsWith("set#")) {
            String setting = value.substring(4);
            String[] parts = setting.split("#");
            if (parts.length > 4 && parts[4].contains(",")) {
                mode = Integer.parseInt(parts[4].split(",")[0]);
                if (modes.containsKey(mode)) {
                    modes.put(mode, mode == 5 ? setting.substring(setting.indexOf(parts[4], 6)) : setting);
                }
            }
            power("open");
            return head + value + "%klack";
        }
        return head + power(value) + "%klack";
    }

    private String bulb() {
        return getRelayState() + "#" + ctp + "," + lum + "," + bulbMode + (saved == null ? "" : "&" + saved);
    }

    private String kbulb(String value) {
        String[] parts = value.split("#");
        if ("set".equals(parts[0]) && parts.length > 2) {
            if ("ctp".equals(parts[1])) {
                ctp = parts[2];
                bulbMode = "0";
            } else if ("lum".equals(parts[1])) {
                lum = parts[2];
            } else if ("mode".equals(parts[1])) {
                bulbMode = parts[2];
            }
            power("open");
            return value;
        }
        if ("save".equals(parts[0])) {
            saved = ctp + "," + lum;
            return value + "#" + ctp + "#" + lum;
        }
        return "check".equals(value) ? bulb() : power(value);
    }

    // ---- kit hub ----

    private String hub(String head, String value, String command) {
        String[] parts = value.split("#");
        switch (command) {
            case "defence":
                if ("open".equals(value) || "close".equals(value)) {
                    armed = value;
                }
                return head + armed + "%defence_ack";
            case "zigbee_node_status_req":
                String[] node = nodes.get(addressed);
                return node == null ? null : "wan_device%" + addressed + "%" + node[0] + "%" + node[2] + "%zigbee_node_status_ack";
            case "nodesMs":
                List<String> states = new ArrayList<>();
                for (String address : parts) {
                    String[] n = nodes.get(address);
                    states.add(0, address + "#" + (n == null ? "close" : n[3]));
                }
                return head + String.join("&", states) + "%nodesMs_ack";
            case "push_request":
            case "mc":
                String[] pushed = nodes.get(addressed);
                if (pushed != null && ("open".equals(value) || "close".equals(value))) {
                    pushed[3] = value;
                }
                return head + value + ("mc".equals(command) ? "%mc" : "") + "%push_ack";
            default:
                break;
        }
        // zigbee: the hub's network and its nodes' operations
        if ("check".equals(parts[0]) && parts.length > 2 && "tp_zigbee".equals(parts[1])) {
            return head + "check#tp_zigbee#" + ROOM_TEMP + "#" + ROOM_HUMI + "#" + parts[2] + "%zigbeeack";
        }
        if ("operate".equals(parts[0]) && parts.length > 1) {
            if ("joinOn".equals(parts[1])) {
                joinPhone = addressed;
                joinHead = head;
                joinWaiting();
            } else if ("joinOff".equals(parts[1])) {
                joinPhone = null;
            } else if ("factoryNew".equals(parts[1])) {
                nodes.clear();
            } else if ("removeNode".equals(parts[1]) && parts.length > 3) {
                nodes.remove(parts[3]);
            } else if (parts.length > 3) {
                // operate#<type>#<short>#<state parts>
                for (String[] n : nodes.values()) {
                    if (n[0].equals(parts[1]) && n[1].equals(parts[2]) && "smartlock_zigbee".equals(n[0])) {
                        // the lock opens for its own password, padded as the phone sends it; else it stays as it was
                        boolean right = n[5] != null && String.format("%-12s", n[5]).replace(' ', 'f').equals(parts[3]);
                        n[2] = right ? "on" : n[2];
                        value = value.substring(0, value.lastIndexOf('#') + 1) + (right ? "on" : "passworderror");
                    } else if (n[0].equals(parts[1]) && n[1].equals(parts[2])) {
                        n[2] = value.substring(value.indexOf(parts[2] + "#") + parts[2].length() + 1).replace('#', ',');
                    }
                }
            }
        }
        return head + value + "%zigbeeack";
    }

    /**
     * "alarm#<id>#..#set|unset#<type>#<short>" keeps or removes the record among that node's, acked
     * "<type>#<short>#alarm#..%zigbeeack"; "check#zigbee" to a node answers its records in the check
     * form "check#<n>|<id>#..|..%tack".
     */
    private String nodeTimer(String head, String value) {
        if ("check#zigbee".equals(value)) {
            String[] node = nodes.get(addressed);
            Map<String, String> kept = nodeTimers.getOrDefault(node == null ? "" : node[1], new TreeMap<>());
            StringBuilder out = new StringBuilder("check#" + kept.size());
            for (String record : kept.values()) {
                out.append('|').append(record.substring(record.indexOf('#') + 1));
            }
            return head + out + "%tack";
        }
        String[] timer = value.split("#(?=[^#]+#[^#]+$)");
        Map<String, String> kept = nodeTimers.computeIfAbsent(timer[1].split("#")[1], k -> new TreeMap<>());
        if (timer[0].endsWith("#unset")) {
            kept.remove(timer[0].split("#")[1]);
        } else {
            kept.put(timer[0].split("#")[1], timer[0].substring(0, timer[0].lastIndexOf('#')));
        }
        return head + timer[1] + "#" + timer[0] + "%zigbeeack";
    }

    /** The lock node's state or its records from the offset asked. */
    private String lockNode(String[] lock, String value, String command) {
        if ("smartlock_status_req".equals(command)) {
            return "x&" + lock[2] + "%smartlock_status_ack";
        }
        List<String> kept = lockRecords.getOrDefault(addressed, new ArrayList<>());
        return String.join("#", kept.subList(Math.min(Integer.parseInt(value), kept.size()), kept.size())) + "%smartlock_records_ack";
    }

    /** The light's state ("check", lack), or an operate command kept and echoed (uack). */
    private String lamp(String value) {
        String[] parts = value.split("#");
        if ("check".equals(value)) {
            return String.join(",", lamp) + "%lack";
        } else if (parts.length == 7) {
            System.arraycopy(parts, 3, lamp, 2, 4);
        } else if (parts[2].startsWith("Auto")) {
            lamp[1] = parts[2].substring(4).toLowerCase();
        } else {
            lamp[0] = parts[2];
        }
        return value + "%uack";
    }

    /** The nodes in pairing mode join; each is reported to the phone that opened the join. */
    private void joinWaiting() {
        for (String type : pairing) {
            joined++;
            String suffix = getMac().replace("-", "").substring(6);
            String address = String.format("00124b%s%04x", suffix, joined);
            String shortAddress = String.format("%04x", 0x1000 + joined);
            // a wall switch or single-fire switch of N gangs has a state for each gang
            String state = type.matches("(wallswitch|singlefire)\\d_zigbee")
                    ? String.join(",", java.util.Collections.nCopies(type.charAt(type.indexOf('_') - 1) - '0', "off"))
                    : "tp_zigbee".equals(type) ? "on" : "off";
            // a battery node's battery starts full
            nodes.put(address, new String[] {type, shortAddress, state, "close", type.matches("(rt|mc|tp|smartlock)_zigbee") ? "100" : null, null});
            tell(joinPhone, joinHead + type + "#on#" + address + "#" + shortAddress + "%report");
        }
        pairing.clear();
    }

    /**
     * "check" tells whether the last upgrade installed ("check#ok", "check#0" before); an address
     * fetches the image there (its host through the host setting, its port after '#' if it names
     * one) and installs the version it names.
     */
    private String upgrade(String value, String command) {
        if ("check".equals(value)) {
            return "check#" + (installed.contains(command) ? "ok" : "0");
        }
        installed.remove(command);
        try {
            URL named = new URL(value);
            int port = named.getRef() != null ? Integer.parseInt(named.getRef()) : named.getPort();
            try (InputStream in = new URL(named.getProtocol(), host(), port, named.getFile()).openStream()) {
                String image = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim();
                boolean zigbee = "ZCB_firmware".equals(command);
                // installed only on the chip it is for
                if (zigbee == image.startsWith("ZCB_SW")) {
                    if (zigbee) {
                        zcbV = image;
                    } else {
                        kitV = image;
                    }
                    installed.add(command);
                }
            }
        } catch (IOException e) {
            // not fetched: nothing installed
        }
        return value;
    }

    /** Sends one message to the phone's XMPP address, from this device's account. */
    private void tell(final String phoneMac, final String text) {
        new Thread(() -> {
            try {
                Thread.sleep(500);
                ChatManager.getInstanceFor(getXmpp()).chatWith(JidCreate.entityBareFrom(phoneMac + "@" + host()))
                        .send(encode(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // ---- doorbell ----

    private String doorbell(String value) {
        switch (value) {
            case "operate#learn":
                learning = true;
                heard = null;
                return value;
            case "operate#quit":
                learning = false;
                return value;
            case "check_rf#learn":
                if (heard == null) {
                    return null;
                }
                learning = false;
                String button = heard;
                heard = null;
                if (buttons.contains(button)) {
                    return value + "#exist";
                }
                if (buttons.size() >= 4) {
                    return value + "#full";
                }
                buttons.add(button);
                return value + "#" + button;
            case "check_musicid":
                return "no_musicid";
            default:
                // play#node#<id> rings with that button's sound; operate#close_voice silences it
                return value;
        }
    }

    /**
     * "check#doorbell" lists the alarm records ("check#<count>|<record>|..."), "alarm#<id>#...#set|
     * unset#doorbell" keeps or drops one (a button's record, unset, also forgets the button).
     */
    private String doorbellTimer(String value) {
        if (value.startsWith("check")) {
            StringBuilder out = new StringBuilder("check#" + alarms.size());
            for (String record : alarms.values()) {
                out.append('|').append(record);
            }
            return out.toString();
        }
        String[] parts = value.split("#");
        if (parts.length > 3 && "alarm".equals(parts[0])) {
            String record = value.substring("alarm#".length(), value.lastIndexOf("#" + parts[parts.length - 2] + "#"));
            if ("unset".equals(parts[parts.length - 2])) {
                alarms.remove(parts[1]);
                String[] day = record.split("#")[record.split("#").length - 1].split("&")[1].split(",");
                buttons.remove(day.length > 3 ? day[3] : "");
            } else {
                alarms.put(parts[1], record);
            }
        }
        return value;
    }

    // ---- yogurt maker and health pot ----

    private boolean running() {
        return programMode != 0 && remaining() > 0;
    }

    /** Minutes of the programme left, by the clock. */
    private int remaining() {
        int total = version == 70 ? program[0] * 60 + program[1] : program[3] * 60 + program[4];
        return Math.max(0, total - (int) ((System.currentTimeMillis() - started) / 60000L));
    }

    private String trans(String value) {
        int[] in = new int[value.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        if (in.length > 11 && in[3] == 0xE0) {
            // yogurt: hour, minute, temperature, its tenth, mode; pot: keep-warm time, power,
            // temperature, hours, minutes, order hour and minute, control bits (removal, order, mode)
            program = Arrays.copyOfRange(in, 4, 12);
            programMode = version == 70 ? program[4] : program[7] & 0x3F;
            started = System.currentTimeMillis();
        }
        boolean on = running();
        int[] status;
        if (version == 70) {
            // total h, m, remaining h, m, set temperature and tenth, now temperature and tenth, mode, state
            int left = remaining();
            status = new int[] {program[0], program[1], on ? left / 60 : 0, on ? left % 60 : 0, program[2], program[3],
                    on ? program[2] : 24, on ? program[3] : 5, on ? programMode : 0, 0};
        } else {
            // total and remaining minutes, abnormal|power, temperature, keep-warm h, m, order h, m, control bits
            int total = Math.min(255, program[3] * 60 + program[4]);
            int power = program[1] == 255 ? 8 : program[1] & 0x0F;
            status = new int[] {total, on ? Math.min(255, remaining()) : 0, on ? power : 0, on ? program[2] : 24,
                    program[0] == 255 ? 0 : program[0] / 60, program[0] == 255 ? 0 : program[0] % 60, program[5], program[6],
                    on ? program[7] : program[7] & 0xC0};
        }
        String kind = version == 70 ? "F1D101" : "F1D102";
        StringBuilder out = new StringBuilder(kind);
        int sum = 0xF1 + 0xD1 + (version == 70 ? 1 : 2);
        for (int b : status) {
            out.append(String.format("%02X", b & 0xFF));
            sum += b;
        }
        String frame = out.append(String.format("%02X", sum & 0xFF)).append("FA").toString();
        if (version == 70 && in.length > 11 && in[3] == 0xE0 && on) {
            runs.add(0, new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date(started)) + "&" + frame);
        }
        return frame;
    }

    // ---- humidifier ----

    private String humi(String value) {
        if ("open".equals(value) || "close".equals(value)) {
            return power(value);
        }
        if (value.matches("\\d+")) {
            level = Integer.parseInt(value);
        } else if (value.matches("(open|close)#\\d+")) {
            // constant humidity on or off, at this humidity
            constant = value.split("#")[0];
            constantValue = Integer.parseInt(value.split("#")[1]);
        }
        return getRelayState() + "#" + level + "#" + constant + "#" + constantValue;
    }
}
