// Stand-in for TarsosDSP (be.tarsos.dsp): a detected pitch in Hz, -1 when there is none.
package be.tarsos.dsp.pitch;

public class PitchDetectionResult {

    private final float pitch;

    public PitchDetectionResult(float pitch) {
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
