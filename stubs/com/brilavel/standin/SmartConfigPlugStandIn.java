// Stand-in for a smart plug waiting for smart config (a device, the counterpart of APPlugStandIn):
// it hears the empty UDP packets SmartConfThread sends to the gateway's port 15000 (the address
// the host setting names) and reads the Wi-Fi's BSSID, key, time zone and server back out of
// their lengths (the frame the native libKonkeEncrypt stand-in, stubs/native/KonkeEncrypt.c,
// codes; this plug keeps its own clock, so it uses neither time zone nor server). It is started with the BSSID and key of the Wi-Fi it will join (as the router knows
// them): a whole frame naming them joins it, so it is a PlugStandIn on the LAN and at the cloud
// (joinCloud, when one is in reach) from then on and answers KeepliveThread's heartbeat
// ("lan_phone%mac%nopassword%<date>%config") as
// dealRecvDevHeart reads it, a mini plug's "lan_device%<mac>%<password>%<relay>#hv1#<date>%config_ack".
// Another key leaves it waiting.
package com.brilavel.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SmartConfigPlugStandIn extends PlugStandIn {

    public static final int CONFIG_PORT = 15000;
    /** The packet lengths that start a frame, carry a byte (BYTE + b) and end it (END + sum & 0xFF) */
    private static final int START = 1024, BYTE = 256, END = 512;

    private final String bssid;
    private final String key;
    private final DatagramSocket configSocket;
    private volatile boolean joined;

    private SmartConfigPlugStandIn(String mac, String bssid, String key) throws IOException {
        super(mac, PORT);
        this.bssid = bssid;
        this.key = key;
        configSocket = new DatagramSocket(CONFIG_PORT, InetAddress.getByName(host()));
    }

    /** Starts a plug with this mac waiting to join the Wi-Fi of this BSSID and key. */
    public static SmartConfigPlugStandIn start(String mac, String bssid, String key) throws IOException {
        SmartConfigPlugStandIn plug = new SmartConfigPlugStandIn(mac, bssid, key);
        Thread listener = new Thread(plug::listen, "SmartConfigPlugStandIn");
        listener.setDaemon(true);
        listener.start();
        return plug;
    }

    private void listen() {
        ByteArrayOutputStream frame = null;
        byte[] buf = new byte[START];
        while (!joined && !configSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                configSocket.receive(packet);
            } catch (IOException e) {
                return; // closed by stop()
            }
            int length = packet.getLength();
            if (length == START) {
                frame = new ByteArrayOutputStream();
            } else if (frame != null && length >= BYTE && length < END) {
                frame.write(length - BYTE);
            } else if (frame != null && length >= END && length < START) {
                byte[] data = frame.toByteArray();
                frame = null;
                int sum = 0;
                for (byte b : data) {
                    sum += b & 0xFF;
                }
                if ((sum & 0xFF) == length - END) {
                    read(data);
                }
            }
        }
    }

    /** A whole frame, [len][BSSID][len][key][time zone][server]: joins if it names its Wi-Fi. */
    private void read(byte[] data) {
        int n = data.length > 0 ? data[0] & 0xFF : 0;
        int k = data.length > n + 1 ? data[n + 1] & 0xFF : 0;
        if (data.length != n + k + 4 || !bssid.equals(new String(data, 1, n, StandardCharsets.UTF_8))
                || !key.equals(new String(data, n + 2, k, StandardCharsets.UTF_8))) {
            return;
        }
        joined = true;
        configSocket.close();
        start(this);
        try {
            joinCloud(CloudStandIn.XMPP_PORT);
        } catch (Exception e) {
            // no cloud in reach: it answers on the LAN only
        }
    }

    @Override
    protected boolean isFor(String[] fields) {
        return fields.length > 4 && "config".equals(fields[4]) && "mac".equals(fields[1]) || super.isFor(fields);
    }

    @Override
    protected String answerOther(String head, String value, String command) {
        return "config".equals(command) ? head + getRelayState() + "#hv1#" + value + "%config_ack" : null;
    }

    @Override
    public synchronized void stop() {
        configSocket.close();
        super.stop();
    }
}
