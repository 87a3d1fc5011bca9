// Stand-in for the BLE door lock (a device). It reads a command frame as the app writes it (head
// 0xFE, flag, command, length, payload, checksum) and answers with the lock's reply frame (head
// 0xFE, attribute 0x09, command, length, ack, data, checksum), checksums as the lock SDK's
// ChecksumCalculator makes them. A frame whose checksum is wrong is refused (ack 0x01).
// A lock started with start(mac) also keeps what happens at it: opens and alarms (open(...),
// alarm(...), as someone at the door does), newest first, and its battery reading; the cloud
// (CloudStandIn hands it the lines isCloudQuery names) answers the app's record and status
// queries from them: querySmartLock:/querySmartLockAlarm: (plain Base64, pages of 13
// "<yyyy-MM-dd HH:mm:ss>&<text>" joined by '#'), check%smartLockBattery ("<time>#<level 1-4>"),
// the push state (check%smartLock%push_request, <state>%<type>%push_request) and
// delete%clearSmartLockData, each as "wan_device%<mac>%<pwd>%<value>%<ack>".
package com.brilavel.standin;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.ChecksumCalculator;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import smartplug.JniC;

public class LockStandIn {

    private static final Map<String, LockStandIn> LOCKS = new ConcurrentHashMap<>();
    private static final List<String> CLOUD_COMMANDS = Arrays.asList("querySmartLock", "querySmartLockAlarm",
            "getBaiduPushStatus", "updateBaiduPushStatus", "getSmartLockBattery", "clearSmartLockData");
    private static final int PAGE = 13;

    /** The session key the lock hands out (answer to 0x3A) */
    public static final byte[] SESSION_KEY = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    /** The battery voltage the lock reports after opening (answer to 0x39), 360 = 3.60 V */
    public static final byte[] VOLTAGE = {0x01, 0x68};
    /** Finger data and template number of a collected finger (answer to 0x24 / 0x53) */
    public static final byte[] FINGER = {0x0A, 0x0B, 0x0C, 0x0D, 0x02};

    private final String mac;
    private final List<String> opens = new ArrayList<>();
    private final List<String> alarms = new ArrayList<>();
    private String push = "open";
    private Date reported = new Date();
    private byte lastCommand;
    private byte[] lastPayload;
    private byte[] received = new byte[0];

    /** A lock on its own, answering frames only */
    public LockStandIn() {
        this(null);
    }

    private LockStandIn(String mac) {
        this.mac = mac;
    }

    /** The lock with this mac ("AA:BB:CC:DD:EE:10"), known to the cloud until stop() */
    public static LockStandIn start(String mac) {
        LockStandIn lock = new LockStandIn(mac.toUpperCase());
        LOCKS.put(lock.mac, lock);
        return lock;
    }

    public void stop() {
        LOCKS.remove(mac, this);
    }

    public String getMac() {
        return mac;
    }

    /** Someone opens the door at the lock ("fingerprint 1", "password"...): an open record */
    public synchronized void open(String how) {
        reported = new Date();
        opens.add(0, time(reported) + "&" + how);
    }

    /** The lock raises an alarm ("tamper", "wrong password"...): an alarm record */
    public synchronized void alarm(String what) {
        alarms.add(0, time(new Date()) + "&" + what);
    }

    public byte getLastCommand() {
        return lastCommand;
    }

    public byte[] getLastPayload() {
        return lastPayload;
    }

    /**
     * Takes one written packet (BLE writes a frame in packets of up to 20 bytes); returns the reply
     * once the frame is complete, else null.
     */
    public byte[] receive(byte[] packet) {
        byte[] joined = Arrays.copyOf(received, received.length + packet.length);
        System.arraycopy(packet, 0, joined, received.length, packet.length);
        received = joined;
        if (received.length < 5 || received.length < (((received[3] & 0xFF) << 8) | (received[4] & 0xFF)) + 7) {
            return null;
        }
        byte[] frame = received;
        received = new byte[0];
        return answer(frame);
    }

