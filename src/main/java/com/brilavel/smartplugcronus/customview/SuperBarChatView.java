/*
 * Draws a bar chart of hourly readings on a transparent SurfaceView placed above the window. A
 * caller passes a delimited string and a flag to mDraw, which locks and clears the canvas and
 * picks the baseline and maximum bar height for the flag. mDraw then hands off to drawBars, which
 * parses the entries, scales them against the largest value and draws the axis, the bars, the
 * value labels and the hour labels. bottomY and maxHeight are shared fields that mDraw resets on
 * each call before drawBars reads them. The SurfaceHolder callbacks are empty, so the chart
 * changes only when mDraw is called.
 */
package com.brilavel.smartplugcronus.customview;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据不同的服务端返回的数据画柱形图（体温，光照度）
 */
@SuppressLint("DrawAllocation")
public class SuperBarChatView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private Paint textPaint; //画文字的笔
    private Paint xTextpaint; //画下侧时间的笔
    private Paint linePaint; // 画坐标轴的笔
    private Paint pointPaint; // 画柱形的笔
    /**
     * Left offset used in every x position. Each constructor replaces this default with a value
     * from resources.
     */
    private int mX = 60; // 起始x坐标
    /**
     * Baseline for the bars and the axis. The constructor sets it, and mDraw sets it again for
     * each flag.
     */
    private int bottomY = 900; //下侧y坐标
    /**
     * Height in pixels of a bar whose value equals the largest value in the data. Only mDraw sets
     * it.
     */
    private int maxHeight;
    /**
     * Gap between a bar's top and its value label.
     */
    private int yTextpy = getResources().getDimensionPixelSize(R.dimen.ytextpy);//显示当前值的偏移量
    /**
     * Entries of the last data drawn, taken from the fourth '%' segment and split on '#'.
     */
    private String[] deviceData;

    public SuperBarChatView(Context context) {
        super(context);
        mX = getPxFromResource(R.dimen.barchartmxval);
        bottomY = getPxFromResource(R.dimen.barchartbottomy);
        // Placing the surface above the window with a transparent pixel format lets the parts the
        // chart does not paint show what lies behind it.
        setZOrderOnTop(true);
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
		
        xTextpaint = new Paint();
		xTextpaint.setColor(Color.GRAY);
		xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
		xTextpaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
		xTextpaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
		linePaint.setColor(Color.GRAY);

        this.setFocusable(true);
        this.setFocusable(true);
    }

    public SuperBarChatView(Context context, AttributeSet attr) {
        super(context, attr);
        mX = getPxFromResource(R.dimen.barchartmxval);
        bottomY = getPxFromResource(R.dimen.barchartbottomy);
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
		
        xTextpaint = new Paint();
		xTextpaint.setColor(Color.GRAY);
		xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
		xTextpaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
		xTextpaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
		linePaint.setColor(Color.GRAY);

        this.setFocusable(true);
    }

    public SuperBarChatView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mX = getPxFromResource(R.dimen.barchartmxval);
        bottomY = getPxFromResource(R.dimen.barchartbottomy);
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
		
        xTextpaint = new Paint();
		xTextpaint.setColor(Color.GRAY);
		xTextpaint.setStrokeWidth(getPxFromResource(R.dimen.linecharttextpaintstrokewidth));
		xTextpaint.setTextSize(getPxFromResource(R.dimen.linecharttextpaintsize));
		xTextpaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(getPxFromResource(R.dimen.linechartlinepaintstrokewidth));
		linePaint.setColor(Color.GRAY);

        this.setFocusable(true);
    }
    
	/**
	 * 根据资源id 返回dimens中的值
	 * @param resourseId
	 * @return
	 */
	private int getPxFromResource(int resourseId){
		// Converts the dimension to a whole number of pixels.
		return getResources().getDimensionPixelSize(resourseId);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * 主绘图函数
	 * @param data 需要画的数据
	 * @param flag 根据此标识画返回相应的柱形图
	 * @return 取得画布并已提交时为true
	 */
	public boolean mDraw(String data,String flag){
		boolean isDrawed = false;
		// lockCanvas returns null when there is no surface. In that case nothing is drawn and the
		// method returns false.
		mCanvas = mHolder.lockCanvas();
		if(mCanvas!=null){
			// CLEAR mode resets the previous frame's pixels to transparent.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if(data != null && !"".equals(data)){
				// Any flag other than "lum" gets the body baseline and height. drawBars, however,
				// reads the body field only when the flag is exactly "body".
				if("lum".equals(flag)){
					bottomY = getPxFromResource(R.dimen.barchartbottomy);
					maxHeight = getPxFromResource(R.dimen.lummaxheight); //光照度柱形画在域内的最大高度
				}else{
					bottomY = getPxFromResource(R.dimen.bodybarcharbottomy);
					maxHeight = getPxFromResource(R.dimen.bodymaxheight);// 体温柱形画在域内的最大高度
				}
				drawBars(mCanvas,data,flag);
			}
			// The canvas is posted even when the data is empty, so such a call leaves the surface
			// cleared and still returns true.
			mHolder.unlockCanvasAndPost(mCanvas);
			isDrawed = true;
		}
		return isDrawed;
	}


	/**
	 * 画柱形图
	 * @param data 需要画的数据
	 * @param flag 根据此标识画返回相应的柱形图
	 */
	private void drawBars(Canvas mCanvas,String data,String flag){
		mCanvas.drawColor(Color.argb(0, 255, 255, 255));
		List<Map<String, Integer>> resList = new ArrayList<Map<String, Integer>>();
		if(data == null || "".equals(data)){
			return;
		}

		String tempStr = data;
		// The data needs at least four '%' segments, or indexing throws. Each entry is
		// '&'-separated: the date comes first (hour in its fourth '-' part), the body value is
		// field 1 and the light value is field 3.
		String[] tempStrs = tempStr.split("%");//当前接受过来的数据
		deviceData = tempStrs[3].split("#");

		// Starting at 1 keeps the later division from being zero when all values are 0 or
		// negative.
		int maxNum = 1;

		for (int i = 0; i < deviceData.length; i++) {
			String[] dateInfo = deviceData[i].split("#")[0].split("&");
			String temperature = "0";
			// Body values must be whole numbers here, because Integer.parseInt throws on a decimal
			// point.
			if(flag.equals("body")){
				temperature = dateInfo[1];
			}else{
				temperature = Integer.parseInt(dateInfo[3]) + 1 + "";
			}
			if(Integer.parseInt(temperature) > maxNum){
				maxNum = Integer.parseInt(temperature);
			}
		}

		// The axis runs from mX to entries times powerbarxwidth plus twice mX. For example, 10
		// entries, width 40 and mX 60 give a line from 60 to 520.
		mCanvas.drawLine(mX,bottomY,deviceData.length*this.getResources().getDimensionPixelSize(R.dimen.powerbarxwidth) + mX + mX,bottomY, linePaint);

		for (int i = 0; i < deviceData.length; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();

			String[] dateInfo = deviceData[i].split("#")[0].split("&");
			String hour = dateInfo[0].split("-")[3];
			String temperature = "0";
			if(flag.equals("body")){
			    temperature = dateInfo[1];
			}else{
				temperature = dateInfo[3];
				// Light values are drawn one step higher than received, so a 0 still shows a bar.
				// maxNum is computed with this +1, so the top bar stays within maxHeight.
				temperature = Integer.parseInt(temperature) + 1 + "";
			}
			map.put("hour", Integer.parseInt(hour));
			map.put("x", i);
			map.put("temperature", (int)Float.parseFloat(temperature));
			resList.add(map);

			// For example, bottomY 900, maxHeight 400, maxNum 8 and value 4 give y = 900 - 4/8*400
			// = 700.
			float y = bottomY - Float.parseFloat(temperature)/ maxNum * maxHeight;

			// The skipped first light entry still counts toward maxNum.
			if(i != 0 || flag.equals("body")){	//光照度需要第一个为空	
			// The left edge reduces to (n - i) * g + mX and the right edge to s pixels less, where
			// n is the entry count, g the growth margin and s the bar spacing. Entry 0 is
			// therefore rightmost. For example, n 5, g 40, mX 60 and s 20 put entry 1 at x 200 to
			// 220.
			mCanvas.drawRect(deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin) + mX - (getPxFromResource(R.dimen.barchartgrowthmargin)*i + mX) + mX,y,deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin) + mX - (getPxFromResource(R.dimen.barchartgrowthmargin)*i + getPxFromResource(R.dimen.barchartbarspacing)+ mX) + mX,bottomY, pointPaint);
			
			String dt = (int)Float.parseFloat(temperature)+"";
			if("lum".equals(flag)){
				// A light label never shows more than 5, while the bar height uses the uncapped
				// value.
				if(Integer.parseInt(dt) > 5){
					dt = 5 + "";
				}
				dt += "级";
			}else{
				dt += "";
			}
			// This x reduces to (n - i) * g, which is mX to the left of the bar's left edge.
			mCanvas.drawText(dt, deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin) + mX - (getPxFromResource(R.dimen.barchartgrowthmargin)*i + mX + mX) + mX, y - yTextpy, textPaint); // 描述每个柱形的当前值
			
			String bottomTxt = String.valueOf(hour);
			int xNum = Integer.parseInt(bottomTxt);
			
			// The hour unit goes on the first bar actually drawn: index 1 for light, since index 0
			// is skipped, and index 0 for body.
			if(i == 1 && !flag.equals("body")){
				bottomTxt = xNum + "/时";
			}else if(i == 0 && flag.equals("body")){
				bottomTxt = xNum + "/时";
			}else{
				bottomTxt = xNum + "";
			}
			
			mCanvas.drawText(" " + bottomTxt,deviceData.length*getPxFromResource(R.dimen.barchartgrowthmargin) + mX - (getPxFromResource(R.dimen.barchartgrowthmargin)*i + mX + mX) + mX,bottomY + getPxFromResource(R.dimen.barchartbottomtxtdeviation),xTextpaint); //画下侧时间
			}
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
