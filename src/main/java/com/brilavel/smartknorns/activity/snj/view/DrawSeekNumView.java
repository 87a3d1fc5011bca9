/*
 * Draws a thumb bitmap at a settable position with a temperature label above it, painted in the
 * bamboo green fill colour. Callers set X, Y and the label through the setters. The setters do not
 * call invalidate, so a caller must request a redraw to see new values.
 */
package com.brilavel.smartknorns.activity.snj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.brilavel.smartplugcronus.R;

public class DrawSeekNumView extends View {

	private Bitmap bitmap;
	protected Paint paint1;
	private int checkedX;
	private int checkedY;
	/**
	 * Label text without its unit. Until it is set it stays null, and string concatenation then
	 * draws "null℃".
	 */
	private String checkedTemp;

	public DrawSeekNumView(Context context) {
		super(context);
		paint1 = new Paint();
		paint1.setColor(getResources().getColor(R.color.bamboo_green));
		paint1.setStyle(Paint.Style.FILL);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snj_seekbar_thum);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas == null) {
			canvas = new Canvas();
		}

		// temperature label drawn above the thumb
		canvas.drawText(checkedTemp + "\u2103", checkedX, checkedY - 20, paint1);
		// The bitmap's top-left corner sits at (checkedX, checkedY), so the label's baseline is 20
		// px above the thumb's top edge.
		canvas.drawBitmap(bitmap, checkedX, checkedY, null);
	}

	public int getCheckedX() {
		return checkedX;
	}

	public void setCheckedX(int checkedX) {
		this.checkedX = checkedX;
	}

	public int getCheckedY() {
		return checkedY;
	}

	public void setCheckedY(int checkedY) {
		this.checkedY = checkedY;
	}

	public String getCheckedTemp() {
		return checkedTemp;
	}

	public void setCheckedTemp(String checkedTemp) {
		this.checkedTemp = checkedTemp;
	}
}
