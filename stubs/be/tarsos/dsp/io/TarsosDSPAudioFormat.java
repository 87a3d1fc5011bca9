// Stand-in for TarsosDSP (be.tarsos.dsp): the layout of the audio samples.
package be.tarsos.dsp.io;

public class TarsosDSPAudioFormat {

    private final float sampleRate;
    private final int sampleSizeInBits;
    private final int channels;
    private final boolean signed;
    private final boolean bigEndian;

    public TarsosDSPAudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed,
            boolean bigEndian) {
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.signed = signed;
        this.bigEndian = bigEndian;
    }

    /** Bytes per frame (one sample of every channel). */
    public int getFrameSize() {
        return (sampleSizeInBits + 7) / 8 * channels;
    }
}
