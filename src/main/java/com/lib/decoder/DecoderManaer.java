package com.lib.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the hardware decoders that are running; a new one may start while fewer than
 * XMediaDec.N_MAX_DECODER_SIZE run.
 */
public class DecoderManaer {

    private static final List<XMediaDec> s_hDecs = new ArrayList<XMediaDec>();

    public static synchronized boolean IsEnableHDec() {
        return s_hDecs.size() < XMediaDec.N_MAX_DECODER_SIZE;
    }

    public static synchronized void AddHDec(XMediaDec dec) {
        if (!s_hDecs.contains(dec)) {
            s_hDecs.add(dec);
        }
    }

    public static synchronized void ReleaseHDec(XMediaDec dec) {
        s_hDecs.remove(dec);
    }
}
