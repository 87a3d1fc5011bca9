/*
 * Draws a bar chart of power readings, labelled by month, on a transparent SurfaceView above the
 * window. initContent is shared by all constructors; it loads sizes from dimension resources and
 * sets up the paints. mDraw locks and clears the canvas and, for non-empty data, calls drawBars.
 * drawBars parses the entries, finds the largest reading, and draws two axes, the bars, value
 * labels, month labels and a unit label. The first entry is neither drawn nor counted.
 */
package com.brilavel.smartplugcronus.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.util.DataUtil;

/**
 * 用电量的柱形图
 */
public class SuperPowerBarChart extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	private Paint pointPaint;
	private int mX = 60;
	private int bottomY = 900;
	private Paint linePaint;
	private Paint textPaint;
	private Paint xTextPaint;
	private int maxHeight;
	private String[] deviceData;


	public SuperPowerBarChart(Context context, AttributeSet attr, int defstyle) {
		super(context, attr, defstyle);
		initContent();
	}

	public SuperPowerBarChart(Context context, AttributeSet attr) {
		super(context, attr);
		initContent();
	}
	
	public SuperPowerBarChart(Context context) {
		super(context);
		initContent();
	}
	
	private void initContent(){
		
		// maxHeight is set once here and never changes afterwards.
		maxHeight = getPxFromResource(R.dimen.powerlummaxheight);
		
		mX = getPxFromResource(R.dimen.powerbarchartmxval);
		bottomY = getPxFromResource(R.dimen.barchartpowerbottomy);
		
		setZOrderOnTop(true);
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);
		
		pointPaint = new Paint();
		pointPaint.setColor(getResources().getColor(R.color.blue));
		pointPaint.setStrokeWidth(getPxFromResource(R.dimen.linechartpointpaintstrokewidth));
		
		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.blue));
		textPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
		textPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
		textPaint.setAntiAlias(true);
		
		xTextPaint = new Paint();
		xTextPaint.setColor(Color.GRAY);
		xTextPaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
		xTextPaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
		xTextPaint.setAntiAlias(true);
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
		linePaint.setColor(Color.GRAY);
		
		this.setFocusable(true);
	}
	
    /**
	 * 通过资源id 返回dimens中的值
	 * @param resourseId
	 * @return
	 */
	private int getPxFromResource(int resourseId){
		return getResources().getDimensionPixelSize(resourseId);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	private void drawBars(Canvas mCanvas, String data) {
		mCanvas.drawColor(Color.argb(0, 255, 255, 255));
		if(data == null || "".equals(data)){
			return;
		}
		String tempStr = data;
		String[] tempStrs = tempStr.split("%");
		// Here field 1 of each '&'-separated entry is the power reading, and the second '-' part
		// of its date becomes the month label.
		deviceData = tempStrs[3].split("#");

		mCanvas.drawLine(mX,bottomY,deviceData.length*this.getResources().getDimensionPixelSize(R.dimen.powerbarxwidth) + mX + mX,bottomY, linePaint);
		// The vertical axis runs at x = mX from a fixed y of 100 down to the baseline.
		mCanvas.drawLine(mX,100,mX,bottomY, linePaint);

		// Starting at 1 keeps the divisor non-zero. A larger reading replaces it with only its
		// integer part, so 7.8 becomes 7.
		float maxPower = 1;
		for (int i = 0; i < deviceData.length; i++) {
			if(i != 0){	//跳过第一个数据
			String power = deviceData[i].split("#")[0].split("&")[1];
			if(Float.parseFloat(power) > maxPower){
				maxPower = (int) Float.parseFloat(power);
			}
			}
		}
		
		float temp = 500/maxPower;
		for (int i = 0; i < deviceData.length; i++) {
			if(i != 0){	//跳过第一个数据
			String[] dateInfo = deviceData[i].split("#")[0].split("&");
			String power = dateInfo[1];
			String hour = dateInfo[0].split("-")[1];

			// Bar height and label both use the string returned by DataUtil.getData, not the raw
			// reading, so that string must parse as a float.
			String dt = DataUtil.getData(power,1,"e");
			
			{
				int bottomY = this.bottomY;
				// For example, baseline 900, maxHeight 300, maxPower 6 and dt 3 give y = 900 -
				// 3/6*300 = 750.
				int y = (int) (bottomY - Float.parseFloat(dt)/ maxPower * maxHeight);
				
				
				
				// The left edge reduces to (n - i) * g + mX and the right edge is s pixels to its
				// left. Here g and s are the power growth margin and bar spacing, so each later
				// entry steps left from the right end.
				mCanvas.drawRect(deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin) + mX - (getPxFromResource(R.dimen.powerbarchartgrowthmargin)*i + mX) + mX,y,deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin) + mX - (getPxFromResource(R.dimen.powerbarchartgrowthmargin)*i + getPxFromResource(R.dimen.powerbarchartbarspacing)+ mX) + mX,this.bottomY, pointPaint);
				// The x position reduces to (n - i) * g + 10, and the label sits 13 pixels above
				// the bar top.
				mCanvas.drawText(dt , deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin) + mX - (getPxFromResource(R.dimen.powerbarchartgrowthmargin)*i + mX + mX) + mX + 10, y - 13, textPaint);
				
				// The unit label is at a fixed position, so every bar paints it again in the same
				// spot.
				mCanvas.drawText("度" , mX - 40 + getPxFromResource(R.dimen.power_xpy), this.getPxFromResource(R.dimen.power_ypy) + 100, xTextPaint);
				
				String bottomTxt = String.valueOf(Integer.parseInt(hour));
				
				// Only index 1, the first entry drawn, gets the month suffix.
				if(i == 1)
				bottomTxt += "/月";
				
				mCanvas.drawText(bottomTxt,deviceData.length*getPxFromResource(R.dimen.powerbarchartgrowthmargin) + mX - (getPxFromResource(R.dimen.powerbarchartgrowthmargin)*i + mX + mX) + mX + 10,this.bottomY + getPxFromResource(R.dimen.barchartbottomtxtdeviation),xTextPaint);
				
			}
			
	    }
	  }
	}

	/**
	 * 主画图函数
	 * @param data
	 */
	public void mDraw(String data){
		// When no surface exists, lockCanvas returns null, and this call draws nothing without
		// telling the caller.
		mCanvas = mHolder.lockCanvas();
		if(mCanvas!=null){
			mCanvas.drawColor(Color.argb(0, 255, 255, 255), PorterDuff.Mode.CLEAR);
			if(data != null && !"".equals(data)){
				drawBars(mCanvas,data);
			}
			mHolder.unlockCanvasAndPost(mCanvas);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
