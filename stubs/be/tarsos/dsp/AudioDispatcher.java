// Stand-in for TarsosDSP (be.tarsos.dsp): reads the stream in overlapping frames and hands each
// frame to its processors until isQuit is set.
package be.tarsos.dsp;

import java.util.ArrayList;
import java.util.List;

import be.tarsos.dsp.io.android.AndroidAudioInputStream;
import be.tarsos.dsp.pitch.PitchProcessor;

public class AudioDispatcher implements Runnable {

    public volatile boolean isQuit;

    private final AndroidAudioInputStream stream;
    private final List<PitchProcessor> processors = new ArrayList<PitchProcessor>();
    private final int frameBytes;
    private final int overlapBytes;

    /** Frame and overlap sizes are in samples. */
    public AudioDispatcher(AndroidAudioInputStream stream, int audioBufferSize, int bufferOverlap) {
        this.stream = stream;
        int frameSize = stream.getFormat().getFrameSize();
        frameBytes = audioBufferSize * frameSize;
        overlapBytes = bufferOverlap * frameSize;
    }

    public void addAudioProcessor(PitchProcessor processor) {
        processors.add(processor);
    }

    @Override
    public void run() {
        byte[] frame = new byte[frameBytes];
        // The first frame is read whole; each later one keeps the overlap and reads the rest.
        int filled = 0;
        while (!isQuit) {
            int read = stream.read(frame, filled, frameBytes - filled);
            if (read <= 0) {
                // Nothing recorded yet (or the recorder is gone): wait and try again.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            filled += read;
            if (filled < frameBytes) {
                continue;
            }
            AudioEvent event = new AudioEvent(frame.clone());
            for (PitchProcessor processor : processors) {
                processor.process(event);
            }
            System.arraycopy(frame, frameBytes - overlapBytes, frame, 0, overlapBytes);
            filled = overlapBytes;
        }
    }
}
