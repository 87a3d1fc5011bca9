// Stand-in for TarsosDSP (be.tarsos.dsp): one frame of audio handed to the processors.
package be.tarsos.dsp;

public class AudioEvent {

    private final byte[] byteBuffer;

    public AudioEvent(byte[] byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public byte[] getByteBuffer() {
        return byteBuffer;
    }

    /** The size of the frame in bytes. */
    public int getBufferSize() {
        return byteBuffer.length;
    }
}
