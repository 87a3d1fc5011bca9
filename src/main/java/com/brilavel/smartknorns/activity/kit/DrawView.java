/*
 * Draws a ringed circular marker centred at the stored x and y. It paints a filled disc in color1
 * with radius fox_seekbar_width, a disc in color 4 px smaller on top of it, and a one-pixel
 * anti-aliased outline in color2 on the outer edge. Callers set the position and the three colours
 * through the setters, and the view shows them when it is next drawn.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.brilavel.smartplugcronus.R;

class DrawView extends View {

	  /**
	   * These hold the circle's centre in the view's own coordinates; because getX/setX and
	   * getY/setY are overridden to use them, those calls move the drawn circle rather than the
	   * view.
	   */
	  protected float x;
	  protected float y;

	  protected Paint paint1;
	  protected Paint paint2;
	  protected Paint paint3;

	  protected int color;
	  protected int color1;
	  protected int color2;

	  public DrawView(Context context) {
		  super(context);

	    paint1 = new Paint();
	    paint2 = new Paint();
	    paint3 = new Paint();
	  }

	  private int getPxFromResource( int id) {
		  return getResources().getDimensionPixelSize(id);
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    if (canvas == null) { 
	    	canvas = new Canvas();
	    }

	    paint1.setColor(color1);
	    paint1.setStyle(Paint.Style.FILL);
	    canvas.drawCircle(x, y, this.getPxFromResource(R.dimen.fox_seekbar_width), paint1);

	    paint2.setColor(color);
	    paint2.setStyle(Paint.Style.FILL);
	    // Drawn after the outer disc, this leaves color1 showing as a 4 px ring; for example, a 20
	    // px radius gives a 16 px inner disc.
	    canvas.drawCircle(x, y, this.getPxFromResource(R.dimen.fox_seekbar_width) - 4, paint2);  
	    
	    paint3.setColor(color2);
	    paint3.setStyle(Paint.Style.STROKE);
	    paint3.setAntiAlias(true);
	    paint3.setStrokeWidth(1);
	    canvas.drawCircle(x, y, this.getPxFromResource(R.dimen.fox_seekbar_width), paint3);  

	  }

	  @Override
	  public float getX() {
	    return x;
	  }

	  @Override
	  public void setX(float x) {
	    this.x = x;
	  }

	  @Override
	  public float getY() {
	    return y;
	  }

	  @Override
	  public void setY(float y) {
	    this.y = y;
	  }

	  public int getColor() {
	    return color;
	  }

	  public void setColor(int color) {
	    this.color = color;
	  }

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}
}
