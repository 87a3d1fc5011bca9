// Stand-in for TarsosDSP (be.tarsos.dsp): reads the bytes an AudioRecord captures.
package be.tarsos.dsp.io.android;

import android.media.AudioRecord;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public class AndroidAudioInputStream {

    private final AudioRecord audioRecord;
    private final TarsosDSPAudioFormat format;

    public AndroidAudioInputStream(AudioRecord audioRecord, TarsosDSPAudioFormat format) {
        this.audioRecord = audioRecord;
        this.format = format;
    }

    public TarsosDSPAudioFormat getFormat() {
        return format;
    }

    /** The number of bytes read, or a negative AudioRecord error (e.g. before recording starts). */
    public int read(byte[] b, int off, int len) {
        return audioRecord.read(b, off, len);
    }
}
