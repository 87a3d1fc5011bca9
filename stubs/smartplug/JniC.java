// Stand-in for the plug protocol's native cipher (libJniC). The plug and the app frame every LAN
// message through it; this stand-in XORs the UTF-8 text with a fixed key, so PackageSendData and
// AnalyzeRecvData undo each other and a stand-in plug can read what the app sends and answer it.
package smartplug;

import java.nio.charset.StandardCharsets;

public class JniC {

    private static final byte[] KEY = "smartplug".getBytes(StandardCharsets.US_ASCII);

    /** Packs the first len characters of data into the bytes sent to the plug. */
    public byte[] PackageSendData(String data, int len) {
        byte[] plain = data.substring(0, Math.min(len, data.length())).getBytes(StandardCharsets.UTF_8);
        return xor(plain, plain.length);
    }

    /** Reads the text out of the first len bytes received from the plug. */
    public String AnalyzeRecvData(byte[] data, int len) {
        if (data == null || len <= 0) {
            return "";
        }
        return new String(xor(data, Math.min(len, data.length)), StandardCharsets.UTF_8);
    }

    /**
     * Smart-config frames: each value is the length of an empty packet to send, 0 ends the list.
     * The text "bssid%password%timezone" is sent one UTF-8 byte per packet, as byte value + 1.
     */
    public int[] PackageConfigData(String bssid, String password, int timezone) {
        byte[] text = (bssid + "%" + password + "%" + timezone).getBytes(StandardCharsets.UTF_8);
        int[] lengths = new int[text.length + 1];
        for (int i = 0; i < text.length; i++) {
            lengths[i] = (text[i] & 0xFF) + 1;
        }
        return lengths;
    }

    private static byte[] xor(byte[] in, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (in[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
