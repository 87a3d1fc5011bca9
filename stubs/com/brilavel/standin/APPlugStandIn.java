// Stand-in for a smart plug in AP mode (a device, on its own hotspot): on TCP port 37092 it takes the
// AP config ("phone%ssid%key%..." as APConfig and APConfigUtil send it, through smartplug.JniC) and
// answers with its mac. On TCP port 51387 it takes the direct configuration
// ("phone%changename%<password>%<name>%<zone>", DirectConfigureNewFragment), keeps the name and zone
// and from then on answers as that plug on its own hotspot (a PlugStandIn on the LAN port), and the
// worn screen's update ("phone%changefirm%<length>" and the file's bytes, WornActivity), keeping the
// bytes; both answered with its mac. It listens on the address it is started with (the one the host
// setting names). Once configured by AP config, the plug on the home network is
// com.brilavel.standin.PlugStandIn.
package com.brilavel.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import smartplug.JniC;

public class APPlugStandIn {

    public static final int CONFIG_PORT = 37092;
    public static final int DIRECT_PORT = 51387;

    private final String mac;
    private final JniC jniC = new JniC();
    private ServerSocket configSocket;
    private ServerSocket directSocket;
    private volatile String configuredSsid;
    private volatile String configuredKey;
    private volatile String name;
    private volatile String zone;
    private volatile byte[] firmware;
    private volatile PlugStandIn plug;

    public APPlugStandIn(String mac) {
        this.mac = mac;
    }

    /** The Wi-Fi name the phone configured, null before the AP config */
    public String getConfiguredSsid() {
        return configuredSsid;
    }

    public String getConfiguredKey() {
        return configuredKey;
    }

    /** The name and time zone ("GMT+0800") the direct configuration gave it, null before it */
    public String getName() {
        return name;
    }

    public String getZone() {
        return zone;
    }

    /** The plug answering on its own hotspot once configured directly, null before */
    public PlugStandIn getPlug() {
        return plug;
    }

    /** The firmware file's bytes the worn screen's update sent, null before one */
    public byte[] getFirmware() {
        return firmware;
    }

    public void start(String host) throws IOException {
        configSocket = listen(host, CONFIG_PORT);
        directSocket = listen(host, DIRECT_PORT);
    }

    private ServerSocket listen(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        new Thread("APPlugStandIn-" + port) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        answer(client);
                    } catch (IOException e) {
                        // closed by stop(), or a client that went away
                    }
                }
            }
        }.start();
        return server;
    }

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        byte[] buf = new byte[512];
        int len = in.read(buf);
        String text = jniC.AnalyzeRecvData(buf, len);
        String[] request = text.split("%");
        if (request.length < 3 || !"phone".equals(request[0])) {
            return;
        }
        if ("changefirm".equals(request[1])) {
            // WornActivity keeps its side open for the answer: a second without data ends the file
            client.setSoTimeout(1000);
            firmware = file(in, buf, len, text);
        } else if ("changename".equals(request[1]) && request.length > 4) {
            name = request[3];
            zone = request[4];
            if (plug == null) {
                plug = PlugStandIn.start(mac, PlugStandIn.PORT);
            }
        } else {
            configuredSsid = request[1];
            configuredKey = request[2];
        }
        String reply = "device%" + mac + "%nopassword%3%1000";
        client.getOutputStream().write(jniC.PackageSendData(reply, reply.length()));
        client.getOutputStream().flush();
    }

    /**
     * The file after "phone%changefirm%<length>": the command and the file come as one stream, so
     * once the app has sent it all the length's digits end where the bytes after them are that many.
     */
    private byte[] file(InputStream in, byte[] buf, int len, String text) throws IOException {
        int start = "phone%changefirm%".length();
        int digits = start;
        while (digits < Math.min(text.length(), start + 9) && Character.isDigit(text.charAt(digits))) {
            digits++;
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        got.write(buf, 0, len);
        try {
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                got.write(buf, 0, n);
            }
        } catch (java.net.SocketTimeoutException e) {
            // the app has sent all it sends
        }
        for (int end = start + 1; end <= digits; end++) {
            if (got.size() - end == Integer.parseInt(text.substring(start, end))) {
                byte[] all = got.toByteArray();
                return java.util.Arrays.copyOfRange(all, end, all.length);
            }
        }
        return null;
    }

    public void stop() {
        try {
            configSocket.close();
            directSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (plug != null) {
            plug.stop();
        }
    }
}