    /** The reply to one command frame, or null when it is no frame at all */
    public byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 7 || frame[0] != (byte) 0xFE) {
            return null;
        }
        int length = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
        if (frame.length != length + 7) {
            return null;
        }
        lastCommand = frame[2];
        lastPayload = Arrays.copyOfRange(frame, 5, 5 + length);
        if (!Arrays.equals(ChecksumCalculator.calculate(frame), Arrays.copyOfRange(frame, frame.length - 2, frame.length))) {
            return reply(lastCommand, (byte) 0x01, new byte[0]);
        }
        switch (lastCommand) {
            case 0x3A:
                return reply(lastCommand, (byte) 0x00, SESSION_KEY);
            case 0x39:
                return reply(lastCommand, (byte) 0x00, VOLTAGE);
            case 0x24:
            case 0x53:
                return reply((byte) 0x24, (byte) 0x00, FINGER);
            default:
                return reply(lastCommand, (byte) 0x00, new byte[0]);
        }
    }

    /** A reply frame of the lock */
    public static byte[] reply(byte command, byte ack, byte[] data) {
        byte[] frame = new byte[data.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x09;
        frame[2] = command;
        frame[3] = (byte) ((data.length + 1) >> 8);
        frame[4] = (byte) (data.length + 1);
        frame[5] = ack;
        System.arraycopy(data, 0, frame, 6, data.length);
        byte[] crc = ChecksumCalculator.calculate(frame);
        frame[frame.length - 2] = crc[0];
        frame[frame.length - 1] = crc[1];
        return frame;
    }

    /** True for the cloud's lock record and status lines, which answerCloud answers */
    public static boolean isCloudQuery(String line) {
        int colon = line.indexOf(':');
        return colon > 0 && CLOUD_COMMANDS.contains(line.substring(0, colon));
    }

    /**
     * The cloud's answer to one of its lock lines ("<command>:<Base64>"), encoded as the request
     * was; null when no lock of that mac runs.
     */
    public static String answerCloud(String line) {
        int colon = line.indexOf(':');
        String command = line.substring(0, colon);
        byte[] data = Base64.getDecoder().decode(line.substring(colon + 1).trim());
        boolean plain = command.startsWith("querySmartLock");
        String text = plain ? new String(data, StandardCharsets.UTF_8) : new JniC().AnalyzeRecvData(data, data.length);
        String[] fields = text.split("%", -1);
        LockStandIn lock = fields.length < 5 ? null : LOCKS.get(fields[1].replace('-', ':').toUpperCase());
        if (lock == null) {
            return null;
        }
        String reply = "wan_device%" + fields[1] + "%" + fields[2] + "%" + lock.status(command, fields);
        byte[] answer = plain ? reply.getBytes(StandardCharsets.UTF_8) : new JniC().PackageSendData(reply, reply.length());
        return Base64.getEncoder().encodeToString(answer);
    }

    private synchronized String status(String command, String[] fields) {
        switch (command) {
            case "querySmartLock":
                return page(opens, fields[3]) + "%smartLock_history_ack";
            case "querySmartLockAlarm":
                return page(alarms, fields[3]) + "%smartLockAlarm_history_ack";
            case "getBaiduPushStatus":
                return "smartLockAll#" + push + "%smartLock%push_ack";
            case "updateBaiduPushStatus":
                push = fields[3];
                return push + "%" + fields[4] + "%push_ack";
            case "getSmartLockBattery":
                int centivolts = ((VOLTAGE[0] & 0xFF) << 8) | (VOLTAGE[1] & 0xFF);
                int level = centivolts >= 360 ? 4 : centivolts >= 340 ? 3 : centivolts >= 320 ? 2 : 1;
                return time(reported) + "#" + level + "%smartLockBattery_ack";
            default:
                opens.clear();
                alarms.clear();
                return "delete%clearSmartLockData_ack";
        }
    }

    /**
     * One page of records for "<cursor>#<offset>": the cursor is the record the list started at
     * ("" for the newest), the offset the rows the app already has from it.
     */
    private static String page(List<String> records, String request) {
        int hash = request.lastIndexOf('#');
        String cursor = request.substring(0, hash);
        int start = Integer.parseInt(request.substring(hash + 1)) + Math.max(0, records.indexOf(cursor));
        return String.join("#", records.subList(Math.min(start, records.size()), Math.min(start + PAGE, records.size())));
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
