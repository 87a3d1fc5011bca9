// Stand-in for the plug's video recorder module (a device: "vd_module" in a version-2 PlugStandIn's
// slot, put there by hand with putModule), which the plug passes VideoActivity's "<value>%video"
// commands, answered "<answer>%vack": "open#<phone's transport>" is answered with its own
// transport "open#<address>:<port>" (UDP on the host setting's address, as the native
// libPjsipKonkeVedio stand-in describes the phone's); "connect" starts sending a picture (one
// datagram: a solid-colour JPEG) a second to the phone's transport, "send#<rate>" sends rate
// pictures a second, "close" stops sending.
package com.brilavel.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class VideoModuleStandIn {

    /** The picture's size */
    public static final int WIDTH = 320, HEIGHT = 240;
    private static final byte[] PICTURE = WebStandIn.picture(0x3fb9b7, WIDTH, HEIGHT, "jpg");

    private DatagramSocket socket;
    private InetSocketAddress phone;
    private volatile int rate = 1;
    private volatile boolean sending;

    /** Whether it is sending pictures to the phone */
    public boolean isSending() {
        return sending;
    }

    /** The answer to a "<value>%video" command, without its "%vack"; null for none */
    synchronized String answer(String value) {
        String[] command = value.split("#", 2);
        switch (command[0]) {
            case "open":
                String[] transport = command[1].split(":");
                phone = new InetSocketAddress(transport[0], Integer.parseInt(transport[1]));
                try {
                    if (socket == null) {
                        socket = new DatagramSocket(0, InetAddress.getByName(PlugStandIn.host()));
                    }
                } catch (IOException e) {
                    return null;
                }
                return "open#" + PlugStandIn.host() + ":" + socket.getLocalPort();
            case "connect":
                if (!sending && socket != null) {
                    sending = true;
                    Thread sender = new Thread(() -> send(socket, phone), "VideoModuleStandIn");
                    sender.setDaemon(true);
                    sender.start();
                }
                return value;
            case "send":
                rate = Integer.parseInt(command[1]);
                return value;
            case "close":
                sending = false;
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                return value;
            default:
                return null;
        }
    }

    private void send(DatagramSocket to, InetSocketAddress address) {
        try {
            while (sending) {
                to.send(new DatagramPacket(PICTURE, PICTURE.length, address));
                Thread.sleep(1000 / rate);
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }
}
