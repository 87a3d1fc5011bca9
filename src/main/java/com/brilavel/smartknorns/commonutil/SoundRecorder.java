/*
 * Records microphone audio to AMR-NB files and plays them back, with one recorder and one player
 * per instance. Each failure is logged and leaves its field null, so later calls behave as if
 * nothing is recording or playing.
 */
package com.brilavel.smartknorns.commonutil;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Records and plays the doorbell voice messages (AMR). A bare file name stands for a file in
 * the app's voice folder.
 */
public class SoundRecorder {

	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	public static File getRecordFile(String fileName) {
		File file = new File(fileName);
		if (file.isAbsolute()) {
			return file;
		}
		// The folder is created on every lookup, so start, play and uploads can use the path
		// straight away.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/norvoro/voice");
		dir.mkdirs();
		return new File(dir, fileName);
	}

	public void start(String fileName) {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(getRecordFile(fileName).getPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// After any setup failure the half-made recorder is released and cleared, so stop and
			// getAmplitude then act as if idle.
			if (mRecorder != null) {
				mRecorder.release();
			}
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				// stop throws when it follows start too soon, before any data is recorded; the
				// exception is caught so that release still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	// The loudest level since the last call, 0 when not recording.
	public double getAmplitude() {
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}

	// Plays the file; view shows idleImage again when it ends.
	public void play(String fileName, final ImageView view, final int idleImage) {
		// Any earlier playback is released first, so each instance holds at most one player.
		stopPlay();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(getRecordFile(fileName).getPath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					view.setImageResource(idleImage);
					// When playback ends, the view is reset before the player is released.
					stopPlay();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void deleteRecord(String fileName) {
		getRecordFile(fileName).delete();
	}
}
