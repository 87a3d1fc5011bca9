// Stand-in for TarsosDSP (be.tarsos.dsp): hands every frame to the handler. It estimates no pitch
// (real pitch detection is out of its callers' reach), so every result says "no pitch" (-1).
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

public class PitchProcessor {

    public enum PitchEstimationAlgorithm {
        YIN
    }

    private final PitchDetectionHandler handler;

    public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize,
            PitchDetectionHandler handler) {
        this.handler = handler;
    }

    public boolean process(AudioEvent audioEvent) {
        handler.handlePitch(new PitchDetectionResult(-1), audioEvent);
        return true;
    }
}
