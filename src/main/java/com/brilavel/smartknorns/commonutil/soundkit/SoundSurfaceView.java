package com.brilavel.smartknorns.commonutil.soundkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws the microphone's latest samples as a wave across the view (the music mode of the
 * lights); AudioMonitor hands them over through setData.
 */
public class SoundSurfaceView extends SurfaceView {

	private Paint mPaint = new Paint();

	public SoundSurfaceView(Context context) {
		super(context);
		init();
	}

	public SoundSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
	}

	// buffer holds length samples (16-bit PCM); pitch is the detected pitch, not drawn.
	public void setData(short[] buffer, int length, float pitch) {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.BLACK);
		int width = canvas.getWidth();
		float middle = canvas.getHeight() / 2f;
		int count = Math.min(length, buffer.length);
		if (count > 1) {
			float step = (float) width / (count - 1);
			for (int i = 1; i < count; i++) {
				canvas.drawLine((i - 1) * step, middle - buffer[i - 1] / AudioMonitor.PCM_MAXIMUM_VALUE * middle,
						i * step, middle - buffer[i] / AudioMonitor.PCM_MAXIMUM_VALUE * middle, mPaint);
			}
		}
		holder.unlockCanvasAndPost(canvas);
	}
}
