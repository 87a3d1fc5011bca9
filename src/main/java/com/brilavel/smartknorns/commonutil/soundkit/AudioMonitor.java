/*
 * Captures microphone audio at 44.1 kHz mono 16-bit PCM and feeds it to a TarsosDSP dispatcher
 * that runs YIN pitch detection, passing each estimate to the supplied PitchDetectionHandler. The
 * constructor builds the recorder and starts the dispatcher on its own thread. run() then starts
 * recording and blocks until another thread sets done, after which it stops the dispatcher and
 * releases the recorder. The needed order is: construct, run on a separate thread, then set done
 * to stop.
 */
package com.brilavel.smartknorns.commonutil.soundkit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AndroidAudioInputStream;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchProcessor;

public class AudioMonitor implements Runnable{
	private static final String TAG = "MUSIC";
	public volatile boolean done = false;

	public AudioRecord mAudio;
	OnUpdateListener mListener;

	public static final int REQUIRED_FREQUENCY = 44100;
	public static final int REQUIRED_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	public static final int REQUIRED_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	public static final float PCM_MAXIMUM_VALUE = 32768.0F;

	int mBufferSize;

	short buffer[];

	public AudioDispatcher audioDispatcher;

	private PitchProcessor.PitchEstimationAlgorithm algo = PitchProcessor.PitchEstimationAlgorithm.YIN;

	public interface OnUpdateListener {

		public void update(short buffer[], int state, float threshold);
	}

	public AudioMonitor(OnUpdateListener ouListener, PitchDetectionHandler pitchDetectionHandler)
	{
		mListener = ouListener;
		try
		{
			// Returns a size in bytes or a negative error code; on an error nothing below is built
			// and mAudio stays null, so run() returns at once.
			mBufferSize = AudioRecord.getMinBufferSize(REQUIRED_FREQUENCY, REQUIRED_CHANNEL, REQUIRED_FORMAT);
			Log.d(TAG, "mBufferSize:" + mBufferSize);
			if (mBufferSize > 0)
			{
				buffer = new short[mBufferSize];
				Log.d(TAG, "AudioRecord init end");
				mAudio = new AudioRecord(MediaRecorder.AudioSource.MIC,
						REQUIRED_FREQUENCY, REQUIRED_CHANNEL, REQUIRED_FORMAT,
						mBufferSize);
				Log.d(TAG, "AudioRecord init end");
				// Describes the same stream the recorder produces: 44100 Hz, 16 bits, one channel,
				// signed, little-endian.
				TarsosDSPAudioFormat mTarsosDSPAudioFormat  = new TarsosDSPAudioFormat(44100.0f, 16, 1, true,
						false);
				AndroidAudioInputStream mAndroidAudioInputStream = new AndroidAudioInputStream(mAudio, mTarsosDSPAudioFormat);

				// The size is in bytes, so half of it is the same number of 16-bit samples per
				// analysis window, with a quarter as overlap; e.g. 4096 bytes gives 2048-sample
				// windows that advance 1024 samples.
				audioDispatcher = new AudioDispatcher(mAndroidAudioInputStream, mBufferSize / 2, mBufferSize / 4);
				audioDispatcher.addAudioProcessor(new PitchProcessor(algo, 44100f, mBufferSize / 2, pitchDetectionHandler));
				new Thread(audioDispatcher, "Audio dispatching").start();

				// A recorder that failed to initialise is released and dropped here, and its
				// dispatcher stopped, so that run() never calls startRecording on it.
				if (mAudio.getState() == mAudio.STATE_UNINITIALIZED)
				{
					audioDispatcher.isQuit = true;
					mAudio.release();
					mAudio = null;
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	public void run()
	{
		Log.d(TAG, "run");
		if (mAudio == null)
		{
			return;
		}
		try
		{
			mAudio.startRecording();
			Log.d(TAG, "startRecording done：" + done);
			// Polls every 10 ms until another thread sets done; done is volatile, so this
			// thread sees that write.
			while (!done)
			{
				try{
					Thread.sleep(10);
				}catch(Exception e){

				}
			}
			audioDispatcher.isQuit = true;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		finally{
			// Runs whether the loop ended normally or recording threw, so the recorder is stopped,
			// released and dropped once run() is past the null check.
			mAudio.stop();
			mAudio.release();
			mAudio = null;
		}
	}
}
