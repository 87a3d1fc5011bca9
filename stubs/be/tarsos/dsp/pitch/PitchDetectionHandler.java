// Stand-in for TarsosDSP (be.tarsos.dsp): receives the pitch of each frame.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

public interface PitchDetectionHandler {

    void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent);
}
