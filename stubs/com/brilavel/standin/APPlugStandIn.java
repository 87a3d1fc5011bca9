// Stand-in for a smart plug in AP mode (a device, on its own hotspot): on TCP port 37092 it takes the
// AP config ("phone%ssid%key%..." as APConfig and APConfigUtil send it, through smartplug.JniC) and
// answers with its mac. It listens on the address it is started with (the one the host setting
// names). Once configured, the plug on the home network is com.brilavel.standin.PlugStandIn.
package com.brilavel.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import smartplug.JniC;

public class APPlugStandIn {

    public static final int CONFIG_PORT = 37092;

    private final String mac;
    private final JniC jniC = new JniC();
    private ServerSocket configSocket;
    private volatile String configuredSsid;
    private volatile String configuredKey;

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

    public void start(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        configSocket = new ServerSocket();
        configSocket.setReuseAddress(true);
        configSocket.bind(new java.net.InetSocketAddress(address, CONFIG_PORT));
        new Thread("APPlugStandIn") {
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
    }

    public void stop() {
        try {
            configSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
