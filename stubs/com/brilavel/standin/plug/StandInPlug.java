// Stand-in for a smart plug on the LAN (a device). On TCP port 37092 it takes the AP config
// ("phone%ssid%key%..." as APConfig, ApConfMannager and APConfigUtil send it) and answers with its
// mac; on UDP port 27431 it answers the phone's heartbeat ("lan_phone%...") with its announcement
// ("lan_device%mac%password%status#model%config"). Both go through smartplug.JniC as the app's
// messages do. It listens on the address it is started with (the one the host setting names).
package com.brilavel.standin.plug;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import smartplug.JniC;

public class StandInPlug {

    public static final int CONFIG_PORT = 37092;
    public static final int HEARTBEAT_PORT = 27431;

    private final String mac;
    private final JniC jniC = new JniC();
    private ServerSocket configSocket;
    private DatagramSocket heartbeatSocket;
    private volatile String configuredSsid;
    private volatile String configuredKey;

    public StandInPlug(String mac) {
        this.mac = mac;
    }

    /** The Wi-Fi name the phone configured, null before the AP config */
    public String getConfiguredSsid() {
        return configuredSsid;
    }

    public String getConfiguredKey() {
        return configuredKey;
    }

    public void start(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        configSocket = new ServerSocket();
        configSocket.setReuseAddress(true);
        configSocket.bind(new java.net.InetSocketAddress(address, CONFIG_PORT));
        heartbeatSocket = new DatagramSocket(HEARTBEAT_PORT, address);
        new Thread("StandInPlug-config") {
            @Override
            public void run() {
                while (!configSocket.isClosed()) {
                    try (Socket client = configSocket.accept()) {
                        InputStream in = client.getInputStream();
                        byte[] buf = new byte[512];
                        int len = in.read(buf);
                        String[] request = jniC.AnalyzeRecvData(buf, len).split("%");
                        if (request.length > 2 && "phone".equals(request[0])) {
                            configuredSsid = request[1];
                            configuredKey = request[2];
                            String reply = "device%" + mac + "%nopassword%3%1000";
                            client.getOutputStream().write(jniC.PackageSendData(reply, reply.length()));
                            client.getOutputStream().flush();
                        }
                    } catch (IOException e) {
                        // closed by stop(), or a client that went away
                    }
                }
            }
        }.start();
        new Thread("StandInPlug-heartbeat") {
            @Override
            public void run() {
                while (!heartbeatSocket.isClosed()) {
                    try {
                        byte[] buf = new byte[1024];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        heartbeatSocket.receive(packet);
                        if (!jniC.AnalyzeRecvData(buf, packet.getLength()).startsWith("lan_phone%")) {
                            continue;
                        }
                        String reply = "lan_device%" + mac + "%nopassword%close#hv1#us%config";
                        byte[] data = jniC.PackageSendData(reply, reply.length());
                        heartbeatSocket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }.start();
    }

    public void stop() {
        try {
            configSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        heartbeatSocket.close();
    }
}
